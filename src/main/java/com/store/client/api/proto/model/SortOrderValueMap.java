package com.store.client.api.proto.model;

import com.proto.message.eq;

/**
 * Declares no members; SortOrder keeps one instance in internalValueMap.
 */
class SortOrderValueMap implements eq {
}
