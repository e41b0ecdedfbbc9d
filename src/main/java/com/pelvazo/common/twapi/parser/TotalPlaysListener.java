/*
 * Parses total_plays into the profile. Text that does not parse, such as "" or "12k", stores 0
 * rather than leaving the field as it was.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.ListenerProfileInfo;

final class TotalPlaysListener implements EndTextElementListener {
	final ListenerProfileParser parent;
	TotalPlaysListener(ListenerProfileParser parser) { this.parent = parser; }
	
	@Override
	public final void end(String body) {
		try {
			((ListenerProfileInfo)parent.getResultData()).setTotalPlays(Integer.parseInt(body));
		} catch (NumberFormatException ne) {
			((ListenerProfileInfo)parent.getResultData()).setTotalPlays(0);
		}
	}
}
