/*
 * Base type for request keys; subclasses such as PageKey add fields.
 */
package com.pelvazo.lyricplayer.android.cache;

public class RequestKey {
    protected RequestKey() { }
}
