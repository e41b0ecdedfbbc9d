/*
 * Parses the token and token_secret values out of the query string of a response URL and saves
 * them as the twitter values through SocialNetworkUtil. Any exception while parsing or saving is
 * logged under the app name and shown to the user as a short toast.
 */
package com.pelvazo.lyricplayer.android.common.runnable;

import android.content.Context;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.preferences.SocialNetworkUtil;

public class SaveTwitterAuthParams implements Runnable {
	private final Context mContext;
	private final String mData;

	public SaveTwitterAuthParams(Context context, String data) {
		mData = data;
		mContext = context;
	}

	public void run() {
		try{
			// parse response url
			String url = mData.split("\\?")[1];
			String[] params = url.split("&");
			
			String token = null;
			String tokenSecret = null;
			for(String param : params){
				// A parameter with no '=' or an empty value, such as "token=", makes index 1 fail
				// and aborts the whole save. Unknown keys are skipped, a repeated key keeps its
				// last value, and values are used without URL decoding.
				String key = param.split("=")[0];
				String value = param.split("=")[1];
				
				if("token".equals(key)){
					token = value;
				}
				else if("token_secret".equals(key)){
					tokenSecret = value;
				}
			}
			
			// save auth params
			SocialNetworkUtil.setNetworkValuesExtraSmooth(mContext,"twitter", token, tokenSecret);
			
		}catch(Exception e){
			Log.e(mContext.getString(R.string.app_name),"exception processing twitter response url",e);
			Toast.makeText(mContext, R.string.login_partner_failed, Toast.LENGTH_SHORT).show();
		}
		
	}

}
