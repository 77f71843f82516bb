/*
 * Builds the descriptors of the store model when the class loads and keeps one field accessor
 * table per message type. The static block describes a file in descriptor form and lets
 * FileDescriptor.buildFrom resolve type names and validate it. table then derives accessor names
 * from the field names, and AppInfo, SearchRequest and Listing finish initializing these tables
 * for their own classes.
 */
package com.store.client.api.proto.model;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumDescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumValueDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;

/**
 * Descriptors of the model, built when the class loads from the field names, numbers and types
 * that the message classes read and write. A field name is its accessor name with a lower-case
 * first letter (getTitle: title), as the accessor tables look the methods up by name.
 */
public final class Protos {
   /**
    * Package-private so the message and builder classes in this package can reach their table.
    */
   static final FieldAccessorTable appInfoTable, searchRequestTable, listingTable;

   static {
      // Enum value names live in the scope around their enum, so SortOrder is nested in
      // SearchRequest to keep its NONE apart from Category's.
      FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("model.proto")
            .addEnumType(enumType("Category", "NONE", "APPLICATION", "RINGTONE", "WALLPAPER", "GAME"))
            .addEnumType(enumType("PriceFilter", "ALL", "FREE", "PAID"))
            .addMessageType(message("AppInfo", "optional bytes title = 13", "optional int32 versionCode = 14",
                  "repeated string tags = 15", "optional int32 rating = 16", "optional bytes description = 17",
                  "optional bytes iconUrl = 18", "optional bytes packageName = 20", "optional bytes author = 23",
                  "optional bytes website = 26", "optional bytes email = 27", "optional int32 price = 30",
                  "optional bytes version = 31", "optional bytes url = 38", "optional bytes changelog = 43"))
            .addMessageType(message("SearchRequest", "optional Category category = 1", "optional bytes query = 2",
                  "optional bytes language = 3", "optional bytes country = 4", "optional bool includeAdult = 6",
                  "optional SortOrder sortOrder = 7", "optional int64 timestamp = 8", "optional int32 offset = 9",
                  "optional PriceFilter priceFilter = 10")
                  .addEnumType(enumType("SortOrder", "NONE", "POPULAR", "NEWEST", "FEATURED")))
            .addMessageType(message("Listing", "repeated AppInfo app = 1"))
            .build();
      try {
         // Resolves the Category, SortOrder, PriceFilter and AppInfo references and checks names
         // and numbers. With no dependencies given, every type used must be declared in this file.
         FileDescriptor descriptor = FileDescriptor.buildFrom(file, new FileDescriptor[0]);
         appInfoTable = table(descriptor.findMessageTypeByName("AppInfo"));
         searchRequestTable = table(descriptor.findMessageTypeByName("SearchRequest"));
         listingTable = table(descriptor.findMessageTypeByName("Listing"));
      } catch (DescriptorValidationException e) {
         // A validation error makes class loading fail, so any later use of Protos throws
         // NoClassDefFoundError instead of running with null tables.
         throw new ExceptionInInitializerError(e);
      }
   }

   private Protos() {
   }

   /**
    * Each field is written as in a .proto file, "label type name = number". A type starting with a
    * capital is a message or enum, resolved by name when the file is built.
    */
   private static DescriptorProto.Builder message(String name, String... fields) {
      DescriptorProto.Builder message = DescriptorProto.newBuilder().setName(name);
      for (String field : fields) {
         // Splits on single spaces, so each field string needs exactly this shape: "optional int32
         // versionCode = 14" gives name versionCode, number 14, LABEL_OPTIONAL and TYPE_INT32.
         String[] word = field.split(" ");
         FieldDescriptorProto.Builder builder = FieldDescriptorProto.newBuilder().setName(word[2])
               .setNumber(Integer.parseInt(word[4])).setLabel(FieldDescriptorProto.Label.valueOf("LABEL_" + word[0].toUpperCase()));
         // A capitalized type such as Category only names the type; whether it is an enum or a
         // message is settled when buildFrom resolves it.
         if (Character.isUpperCase(word[1].charAt(0))) {
            builder.setTypeName(word[1]);
         } else {
            builder.setType(FieldDescriptorProto.Type.valueOf("TYPE_" + word[1].toUpperCase()));
         }
         message.addField(builder);
      }
      return message;
   }

   /**
    * Values are numbered from 0 in the order given, as all the model's enums are.
    */
   private static EnumDescriptorProto enumType(String name, String... values) {
      EnumDescriptorProto.Builder type = EnumDescriptorProto.newBuilder().setName(name);
      for (int i = 0; i < values.length; i++) {
         // For example, PriceFilter gets ALL = 0, FREE = 1 and PAID = 2.
         type.addValue(EnumValueDescriptorProto.newBuilder().setName(values[i]).setNumber(i));
      }
      return type.build();
   }

   private static FieldAccessorTable table(Descriptor type) {
      String[] names = new String[type.getFields().size()];
      for (FieldDescriptor field : type.getFields()) {
         // Names are placed by field index, which is declaration order, as FieldAccessorTable
         // expects. For example "versionCode" becomes "VersionCode", matching getVersionCode and
         // setVersionCode.
         names[field.getIndex()] = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
      }
      return new FieldAccessorTable(type, names);
   }
}
