/*
 * Builds a URL from a base and a parameter map: a query in the base string is split into the map
 * at construction, append adds non-empty values, and getUrl joins them with URL-encoded values.
 * Parameter order follows the HashMap and is not fixed.
 */
package com.pelvazo.common.http;

import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to build URL's composed of multiple parameters.
 */
public class UrlBuilder {

    private String mBase;
    private Map<String, String> mMap = new HashMap<String, String>();

    public UrlBuilder(String base) {
        int pos = base.indexOf('?');
        if ((pos != base.length()-1) & pos > 0 ) {
            try {
                // parse current parms and add them to current map
                mBase = base.substring(0, pos);
                String [] parms = base.substring(pos+1).split("&");
                for(String s : parms) {
                    String[] nameValue = s.split("=", 2);
                    String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "";
                    Log.d("\t"+nameValue[0]+" = "+value);
                    mMap.put(nameValue[0], value);
                }

            }catch(Exception ex) {
                Log.d(ex.getMessage(), ex); 
            }
        }
        else {
            mBase = base;
        }
    }

    public UrlBuilder append(String key, String val) {
        // Null or empty values are ignored and leave any existing value for the key unchanged.
        if (!TextUtils.isEmpty(val)) {
            mMap.put(key, val);
        }
        return this;
    }

    public UrlBuilder remove(String key) {
        mMap.remove(key);
        return this;
    }

    public UrlBuilder append(String key, int val) {
        return append(key, Integer.toString(val));
    }

    public UrlBuilder append(String key, double val) {
        return append(key, Double.toString(val));
    }

    public UrlBuilder append(String key, Object obj) {
        return append(key, obj == null ? null : String.valueOf(obj));
    }

    public String getUrl() {
        if (mMap.size()==0) return mBase;

        StringBuilder url = new StringBuilder(mBase);
        // No second ? is added when the base already ends with one.
        if (!mBase.endsWith("?")) url.append('?');

        for (String key : mMap.keySet()) {
            try {
                url.append(key + "=" + URLEncoder.encode(mMap.get(key), "UTF-8") + "&");
            } catch(UnsupportedEncodingException ignore) {
            }
        }
        String out = url.toString();
        // Every pair ends with &, so the last character is cut off.
        out = url.toString().substring(0,out.length()-1);
        return out;
    }

    @Override
    public String toString() {
        return getUrl();
    }

    public int numberOfParameters() {
        return mMap.size();
    }

    public boolean containsParam(String param) {
        return mMap.containsKey(param);
    }

    protected Map<String, String> getParams() {
        return mMap;
    }
}
