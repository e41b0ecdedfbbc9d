/*
 * Parses muses into the profile's muse count. Text that does not parse, such as "" or "n/a",
 * stores 0 rather than leaving the field as it was.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.ListenerProfileInfo;

final class MusesListener implements EndTextElementListener {
	final ListenerProfileParser parent;
	MusesListener(ListenerProfileParser parser) { this.parent = parser; }

		@Override
		public final void end(String body) {
			try {
				((ListenerProfileInfo)parent.getResultData()).setMuseCount(Integer.parseInt(body));
			} catch (NumberFormatException ne) {
				((ListenerProfileInfo)parent.getResultData()).setMuseCount(0);
			}
		}
	}
