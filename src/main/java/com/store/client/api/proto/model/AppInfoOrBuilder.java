/*
 * Read interface implemented by AppInfo; it adds nothing to MessageOrBuilder.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.MessageOrBuilder;

public interface AppInfoOrBuilder extends MessageOrBuilder {
}
