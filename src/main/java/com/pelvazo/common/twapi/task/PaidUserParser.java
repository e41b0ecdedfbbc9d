/*
 * Attaches a PaidUserListener to the paid_user child of the response root. Because the result
 * starts as false, only a paid_user element reading "true" changes it.
 */
package com.pelvazo.common.twapi.task;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;

final class PaidUserParser extends ApiResultParser {

	final PaidUserTask task;

	PaidUserParser(PaidUserTask task) {
		this.task = task;
	}

	@Override
	protected Object createResult() {
		// The false default also covers a reply that has no paid_user element.
		return new ApiResult<Boolean>(false);
	}

	@Override
	public void onRootElement(RootElement root) {
		Element paidUser = root.getChild("paid_user");
		paidUser.setEndTextElementListener(new PaidUserListener(this));
	}
}
