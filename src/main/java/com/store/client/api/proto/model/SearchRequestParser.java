/*
 * Lets protobuf's parse methods produce SearchRequest. AbstractParser's parseFrom variants call
 * parsePartialFrom and then check the result, while SearchRequest's stream constructor reads the
 * fields, using the extension registry passed in.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Parser kept in SearchRequest.parser; the parsing itself is SearchRequest's stream constructor.
 */
class SearchRequestParser extends AbstractParser<SearchRequest> {
   public SearchRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
      // Any InvalidProtocolBufferException from the constructor passes through to the parseFrom
      // caller.
      return new SearchRequest(input, extensionRegistry);
   }
}
