package com.store.client.api.proto.model;

import com.proto.message.fg;

/**
 * Interface implemented by SearchRequest; it adds no members of its own.
 */
public interface SearchRequestOrBuilder extends fg {
}
