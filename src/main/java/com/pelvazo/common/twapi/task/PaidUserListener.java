/*
 * Sets the parser's Boolean result to true when the paid_user text is exactly "true".
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;

import com.pelvazo.common.twapi.ApiResult;

final class PaidUserListener implements EndTextElementListener {
	final PaidUserParser parser;
	
	PaidUserListener(PaidUserParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// The constant comes first, so a null body just fails the test. Any other text keeps the
		// false default.
		if ("true".equals(body)) {
			ApiResult<Boolean> result = (ApiResult<Boolean>) parser.getResult(); 
			result.setResultData(true);
		}
	}
}
