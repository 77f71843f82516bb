package com.store.client.api.proto.model;

import com.proto.message.fg;

/**
 * Interface implemented by AppInfo; it adds no members of its own.
 */
public interface AppInfoOrBuilder extends fg {
}
