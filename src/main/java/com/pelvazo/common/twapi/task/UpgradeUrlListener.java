/*
 * Copies the text of upgrade_url into the url field of the parser's VersionCheckInfo.
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.twapi.model.VersionCheckInfo;

final class UpgradeUrlListener implements EndTextElementListener {
	final VersionCheckParser parser;
	
	UpgradeUrlListener(VersionCheckParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// Null or empty text is ignored, so url keeps its earlier value instead of becoming an
		// empty string.
		if (!TextUtils.isEmpty(body)) {
			VersionCheckInfo vi = (VersionCheckInfo) parser.getResultData();
			vi.url = body;
		}
	}
}
