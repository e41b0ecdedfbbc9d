// Stand-in for the Gigya socialize SDK's parameter/data object (com.gigya.socialize; no registry
// serves this API): an ordered map of keys to values that reads query strings.
package com.gigya.socialize;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class GSObject {
    protected final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) { map.put(key, value); }

    public Object get(String key) { return map.get(key); }

    public boolean containsKey(String key) { return map.containsKey(key); }

    public String[] getKeys() { return map.keySet().toArray(new String[map.size()]); }

    public String getString(String key) throws GSKeyNotFoundException {
        if (map.get(key) == null) throw new GSKeyNotFoundException(key);
        return map.get(key).toString();
    }

    public String getString(String key, String defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    /** false when the key is missing. */
    public boolean getBool(String key) {
        Object value = map.get(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /** 0 when the key is missing. */
    public long getLong(String key) {
        Object value = map.get(key);
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    public GSArray getArray(String key) {
        Object value = map.get(key);
        return value instanceof GSArray ? (GSArray) value : null;
    }

    /** Adds the name=value pairs of a URL query or fragment (URL-encoded); null adds nothing. */
    public void parseQueryString(String query) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public String toString() { return map.toString(); }
}
