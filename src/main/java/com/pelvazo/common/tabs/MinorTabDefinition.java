/*
 * Gives a fixed name, taken from the constructor's tag, to a string-to-string map that keeps
 * insertion order.
 */
package com.pelvazo.common.tabs;

import java.util.LinkedHashMap;

public class MinorTabDefinition extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = -1168524910424209781L;
	private final String mName;

	public MinorTabDefinition(String tag) {
		mName = tag;
	}

	public String getName() {
		return mName;
	}

}
