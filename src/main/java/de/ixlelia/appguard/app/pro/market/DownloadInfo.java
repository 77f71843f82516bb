/*
 * Holds what a download request needs: a fixed user-agent string, a cookie joined as name=value,
 * and the target URI.
 */
package de.ixlelia.appguard.app.pro.market;

import java.net.URI;

public class DownloadInfo {
    public final String userAgent;
    public final String cookie;
    public final URI uri;

    public DownloadInfo(String cookieName, String cookieValue, URI uri) {
        this.userAgent = "Android-Market/2 (sapphire PLAT-RC33); gzip";
        this.cookie = cookieName + "=" + cookieValue;
        this.uri = uri;
    }
}
