/*
 * Immutable holder for a country's code, display name and flag URL, each set once by the
 * constructor.
 */
package com.pelvazo.lyricplayer.android.common.model;

public class Country {
	public final String countryCode;
	public final String name;
	public final String flagUrl;
	
	public Country(String countryCode, String name, String flagUrl) {
		super();
		this.countryCode = countryCode;
		this.name = name;
		this.flagUrl = flagUrl;
	}
}
