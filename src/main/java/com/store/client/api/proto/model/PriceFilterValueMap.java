package com.store.client.api.proto.model;

import com.proto.message.eq;

/**
 * Declares no members; PriceFilter keeps one instance in internalValueMap.
 */
class PriceFilterValueMap implements eq {
}
