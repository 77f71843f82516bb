package com.store.client.api.proto.model;

import com.google.protobuf.Internal;

/**
 * Finds constants by wire number for Category, which keeps one instance in internalValueMap.
 */
class CategoryValueMap implements Internal.EnumLiteMap<Category> {
   public Category findValueByNumber(int number) {
      return Category.forNumber(number);
   }
}
