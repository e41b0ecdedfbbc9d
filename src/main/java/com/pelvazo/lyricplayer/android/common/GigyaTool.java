package com.pelvazo.lyricplayer.android.common;

import android.content.Context;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSDictionary;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.GSSession;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.event.GSEventListener;
import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.gigya.Identity;
import com.pelvazo.common.gigya.Status;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.request.SendEmailInviteRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * GigyaTool is a wrapper class for Gigya presets and usually used calls.
 * To get some results of operation, listeners should be used.
 * In case of some error cases all listeners onError method invoked.
 */
public class GigyaTool {
	
	//error codes returned by Gigya
	public static final String ERROR_PROVIDER_LIMIT_REACHED = "403024";
	public static final String ERROR_PROVIDER_SESSION_EXPIRED = "403009";
	
	//methods names used by Gigya in requests
	private final static String METHOD_GET_USER_INFO				= "socialize.getUserInfo";
	private final static String METHOD_GET_CONTACTS					= "socialize.getContacts";
	private final static String METHOD_SEND_NOTIFICATION			= "socialize.sendNotification";
	private final static String METHOD_GET_SESSION_INFO				= "socialize.getSessionInfo";
	private final static String METHOD_GET_FRIENDS_INFO				= "socialize.getFriendsInfo";
	private final static String METHOD_SET_UID						= "socialize.setUID";
	private final static String METHOD_DELETE_ACCOUNT				= "socialize.deleteAccount";
	private final static String METHOD_PUBLISH_USER_ACTION			= "socialize.publishUserAction";
	private static final String METHOD_SET_STATUS					= "socialize.setStatus";
	
	/**
	 * Base listener of Gigya requests. On error we should invoke onError.
	 * Implementation example can be seen in {@link #login(GSAPI, String, LoginListener)}.
	 */
	public static interface BaseListener {
		/**
		 * Callback invoked before the Gigya request is sent.
		 * It is time to show user a progress bar, message window etc.
		 * 
		 * @param api {@link GSAPI} object of current Gigya session. It can be used to get 
		 * current status of Gigya session.
		 */
		public void onBeforeRequest(final GSAPI api);
		
		/**
		 * Callback invoked when the Gigya request finished
		 * unsuccessfully. It is time to hide progress bar, inform user about error, etc.
		 * 
		 * @param api {@link GSAPI} object of current Gigya session. It can be used to get 
		 * current status of Gigya session.
		 * @param errorCode integer value of error.
		 * @param errorMessage message of the error.
		 * @param exception detailed description of error condition corresponded to this exception.
		 */
		public void onError(final GSAPI api, final int errorCode, final String errorMessage, final Exception exception);
	}
	
	/**
	 * Callback listener of Gigya requests that return some response data.
	 * It is time to hide progress bar, refresh UI, inform user about successful operation, etc.
	 * 
	 * @param <T> used to determine what class the data argument should be.
	 */
	public static interface ResponseListener<T> extends BaseListener {
		/**
		 * This method invoked when response of Gigya sent on client
		 * and operation finished successfully.
		 * 
		 * @param api {@link GSAPI} object of current Gigya session. It can be used to get 
		 * current status of Gigya session.
		 * @param data contains response data.
		 */
		public void onDataAvailable(final GSAPI api, final T data);
	}
	
	/**
	 * Used by login, connectTo, disconnect and logout. onLogout may receive a null status.
	 */
	public static interface LoginListener extends BaseListener {
		public void onLogin(final GSAPI api, final Status status);
		public void onLogout(final GSAPI api, final Status status);
	}
	
	/**
	 * This callback interface should be used to check the Gigya status of current user.
	 */
	public static interface ResponseListenerStatus {
		
		/**
		 * Callback invoked before the "loadStatus" request is sent.
		 * It is time to show a progress bar, a message window and corresponding information 
		 * about operation to user, etc.
		 * 
		 * @param api {@link GSAPI} object of current Gigya session. It can be used to get 
		 * current status of Gigya session.
		 */
		public void onBeforeRequest(final GSAPI api);
		
		/**
		 * This method invoked when response of Gigya sent on client
		 * and operation finished successfully.
		 * 
		 * @param api {@link GSAPI} object of current Gigya session. It can be used to get 
		 * current status of Gigya session.
		 * @param status provides gigya status of the user
		 */
		public void onDataAvailable(final GSAPI api, final Status status);
		
		/**
		 * Callback invoked when the "loadStatus" request finished
		 * unsuccessfully. It is time to hide progress bar, inform user about error, etc.
		 * 
		 * @param api {@link GSAPI} object of current Gigya session. It can be used to get 
		 * current status of Gigya session.
		 * @param errorCode integer value of error.
		 * @param errorMessage message of the error.
		 * @param exception detailed description of error condition corresponded to this exception.
		 */
		public void onError(final GSAPI api, final int errorCode, final String errorMessage, final Exception exception);
	}
	
	/**
	 * Load current Gigya status of user.
	 * @param api object that represents the current Gigya session.
	 * @param listener is notifier about statuses of asynchronous task. 
	 * @throws NullPointerException if input parameters is null.
	 */
	public static void loadStatus(
			final GSAPI api,
			final ResponseListenerStatus listener) throws NullPointerException {
		
		// Both arguments are used inside the asynchronous callback, so they are checked up front
		// where the failure is visible to the caller.
		if (api == null || listener == null)
			throw new NullPointerException();
		
		listener.onBeforeRequest(api);

		final GSObject params = new GSObject();
		params.put("includeAllIdentities", "true");
		params.put("format", "json");

		// Runs when Gigya answers; onBeforeRequest has already been called, so every path here
		// must end in exactly one of onDataAvailable or onError.
		final GSResponseListener resListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context) {
				
				Log.d("GigyaTool.loadStatus(): Dumping gigya log output: " + response.getLog());
				
				String errorMessage;
				// getErrorCode() is read again after the try block; the catch covers failures
				// while parsing a successful response, which are then reported with that
				// response's code.
				try {
					// Error code 0 is success. The return keeps onError from also running after
					// onDataAvailable.
					if (response.getErrorCode() == 0) {
						listener.onDataAvailable(api, fillIdentities(response, new Status()));
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				listener.onError(
						api,
						response.getErrorCode(),
						errorMessage,
						new Exception("Can not load Gigya status [" + response.getErrorCode() + "] " + errorMessage));
			}
		};
		
		// getUserInfo is asked for all identities in JSON so fillIdentities can read the
		// identities array.
		api.sendRequest(METHOD_GET_USER_INFO, params, resListener, null);
	}
	
	/**
	 * Checks if Gigya session is valid.
	 * @param api current Gigya session.
	 * @return true if Gigya session is valid otherwise false.
	 * @throws NullPointerException if input parameter is null.
	 */
	public static boolean isSessionValid(
			final GSAPI api) throws NullPointerException {
		
		if (api == null)
			throw new NullPointerException();
		
		// A GSAPI without a session counts as invalid rather than failing.
		final GSSession session = api.getSession();
		if (session == null)
			return false;

		return session.isValid();
	}
	
	/**
	 * Logs the user in with the specified provider.
	 * @param api object that represents the current Gigya session.
	 * @param providersName provider name used for the login. Use Constants file and avoid use "all",
	 * because only one provider must be used on this time.
	 * @param listener is notifier about statuses of asynchronous task.
	 */
	public static void login(
			final GSAPI api,
			final String providersName,
			final LoginListener listener) {
		
		// The listener is optional here; every callback is guarded, and with no listener a result
		// is dropped silently.
		final GSObject params = new GSObject();
		
		if (listener != null)
			listener.onBeforeRequest(api);

		final GSResponseListener rListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String method, GSResponse response, Object context) {
				Log.d("GigyaTool.login(): Dumping gigya logs: " + response.getLog());
				
				String errorMessage;
				try {
					// On success onLogin receives the identities parsed from the response; a parse
					// failure falls through to onError.
					if (response.getErrorCode() == 0) {
						if (listener != null) {
							final Status status = fillIdentities(response, new Status());
							listener.onLogin(api, status);
						}
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				
				if (listener != null) {
					listener.onError(
							api,
							response.getErrorCode(),
							errorMessage,
							new Exception("Can not login to [" + providersName + "] [" + response.getErrorCode() + "] " + errorMessage));
				}
			}
		};
		
		// Building the parameters or starting login may throw synchronously; that is reported
		// through onError with code -1, which never comes from a Gigya response.
		try {
			params.put("provider", providersName);
			// Only the Facebook provider gets the app id and extra publish and email permissions.
			if (SocialProvider.FACEBOOK.getName().equals(providersName)) {
				params.put("facebookAppId", "YOUR_FACEBOOK_APP_ID");
				params.put("facebookExtraPermissions", "publish_actions,email,offline_access,publish_stream");
			}
			// Forces the provider to authenticate again even if it holds a session.
			params.put("x_force_authentication", "true");
			
			api.login(params, rListener, null);
		} catch (Exception ex) {
			if (listener != null) {
				listener.onError(
						api,
						-1,
						"can not send login request to [" + providersName + "]!",
						ex);
			}
		}
	}
	
	/**
	 * Returns information about the user's social contacts (friends) from the given provider.
	 * @param api current Gigya session.
	 * @param provider 
	 * @param listener is notifier about statuses of asynchronous task. 
	 * @throws NullPointerException if input parameters of the method is null.
	 */
	public static void loadContacts(
			final GSAPI api,
			final String provider,
			final ResponseListener<List<Friend>> listener) throws NullPointerException {
		
		if (api == null || listener == null)
			throw new NullPointerException();
		
		listener.onBeforeRequest(api);
		
		final GSObject params = new GSObject();
		params.put("format", "json");
		params.put("detailLevel", "extended");
		
		final GSResponseListener resListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context) {
				
				Log.d("GigyaTool.loadContacts(): Dumping gigya log output: " + response.getLog());
				
				String errorMessage;
				try {
					if (response.getErrorCode() == 0) {
						final GSArray records = response.getArray("contacts", null);
						List<Friend> friends = getContactData(records, provider);
						// Both a null and an empty result reach the listener as null, so callers
						// test for null only and never see an empty list.
						listener.onDataAvailable(api, (friends == null || friends.isEmpty()) ? null : friends);
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					errorMessage = e.getMessage();
					Log.e("While attempting to get contacts:", e);
				}
				listener.onError(
						api,
						response.getErrorCode(),
						errorMessage,
						new Exception("Can not load freinds list [" + response.getErrorCode() + "] " + errorMessage));
			}
		};
		
		api.sendRequest(METHOD_GET_CONTACTS, params, resListener, null);
	}
	
	/**
	 * Keeps only contacts of the given provider, compared case-insensitively, that have an email
	 * and at least one of nickname, first name or last name. Returns null when contacts is null
	 * and an empty list when nothing qualifies; otherwise the list is sorted alphabetically. A
	 * contact without a provider key makes getString throw, which aborts the whole list.
	 */
	private static List<Friend> getContactData(GSArray contacts, final String provider) throws GSKeyNotFoundException {
		
		List<Friend> friends = null;
		
		if (contacts != null) {
			friends = new ArrayList<Friend>();
			for (int i = 0; i < contacts.length(); ++i) {
				final GSObject contact = contacts.getObject(i);
				if (! contact.getString("provider").equalsIgnoreCase(provider))
					continue;
				Friend friend = new Friend();
				try {
					friend.setTwUuid(contact.getString("UID"));
				} catch (Exception e) {
				}
				try {
					friend.setNickname(contact.getString("nickname"));
				} catch (Exception e) {
				}
				try {
					friend.setFirstName(contact.getString("firstName"));
				} catch (Exception e) {
				}
				try {
					friend.setLastName(contact.getString("lastName"));
				} catch (Exception e) {
				}
				try {
					friend.setPhotoURL(contact.getString("photoURL"));
				} catch (Exception e) {
				}
				try {
					friend.setThumbnailURL(contact.getString("thumbnailURL"));
				} catch (Exception e) {
				}
				try {
					friend.setProfileUrl(contact.getString("profileURL"));
				} catch (Exception e) {
				}
				try {
					friend.setEmail(contact.getString("email"));
				} catch (Exception e) {
				}
				
				//keep only contacts that have some name and an email
				if ((StringUtils.hasChars(friend.getNickname()) || 
						StringUtils.hasChars(friend.getFirstName()) ||
						StringUtils.hasChars(friend.getLastName())	) &&
							StringUtils.hasChars(friend.getEmail())) {
					friends.add(friend);
				}
			}
		}
		
		if (friends != null) {
			if (! friends.isEmpty()) {
				Collections.sort(friends, new Friend.AlphabeticComparator());
			}
		}
		
		return friends;
	}
	
	/**
	 * Sends the Gigya inner notifications. Do not confuse with email invitations.
	 * @param api current Gigya session.
	 * @param recipients 
	 * @param subject
	 * @param body
	 * @param listener is notifier about statuses of asynchronous task. 
	 * @throws NullPointerException if input parameters of the method is null.
	 */
	public static void sendNotification(
			final GSAPI api,
			final String[] recipients,
			final String subject,
			final String body,
			final ResponseListener<Object> listener) throws NullPointerException {
		
		// The listener is not part of this check and is used right below.
		if (api == null || recipients == null || subject == null || body == null)
			throw new NullPointerException();
		
		listener.onBeforeRequest(api);
		
		final GSObject params = new GSObject();
		
		// Recipients are sent as one comma-joined string, for example {"a","b"} becomes "a,b".
		String recipientsStr = StringUtils.implode(Arrays.asList(recipients), ",");
		params.put("recipients", recipientsStr);
		params.put("subject", subject);
		params.put("body", body);
		
		Log.d("PelvaZo", "Recipients: " + StringUtils.implode(Arrays.asList(recipients), ",") + "\nsubj " + subject + "\nbody " + body);
		
		final GSResponseListener resListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context) {
				
				Log.d("PelvaZo", "GigyaTool.sendNotification(): Response is " + response);
				
				String errorMessage;
				try {
					if (response.getErrorCode() == 0) {
						// A successful notification carries no data, so onDataAvailable gets null.
						listener.onDataAvailable(api, null);
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					Log.e("PelvaZo", "", e);
					errorMessage = e.getMessage();
				}
				listener.onError(
						api,
						response.getErrorCode(),
						errorMessage,
						new Exception("Can not send the notification [" + response.getErrorCode() + "] " + errorMessage));
			}
		};
		
		api.sendRequest(METHOD_SEND_NOTIFICATION, params, resListener, null);
	}
	
	/**
	 * Sends an email invite through the PelvaZo API on a background thread.
	 * Do not confuse with inner Gigya notifications.
	 * @param context
	 * @param twProtocol 
	 * @param fromEmail sender's email
	 * @param toEmail recipient's email
	 * @param listener is notifier about statuses of asynchronous task. 
	 */
	public static void sendEmailInvite(final Context                         context, 
					                   final PelvaZoProtocol                twProtocol, 
					                   final String                          fromEmail,
					                   final String                          toEmail, 
					                   final ResponseListener<Object>        listener) {
		
		// Runs the invite request on a new thread because execute() blocks. Callbacks therefore
		// arrive on that worker thread, not the caller's, and receive a null GSAPI.
		final SendEmailInviteRequest req = new SendEmailInviteRequest(twProtocol, toEmail, fromEmail);
		Thread worker = new Thread() {
			@Override
			public void run() {
				ApiStdResult result;
				try {
					result = req.execute();
				} catch (Exception e) {
					Log.e("While trying to send email: ", e);
					// Error code 0 here marks a thrown exception rather than an API result.
					listener.onError(null, 0, e.getMessage(), e);
					return;
				}
				
				if (! result.success) {
					// A null API message is passed on as an empty string.
					listener.onError(null, result.errorCode, (result.message != null) ? result.message : ("")
							, new Exception("API returned a "));
				} else {
					listener.onDataAvailable(null, null);
				}
			}
		};
		worker.start();
	}
	
	/**
	 * Add a provider to current user 
	 * @param api object that represents the current Gigya session.
	 * @param providersName providers names which used with add connection. Use Constants file and avoid use "all",
	 * because only one provider must be used on this time.
	 * @param listener is notifier about statuses of asynchronous task.
	 */
	public static void connectTo(
			final GSAPI api,
			final String providersName,
			final LoginListener listener) {
		
		final GSObject params = new GSObject();
		
		if (listener != null)
			listener.onBeforeRequest(api);

		final GSResponseListener rListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String method, GSResponse response, Object context) {
				Log.d("GigyaTool.connectTo(): Dumping gigya log output: " + response.getLog());
				
				String errorMessage;
				try {
					if (response.getErrorCode() == 0) {
						if (listener != null)
							listener.onLogin(api, fillIdentities(response, new Status()));
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				
				final Exception ex = new Exception(
						"Can not login to [" + providersName + "] [" + response.getErrorCode() + "] " + errorMessage);
				
				if (listener != null) {
					listener.onError(
							api,
							response.getErrorCode(),
							errorMessage,
							ex);
				} else {
					Log.e("failed to execute add connection request", ex);
				}
			}
		};
		
		try {
			params.put("provider", providersName);
			if (SocialProvider.FACEBOOK.getName().equals(providersName)) {
				params.put("facebookAppId", "YOUR_FACEBOOK_APP_ID");
				params.put("facebookExtraPermissions", "publish_actions,email,offline_access,publish_stream");
			}
			
			// The synchronous failure below is reported with code -1, as in login.
			api.addConnection(params, rListener, null);
		} catch (Exception ex) {
			if (listener != null) {
				listener.onError(api, -1, "can not send login request to [" + providersName + "]!", ex);
			} else{
				Log.e("failed to send add connection request ", ex);
			}
		}
	}
	
	/**
	 * Removes a provider from specified user
	 * @param api object that represents the current Gigya session.
	 * @param providersName providers names which used with remove connection. Use Constants file and avoid use "all",
	 * because only one provider must be used on this time.
	 * @param listener is notifier about statuses of asynchronous task.
	 */
	public static void disconnect(
			final GSAPI api,
			final String providersName,
			final LoginListener listener) {
		
		final GSObject params = new GSObject();
		
		if (listener != null)
			listener.onBeforeRequest(api);

		final GSResponseListener rListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String method, GSResponse response, Object context) {
				Log.d("GigyaTool.disconnect(): Dumping gigya log output: " + response.getLog());
				
				String errorMessage;
				try {
					if (response.getErrorCode() == 0) {
						if (listener != null)
							listener.onLogout(api, null);
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				
				final Exception ex = new Exception(
						"Can logout from [" + response.getErrorCode() + "] " + errorMessage);
				if (listener != null) {
					listener.onError(
							api,
							response.getErrorCode(),
							errorMessage,
							ex);
				} else {
					Log.e("failed execute remove connection request", ex);
				}
			}
		};
		
		try {
			params.put("provider", providersName);
			// A synchronous failure is reported with code -1; without a listener it is only
			// logged.
			api.removeConnetion(params, rListener, null);
		} catch (Exception ex) {
			if (listener != null) {
				listener.onError(api, -1, "can not send remove connection request to [" + providersName + "]!", ex);
			} else{
				Log.e("failed to send remove connection request", ex);
			}
		}
	}
	
	/**
	 * Builds the status from a successful getUserInfo, login or addConnection response. Identities
	 * whose session has expired, or that report any missing permissions, are skipped, so a
	 * provider the user linked but must re-authorize does not appear. Each optional field is read
	 * on its own so one absent key leaves only that field unset. The provider key is read without
	 * a guard, so an identity without it throws GSKeyNotFoundException to the caller's catch,
	 * which reports an error.
	 */
	private static Status fillIdentities(final GSResponse response, final Status status) throws GSKeyNotFoundException {
		
		final GSArray identities = response.getArray("identities", null);
		// UID falls back to an empty string and isSiteUID to false when the response lacks them.
		status.setIsSiteUid(response.getBool("isSiteUID", false));
		status.setUID(response.getString("UID", ""));
		
		if (identities != null) {
			for (int i = 0; i < identities.length(); i++) {
				final GSObject idProp = identities.getObject(i);
				// A missing isExpiredSession key throws and is ignored, so the identity counts as
				// not expired.
				try {
					if ("true".equals(idProp.getString("isExpiredSession")))
						continue;
				} catch (Exception e) {
				}
				try {
					// An absent missingPermissions key is ignored the same way; only a non-empty
					// value excludes the identity.
					if (StringUtils.hasChars(idProp.getString("missingPermissions")))
						continue;
				} catch (Exception e) {
				}
				final Identity id = new Identity();
				try {
					id.setNickname(idProp.getString("nickname"));
				} catch (Exception e) {
				}
				// The thumbnail is preferred; photoURL is read only when thumbnailURL is absent
				// and the lookup throws.
				try {
					id.setAvatarThumb(idProp.getString("thumbnailURL"));
				} catch (Exception ex) {
					try {
						id.setAvatarThumb(idProp.getString("photoURL"));
					} catch (Exception e) {
					}
				}
				try {
					id.setFirstName(idProp.getString("firstName"));
				} catch (Exception e) {
				}
				try {
					id.setLastName(idProp.getString("lastName"));
				} catch (Exception e) {
				}
				id.setProvider(idProp.getString("provider"));
				status.addIdentity(id);
			}
		}
		
		return status;
	}
	
	/**
	 * Links the Gigya account to the given site user id. The listener gets null on success.
	 */
	public static void setUID(
			final GSAPI api,
			final String siteUID,
			final ResponseListener<Object> listener) throws NullPointerException {
		
		if (api == null || listener == null || siteUID == null)
			throw new NullPointerException();
		
		listener.onBeforeRequest(api);

		final GSObject params = new GSObject();
		params.put("siteUID", siteUID);

		final GSResponseListener resListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context) {
				Log.d("GigyaTool.setUid(): Dumping gigya log output: " + response.getLog());
				
				String errorMessage;
				try {
					if (response.getErrorCode() == 0) {
						listener.onDataAvailable(api, null);
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				listener.onError(
						api,
						response.getErrorCode(),
						errorMessage,
						new Exception("Can't set custom UID [" + response.getErrorCode() + "] " + errorMessage));
			}
		};
		
		api.sendRequest(METHOD_SET_UID, params, resListener, null);
	}
	
	/**
	 * Publishes a user action to the comma-separated providers. Only api, listener and userAction
	 * are checked; providers may be null.
	 */
	public static void publishUserAciton(final GSAPI api,
										 final GSObject userAction,
										 final String  providers,
										 final ResponseListener<Object> listener) throws NullPointerException {
		
		if (api == null || listener == null || userAction == null)
			throw new NullPointerException();
		
		listener.onBeforeRequest(api);

		final GSObject params = new GSObject();
		// The action object is nested as the userAction parameter rather than merged into params.
		params.put("userAction", userAction);
		params.put("enabledProviders", providers);

		final GSResponseListener resListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context) {
				Log.d("GigyaTool.setStatus(): Dumping gigya log output: " + response.getLog());
				
				String errorMessage;
				try {
					if (response.getErrorCode() == 0) {
						listener.onDataAvailable(api, null);
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				listener.onError(
						api,
						response.getErrorCode(),
						errorMessage,
						new Exception("Can't set user status [" + response.getErrorCode() + "] " + errorMessage));
			}
		};
		
		api.sendRequest(METHOD_PUBLISH_USER_ACTION, params, resListener, null);
	}

	/**
	 * Posts a status text to the given providers. A null providers value is not rejected.
	 */
	public static void setStatus(final GSAPI api,
								 final String status,
								 final String  providers,
			                     final ResponseListener<Object> listener) throws NullPointerException {
		
		if ((api == null) || (listener == null) || (status == null))
			throw new NullPointerException();
		
		listener.onBeforeRequest(api);

		final GSObject params = new GSObject();
		params.put("status", status);
		params.put("enabledProviders", providers);

		final GSResponseListener resListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context) {
				Log.d("GigyaTool.setStatus(): Dumping gigya log output: " + response.getLog());
				
				String errorMessage;
				try {
					if (response.getErrorCode() == 0) {
						listener.onDataAvailable(api, null);
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				listener.onError(
						api,
						response.getErrorCode(),
						errorMessage,
						new Exception("Can't set user status [" + response.getErrorCode() + "] " + errorMessage));
			}
		};
		
		api.sendRequest(METHOD_SET_STATUS, params, resListener, null);
	}
	
	/**
	 * Delete inner Gigya user account and all social provider connections.
	 * @param api current Gigya session.
	 * @param listener is notifier about statuses of asynchronous task. 
	 * @throws NullPointerException if input parameters of the method is null.
	 */
	public static void deleteAccount(
			final GSAPI api,
			final ResponseListener<Boolean> listener) {
		
		if (api == null || listener == null)
			throw new NullPointerException();
		
		listener.onBeforeRequest(api);
		
		// deleteAccount takes no parameters; the empty object still has to be passed.
		final GSObject params = new GSObject();
		
		final GSResponseListener resListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context) {
				Log.d("GigyaTool.deleteAccount(): Dumping gigya log output: " + response.getLog());
				
				String errorMessage;
				try {
					if (response.getErrorCode() == 0) {
						listener.onDataAvailable(api, null);
						return;
					}
					errorMessage = response.getErrorMessage();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				listener.onError(
						api,
						response.getErrorCode(),
						errorMessage,
						new Exception("Can't delete user account [" + response.getErrorCode() + "] " + errorMessage));
			}
		};
		
		api.sendRequest(METHOD_DELETE_ACCOUNT, params, resListener, null);
	}
	
	/**
	 * Stops the Gigya session.
	 * @param api current Gigya session.
	 * @param listener is notifier about statuses of asynchronous task.
	 * @throws NullPointerException if input params are null. 
	 */
	public static void logout(
			final GSAPI api,
			final LoginListener listener) {
		
		if (api == null || listener == null)
			throw new NullPointerException();
		
		final GSEventListener logoutListener = new GSEventListener() {
			
			@Override
			public void onLogin(String provider, GSDictionary user, Object context) {
			}
			
			@Override
			public void onLogout(Object context) {
				listener.onLogout(api, null);
			}
			
			@Override
			public void onConnectionAdded(String provider, GSDictionary user, Object context) {
			}
			
			@Override
			public void onConnectionRemoved(String provider, Object context) {
			}
		};
		
		// The listener has to be installed before logout() so the logout event is not missed. It
		// replaces any event listener already set on this GSAPI.
		api.setEventListener(logoutListener);
		api.logout();
	}
	
	/**
	 * Get Gigya session info for the provider.
	 * @param api current Gigya session.
	 * @param provider 
	 * @param listener is notifier about statuses of asynchronous task. 
	 * @throws NullPointerException if input parameters of the method is null.
	 */
	public static void getSessionInfo(
			final GSAPI api,
			final String provider,
			final ResponseListener<GSObject> listener
			) {
		
		if (api == null || listener == null)
			throw new NullPointerException();
		
		// Every response, including a failed one, goes to onDataAvailable with the raw data;
		// onError is never called here.
		final GSResponseListener responseListener = new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse response, Object context) {
				
				Log.d("GigyaTool.getSessionInfo: Dumping gigya log output: " + response.getLog());
				Log.d("Response is " + response);
				
				listener.onDataAvailable(api, response.getData());
			}
		};
		
		// Called only after the response listener is built, but still before the request is sent.
		listener.onBeforeRequest(api);
		
		final GSObject params = new GSObject();
		// A null provider is put as is; only api and listener are checked.
		params.put("provider", provider);
		
		api.sendRequest(METHOD_GET_SESSION_INFO, params, responseListener, null);
	}
}
