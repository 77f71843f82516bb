/*
 * Maps five constants to wire numbers 0 to 4, each equal to its declaration index, and looks
 * constants up by number for the message parser.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.Internal;

public enum Category implements Internal.EnumLite {
   NONE(0, 0),
   APPLICATION(1, 1),
   RINGTONE(2, 2),
   WALLPAPER(3, 3),
   GAME(4, 4);

   private static Internal.EnumLiteMap<Category> internalValueMap = new CategoryValueMap();
   private static final Category[] VALUES = values();
   private final int index;
   private final int number;

   @Override
   public final int getNumber() {
      return this.number;
   }

   /**
    * Returns null for any number outside 0 to 4; SearchRequest then keeps that number as an
    * unknown field.
    */
   public static Category forNumber(int value) {
      switch(value) {
      case 0:
         return NONE;
      case 1:
         return APPLICATION;
      case 2:
         return RINGTONE;
      case 3:
         return WALLPAPER;
      case 4:
         return GAME;
      default:
         return null;
      }
   }

   private Category(int index, int value) {
      this.index = index;
      this.number = value;
   }
}
