package com.store.client.api.proto.model;

import com.proto.message.eq;

/**
 * Declares no members; Category keeps one instance in internalValueMap.
 */
class CategoryValueMap implements eq {
}
