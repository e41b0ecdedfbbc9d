/*
 * Builds a GET query URL for the API handlers: it appends a fixed pageSize of 500 to the caller's
 * parameter list and orders the list with PairComparator. It then joins each key and value after
 * the base URL, with both encoded as UTF-8. Subclasses such as TrackApi call it before running
 * their request.
 */
package com.pelvazo.partner.trackapi;

import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.PairComparator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

/**
 * Superclass encapsulating common members and methods.
 */
public abstract class AbsApiHandler {

    /**
     * Creates the appropriate non-signed url for an API call.
     * 
     * @param baseUrl
     *            The base url of the method call. Usually starts with http://api.7digital.com/1.2/
     * @param params
     *            A list of key value, string parameters.
     * @return The url as string or null in case of an error.
     */
    protected static String buildNonSignedUrl(String baseUrl, List<Pair<String, String>> params) {

        // The pair is added to the list passed in, so the caller's list grows by one, and building
        // a second URL from the same list would add a second pageSize.
        params.add(new Pair<String, String>("pageSize", Integer.toString(500)));

        Collections.sort(params, new PairComparator());

        StringBuilder sb = new StringBuilder(baseUrl).append("?");
        for (int i = 0; i < params.size(); i++) {
            if (i > 0)
                sb.append("&");
            Pair<String, String> param = params.get(i);
            try {
                // URLEncoder turns a space into "+" and "&" into "%26", so a value like "a b&c"
                // becomes "a+b%26c".
                String key = URLEncoder.encode(param.getKey(), "UTF-8");
                String value = URLEncoder.encode(param.getValue(), "UTF-8");
                sb.append(key).append("=").append(value);
            } catch (UnsupportedEncodingException e) {
                Log.debugTagged("LyricApp", "AbsApiHandler.getNonSignedURL(): " + e.getMessage());
                return null;
            }

        }

        return sb.toString();
    }
}
