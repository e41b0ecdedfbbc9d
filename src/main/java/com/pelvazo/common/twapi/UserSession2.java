/*
 * Holds one user's API session: the key pair that signs request URLs, the credential record,
 * device id and client version. Request URLs come from newRequest and connections from
 * createConnection. verifyUser, clearCredentials and onReceivedTempUuid change the shared
 * credential status, then call registered CredentialListeners synchronously in registration order.
 * A login timestamp tracks whether the session is active, and it is null while the session is
 * inactive.
 */
package com.pelvazo.common.twapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.AccessPair;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;

import java.util.ArrayList;

public class UserSession2 extends ApiClient implements TwapiSession {
	
	
	/**
	 * Key pair that newRequest signs every URL with; it does not change with the user's
	 * credentials.
	 */
	private final AccessPair authStore;
	private final String clientVersion;
	private final AccessPair dataStore;
	private final String deviceId;
	/**
	 * Nothing deduplicates, so a listener added twice is notified twice.
	 */
	private ArrayList<CredentialListener> listeners = new ArrayList();
	private Object lock;
	private ProfileLogWriter profileLogWriter;
	private SyncListener syncListener;
	
	private UserCredentials credentials;
	private String userAgent;
	
	
	public UserSession2( AccessPair authStore, AccessPair dataStore,
			String deviceId, String clientVersion, UserCredentials credential,
			Context context, SyncListener syncListener) {
		super(authStore, dataStore, deviceId, clientVersion, credential, context);
		this.authStore = authStore;
		this.dataStore = dataStore;
		this.deviceId = deviceId;
		this.clientVersion = clientVersion;
		this.credentials = credential;
		this.syncListener = syncListener;
		lock = new Object();
	}

	
	public final void addListener(CredentialListener listener) {
		listeners.add(listener);
	}	
	
	public final boolean isSessionActive() {
		return profileLogWriter != null;
	}

	public final UserSession2 setSessionActive(boolean active) {
		if (active) {
			profileLogWriter = new ProfileLogWriter(System.currentTimeMillis());
		}else {
			profileLogWriter = null;
		}
		return this;
	}
	
	
	public final void verifyUser (String uuid, String authKey, String authMethod, boolean forceRemote, Runnable onFinished) {
		Log.debugTagged("MusicApp", "Invalidating User Credentials...");

		// authKey is read only when uuid is null, so it must be non-null then. With uuid null and
		// authKey empty, status becomes 2, onCredentialsInvalidated fires, and then onFinished
		// runs synchronously.
		if (uuid != null || authKey.length() != 0) {
			Log.debugTagged("MusicApp", "User: Verifying User");
			// Otherwise verification runs asynchronously, and onFinished is passed on instead of
			// being run here.
			new UserInfoTask(this, credentials, uuid, authKey, authMethod, forceRemote, onFinished)
				.execute(new Void[0]);

		} else {
			credentials.setVerificationStatus(PelvaZoUser.STATUS_MISSING_CREDENTIALS);
			notifyCredentialsInvalidated();
			if (onFinished != null) {
				onFinished.run();
			}
		}
	}
	
	public final void clearCredentials() {
		// Credentials and stored tokens are cleared under the shared lock, so code holding it sees
		// both cleared or neither.
		synchronized (lock) {
			credentials.clearCredentials();
			
			PelvaZoXAuthConsumer consumer = createConnection();
			consumer.clearCredentials();
		}	
		
		for ( CredentialListener listener : listeners) {
			listener.onCredentialsInvalidated();
		}
		
		// A temporary id still present after clearing moves the user to temporary status 8 and
		// asks listeners for credentials.
		if (!TextUtils.isEmpty (credentials.getTemporaryId()) ) {
			credentials.setVerificationStatus(PelvaZoUser.STATUS_TEMP);
			notifyCredentialsRequired();
		}
	}

	public final String getProfilePicUrl(String uuid, AvatarSize sizePreference) {
		SecureUrl url = newRequest(ApiUrls.profilePicUrl);
		url.addParam("uuid", uuid);
		if (sizePreference != null) {
			url.addParam("size", sizePreference.getName());
		}
		return url.buildSignedUrl();
	}

	public final String getNotificationSettingsUrl(String language) {
		SecureUrl url = newRequest(ApiUrls.notificationSettingsUrl);
		url.addParam("deviceID", deviceId);
		url.addParam("lang", language);
		url.addParam("osVer", Build.VERSION.SDK_INT);
		return url.buildSignedUrl();
	}

	public final String getArtistImageUrl(String artistName, AvatarSize sizePreference) {
		SecureUrl url = newRequest(ApiUrls.artistImageUrl);
		url.addParam("artist", artistName);
		// sizePreference is dereferenced without a null check here, so it must be non-null.
		url.addParam("size", sizePreference.getName());
		return url.buildSignedUrl();
	}
	
	final Object getLock() {
		return lock;
	}

	public final String getUuid() {
		return credentials.getDisplayId();
	}
	
	public final UserCredentials getCredentials() {
		return credentials;
	}
	
	public final PelvaZoXAuthConsumer getVerifiedConnection() {
		// Null unless status is 1 or 6, the values isVerified accepts.
		if (this.credentials.isVerified()) {
			return createConnection();
		} else {
			return null;
		}
	}
	
	public final PelvaZoXAuthConsumer createConnection() {
		// A new consumer on each call, sharing the credential store, dataStore and cached user
		// agent.
		// PelvaZoProtocol's consumer: the same stored access pair, the data key pair and this
		// session's user agent.
		return createAuthConsumer();
	}
	
	public final ProfileLogWriter getProfileLogWriter() {
		return profileLogWriter;
	}

	public final String getAuthKey() {
		return authStore.getKey();
	}

	public final String getAuthSecret() {
		return authStore.getSecret();
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final SyncListener getSyncListener() {
		return syncListener;
	}

	public final String getUserAgent() {
		// Built once; deviceId and clientVersion are final, so the cached value stays valid.
		if (userAgent == null) {
			userAgent = HttpUtils.getUserAgent("MediaPlayer/" + deviceId + "/" + clientVersion);
		}
		return userAgent;
	}

	public final String getClientVersion() {
		return clientVersion;
	}

	// Return true if the mobile client needs to show the authentication connect
	// screen.
	public final boolean needsAuthentication() {
		boolean needsAuth;
		
		// Returns false whenever a temporary id is present; otherwise false only for statuses 1, 4
		// and 6 and true for any other, e.g. status 8 with an empty temporary id gives true.
		if (!TextUtils.isEmpty(credentials.getTemporaryId())) {
			needsAuth = false;
		} else {
			switch (credentials.getStatus() ) {
				case PelvaZoUser.STATUS_VERIFIED:
				case PelvaZoUser.STATUS_VERIFYING:
				case PelvaZoUser.STATUS_NEEDS_INFO:
					needsAuth = false;
					break;
				default:
					needsAuth = true;
					break;
			}
		}

		return needsAuth;
	}	
	
	public final void onReceivedTempUuid(String uuid) {
		Log.debug("PelvaZoProtocol::onReceivedTempUuid: [" + uuid + "]");
		if (TextUtils.isEmpty(uuid)) {
			Log.debug("PelvaZoProtocol::onReceivedTempUuid: no uuid");
		}else {
			Log.debug("PelvaZoProtocol::onReceivedTempUuid: was[" + credentials.getTemporaryId() + "] new[" + uuid + "]");
			credentials.setTemporaryId(uuid);

			// The new id is stored either way; statuses 1, 4 and 6 keep their status, while any
			// other moves to 8 and notifies listeners.
			switch (credentials.getStatus() ) {
				case PelvaZoUser.STATUS_VERIFIED:
				case PelvaZoUser.STATUS_VERIFYING:
				case PelvaZoUser.STATUS_NEEDS_INFO:
					break;
				default:				
					credentials.setVerificationStatus(PelvaZoUser.STATUS_TEMP);
					notifyCredentialsRequired();
					break;					
			}
		}
	}
		
	final void notifyCredentialsRequired() {
		for ( CredentialListener listener : listeners) {
			listener.onCredentialsRequired();
		}		

	}
	
	final void notifyCredentialsInvalidated() {
		for ( CredentialListener listener : listeners) {
			listener.onCredentialsInvalidated();
		}		
	}
	
	public final SecureUrl newRequest(String location) {
		// The display id is the temporary id while status is 8 and the permanent id otherwise, so
		// it decides whose uuid signs the request.
		return new SecureUrl(credentials.getDisplayId(), authStore.getKey(), authStore.getSecret(), location);
	}
}
