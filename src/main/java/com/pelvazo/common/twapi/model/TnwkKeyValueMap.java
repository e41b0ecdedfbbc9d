/*
 * The fields of an account reply (KeyValueMapParser) by element name: uuid, handle, email and
 * location as the service sent them. Its text value is the uuid.
 */
package com.pelvazo.common.twapi.model;

import java.util.HashMap;

public class TnwkKeyValueMap extends HashMap<String, String> implements TextHolder {
    private static final long serialVersionUID = 1L;

    @Override
    public String getValue() {
        return get("uuid");
    }
}
