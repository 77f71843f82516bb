// Stand-in for the outside store client library and the store's server: it answers from a local
// catalogue folder instead of the network.
package com.b.a.a.a;

import com.store.client.api.proto.model.AppInfo;
import com.store.client.api.proto.model.Listing;
import com.store.client.api.proto.model.SearchRequest;
import com.store.client.api.proto.model.bd;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Market client. The catalogue folder is the system property "market.dir", or "stubs/market" under
 * the working directory. It holds one <package>.apk per app and catalogue.txt, whose lines read
 * "<package> <versionCode> <title...>"; blank lines and lines starting with '#' are skipped. Every
 * request needs an auth token first. The secure flag, locale, device and operator details change no
 * answer here.
 */
public class c {
   private String authToken;

   public c(boolean secure) {
   }

   public void a(String authToken) {
      this.authToken = authToken;
   }

   public void a(Locale locale) {
   }

   public Device a() {
      return new Device();
   }

   public void a(String operatorName, String simOperatorName, String operatorNumeric, String simOperatorNumeric) {
   }

   /**
    * Answers one Listing: the app named by a "pname:<package>" query, or nothing for any other
    * query or an unknown package.
    */
   public List<Listing> a(SearchRequest request) {
      File folder = this.folder();
      String query = request.getQuery().toStringUtf8();
      Listing.ListingBuilder listing = Listing.newBuilder();
      try {
         for (String line : Files.readAllLines(new File(folder, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] word = line.trim().split("\\s+", 3);
            if (word[0].isEmpty() || word[0].startsWith("#") || !query.equals("pname:" + word[0])) {
               continue;
            }
            listing.addApp(AppInfo.newBuilder().setPackageName(word[0]).setVersionCode(Integer.parseInt(word[1]))
                  .setTitle(word.length > 2 ? word[2] : "").build());
         }
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
      return Collections.singletonList(listing.build());
   }

   /**
    * The download of an app is its <package>.apk in the catalogue folder; the cookie carries the
    * auth token.
    */
   public Assets b(String packageName) {
      File apk = new File(this.folder(), packageName + ".apk");
      if (!apk.isFile()) {
         throw new IllegalArgumentException("No download for " + packageName + ": " + apk + " is missing");
      }
      return new Assets(Collections.singletonList(new bd("MarketDA", this.authToken, apk.toURI().toString())));
   }

   private File folder() {
      if (this.authToken == null || this.authToken.isEmpty()) {
         throw new IllegalStateException("No auth token given");
      }
      return new File(System.getProperty("market.dir", "stubs/market"));
   }

   /** Device the requests come from; the catalogue answers every device alike. */
   public static class Device {
      public void b(String androidId) {
      }
   }

   /** Download assets of one app, numbered from 0. */
   public static class Assets {
      private final List<bd> assets;

      Assets(List<bd> assets) {
         this.assets = assets;
      }

      public bd a(int index) {
         return this.assets.get(index);
      }
   }
}
