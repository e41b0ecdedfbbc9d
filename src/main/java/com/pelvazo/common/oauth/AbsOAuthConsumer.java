/*
 * Keeps the current access key/secret pair in memory and leaves the building of signed GET and
 * POST requests to subclasses. The constructor loads the pair from the AccessPairStorage.
 * setAccessKeyAndSecret changes the pair in memory only, and storeCredentials then persists it.
 * clearCredentials resets the pair to an empty one both in memory and in storage. The listener and
 * error codes are kept here for subclasses to report fetch results.
 */
package com.pelvazo.common.oauth;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/*
 * Abstract base class for consumers that sign requests with an access key/secret pair
 * kept in an AccessPairStorage.
 */

public abstract class AbsOAuthConsumer {
	private AccessPairStorage mStorage;
	private AccessPair mAccess;
	
	public static interface OAuthListener {
		
		public void onTokenCredentialsFetched(String key, String secret);
		public void onAccessCredentialsFetched(String key, String secret);
		public void onError(int err);
		
	}
	
	public static class FetchResultData {
		
	}
	
	private OAuthListener mListener = null;
	
	/**
	 * These codes are the values meant for OAuthListener.onError, with NO_ERROR as zero.
	 */
	public static final int NO_ERROR = 0;
	public static final int ERROR_TOKEN_REQUEST_DENIED = 1;
	public static final int ERROR_ACCESS_REQUEST_DENIED = 2;
	public static final int ERROR_MISC_FETCHING_TOKEN_CREDS = 3;
	public static final int ERROR_MISC_FETCHING_ACCESS_CREDS = 4;
	public static final int ERROR_STORING_ACCESS_CREDS = 5;
	public static final int ERROR_INTERNAL_SERVER = 6;
	public static final int ERROR_BAD_CREDENTIALS = 7;
	
	
	public AbsOAuthConsumer(AccessPairStorage storage) {
		mStorage = storage;
		mAccess = new AccessPair();
		unFreezeAccessCredentials();
	}
	
	public void setOAuthListener(OAuthListener listener) {
		mListener = listener;
	}
	
	/**
	 * Replaces the in-memory pair with whatever the storage returns, so any change made by
	 * setAccessKeyAndSecret that was not yet stored is discarded.
	 */
	protected synchronized void unFreezeAccessCredentials(){
		mAccess = mStorage.readAccessPair();
	}
	
	protected OAuthListener getOAuthListener() {
		return mListener;
	}
	

	public String getAccessKey() {
		return mAccess.getKey();
	}
	public String getAccessSecret() {
		return mAccess.getSecret();
	}
	


	/**
	 * Saves the pair currently in memory, even an empty one, and returns true in every case.
	 */
	public boolean storeCredentials() {
		Log.d("PelvaZo", "AbsOAuthConsumer: Storing Credentials...");
		mStorage.saveAccessPair(mAccess);
		return true;
	}
	
	public void clearCredentials() {
		Log.d("PelvaZo", "AbsOAuthConsumer:  Clearing stored credentials...");
		// Saving the empty pair as well as holding it means isReady stays false after the pair is
		// next read back from storage.
		mAccess = new AccessPair();
		mStorage.saveAccessPair(mAccess);
	}



    /**
     * Being synchronized on the consumer lets callers that read the key and the secret under the
     * same lock see both values from one pair.
     */
    public synchronized void setAccessKeyAndSecret(String accessKey, String accessSecret) {
    	mAccess = new AccessPair(accessKey, accessSecret);
    }

	// Returns true when both an access key and an access secret are present
	public boolean isReady(){
		return StringUtils.hasChars(mAccess.getKey()) && StringUtils.hasChars(mAccess.getSecret());
	}


    public abstract HttpGet getGet(String uri);
    public abstract HttpPost getPost(String uri);
    public abstract HttpPost getPost(String uri, List<NameValuePair> postParams);

}
