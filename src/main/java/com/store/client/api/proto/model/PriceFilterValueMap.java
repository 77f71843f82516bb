package com.store.client.api.proto.model;

import com.google.protobuf.Internal;

/**
 * Finds constants by wire number for PriceFilter, which keeps one instance in internalValueMap.
 */
class PriceFilterValueMap implements Internal.EnumLiteMap<PriceFilter> {
   public PriceFilter findValueByNumber(int number) {
      return PriceFilter.forNumber(number);
   }
}
