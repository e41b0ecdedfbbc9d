/*
 * Fills the ApiResult from one element: the attributes at its start tag and the body text at its
 * end tag. It then tells the parser's listener the result is ready.
 */
package com.pelvazo.common.twapi.task;

import android.sax.TextElementListener;

import com.pelvazo.common.twapi.ApiResult;

import org.xml.sax.Attributes;

final class SuccessTextListener implements TextElementListener {

	final TextResponseParser parser;
	
	SuccessTextListener(TextResponseParser parser) {
		this.parser = parser;				
	}
	
	@Override
	public void start(Attributes attr) {
            	// ensureResult makes sure a result exists before the attributes are written. end
            	// relies on start having run, because it uses getResult.
            	ApiResult<String> aRes = (ApiResult<String>)parser.ensureResult();
		String val = attr.getValue("success");
		// A missing success attribute gives false, and only a case-insensitive "true" gives true.
		// The error attribute, possibly null, becomes the message.
		aRes.success = "true".equalsIgnoreCase(val);
		aRes.message = attr.getValue("error");
	}

	@Override
	public void end(String body) {
            	ApiResult<String> aRes = (ApiResult<String>)parser.getResult();
            	if( aRes.success ) {
			aRes.setResultData(body);
            	}
            	// The listener is notified whether or not the body was kept, so a failed reply
            	// still reaches the callback with null data.
            	parser.notifyListener();
	}
}
