/*
 * Declares no members beyond those inherited from MessageOrBuilder.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.MessageOrBuilder;

public interface ListingOrBuilder extends MessageOrBuilder {
}
