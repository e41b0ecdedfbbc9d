/*
 * Fills this map from a URL's query string, mapping each name to its UTF-8 decoded value; input
 * without '?' leaves the map empty.
 */
package com.pelvazo.lyricplayer.android.common;

import java.net.URLDecoder;
import java.util.HashMap;

public class URLParser extends HashMap<String, String> {

  public URLParser(String fullUrl) {
    super();

    if (fullUrl == null || fullUrl.length() <= 0 || !fullUrl.contains("?"))
        return;

    String[] urlParts = fullUrl.split("\\?");
    if (urlParts.length < 2)
        return;

    String queryString = urlParts[1];

    if (queryString == null || queryString.length() <= 0)
        return;

    for (String p : queryString.split("&")) {
        String param[] = p.split("=");

        // Pairs without '=' throw here and are skipped, and a repeated name keeps its last value.
        try {
            put(param[0], URLDecoder.decode(param[1], "UTF-8"));
        } catch (Exception e) {
        }
    }
  }
}
