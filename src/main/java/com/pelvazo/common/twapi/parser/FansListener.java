/*
 * Parses fans into the profile's fan count. Text that does not parse, such as "" or "1.5", stores
 * 0 rather than leaving the field as it was.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.ListenerProfileInfo;

final class FansListener implements EndTextElementListener {
	final ListenerProfileParser parent;
	FansListener(ListenerProfileParser parser) { this.parent = parser; }

		@Override
		public final void end(String body) {
			try {
				((ListenerProfileInfo)parent.getResultData()).setFanCount(Integer.parseInt(body));
			} catch (NumberFormatException ne) {
				((ListenerProfileInfo)parent.getResultData()).setFanCount(0);
			}
		}
	}
