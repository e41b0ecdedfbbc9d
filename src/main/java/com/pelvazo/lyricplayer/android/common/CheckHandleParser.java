/*
 * Parses the JSON reply to a handle availability check. When @success is true it returns the
 * available flag; otherwise it stores the error code and message for the getters and returns null.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.store.twparsers.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckHandleParser extends JSONParser<Boolean> {
		
	private String mErrorCode = null;
	private String mErrorMsg = null;

	@Override
	public Boolean parse(String responseText) throws JSONException {
		JSONTokener tk = new JSONTokener(responseText);
		
		JSONObject outerObj = (JSONObject)tk.nextValue();
		JSONObject responseObj = outerObj.getJSONObject("response");
		
		// getBoolean throws JSONException when @success is missing or is not a boolean; the same
		// applies to the other required keys read below.
		boolean success = responseObj.getBoolean("@success");
		
		Boolean isAvailable = null;
		if (success) {
			isAvailable = responseObj.getBoolean("available");
		}
		else {
			JSONObject errorObj = responseObj.getJSONObject("error");
			mErrorCode = errorObj.getString("@code");
			mErrorMsg = errorObj.getString("value");
		}
		// Returns null on failure, so callers must check for null before unboxing the result, and
		// can then read getErrorCode and getErrorMsg.
		return isAvailable;
	}
	
	public String getErrorCode() {
		return mErrorCode;
	}
	
	public String getErrorMsg() {
		return mErrorMsg;
	}
}
