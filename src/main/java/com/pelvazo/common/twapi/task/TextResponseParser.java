/*
 * Puts a SuccessTextListener on the element passed to bindElement. The listener records the
 * success and error attributes and the element's text in the ApiResult.
 */
package com.pelvazo.common.twapi.task;

import android.sax.Element;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;

final class TextResponseParser extends ApiResultParser {
	
	final TextResponseTask task;
	
	TextResponseParser(TextResponseTask task) {
		this.task = task;
	}

	@Override
	protected Object createResult() {
		// Data stays null unless a successful element sets it.
		return new ApiResult<String>(null);
	}

	@Override
	public void bindElement(Element  dom) {
        	dom.setTextElementListener(new SuccessTextListener(this));
	}
}
