package com.pelvazo.common.twapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.AccessPair;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;
import com.pelvazo.common.oauth.PelvaZoXAuthStorage;
import com.pelvazo.common.oauth.XAuthPairStorage;

import java.util.ArrayList;

public class PelvaZoProtocol
{
    private ArrayList<PelvaZoLoginListener> mLoginListeners = new ArrayList<PelvaZoLoginListener>();
    
    private PelvaZoUser mUser;
    private final AccessPair mApiPair;
    private final AccessPair mAuthPair;
    private final String mDeviceId;
    private final String mAppVersion;
    private WebAnalytics mAnalytics;
    private ApiProfilerStorage mProfilerStorage;
    private XAuthPairStorage mAccessStorage;
    private String mUserAgent;
    
    /**
     * Lock this to prevent authentication from happening at the same time as logging in or out
     */
    private Object mUserChangeLock;
    
    
    //---- Public members ----
    
	public PelvaZoProtocol(AccessPair apiPair, AccessPair authPair, String deviceId, String appVersion,
			PelvaZoUser user, Context appContext, WebAnalytics webAnalytics)
	{
		mApiPair = apiPair;
		mAuthPair = authPair;
		mDeviceId = deviceId;
		mAppVersion = appVersion;
		mUser = user;
		mAnalytics = webAnalytics;
		mAccessStorage = new PelvaZoXAuthStorage(appContext);
		mUserChangeLock = new Object();
	}

    public void addLoginListener(PelvaZoLoginListener loginListener)
    {
        mLoginListeners.add(loginListener);
    }
    
    public boolean isProfiling()
    {
        return mProfilerStorage != null;
    }

    public PelvaZoProtocol setProfiling(boolean isProfiling)
    {
        if (isProfiling)
        {
            mProfilerStorage = new ApiProfilerStorage(System.currentTimeMillis());
        }
        else
        {
            mProfilerStorage = null;
        }
        return this;
    }
    
    public void invalidateCredentials(String uuidStored, String username, String password, boolean isReset, Runnable onFinish)
    {
        Log.d("PelvaZo", "Invalidating User Credentials...");
        // username is read without a null check, so callers must pass "" rather than null when
        // there is no login.
        if(uuidStored == null && username.length() == 0)
        {
            // user is not logged in, can't clear it.
            mUser.setVerificationStatus(PelvaZoUser.STATUS_MISSING_CREDENTIALS);
            // onFinish runs synchronously on this path but from the task on the other path.
            notifyUserOtherStatus(PelvaZoUser.STATUS_MISSING_CREDENTIALS);
            if (onFinish != null)
            {
                onFinish.run();
            }
        }
        else
        {
            // update user information from web.
            Log.d("PelvaZo", "User: Verifying User");
            GetUserInfoTask getUserInfo = new GetUserInfoTask(this, mUser, uuidStored, username, password, isReset, onFinish);
            getUserInfo.execute();
        }
    }

    /**
     * Locks user changing and calls logout on the PelvaZoUser that is a
     * member of this PelvaZoProtocol
     */
    public void logout()
    {
        /**
         * After logging out, the user's email and password are invalidated, but their temp uuid will
         * link to their old data.
         */
        synchronized (mUserChangeLock)
        {
            // Credentials are cleared under the lock; the listeners are notified outside it so
            // their callbacks cannot block on it.
            mUser.logout();
            PelvaZoXAuthConsumer consumer = createAuthConsumer();
            consumer.clearCredentials();
        }
        
        notifyUserLogOut();
        
        // The temp id survives logout, so the user falls back to temp status with the same id.
        String tempUuid = mUser.getTemporaryId();
        
        if (!TextUtils.isEmpty(tempUuid))
        {
            mUser.setVerificationStatus(PelvaZoUser.STATUS_TEMP);
            // Reported with isReset false, the same as a fresh temp uuid.
            notifyUserGetUuid(tempUuid, false);
        }        
    }

    //---- Generate Web Urls (web pages for user interaction) ----

    /**
     * Creates the authenticated url for retrieving profile picture
     * 
     * @param targetUuid
     *            Desired user's uuid
     * @param avatarSize
     *            Desired size of returned image
     * @return Properly formatted url with authentication information for the given user
     */
    public String getAvatarUrl(String targetUuid, AvatarSize avatarSize)
    {
        SecureUrlBuilder urlBuilder = getUrlBuilder(UrlServiceApi.API_URL_GET_PROFILE_PIC);
        urlBuilder.append("uuid", targetUuid);
        if (avatarSize != null)
        {
        	urlBuilder.append("size", avatarSize.getName());
        }
        return urlBuilder.getSecureUrl();
    }
    
    /**
     * Return an authenticated url for the preference webpage
     * @param languageCode language to display the preference page in
     * @return a populated web address 
     */
    public String getNotificationPreferencesUrl(String languageCode)
    {
		SecureUrlBuilder url = getUrlBuilder(UrlServiceApi.WEB_NOTIFICATION_SETTINGS);
		url.append("deviceID", mDeviceId);
		url.append("lang", languageCode);
		url.append("osVer", Build.VERSION.SDK_INT);
        
		return url.getSecureUrl();
    }
    
    /**
     * Creates the authenticated url for retrieving the artist's image
     * 
     * @param artistName
     *            the artist name
     * @param avatarSize
     *            Desired size of returned image
     * @return Properly formatted url with authentication information for the given user
     */
    public String getArtistImageUrl(String artistName, AvatarSize avatarSize)
    {
        SecureUrlBuilder url = this.getUrlBuilder(UrlServiceApi.API_URL_GET_ARTIST_IMG);
        url.append("artist", artistName);
        // avatarSize is read here without the null check that getAvatarUrl has.
        url.append("size", avatarSize.getName());
        
        return url.getSecureUrl();
    }
    
    //---- Getters ----
    
    Object getUserChangeLock()
    {
        return mUserChangeLock;
    }
    
    public String getUserUuid()
    {
        return mUser.getUuid();
    }
    
    public PelvaZoUser getUser() {
        return mUser;
    }
    
    public PelvaZoXAuthConsumer getConsumer() {
        PelvaZoXAuthConsumer consumer = null;
        // Returns null for users that are not verified; createAuthConsumer has no such check.
        if (mUser.isVerified()) {
            consumer = createAuthConsumer();
        }
        return consumer;
    }
    
    public PelvaZoXAuthConsumer createAuthConsumer() {
        return new PelvaZoXAuthConsumer(mAccessStorage, mAuthPair, getUserAgent());
    }

    public ApiProfilerStorage getApiProfilerStorage()
    {
        return mProfilerStorage;
    }

    public String getApiKey()
    {
        return mApiPair.getKey();
    }

    public String getApiSecret()
    {
        return mApiPair.getSecret();
    }
    
    public String getDeviceId()
    {
        return mDeviceId;
    }
    
    public WebAnalytics getAnalytics()
    {
        return mAnalytics;
    }
    
    public SecureUrlBuilder getUrlBuilder(String URL) 
    {
    	// Each call builds a new builder with the uuid as it is now, so a later change of user
    	// does not affect it.
    	return new SecureUrlBuilder(mUser.getUuid(), mApiPair.getKey(), mApiPair.getSecret(), URL);
    }
    
    public String getUserAgent()
    {
        // Built once and cached; device id and version are final, so the value cannot go stale.
        if (mUserAgent == null)
        {
            StringBuilder ua = new StringBuilder();
            
            ua.append("MediaPlayer/");
            ua.append(mDeviceId);
            ua.append("/");
            ua.append(mAppVersion);
            
            mUserAgent = HttpUtils.getUserAgent(ua.toString());
        }
        return mUserAgent;
    }
    
    public String getAppVersion() 
    {
    	return mAppVersion;
    }
    
    //---- User Helpers ----

    public boolean needTempUuid() 
    {
        boolean needUuid = false;
        if (TextUtils.isEmpty(mUser.getTemporaryId()))
        {
            /*
             * Basically, if user is missing their temp id, we need to generate a new one. Next check that
             * if the user is verifying/verified, they won't use a temp id.
             */

            int genOtherStatus = mUser.getVerificationStatus();
            // Verifying, verified and needs-info users sign with their stored uuid, so those
            // states never ask for a temp one.
            if (genOtherStatus != PelvaZoUser.STATUS_VERIFYING && genOtherStatus != PelvaZoUser.STATUS_VERIFIED && genOtherStatus != PelvaZoUser.STATUS_NEEDS_INFO)
            {
            	needUuid = true;
            }
        }
        return needUuid;
    }
    
    public void onReceivedTempUuid(String newUuidStored)
    {
        Log.d("PelvaZoProtocol::onReceivedTempUuid: ["+newUuidStored+"]");
        // An empty uuid leaves both the user and the listeners unchanged.
        if(TextUtils.isEmpty(newUuidStored))
        {
            Log.d("PelvaZoProtocol::onReceivedTempUuid: no uuid");
            // good for nothing, just quit
            return;
        }
        else
        {
            Log.d("PelvaZoProtocol::onReceivedTempUuid: was["+mUser.getTemporaryId()+"] new["+newUuidStored+"]");
            mUser.setTemporaryId(newUuidStored);
        }

        int status = mUser.getVerificationStatus();
        // if you are logging in/out, thats all you are going to get
        if(status == PelvaZoUser.STATUS_VERIFIED || status == PelvaZoUser.STATUS_VERIFYING || status == PelvaZoUser.STATUS_NEEDS_INFO)
        {
            // The id is stored, but a login in progress or done keeps its status and no one is
            // told.
            return;
        }
        else
        {
            // set the status to temp and report that.
            mUser.setVerificationStatus(PelvaZoUser.STATUS_TEMP);
            notifyUserGetUuid(newUuidStored, /* reset */ false);
        }
    }
    
    //---- Listener Callbacks ----
    
    void notifyUserGetUuid(String uuidStored, boolean isReset)
    {
        // Listeners are called on the caller's thread in the order they were added.
        for (PelvaZoLoginListener listener : mLoginListeners)
        {
            listener.onUserGetUuid(uuidStored, isReset);
        }
    }

    private void notifyUserLogOut()
    {
        for (PelvaZoLoginListener listener : mLoginListeners)
        {
            listener.onUserLoggedOut();
        }
    }

    void notifyUserOtherStatus(int newStatus)
    {
        for (PelvaZoLoginListener listener : mLoginListeners)
        {
            listener.onUserOtherStatus(newStatus);
        }
    }
}
