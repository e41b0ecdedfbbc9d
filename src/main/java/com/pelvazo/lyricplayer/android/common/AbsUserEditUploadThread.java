/*
 * Sends the current User's profile fields to the add/edit user API on its own thread and reports
 * the outcome to onCompleted. doUpload builds the request URL with SecureUrlBuilder from the
 * shared User and the AbsAppConfigSettings credentials, then fetches it through HttpUtils.
 * parseResponse reads the XML reply with android.sax listeners that store into mError and
 * mMessage, and run passes those on unless cancel was called first.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class AbsUserEditUploadThread extends Thread {
	private Context mContext = null;
	/**
	 * Stays NO_ERROR unless the reply contains an error element or cannot be parsed, in which
	 * case it is ERROR_MISC.
	 */
	private APICallErrorEnum mError = APICallErrorEnum.NO_ERROR;
	/**
	 * Text of the error element; null when the reply had no error text.
	 */
	private String mMessage;
	private boolean mCancelled = false;
	
	public AbsUserEditUploadThread(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Uploads the user's information and reports the result unless cancelled.
	 */
	@Override
	public void run() {
		final APICallErrorEnum error = doUpload();
		// A cancelled thread never calls onCompleted, even if the upload had already finished.
		if(!mCancelled) {
			onCompleted(error, mMessage);
		}
	}
	
	abstract public void onCompleted(APICallErrorEnum error, String message);
	
	public void cancel() {
		mCancelled = true;
	}
	private APICallErrorEnum doUpload() {
		APICallErrorEnum apicee;
		User mUser = User.getInstance(mContext);
		SecureUrlBuilder b = new SecureUrlBuilder(User.getInstance(mContext),
				AbsAppConfigSettings.getInstance().getApiKey(),
				AbsAppConfigSettings.getInstance().getApiSecret(),
				UrlServiceApi.API_URL_ADD_EDIT_USER);
		
		// The fields come from the same User singleton that was passed to the builder above, and
		// are sent as name, email, handle, sex, bday and uuid.
		b.append("name", mUser.getFullName())
		 .append("email",mUser.getEmail())
		 .append("handle", mUser.getScreenName())
		 .append("sex", mUser.getGender())
		 .append("bday", mUser.getBirthday())
		 .append("uuid", mUser.getUuid())
		 .append("edit", "true");
		
		String url = b.getSecureUrl();
		
		InputStream response;
		// Cancellation is checked only before the request; a request already under way is not
		// interrupted.
		if(mCancelled == true) {
			apicee = APICallErrorEnum.ERROR_CANCELED;
		}
		else {
			try {
				Log.d("Uploading new user information: " + url);
				response = HttpUtils.getHttpStream(url);
                apicee = parseResponse(response);
			}
			catch (Exception e) {
				Log.e("While trying to edit user info: ", e);
				// A failure to fetch the stream maps to ERROR_MISC; errors raised during XML
				// parsing are caught inside parseResponse instead and never reach here.
				apicee =  APICallErrorEnum.ERROR_MISC;
			}
		}
		return apicee;
	}
	
	private APICallErrorEnum parseResponse(InputStream response) {
		final RootElement root = new RootElement("response");
		
		final Element error = root.getChild("", "error");
		
		error.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attributes) {
				// Any error element sets ERROR_MISC, whatever its attributes.
				mError = APICallErrorEnum.ERROR_MISC;
				Log.d("AbsUserEditUploadThread: Error from API: Code " + mMessage);
			
			}								
		});
		
		error.setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				mMessage = body;
				Log.d("AbsUserEditUploadThread: Error message from API " + mMessage);
			
			}								
		});						
		
		root.setStartElementListener(new StartElementListener(){
			String error = null;
			@Override
			public void start(Attributes attributes) {
				error = attributes.getValue("success");
				Log.v("PelvaZo", "Success from User Data Upload: " + error);
				
			}			
		});		
		
		try {
			// XMLReaderFactory has no default driver on Android; without one every reply is an error.
			System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
			final XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(root.getContentHandler());
			final InputSource src = new InputSource(response);
			reader.parse(src);			
		}
		catch (Exception e) {
			Log.e("exception parsing response", e);
			mError = APICallErrorEnum.ERROR_MISC;
		} 
		finally {
			try {
				response.close();
			} catch (IOException ioe) {
			}
		}
		// The stream is closed in finally even when parsing fails; errors on close are ignored.
		return mError;
	}
}
