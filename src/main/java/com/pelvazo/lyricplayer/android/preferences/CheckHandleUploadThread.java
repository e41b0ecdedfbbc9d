/*
 * Checks whether a screen-name handle is available by calling the check-handle API on a background
 * thread and reporting the outcome through OnQueryCompletedListener. run builds a signed URL
 * carrying the handle and a JSON flag, reads the whole response with the user's OAuth consumer,
 * and hands the text to CheckHandleParser, whose error code and message are forwarded along with
 * the boolean result. cancel only sets a flag that suppresses the callback, so the request itself
 * keeps running. The listener is called on this worker thread, not on the UI thread.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.CheckHandleParser;
import com.pelvazo.lyricplayer.android.common.User;

import java.io.InputStream;

public class CheckHandleUploadThread extends Thread {
	
	private Context mContext;
	/**
	 * Volatile because cancel is called from another thread while run reads the flag on this one.
	 */
	private volatile boolean mCancelled;
	private OnQueryCompletedListener mListener;
	private String mHandle;
	private CheckHandleParser mParser;
	
	public CheckHandleUploadThread(Context context, String handle, OnQueryCompletedListener listener){
		mContext = context;
		mHandle = handle;
		mParser = new CheckHandleParser();
		mListener = listener;
	}
	public void setListener(OnQueryCompletedListener listener){
		mListener = listener;
	}
	
	@Override
	public void run(){
		SecureUrlBuilder secureUrlBuilder = new SecureUrlBuilder(User.getInstance(mContext), 
				AbsAppConfigSettings.getInstance().getApiKey(),
				AbsAppConfigSettings.getInstance().getApiSecret(),  UrlServiceApi.API_URL_CHECK_HANDLE);
		
		secureUrlBuilder.append("handle", mHandle);
		//Ask for a json response
		secureUrlBuilder.append("json", true);
		
	    String url = secureUrlBuilder.getSecureUrl();
	    Log.d("PelvaZo", "Checking handle: uuid: "+User.getInstance(mContext).getUuid()+"\n "+url);
		
		//Use oAuth to grab a stream to this url
		InputStream inStream = HttpUtils.getHttpStream(url, User.getInstance(mContext).getConsumer()); 
		// Stays false when no stream comes back, so the final report then pairs
		// false with whatever error fields the parser holds.
		boolean result = false;
		if(inStream != null){
			try{
			    //slurp the stream and pass it through to the parser
			    String inString = StringUtils.slurp(inStream);
			    //this will parse our json
			    result = mParser.parse(inString);
			}
			catch(Exception ex){
				Log.e("While trying to check user handle", ex);
				postResultIfNotCancelled(false, "0", "Parse error");
				return;
			}
			finally{
				try{
					inStream.close();
				}
				catch(Exception closeEx){
					Log.e("While closing check handle stream", closeEx);
				}
			}
		}//end if
		postResultIfNotCancelled(result, mParser.getErrorCode(), mParser.getErrorMsg());
	}
	
	public void cancel(){
		mCancelled = true;
	}
	
	public boolean isCancelled(){
		return mCancelled;
	}
	
	/**
	 * The flag is read just before the callback, so a cancel that comes after this check still
	 * lets the result through; a listener swapped in through setListener before this point is the
	 * one that receives it.
	 */
	private void postResultIfNotCancelled(Boolean result, String errCode, String errMsg){
		if(!mCancelled && mListener != null){
			mListener.onQueryCompleted(result, errCode, errMsg);
		}
	}
	public interface OnQueryCompletedListener {
		public void onQueryCompleted(boolean result, String errCode, String errMsg);
	}
	
}
