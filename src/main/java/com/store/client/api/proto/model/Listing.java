/*
 * Immutable protobuf message holding a list of AppInfo, built through ListingBuilder. The builder
 * collects entries in its own list, and buildPartial hands a copy to the private constructor,
 * which wraps it read-only. Reflection-based protobuf features find the field through
 * Protos.listingTable.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Message with one repeated field, app (number 1): the AppInfo entries of one page of search
 * results. It is only built, never parsed, so it has no unknown fields.
 */
public final class Listing extends GeneratedMessage implements ListingOrBuilder {
   /**
    * Shared empty instance returned by getDefaultInstance and getDefaultInstanceForType; protobuf
    * uses it as the prototype of this type.
    */
   private static final Listing defaultInstance = new Listing(Collections.<AppInfo>emptyList());
   private final List<AppInfo> app;

   private Listing(List<AppInfo> app) {
      // The wrapper makes getAppList read-only: add or remove on it throws
      // UnsupportedOperationException.
      this.app = Collections.unmodifiableList(app);
   }

   public static Listing getDefaultInstance() {
      return defaultInstance;
   }

   public Listing getDefaultInstanceForType() {
      return defaultInstance;
   }

   @Override
   public final UnknownFieldSet getUnknownFields() {
      return UnknownFieldSet.getDefaultInstance();
   }

   @Override
   protected FieldAccessorTable internalGetFieldAccessorTable() {
      // Initializes the shared table's accessors on first use. Both the message and its builder
      // call it with the same pair of classes.
      return Protos.listingTable.ensureFieldAccessorsInitialized(Listing.class, ListingBuilder.class);
   }

   public List<AppInfo> getAppList() {
      return this.app;
   }

   public AppInfo getApp(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to getAppCount() - 1.
      return this.app.get(index);
   }

   public int getAppCount() {
      return this.app.size();
   }

   @Override
   protected ListingBuilder newBuilderForType(BuilderParent parent) {
      return new ListingBuilder(parent);
   }

   public static ListingBuilder newBuilder() {
      return new ListingBuilder(null);
   }

   public ListingBuilder newBuilderForType() {
      return newBuilder();
   }

   public ListingBuilder toBuilder() {
      // Starts a fresh builder and appends this listing's entries, so later changes to the builder
      // leave this instance unchanged.
      return newBuilder().mergeFrom(this);
   }

   /**
    * Builder of Listing. Each build copies the entries, so later additions do not reach a built
    * Listing.
    */
   public static final class ListingBuilder extends GeneratedMessage.Builder<ListingBuilder> {
      private final List<AppInfo> app = new ArrayList<AppInfo>();

      ListingBuilder(BuilderParent parent) {
         super(parent);
      }

      @Override
      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return Protos.listingTable.ensureFieldAccessorsInitialized(Listing.class, ListingBuilder.class);
      }

      public Listing getDefaultInstanceForType() {
         return Listing.getDefaultInstance();
      }

      public Listing build() {
         // With no required fields there is nothing to check, so build is the same as
         // buildPartial.
         return this.buildPartial();
      }

      public Listing buildPartial() {
         Listing result = new Listing(new ArrayList<AppInfo>(this.app));
         this.onBuilt();
         return result;
      }

      public ListingBuilder mergeFrom(Listing other) {
         // Appends rather than replaces, as protobuf merges repeated fields: merging a listing of
         // 2 apps into a builder holding 3 gives 5.
         this.app.addAll(other.getAppList());
         this.onChanged();
         return this;
      }

      public ListingBuilder addApp(AppInfo value) {
         this.app.add(value);
         this.onChanged();
         return this;
      }
   }
}
