package com.store.client.api.proto.model;

import com.proto.message.dt;
import com.proto.message.dx;
import com.proto.message.dz;
import com.proto.message.eb;
import com.proto.message.eg;
import com.proto.message.er;
import com.proto.message.ew;
import com.proto.message.ex;
import com.proto.message.fb;
import com.proto.message.fc;
import com.proto.message.fe;
import com.proto.message.fh;
import com.proto.message.g;
import com.proto.message.gh;
import com.proto.message.gj;
import com.proto.message.gn;
import com.proto.message.k;
import com.proto.message.l;

import java.io.IOException;
import java.util.List;

/**
 * Message with fourteen fields. Every field except tags has a presence bit in bitField0, and its
 * getter returns the initFields default when that bit is clear.
 */
public final class AppInfo extends dx implements AppInfoOrBuilder {
   public static fh parser = new AppInfoParser();
   private static final AppInfo defaultInstance = new AppInfo(true);
   private byte memoizedIsInitialized;
   private int memoizedSerializedSize;
   private final gh unknownFields;
   /**
    * Repeated field with no presence bit. It holds the shared empty list from initFields until a
    * tags element is parsed.
    */
   ex tags;
   /**
    * Bits in field-number order, skipping tags: 1 title, 2 versionCode, 4 rating, 8 description,
    * 16 iconUrl, 32 packageName, 64 author, 128 website, 256 email, 512 price, 1024 version, 2048
    * url, 4096 changelog.
    */
   int bitField0;
   /**
    * String fields hold either a String or a g. The getters swap a String for a g on first access.
    */
   Object title;
   int versionCode;
   int rating;
   Object description;
   Object iconUrl;
   Object packageName;
   Object author;
   Object website;
   Object email;
   int price;
   Object version;
   Object url;
   Object changelog;

   private AppInfo(dz builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = builder.c();
   }

   /**
    * Used only for the default instance. Its fields stay null until the static block calls
    * initFields.
    */
   private AppInfo(boolean noInit) {
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = gh.b();
   }

   public static AppInfo getDefaultInstance() {
      return defaultInstance;
   }

   public AppInfo getDefaultInstanceForType() {
      return defaultInstance;
   }

   @Override
   public final gh c() {
      return this.unknownFields;
   }

   /**
    * Reads keys until input ends or the unknown-field handler declines one. A key is field number
    * times 8 plus wire type, so 106 = 13 × 8 + 2 is field 13, the title number used by the writer.
    */
   private AppInfo(k input, dt extensionRegistry) {
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.initFields();
      // Local bit 4 records that this parse allocated its own tags list. It is unrelated to bit 4
      // in bitField0, which means rating.
      int mutable_bitField0_ = 0;
      gj unknownFieldsBuilder = gh.a();

      try {
         boolean done = false;

         while(!done) {
            try {
               int tag;
               switch(tag = input.a()) {
               // Key 0 marks the end of input.
               case 0:
                  done = true;
                  break;
               case 106:
                  this.bitField0 |= 1;
                  this.title = input.l();
                  break;
               case 112:
                  this.bitField0 |= 2;
                  this.versionCode = input.g();
                  break;
               case 122:
                  // Allocates only on the first tags element, so later elements append to the same
                  // list rather than to the shared default.
                  if ((mutable_bitField0_ & 4) != 4) {
                     this.tags = new ew();
                     mutable_bitField0_ |= 4;
                  }

                  this.tags.a(input.l());
                  break;
               case 128:
                  this.bitField0 |= 4;
                  this.rating = input.g();
                  break;
               case 138:
                  this.bitField0 |= 8;
                  this.description = input.l();
                  break;
               case 146:
                  this.bitField0 |= 16;
                  this.iconUrl = input.l();
                  break;
               case 162:
                  this.bitField0 |= 32;
                  this.packageName = input.l();
                  break;
               case 186:
                  this.bitField0 |= 64;
                  this.author = input.l();
                  break;
               case 210:
                  this.bitField0 |= 128;
                  this.website = input.l();
                  break;
               case 218:
                  this.bitField0 |= 256;
                  this.email = input.l();
                  break;
               case 240:
                  this.bitField0 |= 512;
                  this.price = input.g();
                  break;
               case 250:
                  this.bitField0 |= 1024;
                  this.version = input.l();
                  break;
               case 306:
                  this.bitField0 |= 2048;
                  this.url = input.l();
                  break;
               case 346:
                  this.bitField0 |= 4096;
                  this.changelog = input.l();
                  break;
               // Any other key goes to a(...) with the unknown-field collector. A false result
               // stops the loop.
               default:
                  if (!this.a(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            } catch (er parseException) {
               throw parseException.a(this);
            } catch (IOException ioException) {
               // An IOException becomes an er carrying the same message, so callers see one
               // exception type.
               throw (new er(ioException.getMessage())).a(this);
            }
         }
      } catch (Throwable undeclared) {
         if ((mutable_bitField0_ & 4) == 4) {
            this.tags = new gn(this.tags);
         }

         this.unknownFields = unknownFieldsBuilder.a();
         this.W();
         throw sneakyThrow(undeclared);
      }

      // Wraps only a list created during this parse; the shared default is left as is.
      if ((mutable_bitField0_ & 4) == 4) {
         this.tags = new gn(this.tags);
      }

      this.unknownFields = unknownFieldsBuilder.a();
      this.W();
   }

   @Override
   protected eg b_() {
      return Protos.appInfoTable.a(AppInfo.class, AppInfoBuilder.class);
   }

   @Override
   public fh e() {
      return parser;
   }

   public boolean hasTitle() {
      return (this.bitField0 & 1) == 1;
   }

   /**
    * Writes the converted g back into the field, so later calls return the same object. Anything
    * that is not a String is assumed to be a g already.
    */
   public g getTitle() {
      Object ref = this.title;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.title = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasVersionCode() {
      return (this.bitField0 & 2) == 2;
   }

   public int getVersionCode() {
      return this.versionCode;
   }

   /**
    * Returns the stored list itself, which is empty when no tags were parsed.
    */
   public List getTagsList() {
      return this.tags;
   }

   public boolean hasRating() {
      return (this.bitField0 & 4) == 4;
   }

   public int getRating() {
      return this.rating;
   }

   public boolean hasDescription() {
      return (this.bitField0 & 8) == 8;
   }

   /**
    * Same String-to-g caching as getTitle.
    */
   public g getDescription() {
      Object ref = this.description;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.description = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasIconUrl() {
      return (this.bitField0 & 16) == 16;
   }

   public g getIconUrl() {
      Object ref = this.iconUrl;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.iconUrl = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasPackageName() {
      return (this.bitField0 & 32) == 32;
   }

   public g getPackageName() {
      Object ref = this.packageName;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.packageName = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasAuthor() {
      return (this.bitField0 & 64) == 64;
   }

   public g getAuthor() {
      Object ref = this.author;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.author = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasWebsite() {
      return (this.bitField0 & 128) == 128;
   }

   public g getWebsite() {
      Object ref = this.website;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.website = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasEmail() {
      return (this.bitField0 & 256) == 256;
   }

   public g getEmail() {
      Object ref = this.email;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.email = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasPrice() {
      return (this.bitField0 & 512) == 512;
   }

   public int getPrice() {
      return this.price;
   }

   public boolean hasVersion() {
      return (this.bitField0 & 1024) == 1024;
   }

   public g getVersion() {
      Object ref = this.version;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.version = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasUrl() {
      return (this.bitField0 & 2048) == 2048;
   }

   public g getUrl() {
      Object ref = this.url;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.url = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   public boolean hasChangelog() {
      return (this.bitField0 & 4096) == 4096;
   }

   public g getChangelog() {
      Object ref = this.changelog;
      if (ref instanceof String) {
         g b = g.a((String)ref);
         this.changelog = b;
         return b;
      } else {
         return (g)ref;
      }
   }

   /**
    * Defaults seen through the getters whenever a presence bit is clear.
    */
   private void initFields() {
      this.title = "";
      this.versionCode = 0;
      this.tags = ew.a;
      this.rating = 0;
      this.description = "";
      this.iconUrl = "";
      this.packageName = "";
      this.author = "";
      this.website = "";
      this.email = "";
      this.price = 0;
      this.version = "";
      this.url = "";
      this.changelog = "";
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
      // Fills the size cache first. Fields are then written in ascending field number, with
      // unknown fields last.
      this.K();
      if ((this.bitField0 & 1) == 1) {
         output.a(13, this.getTitle());
      }

      if ((this.bitField0 & 2) == 2) {
         output.a(14, this.versionCode);
      }

      int i;
      // Every element goes out under field 15; an empty list writes nothing.
      for(i = 0; i < this.tags.size(); ++i) {
         output.a(15, this.tags.c(i));
      }

      if ((this.bitField0 & 4) == 4) {
         output.a(16, this.rating);
      }

      if ((this.bitField0 & 8) == 8) {
         output.a(17, this.getDescription());
      }

      if ((this.bitField0 & 16) == 16) {
         output.a(18, this.getIconUrl());
      }

      if ((this.bitField0 & 32) == 32) {
         output.a(20, this.getPackageName());
      }

      if ((this.bitField0 & 64) == 64) {
         output.a(23, this.getAuthor());
      }

      if ((this.bitField0 & 128) == 128) {
         output.a(26, this.getWebsite());
      }

      if ((this.bitField0 & 256) == 256) {
         output.a(27, this.getEmail());
      }

      if ((this.bitField0 & 512) == 512) {
         output.a(30, this.price);
      }

      if ((this.bitField0 & 1024) == 1024) {
         output.a(31, this.getVersion());
      }

      if ((this.bitField0 & 2048) == 2048) {
         output.a(38, this.getUrl());
      }

      if ((this.bitField0 & 4096) == 4096) {
         output.a(43, this.getChangelog());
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
            size += l.c(13, this.getTitle());
         }

         if ((this.bitField0 & 2) == 2) {
            size += l.e(14, this.versionCode);
         }

         int dataSize = 0;

         for(int i = 0; i < this.tags.size(); ++i) {
            dataSize += l.b(this.tags.c(i));
         }

         size += dataSize;
         // One key byte per element: field 15's key is 15 × 8 + 2 = 122, below 128, so it fits in
         // a single varint byte.
         size += 1 * this.getTagsList().size();
         if ((this.bitField0 & 4) == 4) {
            size += l.e(16, this.rating);
         }

         if ((this.bitField0 & 8) == 8) {
            size += l.c(17, this.getDescription());
         }

         if ((this.bitField0 & 16) == 16) {
            size += l.c(18, this.getIconUrl());
         }

         if ((this.bitField0 & 32) == 32) {
            size += l.c(20, this.getPackageName());
         }

         if ((this.bitField0 & 64) == 64) {
            size += l.c(23, this.getAuthor());
         }

         if ((this.bitField0 & 128) == 128) {
            size += l.c(26, this.getWebsite());
         }

         if ((this.bitField0 & 256) == 256) {
            size += l.c(27, this.getEmail());
         }

         if ((this.bitField0 & 512) == 512) {
            size += l.e(30, this.price);
         }

         if ((this.bitField0 & 1024) == 1024) {
            size += l.c(31, this.getVersion());
         }

         if ((this.bitField0 & 2048) == 2048) {
            size += l.c(38, this.getUrl());
         }

         if ((this.bitField0 & 4096) == 4096) {
            size += l.c(43, this.getChangelog());
         }

         // Unknown fields kept from parsing count toward the size, matching the writer.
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

   public static AppInfoBuilder newBuilder() {
      return AppInfoBuilder.create();
   }

   public AppInfoBuilder newBuilderForType() {
      return newBuilder();
   }

   public static AppInfoBuilder newBuilder(AppInfo prototype) {
      return newBuilder().mergeFrom(prototype);
   }

   public AppInfoBuilder toBuilder() {
      return newBuilder(this);
   }

   protected AppInfoBuilder createBuilder(eb parent) {
      return new AppInfoBuilder(parent);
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
