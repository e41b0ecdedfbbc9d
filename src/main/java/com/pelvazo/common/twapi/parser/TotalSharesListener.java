/*
 * Parses total_shares into the profile. Null, empty and non-numeric text are all ignored, so
 * unlike the plays, fans and muses counts, nothing is written then.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.model.ListenerProfileInfo;

final class TotalSharesListener implements EndTextElementListener {
	final ListenerProfileParser parent;
	TotalSharesListener(ListenerProfileParser parser) { this.parent = parser; }

		@Override
		public final void end(String body) {
			try {
				if(!TextUtils.isEmpty(body)) {
					((ListenerProfileInfo)parent.getResultData()).setTotalShares(Integer.parseInt(body));
				}
			} catch (NumberFormatException ne) { }
		}
	}
