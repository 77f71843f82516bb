/*
 * Lets protobuf's parse methods produce AppInfo. AbstractParser's parseFrom variants call
 * parsePartialFrom and then check that the result is initialized, while AppInfo's stream
 * constructor does the field decoding with the given extension registry.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Parser kept in AppInfo.parser; the parsing itself is AppInfo's stream constructor.
 */
class AppInfoParser extends AbstractParser<AppInfo> {
   /**
    * Any InvalidProtocolBufferException from the constructor passes through to the parseFrom
    * caller.
    */
   public AppInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
      return new AppInfo(input, extensionRegistry);
   }
}
