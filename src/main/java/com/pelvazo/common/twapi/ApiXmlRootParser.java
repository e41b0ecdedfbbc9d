/*
 * Fills the ApiResult's status while parsing: the root's success attribute and an error child
 * element set success, errorCode and message.
 */
package com.pelvazo.common.twapi;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

public abstract class ApiXmlRootParser<T> extends ApiXmlParser<ApiResult<T>>{
	
	public T getResultData() {
		return getResult().getResultData();
	}

	@Override
	protected void onRootElementStart(Attributes attributes) {
		// getIndex returns -1 when the attribute is absent; any present value other than "true"
		// (ignoring case) counts as failure.
		if (-1 < attributes.getIndex("success")) {
			getResult().success = TRUE_TEXT.equalsIgnoreCase(attributes.getValue("success"));
		} else {
			// no 'success' attribute means success
			getResult().success = true;
		}
	}
	
	@Override
	public void appendElementsTo(Element root) {
		super.appendElementsTo(root);

		Element elError = root.getChild("error");
		
		elError.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Runs after the root start listener, so an error element overrides
				// success="true".
				getResult().success = false;
				if (attributes.getLength()>0) {
					String codeVal = attributes.getValue("code");
					// A missing or non-numeric code is only logged and leaves errorCode unchanged.
					try {
						getResult().errorCode = Integer.parseInt(codeVal);
					} catch (Exception e) {
						Log.e("unable to parse error code from ["+codeVal+"]");
					} 
				}
			}
		});
		
		elError.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String text) {
				getResult().message = text;
			}
		});
	}
}
