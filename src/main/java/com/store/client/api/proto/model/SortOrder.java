/*
 * Maps four constants to wire numbers 0 to 3, each equal to its declaration index, and looks them
 * up by number.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.Internal;

public enum SortOrder implements Internal.EnumLite {
   NONE(0, 0),
   POPULAR(1, 1),
   NEWEST(2, 2),
   FEATURED(3, 3);

   private static Internal.EnumLiteMap<SortOrder> internalValueMap = new SortOrderValueMap();
   private static final SortOrder[] VALUES = values();
   private final int index;
   private final int number;

   @Override
   public final int getNumber() {
      return this.number;
   }

   /**
    * Numbers outside 0 to 3 give null, which the SearchRequest parser routes into the unknown
    * fields.
    */
   public static SortOrder forNumber(int value) {
      switch(value) {
      case 0:
         return NONE;
      case 1:
         return POPULAR;
      case 2:
         return NEWEST;
      case 3:
         return FEATURED;
      default:
         return null;
      }
   }

   private SortOrder(int index, int value) {
      this.index = index;
      this.number = value;
   }
}
