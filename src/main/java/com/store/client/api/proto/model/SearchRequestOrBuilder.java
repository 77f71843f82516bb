/*
 * Read interface implemented by SearchRequest; it adds nothing to MessageOrBuilder.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.MessageOrBuilder;

public interface SearchRequestOrBuilder extends MessageOrBuilder {
}
