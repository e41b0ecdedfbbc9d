/*
 * A reply that comes down to one text value, such as the uuid an account request answers with.
 */
package com.pelvazo.common.twapi.model;

public interface TextHolder {
    String getValue();
}
