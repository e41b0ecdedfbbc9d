/*
 * Lists the social providers, each with a lowercase name, and maps a name back to its constant
 * through a table filled once when the enum loads.
 */
package com.pelvazo.common;

import java.util.EnumSet;
import java.util.HashMap;

public enum SocialProvider {
	FACEBOOK("facebook"),
	TWITTER("twitter"),
	TUMBLR("tumblr");	

	private String mName;
	private static final HashMap<String, SocialProvider> lookup = new HashMap<String, SocialProvider>(); 

	static {
		for (SocialProvider p : EnumSet.allOf(SocialProvider.class)) {
			lookup.put(p.getName(), p);
		}
	}
	
	SocialProvider(String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}
	
	public static SocialProvider getProviderWithName(String name) {
		// Gives null for an unknown or null name; matching is case-sensitive.
		return lookup.get(name);
	}
}
