/*
 * Sets the profile's muse flag. Boolean.parseBoolean gives true only for "true" in any letter
 * case, so empty, null or any other text stores false.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.ListenerProfileInfo;

final class IsMuseListener implements EndTextElementListener {
	final ListenerProfileParser parent;
	IsMuseListener(ListenerProfileParser parser) { this.parent = parser; }

		@Override
		public final void end(String body) {
			try {
				((ListenerProfileInfo)parent.getResultData()).setMuse(Boolean.parseBoolean(body));
			} catch (NumberFormatException ne) {
				((ListenerProfileInfo)parent.getResultData()).setMuse(false);
			}
		}
	}
