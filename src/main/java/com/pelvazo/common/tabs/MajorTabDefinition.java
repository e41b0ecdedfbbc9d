/*
 * Gives a fixed name to an ordered list of minor tab definitions, whose list behaviour comes from
 * ArrayList.
 */
package com.pelvazo.common.tabs;

import java.util.ArrayList;

public class MajorTabDefinition extends ArrayList<MinorTabDefinition> {

	private static final long serialVersionUID = -7495232414523797801L;
	private final String mName;

	public MajorTabDefinition(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
