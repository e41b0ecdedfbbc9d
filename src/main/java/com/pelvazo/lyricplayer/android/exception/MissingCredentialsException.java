package com.pelvazo.lyricplayer.android.exception;

/**
 * An exception thrown when no credentials are found
 */
public class MissingCredentialsException extends Exception {
}
