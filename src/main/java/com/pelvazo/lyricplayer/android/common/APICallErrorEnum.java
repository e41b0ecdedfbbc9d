/*
 * Enumerates the error kinds an API call result can carry, NO_ERROR among them.
 */
package com.pelvazo.lyricplayer.android.common;

public enum APICallErrorEnum {
    NO_ERROR, 
    GENERIC_ERROR_FROM_API, 
    ERROR_COMMUNICATION, 
    ERROR_MISC, 
    ERROR_CANCELED, 
    ERROR_IMAGE_TOO_BIG
};
