/*
 * Registers end-text listeners for the status, mandatory and upgrade_url children of the response
 * root. Each listener writes one field of the VersionCheckInfo that createResult puts inside the
 * ApiResult.
 */
package com.pelvazo.common.twapi.task;

import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.VersionCheckInfo;

final class VersionCheckParser extends ApiResultParser {
	
	final VersionCheckTask task;
	
	VersionCheckParser(VersionCheckTask task) {
		this.task = task;
	}
	
	@Override
	protected Object createResult() {
		// The listeners set fields on this fresh VersionCheckInfo, so any element missing from the
		// XML leaves its field at the default.
		return new ApiResult<VersionCheckInfo>(new VersionCheckInfo());
	}

	@Override
	public void onRootElement(RootElement root) {
		root.getChild("status").setEndTextElementListener(new OutdatedListener(this));
		root.getChild("mandatory").setEndTextElementListener(new MandatoryListener(this));
		root.getChild("upgrade_url").setEndTextElementListener(new UpgradeUrlListener(this));
	}
}
