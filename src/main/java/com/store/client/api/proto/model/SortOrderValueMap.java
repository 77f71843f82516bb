package com.store.client.api.proto.model;

import com.google.protobuf.Internal;

/**
 * Finds constants by wire number for SortOrder, which keeps one instance in internalValueMap.
 */
class SortOrderValueMap implements Internal.EnumLiteMap<SortOrder> {
   public SortOrder findValueByNumber(int number) {
      return SortOrder.forNumber(number);
   }
}
