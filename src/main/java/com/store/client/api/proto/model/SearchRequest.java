/*
 * Defines a protobuf message of nine optional singular fields, three of them enums, and converts
 * it to and from the wire format. The stream constructor reads keys until end of input and sets a
 * presence bit in bitField0 for each field it decodes; enum numbers that Category, SortOrder or
 * PriceFilter do not know go into unknownFields instead, next to keys the class does not decode.
 * writeTo and getSerializedSize emit only fields whose bit is set, in field-number order, and the
 * size is cached. SearchRequestBuilder holds the same fields and bits, changed by its setters and
 * mergeFrom and copied into a new message by buildPartial.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class SearchRequest extends GeneratedMessage implements SearchRequestOrBuilder {
   public static Parser<SearchRequest> parser = new SearchRequestParser();
   private static final SearchRequest defaultInstance = new SearchRequest(true);
   /**
    * -1 until isInitialized first runs, then 1.
    */
   private byte memoizedIsInitialized;
   /**
    * -1 until getSerializedSize first runs, then the cached total; fields must not change after
    * that.
    */
   private int memoizedSerializedSize;
   /**
    * Holds undecoded keys and unrecognised enum numbers; both are written back after the known
    * fields.
    */
   private final UnknownFieldSet unknownFields;
   /**
    * Presence bits in declaration order: category 1, query 2, language 4, country 8, includeAdult
    * 16, sortOrder 32, timestamp 64, offset 128, priceFilter 256.
    */
   int bitField0;
   /**
    * The parser stores only non-null values returned by Category.forNumber.
    */
   Category category;
   /**
    * String fields hold either a String or a ByteString, converted to ByteString on first access.
    */
   Object query;
   Object language;
   Object country;
   boolean includeAdult;
   SortOrder sortOrder;
   long timestamp;
   int offset;
   PriceFilter priceFilter;

   /**
    * Called by buildPartial, which sets every field and bitField0 right after this returns.
    */
   private SearchRequest(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = builder.getUnknownFields();
   }

   /**
    * Used only for defaultInstance; its fields stay null until the static block runs initFields.
    */
   private SearchRequest(boolean noInit) {
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = UnknownFieldSet.getDefaultInstance();
   }

   public static SearchRequest getDefaultInstance() {
      return defaultInstance;
   }

   public SearchRequest getDefaultInstanceForType() {
      return defaultInstance;
   }

   @Override
   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Parses one message; initFields runs first, so absent fields keep their defaults with clear
    * bits. readTag returns 0 at end of input, which stops the loop. No field is repeated, so
    * nothing needs freezing afterwards.
    */
   SearchRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.initFields();
      UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

      try {
         boolean done = false;

         while(!done) {
            try {
               SortOrder value7;
               int tag;
               // Keys follow field number << 3 | wire type: 8 is field 1 as a varint, 18 is field
               // 2 length-delimited, 48 is field 6 as a varint. No case handles field 5, so its
               // keys go through default.
               switch(tag = input.readTag()) {
               case 0:
                  done = true;
                  break;
               case 8:
                  int rawValue1 = input.readEnum();
                  Category value1 = Category.forNumber(rawValue1);
                  // An unknown number is kept, not dropped: it goes to the unknown fields under
                  // field 1 and the presence bit stays clear. For raw value 9, hasCategory is
                  // false, getCategory returns NONE and writeTo emits 9 again among the unknown
                  // fields.
                  if (value1 == null) {
                     unknownFieldsBuilder.mergeVarintField(1, rawValue1);
                  } else {
                     this.bitField0 |= 1;
                     this.category = value1;
                  }
                  break;
               case 18:
                  this.bitField0 |= 2;
                  // Raw bytes with no UTF-8 check; a repeated key overwrites, so the last
                  // occurrence wins.
                  this.query = input.readBytes();
                  break;
               case 26:
                  this.bitField0 |= 4;
                  this.language = input.readBytes();
                  break;
               case 34:
                  this.bitField0 |= 8;
                  this.country = input.readBytes();
                  break;
               case 48:
                  this.bitField0 |= 16;
                  this.includeAdult = input.readBool();
                  break;
               case 56:
                  int rawValue7 = input.readEnum();
                  // Same rule as category, with field 7 and SortOrder; numbers outside 0 to 3 land
                  // in the unknown fields.
                  value7 = SortOrder.forNumber(rawValue7);
                  if (value7 == null) {
                     unknownFieldsBuilder.mergeVarintField(7, rawValue7);
                  } else {
                     this.bitField0 |= 32;
                     this.sortOrder = value7;
                  }
                  break;
               case 64:
                  this.bitField0 |= 64;
                  // Decoded as an int64 varint; a negative timestamp takes 10 bytes on the wire.
                  this.timestamp = input.readInt64();
                  break;
               case 72:
                  this.bitField0 |= 128;
                  this.offset = input.readInt32();
                  break;
               case 80:
                  int rawValue10 = input.readEnum();
                  // Same rule with field 10 and PriceFilter, which knows 0 to 2.
                  PriceFilter value10 = PriceFilter.forNumber(rawValue10);
                  if (value10 == null) {
                     unknownFieldsBuilder.mergeVarintField(10, rawValue10);
                  } else {
                     this.bitField0 |= 256;
                     this.priceFilter = value10;
                  }
                  break;
               default:
                  // A false result from parseUnknownField ends parsing.
                  if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            } catch (InvalidProtocolBufferException parseException) {
               // Attaches the partial message so callers can see what was decoded before the
               // failure.
               throw parseException.setUnfinishedMessage(this);
            } catch (IOException ioException) {
               // An IOException becomes an InvalidProtocolBufferException carrying the same message.
               throw (new InvalidProtocolBufferException(ioException.getMessage())).setUnfinishedMessage(this);
            }
         }
      } catch (Throwable undeclared) {
         // Sets the unknown fields gathered so far, unrecognised enum numbers included, before the
         // partial message leaves with the exception.
         this.unknownFields = unknownFieldsBuilder.build();
         this.makeExtensionsImmutable();
         throw sneakyThrow(undeclared);
      }

      this.unknownFields = unknownFieldsBuilder.build();
      this.makeExtensionsImmutable();
   }

   @Override
   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return Protos.searchRequestTable.ensureFieldAccessorsInitialized(SearchRequest.class, SearchRequestBuilder.class);
   }

   @Override
   public Parser<SearchRequest> getParserForType() {
      return parser;
   }

   public boolean hasCategory() {
      return (this.bitField0 & 1) == 1;
   }

   /**
    * Returns NONE when the field is absent, including when the stream carried an unrecognised
    * number; hasCategory tells a NONE read from the stream apart from absence.
    */
   public Category getCategory() {
      return this.category;
   }

   public boolean hasQuery() {
      return (this.bitField0 & 2) == 2;
   }

   /**
    * Writes the converted ByteString back, so later calls return the same object.
    */
   public ByteString getQuery() {
      Object ref = this.query;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.query = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasLanguage() {
      return (this.bitField0 & 4) == 4;
   }

   public ByteString getLanguage() {
      Object ref = this.language;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.language = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasCountry() {
      return (this.bitField0 & 8) == 8;
   }

   public ByteString getCountry() {
      Object ref = this.country;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.country = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasIncludeAdult() {
      return (this.bitField0 & 16) == 16;
   }

   public boolean getIncludeAdult() {
      return this.includeAdult;
   }

   public boolean hasSortOrder() {
      return (this.bitField0 & 32) == 32;
   }

   /**
    * Like getCategory, returns NONE when the field is absent or its number was unrecognised.
    */
   public SortOrder getSortOrder() {
      return this.sortOrder;
   }

   public boolean hasTimestamp() {
      return (this.bitField0 & 64) == 64;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public boolean hasOffset() {
      return (this.bitField0 & 128) == 128;
   }

   public int getOffset() {
      return this.offset;
   }

   public boolean hasPriceFilter() {
      return (this.bitField0 & 256) == 256;
   }

   public PriceFilter getPriceFilter() {
      // Returns ALL when absent or unrecognised; hasPriceFilter separates the two from an ALL that
      // was set.
      return this.priceFilter;
   }

   /**
    * Enum fields default to their constant numbered 0, text fields to the empty String and numbers
    * to zero.
    */
   private void initFields() {
      this.category = Category.NONE;
      this.query = "";
      this.language = "";
      this.country = "";
      this.includeAdult = false;
      this.sortOrder = SortOrder.NONE;
      this.timestamp = 0L;
      this.offset = 0;
      this.priceFilter = PriceFilter.ALL;
   }

   @Override
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized != -1) {
         return isInitialized == 1;
      } else {
         // Nothing here is required, so the first call stores 1 and every call returns true.
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // The size is discarded; the call fills the size cache and converts the set string fields to
      // ByteString before writing.
      this.getSerializedSize();
      if ((this.bitField0 & 1) == 1) {
         // Enums are written by wire number: a set WALLPAPER writes key 8 followed by value 3.
         output.writeEnum(1, this.category.getNumber());
      }

      if ((this.bitField0 & 2) == 2) {
         output.writeBytes(2, this.getQuery());
      }

      if ((this.bitField0 & 4) == 4) {
         output.writeBytes(3, this.getLanguage());
      }

      if ((this.bitField0 & 8) == 8) {
         output.writeBytes(4, this.getCountry());
      }

      if ((this.bitField0 & 16) == 16) {
         // Field 6 costs 2 bytes: key 48 and one value byte.
         output.writeBool(6, this.includeAdult);
      }

      if ((this.bitField0 & 32) == 32) {
         output.writeEnum(7, this.sortOrder.getNumber());
      }

      if ((this.bitField0 & 64) == 64) {
         output.writeInt64(8, this.timestamp);
      }

      if ((this.bitField0 & 128) == 128) {
         output.writeInt32(9, this.offset);
      }

      if ((this.bitField0 & 256) == 256) {
         output.writeEnum(10, this.priceFilter.getNumber());
      }

      // Written last, these include unrecognised enum numbers, so such values survive a parse and
      // write round trip.
      this.getUnknownFields().writeTo(output);
   }

   @Override
   public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if ((this.bitField0 & 1) == 1) {
            size += CodedOutputStream.computeEnumSize(1, this.category.getNumber());
         }

         if ((this.bitField0 & 2) == 2) {
            size += CodedOutputStream.computeBytesSize(2, this.getQuery());
         }

         if ((this.bitField0 & 4) == 4) {
            size += CodedOutputStream.computeBytesSize(3, this.getLanguage());
         }

         if ((this.bitField0 & 8) == 8) {
            size += CodedOutputStream.computeBytesSize(4, this.getCountry());
         }

         if ((this.bitField0 & 16) == 16) {
            size += CodedOutputStream.computeBoolSize(6, this.includeAdult);
         }

         if ((this.bitField0 & 32) == 32) {
            size += CodedOutputStream.computeEnumSize(7, this.sortOrder.getNumber());
         }

         if ((this.bitField0 & 64) == 64) {
            // A timestamp of 1000 costs 3 bytes: one for key 64 and two for the varint value.
            size += CodedOutputStream.computeInt64Size(8, this.timestamp);
         }

         if ((this.bitField0 & 128) == 128) {
            // A negative offset costs 10 value bytes, since int32 values are sign-extended.
            size += CodedOutputStream.computeInt32Size(9, this.offset);
         }

         if ((this.bitField0 & 256) == 256) {
            size += CodedOutputStream.computeEnumSize(10, this.priceFilter.getNumber());
         }

         size += this.getUnknownFields().getSerializedSize();
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   protected SearchRequestBuilder newBuilderForType(BuilderParent parent) {
      return this.createBuilder(parent);
   }

   public static SearchRequestBuilder newBuilder() {
      return SearchRequestBuilder.create();
   }

   public SearchRequestBuilder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Copies only the fields whose presence bits are set in prototype, with their bits and unknown
    * fields.
    */
   public static SearchRequestBuilder newBuilder(SearchRequest prototype) {
      return newBuilder().mergeFrom(prototype);
   }

   /**
    * Returns a separate builder seeded from this message; changing it leaves this message as it
    * is.
    */
   public SearchRequestBuilder toBuilder() {
      return newBuilder(this);
   }

   protected SearchRequestBuilder createBuilder(BuilderParent parent) {
      return new SearchRequestBuilder(parent);
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      defaultInstance.initFields();
   }

   /**
    * Builder of SearchRequest. It keeps the fields and the presence bits of bitField0 exactly as
    * SearchRequest does, so merging and building copy them one to one.
    */
   public static final class SearchRequestBuilder extends GeneratedMessage.Builder<SearchRequestBuilder> {
      /**
       * Defaults match initFields, so an untouched builder builds a message whose fields read like
       * the default instance's, with every bit clear.
       */
      private int bitField0, offset;
      private Category category = Category.NONE;
      private Object query = "", language = "", country = "";
      private boolean includeAdult;
      private SortOrder sortOrder = SortOrder.NONE;
      private long timestamp;
      private PriceFilter priceFilter = PriceFilter.ALL;

      /**
       * parent is null when the builder comes from create().
       */
      SearchRequestBuilder(BuilderParent parent) {
         super(parent);
      }

      static SearchRequestBuilder create() {
         return new SearchRequestBuilder(null);
      }

      @Override
      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return Protos.searchRequestTable.ensureFieldAccessorsInitialized(SearchRequest.class, SearchRequestBuilder.class);
      }

      public SearchRequest getDefaultInstanceForType() {
         return SearchRequest.getDefaultInstance();
      }

      /**
       * Every field is optional, so a partial message is already complete.
       */
      public SearchRequest build() {
         return this.buildPartial();
      }

      public SearchRequest buildPartial() {
         // The constructor takes the builder's unknown fields; the lines below copy every other
         // field and the bits.
         SearchRequest result = new SearchRequest(this);
         result.bitField0 = this.bitField0;
         result.category = this.category;
         result.query = this.query;
         result.language = this.language;
         result.country = this.country;
         result.includeAdult = this.includeAdult;
         result.sortOrder = this.sortOrder;
         result.timestamp = this.timestamp;
         result.offset = this.offset;
         result.priceFilter = this.priceFilter;
         this.onBuilt();
         return result;
      }

      /**
       * Fields set in other replace those set here.
       */
      public SearchRequestBuilder mergeFrom(SearchRequest other) {
         // If other has only offset 20 set (bit 128), only offset changes here and bit 128 is
         // added; a category this builder already set stays.
         int bits = other.bitField0;
         if ((bits & 1) == 1) this.category = other.category;
         if ((bits & 2) == 2) this.query = other.query;
         if ((bits & 4) == 4) this.language = other.language;
         if ((bits & 8) == 8) this.country = other.country;
         if ((bits & 16) == 16) this.includeAdult = other.includeAdult;
         if ((bits & 32) == 32) this.sortOrder = other.sortOrder;
         if ((bits & 64) == 64) this.timestamp = other.timestamp;
         if ((bits & 128) == 128) this.offset = other.offset;
         if ((bits & 256) == 256) this.priceFilter = other.priceFilter;
         // Bits are only added, so a merge never clears a field already set here.
         this.bitField0 |= bits;
         this.mergeUnknownFields(other.getUnknownFields());
         this.onChanged();
         return this;
      }

      public SearchRequestBuilder setQuery(String value) {
         this.bitField0 |= 2;
         // Stored as a String; a built message converts it to ByteString on the first getQuery.
         this.query = value;
         this.onChanged();
         return this;
      }

      public SearchRequestBuilder setIncludeAdult(boolean value) {
         this.bitField0 |= 16;
         this.includeAdult = value;
         this.onChanged();
         return this;
      }

      public SearchRequestBuilder setTimestamp(long value) {
         // The presence bit is set even for 0, so a zero timestamp is still written.
         this.bitField0 |= 64;
         this.timestamp = value;
         this.onChanged();
         return this;
      }

      public SearchRequestBuilder setOffset(int value) {
         // Any int is accepted, negative values included; the bit makes even 0 get written.
         this.bitField0 |= 128;
         this.offset = value;
         this.onChanged();
         return this;
      }
   }
}
