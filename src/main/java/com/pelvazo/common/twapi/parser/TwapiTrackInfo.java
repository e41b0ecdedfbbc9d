/*
 * Wraps the single gigya code string that the sharing parser stores for each provider in its
 * result map.
 */
package com.pelvazo.common.twapi.parser;

/**
 * Holds the gigya code returned for a social provider.
 */
public final class TwapiTrackInfo {
    public TwapiTrackInfo(String code) {
		super();
		this.code = code;
	}

	/**
     * The gigya code for a respective social provider.
     */
	public String code;
}
