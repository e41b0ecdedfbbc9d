/*
 * Sets updateAvailable on the parser's VersionCheckInfo when the status text is "outdated".
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.twapi.model.VersionCheckInfo;

final class OutdatedListener implements EndTextElementListener {
	final VersionCheckParser parser;
	
	OutdatedListener(VersionCheckParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// The match is exact and case-sensitive, and a null body does not match. Any other status
		// leaves the flag as it was.
		if (TextUtils.equals("outdated", body)) {
			VersionCheckInfo vi = (VersionCheckInfo) parser.getResultData();
			vi.updateAvailable = true;
		}
	}
}
