/*
 * Maps three constants to wire numbers 0 to 2 and looks them up by number for the message parser.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.Internal;

public enum PriceFilter implements Internal.EnumLite {
   ALL(0, 0),
   FREE(1, 1),
   PAID(2, 2);

   private static Internal.EnumLiteMap<PriceFilter> internalValueMap = new PriceFilterValueMap();
   private static final PriceFilter[] VALUES = values();
   private final int index;
   private final int number;

   @Override
   public final int getNumber() {
      return this.number;
   }

   /**
    * Returns null outside 0 to 2; SearchRequest then keeps the number as an unknown field.
    */
   public static PriceFilter forNumber(int value) {
      switch(value) {
      case 0:
         return ALL;
      case 1:
         return FREE;
      case 2:
         return PAID;
      default:
         return null;
      }
   }

   private PriceFilter(int index, int value) {
      this.index = index;
      this.number = value;
   }
}
