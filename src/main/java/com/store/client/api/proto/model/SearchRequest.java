package com.store.client.api.proto.model;

import com.proto.message.dt;
import com.proto.message.dx;
import com.proto.message.dz;
import com.proto.message.eb;
import com.proto.message.eg;
import com.proto.message.er;
import com.proto.message.fb;
import com.proto.message.fc;
import com.proto.message.fe;
import com.proto.message.fh;
import com.proto.message.g;
import com.proto.message.gh;
import com.proto.message.gj;
import com.proto.message.k;
import com.proto.message.l;

import java.io.IOException;

/**
 * Message with nine fields, each with a presence bit in bitField0. Three of them are enums.
 */
public final class SearchRequest extends dx implements SearchRequestOrBuilder {
   public static fh parser = new SearchRequestParser();
   private static final SearchRequest defaultInstance = new SearchRequest(true);
   private byte memoizedIsInitialized;
   private int memoizedSerializedSize;
   private final gh unknownFields;
   /**
    * Bits: 1 category, 2 query, 4 language, 8 country, 16 includeAdult, 32 sortOrder, 64
    * timestamp, 128 offset, 256 priceFilter.
    */
   int bitField0;
   Category category;
   /**
    * String fields hold either a String or a g, converted to g on first access.
    */
   Object query;
   Object language;
   Object country;
   boolean includeAdult;
   SortOrder sortOrder;
   long timestamp;
   int offset;
   PriceFilter priceFilter;

   private SearchRequest(dz builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = builder.c();
   }

   /**
    * Used only for the default instance. Its fields stay null until the static block calls
    * initFields.
    */
   private SearchRequest(boolean noInit) {
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = gh.b();
   }

   public static SearchRequest getDefaultInstance() {
      return defaultInstance;
   }

   public SearchRequest getDefaultInstanceForType() {
      return defaultInstance;
   }

   @Override
   public final gh c() {
      return this.unknownFields;
   }

   /**
    * Keys are varint (wire type 0) or length-delimited (wire type 2). For example, 8 = 1 × 8 + 0
    * is field 1 and 18 = 2 × 8 + 2 is field 2. Field 5 has no case and goes to the default branch.
    */
   private SearchRequest(k input, dt extensionRegistry) {
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.initFields();
      gj unknownFieldsBuilder = gh.a();

      try {
         boolean done = false;

         while(!done) {
            try {
               SortOrder value;
               int tag;
               switch(tag = input.a()) {
               case 0:
                  done = true;
                  break;
               case 8:
                  // A number with no Category constant is kept in unknown fields under field 1 and
                  // leaves the bit clear. getCategory() then still returns NONE, or an earlier
                  // valid value.
                  int rawValue9 = input.n();
                  Category value9 = Category.forNumber(rawValue9);
                  if (value9 == null) {
                     unknownFieldsBuilder.a(1, rawValue9);
                  } else {
                     this.bitField0 |= 1;
                     this.category = value9;
                  }
                  break;
               case 18:
                  this.bitField0 |= 2;
                  this.query = input.l();
                  break;
               case 26:
                  this.bitField0 |= 4;
                  this.language = input.l();
                  break;
               case 34:
                  this.bitField0 |= 8;
                  this.country = input.l();
                  break;
               case 48:
                  this.bitField0 |= 16;
                  this.includeAdult = input.j();
                  break;
               case 56:
                  // Same handling for field 7: an unmatched number is kept as unknown and
                  // sortOrder keeps its previous value.
                  int rawValue7 = input.n();
                  value = SortOrder.forNumber(rawValue7);
                  if (value == null) {
                     unknownFieldsBuilder.a(7, rawValue7);
                  } else {
                     this.bitField0 |= 32;
                     this.sortOrder = value;
                  }
                  break;
               case 64:
                  this.bitField0 |= 64;
                  this.timestamp = input.e();
                  break;
               case 72:
                  this.bitField0 |= 128;
                  this.offset = input.g();
                  break;
               case 80:
                  // Same handling for field 10: an unmatched number is kept as unknown and
                  // priceFilter keeps its previous value.
                  int rawValue10 = input.n();
                  PriceFilter value10 = PriceFilter.forNumber(rawValue10);
                  if (value10 == null) {
                     unknownFieldsBuilder.a(10, rawValue10);
                  } else {
                     this.bitField0 |= 256;
                     this.priceFilter = value10;
                  }
                  break;
               default:
                  // A false result from a(...) ends parsing.
                  if (!this.a(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            } catch (er parseException) {
               throw parseException.a(this);
            } catch (IOException ioException) {
               // An IOException becomes an er carrying the same message.
               throw (new er(ioException.getMessage())).a(this);
            }
         }
      } catch (Throwable undeclared) {
         // On failure, unknown fields are still built before the throwable is rethrown unchanged.
         this.unknownFields = unknownFieldsBuilder.a();
         this.W();
         throw sneakyThrow(undeclared);
      }

      this.unknownFields = unknownFieldsBuilder.a();
      this.W();
   }

   @Override
   protected eg b_() {
      return Protos.searchRequestTable.a(SearchRequest.class, SearchRequestBuilder.class);
   }

   @Override
   public fh e() {
      return parser;
   }

   public boolean hasCategory() {
      return (this.bitField0 & 1) == 1;
   }

   /**
    * Returns NONE when the field was never set, even though hasCategory() is false.
    */
   public Category getCategory() {
      return this.category;
   }

   public boolean hasQuery() {
      return (this.bitField0 & 2) == 2;
   }

   /**
    * Writes the converted g back, so later calls return the same object.
    */
   public g getQuery() {
      Object ref = this.query;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.query = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasLanguage() {
      return (this.bitField0 & 4) == 4;
   }

   public g getLanguage() {
      Object ref = this.language;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.language = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasCountry() {
      return (this.bitField0 & 8) == 8;
   }

   public g getCountry() {
      Object ref = this.country;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.country = b;
         return b;
      } else {
         return (g)ref;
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
      return this.priceFilter;
   }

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
   public final boolean J() {
      // -1 means not yet computed. The answer is always true because no field is checked.
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized != -1) {
         return isInitialized == 1;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   @Override
   public void a(l output) throws IOException {
      // Fills the size cache first. Enums are written by number, and unmatched enum numbers from
      // parsing come out last through the unknown fields.
      this.K();
      if ((this.bitField0 & 1) == 1) {
         output.d(1, this.category.a());
      }

      if ((this.bitField0 & 2) == 2) {
         output.a(2, this.getQuery());
      }

      if ((this.bitField0 & 4) == 4) {
         output.a(3, this.getLanguage());
      }

      if ((this.bitField0 & 8) == 8) {
         output.a(4, this.getCountry());
      }

      if ((this.bitField0 & 16) == 16) {
         output.a(6, this.includeAdult);
      }

      if ((this.bitField0 & 32) == 32) {
         output.d(7, this.sortOrder.a());
      }

      if ((this.bitField0 & 64) == 64) {
         output.a(8, this.timestamp);
      }

      if ((this.bitField0 & 128) == 128) {
         output.a(9, this.offset);
      }

      if ((this.bitField0 & 256) == 256) {
         output.d(10, this.priceFilter.a());
      }

      this.c().a(output);
   }

   @Override
   public int K() {
      // Cached after the first call, so any field change made afterwards is not reflected in the
      // size.
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if ((this.bitField0 & 1) == 1) {
            size += l.h(1, this.category.a());
         }

         if ((this.bitField0 & 2) == 2) {
            size += l.c(2, this.getQuery());
         }

         if ((this.bitField0 & 4) == 4) {
            size += l.c(3, this.getLanguage());
         }

         if ((this.bitField0 & 8) == 8) {
            size += l.c(4, this.getCountry());
         }

         if ((this.bitField0 & 16) == 16) {
            size += l.b(6, this.includeAdult);
         }

         if ((this.bitField0 & 32) == 32) {
            size += l.h(7, this.sortOrder.a());
         }

         if ((this.bitField0 & 64) == 64) {
            size += l.d(8, this.timestamp);
         }

         if ((this.bitField0 & 128) == 128) {
            size += l.e(9, this.offset);
         }

         if ((this.bitField0 & 256) == 256) {
            size += l.h(10, this.priceFilter.a());
         }

         // Includes unknown fields, such as unmatched enum numbers, matching the writer.
         size += this.c().K();
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public fe O() {
      return this.toBuilder();
   }

   @Override
   public fc P() {
      return this.toBuilder();
   }

   @Override
   public fb Q() {
      return this.getDefaultInstanceForType();
   }

   @Override
   public fc R() {
      return this.newBuilderForType();
   }

   @Override
   protected fc b(eb parent) {
      return this.createBuilder(parent);
   }

   public static SearchRequestBuilder newBuilder() {
      return SearchRequestBuilder.create();
   }

   public SearchRequestBuilder newBuilderForType() {
      return newBuilder();
   }

   public static SearchRequestBuilder newBuilder(SearchRequest prototype) {
      return newBuilder().mergeFrom(prototype);
   }

   public SearchRequestBuilder toBuilder() {
      return newBuilder(this);
   }

   protected SearchRequestBuilder createBuilder(eb parent) {
      return new SearchRequestBuilder(parent);
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // Runs after defaultInstance is built and replaces its null fields with defaults.
      defaultInstance.initFields();
   }
}
