/*
 * Marks the upgrade as mandatory when the mandatory element holds "true".
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.twapi.model.VersionCheckInfo;

final class MandatoryListener implements EndTextElementListener {
	final VersionCheckParser parser;
	
	MandatoryListener(VersionCheckParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// The comparison is case-sensitive and null-safe, so "TRUE", an empty body or a null body
		// leave mandatory unchanged.
		if (TextUtils.equals("true", body)) {
			VersionCheckInfo vi = (VersionCheckInfo) parser.getResultData();
			vi.mandatory = true;
		}
	}
}
