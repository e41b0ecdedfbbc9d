/*
 * Source of the media url, called on a background thread by UrlLoadTask; any exception it throws
 * ends the load with ERROR_URL_FETCH_FAILED.
 */
package com.pelvazo.lyricplayer.android.common;

/**
 * Supplies the media URL to the playback controller
 */
public interface UrlProvider {

	String getUrl() throws Exception;
}
