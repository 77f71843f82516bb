package com.store.client.api.proto.model;

import com.proto.message.fg;

/**
 * Interface that adds no members beyond those it extends.
 */
public interface ListingOrBuilder extends fg {
}
