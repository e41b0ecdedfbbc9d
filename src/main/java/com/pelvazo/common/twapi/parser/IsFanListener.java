/*
 * Sets the profile's fan flag. Boolean.parseBoolean gives true only for "true" in any letter case,
 * so empty, null or any other text stores false.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.ListenerProfileInfo;

final class IsFanListener implements EndTextElementListener {
	final ListenerProfileParser parent;
	IsFanListener(ListenerProfileParser parser) { this.parent = parser; }

		@Override
		public final void end(String body) {
			try {
				((ListenerProfileInfo)parent.getResultData()).setFan(Boolean.parseBoolean(body));
			} catch (NumberFormatException ne) {
				((ListenerProfileInfo)parent.getResultData()).setFan(false);
			}
		}
	}
