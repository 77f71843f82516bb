/*
 * Defines a protobuf message of thirteen optional singular fields and one repeated string field,
 * and converts it to and from the wire format. The stream constructor reads keys until end of
 * input, sets a presence bit in bitField0 for each known field it decodes and keeps every other
 * key in unknownFields; writeTo and getSerializedSize walk the same bits in field-number order.
 * AppInfoBuilder holds a mutable copy of the same fields and bits: its setters and mergeFrom
 * change them and buildPartial copies them into a new message. String fields become UTF-8
 * ByteStrings on first read, and the serialized size is cached.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnmodifiableLazyStringList;

import java.io.IOException;
import java.util.List;

public final class AppInfo extends GeneratedMessage implements AppInfoOrBuilder {
   public static Parser<AppInfo> parser = new AppInfoParser();
   private static final AppInfo defaultInstance = new AppInfo(true);
   /**
    * -1 means not yet checked; isInitialized replaces it with 1 on its first call.
    */
   private byte memoizedIsInitialized;
   /**
    * -1 means not yet computed. getSerializedSize stores the total here on its first call and
    * returns it from then on, so the fields must hold their final values before the first size or
    * write call.
    */
   private int memoizedSerializedSize;
   /**
    * Fields whose keys this class does not decode, taken from the parse or from the builder;
    * writeTo emits them after the known fields and getSerializedSize counts their bytes.
    */
   private final UnknownFieldSet unknownFields;
   /**
    * Repeated field with no presence bit, where an empty list means absent. After parsing or
    * building it is an UnmodifiableLazyStringList, or the shared LazyStringArrayList.EMPTY when a
    * parse read no element.
    */
   LazyStringList tags;
   /**
    * Presence bits for the singular fields in declaration order: title 1, versionCode 2, rating 4,
    * description 8, iconUrl 16, packageName 32, author 64, website 128, email 256, price 512,
    * version 1024, url 2048, changelog 4096. A set bit decides whether a field is written and
    * counted.
    */
   int bitField0;
   /**
    * String fields hold either a String or a ByteString. The getters swap a String for a ByteString
    * on first access.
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

   /**
    * Called by buildPartial, which assigns every field and bitField0 right after this returns;
    * only the unknown fields are taken here.
    */
   private AppInfo(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = builder.getUnknownFields();
   }

   /**
    * Used only for defaultInstance. Its fields stay null until the static block calls initFields,
    * and every presence bit stays clear.
    */
   private AppInfo(boolean noInit) {
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = UnknownFieldSet.getDefaultInstance();
   }

   public static AppInfo getDefaultInstance() {
      return defaultInstance;
   }

   public AppInfo getDefaultInstanceForType() {
      return defaultInstance;
   }

   @Override
   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Parses one message. initFields runs first, so any field missing from the stream keeps its
    * default and its presence bit stays clear. Each pass reads one key and decodes the matching
    * field; readTag returns 0 at end of input, which ends the loop.
    */
   AppInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.initFields();
      // Local flags for this parse only. Bit 4 here means tags now holds a list this parse
      // created; it is unrelated to bit 4 of bitField0, which marks rating.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

      try {
         boolean done = false;

         while(!done) {
            try {
               int tag;
               // A key is the field number shifted left by three, ORed with the wire type. For
               // example 106 = 13 << 3 | 2 is field 13, length-delimited, and 112 = 14 << 3 | 0 is
               // field 14 as a varint; every case below follows the same rule.
               switch(tag = input.readTag()) {
               case 0:
                  done = true;
                  break;
               case 106:
                  this.bitField0 |= 1;
                  // Stores the raw bytes with no UTF-8 check. If the key repeats, each occurrence
                  // overwrites the previous one, so the final value wins.
                  this.title = input.readBytes();
                  break;
               case 112:
                  this.bitField0 |= 2;
                  this.versionCode = input.readInt32();
                  break;
               case 122:
                  // The first element swaps the shared EMPTY list for a fresh one, so EMPTY itself
                  // is never modified; later elements reuse the fresh list. Three entries with key
                  // 122 give one list of three elements in stream order.
                  if ((mutable_bitField0_ & 4) != 4) {
                     this.tags = new LazyStringArrayList();
                     mutable_bitField0_ |= 4;
                  }

                  this.tags.add(input.readBytes());
                  break;
               // Key 128 is field 16 as a varint; from 128 up a key needs two bytes on the wire.
               case 128:
                  this.bitField0 |= 4;
                  this.rating = input.readInt32();
                  break;
               case 138:
                  this.bitField0 |= 8;
                  this.description = input.readBytes();
                  break;
               case 146:
                  this.bitField0 |= 16;
                  this.iconUrl = input.readBytes();
                  break;
               case 162:
                  this.bitField0 |= 32;
                  this.packageName = input.readBytes();
                  break;
               case 186:
                  this.bitField0 |= 64;
                  this.author = input.readBytes();
                  break;
               case 210:
                  this.bitField0 |= 128;
                  this.website = input.readBytes();
                  break;
               case 218:
                  this.bitField0 |= 256;
                  this.email = input.readBytes();
                  break;
               case 240:
                  this.bitField0 |= 512;
                  this.price = input.readInt32();
                  break;
               case 250:
                  this.bitField0 |= 1024;
                  this.version = input.readBytes();
                  break;
               case 306:
                  this.bitField0 |= 2048;
                  this.url = input.readBytes();
                  break;
               case 346:
                  this.bitField0 |= 4096;
                  this.changelog = input.readBytes();
                  break;
               // Any other key goes to parseUnknownField with the unknown-field collector. A false
               // result stops the loop.
               default:
                  if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            } catch (InvalidProtocolBufferException parseException) {
               // Attaches the partly filled message, so a caller can inspect what was decoded
               // before the error.
               throw parseException.setUnfinishedMessage(this);
            } catch (IOException ioException) {
               // An IOException becomes an InvalidProtocolBufferException carrying the same
               // message, so callers see one exception type.
               throw (new InvalidProtocolBufferException(ioException.getMessage())).setUnfinishedMessage(this);
            }
         }
      } catch (Throwable undeclared) {
         // Runs for any failure, including the two rethrown above. Freezing tags and setting
         // unknownFields first leaves the partial message attached to the exception in the same
         // form a completed parse would have.
         if ((mutable_bitField0_ & 4) == 4) {
            this.tags = new UnmodifiableLazyStringList(this.tags);
         }

         this.unknownFields = unknownFieldsBuilder.build();
         this.makeExtensionsImmutable();
         // sneakyThrow never returns; the throw keyword lets the compiler see that this branch
         // ends here, so the final unknownFields is not assigned a second time below.
         throw sneakyThrow(undeclared);
      }

      // Wraps the list only when this parse created it; with no tags read, tags stays the shared
      // EMPTY list.
      if ((mutable_bitField0_ & 4) == 4) {
         this.tags = new UnmodifiableLazyStringList(this.tags);
      }

      this.unknownFields = unknownFieldsBuilder.build();
      this.makeExtensionsImmutable();
   }

   @Override
   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return Protos.appInfoTable.ensureFieldAccessorsInitialized(AppInfo.class, AppInfoBuilder.class);
   }

   @Override
   public Parser<AppInfo> getParserForType() {
      return parser;
   }

   /**
    * Each has method tests one bit of bitField0. A field read from the stream or set on the
    * builder reports true even when its value equals the default, such as an empty title.
    */
   public boolean hasTitle() {
      return (this.bitField0 & 1) == 1;
   }

   /**
    * Writes the converted ByteString back into the field, so later calls return the same object.
    * Anything that is not a String is assumed to be a ByteString already.
    */
   public ByteString getTitle() {
      Object ref = this.title;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.title = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasVersionCode() {
      return (this.bitField0 & 2) == 2;
   }

   public int getVersionCode() {
      return this.versionCode;
   }

   /**
    * Returns the stored list itself, not a copy.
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
    * Same String-to-ByteString caching as getTitle.
    */
   public ByteString getDescription() {
      Object ref = this.description;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.description = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasIconUrl() {
      return (this.bitField0 & 16) == 16;
   }

   public ByteString getIconUrl() {
      Object ref = this.iconUrl;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.iconUrl = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasPackageName() {
      return (this.bitField0 & 32) == 32;
   }

   public ByteString getPackageName() {
      Object ref = this.packageName;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.packageName = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasAuthor() {
      return (this.bitField0 & 64) == 64;
   }

   public ByteString getAuthor() {
      Object ref = this.author;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.author = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasWebsite() {
      return (this.bitField0 & 128) == 128;
   }

   public ByteString getWebsite() {
      Object ref = this.website;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.website = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasEmail() {
      return (this.bitField0 & 256) == 256;
   }

   public ByteString getEmail() {
      Object ref = this.email;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.email = b;
         return b;
      } else {
         return (ByteString)ref;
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

   public ByteString getVersion() {
      Object ref = this.version;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.version = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasUrl() {
      return (this.bitField0 & 2048) == 2048;
   }

   public ByteString getUrl() {
      Object ref = this.url;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.url = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasChangelog() {
      return (this.bitField0 & 4096) == 4096;
   }

   public ByteString getChangelog() {
      Object ref = this.changelog;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.changelog = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * Defaults for the parse constructor and the default instance: empty String for text fields, 0
    * for numbers and the shared EMPTY list for tags. bitField0 is not touched here.
    */
   private void initFields() {
      this.title = "";
      this.versionCode = 0;
      this.tags = LazyStringArrayList.EMPTY;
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
   public final boolean isInitialized() {
      // No field here is required, so the check stores 1 on the first call and every call returns
      // true.
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized != -1) {
         return isInitialized == 1;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // The returned size is discarded. The call fills the size cache and turns every set String
      // field into its ByteString before any byte is written.
      this.getSerializedSize();
      if ((this.bitField0 & 1) == 1) {
         output.writeBytes(13, this.getTitle());
      }

      if ((this.bitField0 & 2) == 2) {
         output.writeInt32(14, this.versionCode);
      }

      int i;
      // Tags are written without a presence check, one key-15 entry per element in list order; an
      // empty list writes nothing. Placing them here keeps the output in field-number order
      // between 14 and 16.
      for(i = 0; i < this.tags.size(); ++i) {
         output.writeBytes(15, this.tags.getByteString(i));
      }

      if ((this.bitField0 & 4) == 4) {
         output.writeInt32(16, this.rating);
      }

      if ((this.bitField0 & 8) == 8) {
         output.writeBytes(17, this.getDescription());
      }

      if ((this.bitField0 & 16) == 16) {
         output.writeBytes(18, this.getIconUrl());
      }

      if ((this.bitField0 & 32) == 32) {
         output.writeBytes(20, this.getPackageName());
      }

      if ((this.bitField0 & 64) == 64) {
         output.writeBytes(23, this.getAuthor());
      }

      if ((this.bitField0 & 128) == 128) {
         output.writeBytes(26, this.getWebsite());
      }

      if ((this.bitField0 & 256) == 256) {
         output.writeBytes(27, this.getEmail());
      }

      if ((this.bitField0 & 512) == 512) {
         output.writeInt32(30, this.price);
      }

      if ((this.bitField0 & 1024) == 1024) {
         output.writeBytes(31, this.getVersion());
      }

      if ((this.bitField0 & 2048) == 2048) {
         output.writeBytes(38, this.getUrl());
      }

      if ((this.bitField0 & 4096) == 4096) {
         output.writeBytes(43, this.getChangelog());
      }

      // Unknown fields are appended after every known field, so re-serializing a parsed message
      // keeps them but not their original position.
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
            size += CodedOutputStream.computeBytesSize(13, this.getTitle());
         }

         if ((this.bitField0 & 2) == 2) {
            size += CodedOutputStream.computeInt32Size(14, this.versionCode);
         }

         // Sum of each element's length prefix plus its bytes; the keys are counted separately
         // below.
         int dataSize = 0;

         for(int i = 0; i < this.tags.size(); ++i) {
            dataSize += CodedOutputStream.computeBytesSizeNoTag(this.tags.getByteString(i));
         }

         size += dataSize;
         // Key 122 fits in one byte, so each element adds one key byte. For tags ["ab", "c"],
         // dataSize is (1 + 2) + (1 + 1) = 5 and the key bytes add 2, giving 7.
         size += 1 * this.getTagsList().size();
         if ((this.bitField0 & 4) == 4) {
            // Key 128 takes two bytes, so rating 5 costs 3 bytes in all; a negative int32 value is
            // sign-extended and takes 10 value bytes.
            size += CodedOutputStream.computeInt32Size(16, this.rating);
         }

         if ((this.bitField0 & 8) == 8) {
            size += CodedOutputStream.computeBytesSize(17, this.getDescription());
         }

         if ((this.bitField0 & 16) == 16) {
            size += CodedOutputStream.computeBytesSize(18, this.getIconUrl());
         }

         if ((this.bitField0 & 32) == 32) {
            size += CodedOutputStream.computeBytesSize(20, this.getPackageName());
         }

         if ((this.bitField0 & 64) == 64) {
            size += CodedOutputStream.computeBytesSize(23, this.getAuthor());
         }

         if ((this.bitField0 & 128) == 128) {
            size += CodedOutputStream.computeBytesSize(26, this.getWebsite());
         }

         if ((this.bitField0 & 256) == 256) {
            size += CodedOutputStream.computeBytesSize(27, this.getEmail());
         }

         if ((this.bitField0 & 512) == 512) {
            size += CodedOutputStream.computeInt32Size(30, this.price);
         }

         if ((this.bitField0 & 1024) == 1024) {
            size += CodedOutputStream.computeBytesSize(31, this.getVersion());
         }

         if ((this.bitField0 & 2048) == 2048) {
            size += CodedOutputStream.computeBytesSize(38, this.getUrl());
         }

         if ((this.bitField0 & 4096) == 4096) {
            size += CodedOutputStream.computeBytesSize(43, this.getChangelog());
         }

         size += this.getUnknownFields().getSerializedSize();
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   protected AppInfoBuilder newBuilderForType(BuilderParent parent) {
      return this.createBuilder(parent);
   }

   public static AppInfoBuilder newBuilder() {
      return AppInfoBuilder.create();
   }

   public AppInfoBuilder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Merges prototype into a fresh builder, so only fields whose presence bits are set in
    * prototype are copied, along with those bits, its tags and its unknown fields.
    */
   public static AppInfoBuilder newBuilder(AppInfo prototype) {
      return newBuilder().mergeFrom(prototype);
   }

   /**
    * Returns a separate builder seeded from this message; changing it leaves this message as it
    * is.
    */
   public AppInfoBuilder toBuilder() {
      return newBuilder(this);
   }

   protected AppInfoBuilder createBuilder(BuilderParent parent) {
      return new AppInfoBuilder(parent);
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased and checks nothing, so the throwable leaves unchanged while the
      // caller needs no throws clause.
      throw (T) thrown;
   }

   static {
      // Runs after the static field initializers above, so defaultInstance gets empty strings,
      // zeros and the EMPTY list in place of nulls.
      defaultInstance.initFields();
   }

   /**
    * Builder of AppInfo. It keeps the fields and the presence bits of bitField0 exactly as AppInfo
    * does, so merging and building copy them one to one.
    */
   public static final class AppInfoBuilder extends GeneratedMessage.Builder<AppInfoBuilder> {
      /**
       * Defaults equal those of initFields, so an untouched builder builds a message whose fields
       * read like the default instance's, with every presence bit clear.
       */
      private int bitField0, versionCode, rating, price;
      private Object title = "", description = "", iconUrl = "", packageName = "", author = "";
      private Object website = "", email = "", version = "", url = "", changelog = "";
      /**
       * Never changed in place: a merge replaces it with a longer copy, so a built AppInfo may share
       * it.
       */
      private LazyStringList tags = LazyStringArrayList.EMPTY;

      /**
       * parent is null when the builder comes from create().
       */
      AppInfoBuilder(BuilderParent parent) {
         super(parent);
      }

      static AppInfoBuilder create() {
         return new AppInfoBuilder(null);
      }

      @Override
      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return Protos.appInfoTable.ensureFieldAccessorsInitialized(AppInfo.class, AppInfoBuilder.class);
      }

      public AppInfo getDefaultInstanceForType() {
         return AppInfo.getDefaultInstance();
      }

      /**
       * Every field is optional, so a partial message is already complete.
       */
      public AppInfo build() {
         return this.buildPartial();
      }

      public AppInfo buildPartial() {
         // The constructor takes the builder's unknown fields; the assignments below copy the
         // rest, sharing the builder's String and ByteString values as they are.
         AppInfo result = new AppInfo(this);
         result.bitField0 = this.bitField0;
         result.title = this.title;
         result.versionCode = this.versionCode;
         // Each build wraps the builder's current list in a new unmodifiable view.
         result.tags = new UnmodifiableLazyStringList(this.tags);
         result.rating = this.rating;
         result.description = this.description;
         result.iconUrl = this.iconUrl;
         result.packageName = this.packageName;
         result.author = this.author;
         result.website = this.website;
         result.email = this.email;
         result.price = this.price;
         result.version = this.version;
         result.url = this.url;
         result.changelog = this.changelog;
         this.onBuilt();
         return result;
      }

      /**
       * Fields set in other replace those set here; tags are appended.
       */
      public AppInfoBuilder mergeFrom(AppInfo other) {
         // For example, with title set here (bit 1) and only versionCode 7 set in other (bit 2),
         // the builder keeps its title, takes 7 and ends with bitField0 equal to 3.
         int bits = other.bitField0;
         if ((bits & 1) == 1) this.title = other.title;
         if ((bits & 2) == 2) this.versionCode = other.versionCode;
         if ((bits & 4) == 4) this.rating = other.rating;
         if ((bits & 8) == 8) this.description = other.description;
         if ((bits & 16) == 16) this.iconUrl = other.iconUrl;
         if ((bits & 32) == 32) this.packageName = other.packageName;
         if ((bits & 64) == 64) this.author = other.author;
         if ((bits & 128) == 128) this.website = other.website;
         if ((bits & 256) == 256) this.email = other.email;
         if ((bits & 512) == 512) this.price = other.price;
         if ((bits & 1024) == 1024) this.version = other.version;
         if ((bits & 2048) == 2048) this.url = other.url;
         if ((bits & 4096) == 4096) this.changelog = other.changelog;
         // Bits are only added, so a merge never clears a field that is already set here.
         this.bitField0 |= bits;
         // With [x] here and [y, z] in other, the builder ends with a new list [x, y, z]; an empty
         // list in other leaves the current list untouched.
         if (!other.tags.isEmpty()) {
            this.tags = new LazyStringArrayList(this.tags);
            this.tags.addAll(other.tags);
         }
         // The merged unknown fields reach the message at the next build.
         this.mergeUnknownFields(other.getUnknownFields());
         this.onChanged();
         return this;
      }

      /**
       * Stores the String as given; it becomes a ByteString only when a built message's getter
       * first reads it.
       */
      public AppInfoBuilder setTitle(String value) {
         this.bitField0 |= 1;
         this.title = value;
         this.onChanged();
         return this;
      }

      public AppInfoBuilder setVersionCode(int value) {
         this.bitField0 |= 2;
         this.versionCode = value;
         this.onChanged();
         return this;
      }

      public AppInfoBuilder setPackageName(String value) {
         this.bitField0 |= 32;
         this.packageName = value;
         this.onChanged();
         return this;
      }
   }
}
