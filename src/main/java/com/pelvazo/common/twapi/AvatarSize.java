package com.pelvazo.common.twapi;

/**
 * Enumeration for sizes returned in API calls that return avatar URLs.
 */
public enum AvatarSize {
	/**
	 * The lowercase names are the values used by the API.
	 */
	SMALL("small"),
	MEDIUM("medium"),
	LARGE("large");
	
	private String mName;
	
	AvatarSize(String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}
}
