/*
 * Asks the ad service whether the current user is a paid user and delivers the answer to a
 * Listener. The static checkAdFree does the work synchronously and can be called directly;
 * doInBackground wraps it, and onPostExecute forwards its result. The request URL is built with
 * SecureUrlBuilder from the User singleton and the AbsAppConfigSettings credentials. The nested
 * Parser reads the XML reply, and its paid_user listener sets the value that checkAdFree returns.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.oauth.AbsOAuthConsumer;
import com.pelvazo.common.xml.XmlUtils;

/**
 * Checks whether current user is ad-free or not.
 *
 */
public class CheckAdFreeTask extends AbsAsyncTask<Void, Void, Boolean> {

	// ------------------
	// LISTENER INTERFACES
	// ------------------
	public interface Listener {
		void onCheckAdFreeComplete(CheckAdFreeTask task, Boolean adFreeStatus);
	}
	
	// ------------
	// PRIVATE MEMBERS
	// ------------
	private final Listener mListener;
	private final Context mContext;
	
	// --------------
	// PUBLIC INSTANCE
	// --------------
	public CheckAdFreeTask(Context context, Listener listener) {
		// Keeps only the application context, so the task holds no reference to an Activity that
		// may have been passed in.
		mContext = context.getApplicationContext();
		mListener = listener;
	}
	
	// --------------
	// PUBLIC STATIC
	// --------------
	public static Boolean checkAdFree(Context context) {
		try {
			// get user
			final User user = User.getInstance(context);
			
			// build URL
			final SecureUrlBuilder urlBuilder = new SecureUrlBuilder(user,
					AbsAppConfigSettings.getInstance().getApiKey(),
					AbsAppConfigSettings.getInstance().getApiSecret(),
					UrlServiceApi.API_URL_AD_SERVICE);
			final boolean isVerified = user.isVerified();
			// Unverified users are identified by their temporary ID instead of their UUID.
			final String uuid = isVerified ? user.getUuid() : user.getTemporaryId();
			urlBuilder.append("uuid", uuid);
			String version = AppVersion.getPelvazoVersion(context);
			// Falls back to the same fixed version string that setupConfiguration gives HttpUtils
			// when AppVersion returns null or an empty string.
			if (TextUtils.isEmpty(version)) {
				version = "3.2.3";
			}
			urlBuilder.append("ver", version);
			final String url = urlBuilder.getSecureUrl();
			Log.d("CheckAdFreeTask:doInBackground: url: " + url);
			
			final Parser parser = new Parser();
			parser.parse(url, User.getInstance(context).getConsumer());
			Log.d("CheckAdFreeTask:doInBackground: result: " + String.valueOf(parser.mPaidUser));
			
			return parser.mPaidUser;
		} catch (Exception e) {
			Log.e("CheckAdFreeTask:doInBackground: exception", e);
			return null;
		}
	}
	
	// ---------------
	// AbsAsyncTask
	// ---------------
	@Override
	protected Boolean doInBackground(Void... params) {
		return checkAdFree(mContext);
	}
	
	/**
	 * Notifies listener if set.
	 */
	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		// A cancelled task never calls the listener, and a null listener is allowed.
		if (!isCancelled() && (mListener != null)) {
			mListener.onCheckAdFreeComplete(CheckAdFreeTask.this, result);
		}
	}
	
	// -------------------------------
	/**
	 * Parses CheckAdFree response XML.
	 */
	private static class Parser {
		
		/**
		 * Stays null unless the end of a paid_user element is reached.
		 */
		private Boolean mPaidUser = null;
		
		public void parse(final String url, final AbsOAuthConsumer consumer) throws CommunicationException {
			// Selects the XmlPull SAX driver before parsing, as the other SAX parsers in this
			// package do.
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			final RootElement root = new RootElement("", "response");
			
			final Element paidUserElement = root.getChild("", "paid_user");			
			// Any body other than a case-insensitive "true", including an empty one, gives FALSE.
			paidUserElement.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// check if body is "true"
					mPaidUser = "true".equalsIgnoreCase(body);
				}
			});
			
			XmlUtils.parseUrl(url, root, consumer);
		}
	}
}
