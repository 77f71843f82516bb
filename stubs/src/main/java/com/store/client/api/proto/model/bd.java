// Stand-in for the outside store client library and the store's server: it answers from a local
// catalogue folder instead of the network.
package com.store.client.api.proto.model;

/**
 * Download asset of an app: where to fetch it and the cookie to send along.
 */
public class bd {
   private final String cookieName;
   private final String cookieValue;
   private final String url;

   public bd(String cookieName, String cookieValue, String url) {
      this.cookieName = cookieName;
      this.cookieValue = cookieValue;
      this.url = url;
   }

   public String D() {
      return this.cookieName;
   }

   public String G() {
      return this.cookieValue;
   }

   public String o() {
      return this.url;
   }
}
