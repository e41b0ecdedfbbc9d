/*
 * Wraps the Gigya socialize SDK for the app. Each public static method fills a GSDictionary of
 * parameters, calls onBeforeRequest on the caller's listener, then hands a named socialize method
 * (or login, addConnection, removeConnection, logout) to a GSAPI. An anonymous GSResponseListener
 * turns the asynchronous GSResponse into onDataAvailable, onLogin or onLogout, or else onError.
 * Private helpers parse responses into Status/Identity and Friend objects. Login also compares the
 * returned UID with the stored User uuid and merges the two accounts over HTTP, handing failed
 * merges to UserMergeService. The class keeps no state of its own; it reads and writes through
 * GSAPI, the User singleton and AbsAppConfigSettings.
 */
package com.pelvazo.common.gigya;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvazo.lyricplayer.R;
import com.gigya.socialize.GSDictionary;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.GSSession;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.event.GSEventListener;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.FollowUserList;
import com.pelvazo.common.discover.FollowUsersListRequest;
import com.pelvazo.common.discover.SimpleApiResult;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.oauth.AccessPair;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;
import com.pelvazo.common.oauth.PelvaZoXAuthStorage;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.listeners.SendEmailInviteRequest;
import com.pelvazo.lyricplayer.android.service.UserMergeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * All members are static, so callers use these helpers without creating an instance.
 */
public class GigyaTool {
	/**
	 * Provider names are sent as the "provider" parameter by login, connectTo, disconnect and
	 * getSessionInfo. The friend and contact parsers compare them case-insensitively against each
	 * record's "provider" field.
	 */
	public static final String PROVIDER_FACEBOOK = "facebook";
	public static final String PROVIDER_GOOGLE = "google";
	public static final String PROVIDER_YAHOO = "yahoo";
	public static final String PROVIDER_MYSPACE = "myspace";
	public static final String PROVIDER_TWITTER = "twitter";

	/**
	 * Socialize method names passed to GSAPI.sendRequest; each constant is used by exactly one
	 * wrapper below.
	 */
	private static final String METHOD_GET_USER_INFO = "socialize.getUserInfo";
	private static final String METHOD_PUBLISH_USER_ACTION = "socialize.publishUserAction";
	private static final String METHOD_SET_STATUS = "socialize.setStatus";
	private static final String METHOD_DELETE_ACCOUNT = "socialize.deleteAccount";
	private static final String METHOD_GET_FRIENDS_INFO = "socialize.getFriendsInfo";
	private static final String METHOD_GET_SESSION_INFO = "socialize.getSessionInfo";
	private static final String METHOD_SET_UID = "socialize.setUID";
	private static final String METHOD_SEND_NOTIFICATION = "socialize.sendNotification";
	private static final String METHOD_GET_CONTACTS = "socialize.getContacts";

	
	/**
	 * onBeforeRequest runs synchronously on the caller's thread before anything is sent. onError
	 * gets the Gigya error code, -1 when sending itself throws, or 0 with a null api from
	 * sendEmailInvite, together with a message and a wrapping exception.
	 */
	public interface BaseListener {
		public void onBeforeRequest(GSAPI api);
		public void onError(GSAPI api, int error, String message, Exception ex);
	}
	
	/**
	 * The data may be null: calls with no payload pass null, and loadFriends/loadContacts pass
	 * null for an empty or missing list.
	 */
	public interface ResponseListener<T> extends BaseListener  {		
		public void onDataAvailable(GSAPI api, T data);
	}
	
	
	/**
	 * onLogin receives a Status filled by fillIdentities; both disconnect and logout call onLogout
	 * with a null status.
	 */
	public interface LoginListener extends BaseListener  {
		public void onLogin(GSAPI api, Status status);
		public void onLogout(GSAPI api, Status status);
	}

	/**
	 * Formats the invite_body resource with the app-name string as its argument, then appends a
	 * space and the URL-decoded profile URL of the stored user.
	 */
	public static String buildInviteString(Context context) {
		User user = User.getInstance(context);
		StringBuilder b = new StringBuilder(context.getString(R.string.invite_body, context.getString(R.string.pelvazo)));
		b.append(' ').append(Uri.decode(user.getProfileUrl()));
		return b.toString();
	}
	
	
    /**
     * Requests user info with every linked identity. On error code 0 the response is parsed into a
     * fresh Status. A parse failure is also reported through onError, carrying the response's
     * code, which is 0 in that case; an example is an identity without a "provider" key.
     */
    public static void loadStatus(final GSAPI api, final ResponseListener<Status> listener) throws NullPointerException {
        if ((api == null) || (listener == null)) {
            throw new NullPointerException();
        }

        listener.onBeforeRequest(api);
        GSDictionary params = new GSDictionary();
        
        params.put("includeAllIdentities", "true");
        params.put("format", "json");

        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                String errorMessage = null;
                try {
                    if (response.getErrorCode() == 0) {
                        listener.onDataAvailable(api, fillIdentities(response, new Status()));
                    } else {
                        errorMessage = response.getErrorMessage();
                        listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can not load Gigya status" + " [" + response.getErrorCode() + "] " + errorMessage));
                    }
                } catch (Exception ex) {
                    // exception in parsing response
                    errorMessage = ex.getMessage();
                    listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can not load Gigya status" + " [" + response.getErrorCode() + "] " + errorMessage));
                }
            }
        };

        api.sendRequest(METHOD_GET_USER_INFO, params, resListener, null);
    }
    
    
    /**
     * Purely local check with no network call: true only when the API holds a session object and
     * that session reports itself valid.
     */
    public static boolean isSessionValid (GSAPI api) throws NullPointerException {
        if (api == null) {
            throw new NullPointerException();
        }
        
        GSSession session = api.getSession();
        return (session != null) && (session.isValid());
    }
	
	
    /**
     * Starts a provider login through the SDK. On success the callback may merge accounts before
     * calling onLogin. With a null listener a successful response is silently ignored and only the
     * send itself happens.
     */
    public static void login (final Context ctx, final GSAPI api,
            final String providersName, final LoginListener listener) {
    	


        GSDictionary dict1 = new GSDictionary();

        if (listener != null) {
            listener.onBeforeRequest(api);
        }
        

        GSResponseListener responseListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                String errorMessage = null;
                try {
                    if (response.getErrorCode() == 0) {
                    	
                    	if (listener != null) {
                    		Status status = fillIdentities(response, new Status());
                    		
                    		// If the Gigya response indicates that the UID is already in site, ensure that the UID is the
                    		// user's UID and not someone else's.  If it isn't, merge the accounts.
                    		User user = User.getInstance(ctx);
                    		// Merges only when all three hold: Gigya flags the UID as a site UID,
                    		// a local uuid exists, and the two differ. Example: local uuid "a1",
                    		// Gigya UID "b2", isSiteUID true → merge(old "a1", new "b2"). With an
                    		// empty local uuid, no merge happens.
                    		if (status.isSiteUid() && StringUtils.hasChars(user.getUuid()) && ! user.getUuid().equals(
                    				status.getUID())) {
                    			Log.d("GigyaTool: Has site UID and isn't this user's.  Merging accounts.\n" + 
                    					"Gigya UID " + status.getUID() +
                    					"\nUser uuid " + user.getUuid());
                    			// mergeAccounts blocks on an HTTP request inside this callback, so
                    			// onLogin is delivered only after the merge attempt returns. A
                    			// runtime exception from it lands in the catch below and is
                    			// reported as onError with code 0.
                    			GigyaTool.mergeAccounts(ctx, User.getInstance(ctx).getUuid(),
                    					status.getUID(), api);
                    			listener.onLogin(api, status);
                    		}

                    		else {
                    			Log.d("GigyaTool: Has a UID and is the user's UID " +
                    					user.getUuid() + "&" + status.getUID());
                    			listener.onLogin(api, status);
                                Log.d("");
                    		}
                		}
                    	// Returning here keeps a successful response from falling through to the
                    	// onError call below, which is reached only for a non-zero code or a
                    	// caught exception.
                    	return;
                    } else {
                        errorMessage = response.getErrorMessage();
                    }
                } catch (Exception ex) {
                    // exception in parsing response
                    errorMessage = ex.getMessage();
                }
                
                if (listener != null )
                    listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can not login to " + "" +
                            "[" + providersName + "] [" + response.getErrorCode() + "] " + errorMessage));                    
            }
        };
        

        // Any exception thrown while building or sending the login request is reported with error
        // code -1.
        try {
            // initiate request
            dict1.put("provider", providersName);
            if (PROVIDER_FACEBOOK.equals(providersName)) {
            }

            api.login(dict1, responseListener, null);

        } catch (Exception ex) {
        	if (listener != null) {
        		listener.onError(api, -1, "can not send login request to [" + providersName + "]!", ex);
        	}
        }
    	
    }
    
    
    /** 
     * Merge the old and new users.<br/>
     * 
     * This method blocks (and shouldn't be called from the UI thread.)
     * On failure the merge is handed to the UserMergeService to be retried.
     */
    private static void mergeAccounts(Context ctx, final String oldUuid, final String newUuid, GSAPI api) {
    	// The merge URL is built from the stored user and the configured API key and secret.
    	// "from" carries the new (Gigya) uuid, and useOldUserInfo asks the server to keep the old
    	// account's profile data.
    	SecureUrlBuilder b = new SecureUrlBuilder(User.getInstance(ctx),
    			AbsAppConfigSettings.getInstance().getApiKey(),
    			AbsAppConfigSettings.getInstance().getApiSecret(),
    			UrlServiceApi.API_URL_MERGE_ACCOUNTS);
    	b.append("from", newUuid);
    	b.append("useOldUserInfo", "true");
    	
    	// Falls back to a freshly built consumer when the user has none. It is then pointed at
    	// oldUuid and its access credentials are fetched synchronously; this must happen before
    	// getGet below signs the request.
    	PelvaZoXAuthConsumer consumer = User.getInstance(ctx).getConsumer();
    	if (consumer == null) {
    		consumer = new PelvaZoXAuthConsumer(new PelvaZoXAuthStorage(ctx),
    				new AccessPair("dont", "care"), "wiki_xauth");
    	}
    	consumer.setUserUuid(oldUuid);
    	consumer.setUseUuid(true);
    	consumer.synchronouslyFetchAccessCredentials(true);
    	
		// The URL is kept so the same call can be handed to UserMergeService if this attempt
		// fails.
		final String url = b.getSecureUrl();
		Log.d("GigyaTool: Merging users: " + url);
		final HttpGet get = consumer.getGet(b.getSecureUrl());
		final HttpClient client = HttpUtils.getThreadSafeClient();
		String responseString = null;
		try {
			final HttpResponse resp = client.execute(get);
			responseString = StringUtils.slurp(resp.getEntity().getContent());
			// Any response body containing the substring "error" counts as a failed merge. It is
			// retried by starting UserMergeService with the URL in the "call_url" extra; other
			// bodies are taken as success and nothing further is done.
			if (responseString.contains("error")) {
				Log.e("Error while attempting to merge users.  Will retry in a minute or so " + responseString);				
				Intent i = new Intent(ctx, UserMergeService.class);
				Bundle b1 = new Bundle();
				b1.putString("call_url", url);
				i.putExtras(b1);
				ctx.startService(i);
			}
		} catch (IOException e) {
			// Network failures take the same retry path as an error body. Exceptions other than
			// IOException are not caught here and propagate to the caller.
			Log.e("While trying to merge accounts: ", e);
			Intent i = new Intent(ctx, UserMergeService.class);
			Bundle b1 = new Bundle();
			b1.putString("call_url", url);
			i.putExtras(b1);
			ctx.startService(i);
		}
    	
    }
    
    /**
     * Builds one Friend per identity whose provider matches. UID and isSiteUID come from the
     * friend record, names and URLs from the identity, so a record with two matching identities
     * yields two Friends. Each optional field sits in its own try, so a missing key just leaves
     * that field unset. A missing "provider" key, by contrast, throws GSKeyNotFoundException to
     * the caller. The result is null for null records, otherwise a possibly empty list.
     */
    private static List<Friend> getFriendData(GSDictionary[] records, String provider)
            throws GSKeyNotFoundException {
        List<Friend> friends = null;
        if (records != null) {
            friends = new ArrayList<Friend>();
            for (GSDictionary record : records) {
                GSDictionary[] identities = record.getArray("identities", null);
                if (identities != null) {
                    for (GSDictionary identity: identities) {
                        if (identity.getString("provider").equalsIgnoreCase(provider)) {
                            Friend friend = new Friend();
                            try {
								friend.setTwUuid(record.getString("UID"));
							} catch (Exception e) {}
                            try {
								friend.setIsSiteUser(record.getBool("isSiteUID"));
							} catch (Exception e) {}
                            try {
								friend.setNickname(identity.getString("nickname"));
							} catch (Exception e) {}
                            try {
								friend.setFirstName(identity.getString("firstName"));
							} catch (Exception e) {}
                            try {	
								friend.setLastName(identity.getString("lastName"));
							} catch (Exception e) {}
                                                    
                            try {
								friend.setPhotoURL(identity.getString("photoURL"));
							} catch (Exception e) {}
							try {
								friend.setThumbnailURL(identity.getString("thumbnailURL"));
							} catch (Exception e) {}
							try {
								friend.setProfileUrl(identity.getString("profileURL"));
							} catch (Exception e) {}
                            
                            friends.add(friend);
                        }
                    }
                }
            }
            
            if ((friends != null) && (! friends.isEmpty())) {
                // Collections.sort is stable, so sorting by name first and then by the site-UID
                // flag groups friends by that flag while keeping them alphabetical inside each
                // group.
                Collections.sort(friends, new Friend.AlphabeticComparator());
                Collections.sort(friends, new Friend.IsSiteUIDComparator());
            }
        }

        return friends;
    }

    
    /**
     * Marks which site-UID friends the user follows as muses. It fetches one page of muses built
     * from PaginationInfo(0, 500), then matches each site-UID friend's UID against the muse uuids.
     * Friends without a site UID are never marked, and only muses within that page can match.
     */
    public static void setIsMuseForList(List<Friend> friends, User user) throws Exception {

    	
    	// Get the muses
		PaginationInfo pagInfo = new PaginationInfo( 0, 500 );
		FollowUserList list = new FollowUsersListRequest(user, AbsAppConfigSettings.getInstance().getApiKey(),
				AbsAppConfigSettings.getInstance().getApiSecret()).listMuses(user.getUuid(), user.getUuid(), null, pagInfo);
		
		// Identify which ones are muses, and add that as part of the data
		for (Friend f: friends) {
			if (f.isSiteUser()) {
				for (FollowUser fu : list) {
					if (fu.uuid.equals(f.getGigyaUID())) {
						f.setIsMuse(true);
						break;
					}
				}
			}
		}
    }
    
    
    /**
     * Convenience overload: no muse check, so no User is needed.
     */
    public static void loadFriends(final GSAPI api, final String provider, final ResponseListener<List<Friend>> listener) throws NullPointerException {
    	loadFriends(api, provider, false, null, listener);
    }
    

    /**
     * Loads the friend list for one provider with extended detail. A User is required only when
     * checkForMuses is true, because the muse lookup runs against that user's uuid.
     */
    public static void loadFriends (final GSAPI api, final String provider, final boolean checkForMuses, final User user,
    		final ResponseListener<List<Friend>> listener) throws NullPointerException, IllegalArgumentException {
        if ((api == null) || (listener == null)) {
            throw new NullPointerException();
        }
        
        if ((user == null) && checkForMuses) {
        	throw new IllegalArgumentException("Cannot check for the muses of a null user.");
        }

        listener.onBeforeRequest(api);
        GSDictionary params = new GSDictionary();
        
        params.put("format", "json");
        params.put("detailLevel", "extended");

        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                String errorMessage = null;
                try {
                    if (response.getErrorCode() == 0) {
                        // Friends arrive under the "friends" key; getFriendData filters them down
                        // to the requested provider.
                        GSDictionary[] records = response.getArray("friends", null);
                        List<Friend> friends = getFriendData(records, provider);
      
                        if (checkForMuses) {
                            // Get whether someone is a muse
                            setIsMuseForList(friends, user);
                        }
                    	
                        // Both an empty list and a null list are delivered as null, so listeners
                        // should test for null rather than isEmpty.
                        listener.onDataAvailable(api, ((friends == null) || (friends.isEmpty()) ? null : friends));
                    } else {
                        errorMessage = response.getErrorMessage();
                        listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can not load freinds list" + " [" + response.getErrorCode() + "] " + errorMessage));
                    }
                } catch (Exception ex) {
                    // exception in parsing response
                    errorMessage = ex.getMessage();
                    listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can not load freinds list" + " [" + response.getErrorCode() + "] " + errorMessage));
                }
            }
        };

        api.sendRequest(METHOD_GET_FRIENDS_INFO, params, resListener, null);
    }

    
    /**
     * Same request/response shape as loadFriends but for the provider's contacts. Parsing failures
     * are also written to the log before onError is called.
     */
    public static void loadContacts(final GSAPI api, final String provider, final ResponseListener<List<Friend>> listener)
    		throws NullPointerException {
        if ((api == null) || (listener == null)) {
            throw new NullPointerException();
        }

        listener.onBeforeRequest(api);
        GSDictionary params = new GSDictionary();
        
        params.put("format", "json");
        params.put("detailLevel", "extended");

        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                String errorMessage = null;
                try {
                    if (response.getErrorCode() == 0) {
                        GSDictionary[] records = response.getArray("contacts", null);
                        List<Friend> friends = getContactData(records, provider);
                        listener.onDataAvailable(api, ((friends == null) || (friends.isEmpty()) ? null : friends));
                    } else {
                        errorMessage = response.getErrorMessage();
                        listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can not load freinds list" + " [" + response.getErrorCode() + "] " + errorMessage));
                    }
                } catch (Exception ex) {
                    // exception in parsing response
                    errorMessage = ex.getMessage();
                    Log.e("While attempting to get contacts:", ex);
                    listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can not load freinds list" + " [" + response.getErrorCode() + "] " + errorMessage));
                }
            }
        };

        api.sendRequest(METHOD_GET_CONTACTS, params, resListener, null);
    }
    
    
    /**
     * Contact records are flat: provider, names, URLs and email sit on the record itself, unlike
     * the nested identities of friend records. Only records for the requested provider are read,
     * and every field is optional. The result is null for null records, otherwise a list sorted by
     * name with no site-UID grouping.
     */
    private static List<Friend> getContactData(GSDictionary[] records, String provider)
            throws GSKeyNotFoundException {
        List<Friend> friends = null;
        if (records != null) {
            friends = new ArrayList<Friend>();
            for (GSDictionary record : records) {
            	if (record.getString("provider").equalsIgnoreCase(provider)) {
                    Friend friend = new Friend();
                    try {
				    	friend.setTwUuid(record.getString("UID"));
				    } catch (Exception err) {};
				    try {
				    	friend.setNickname(record.getString("nickname"));
				    } catch (Exception err) {};
				    try {
				    	friend.setFirstName(record.getString("firstName"));
				    } catch (Exception err) {};
				    try {	
				    	friend.setLastName(record.getString("lastName"));
				    } catch (Exception err) {};
				    try {
				    	friend.setPhotoURL(record.getString("photoURL"));
				    } catch (Exception err) {};
				    try {
				    	friend.setThumbnailURL(record.getString("thumbnailURL"));
				    } catch (Exception err) {};
				    try {
				    	friend.setProfileUrl(record.getString("profileURL"));
				    } catch (Exception err) {};
				    try {
				    	friend.setEmail(record.getString("email"));			
				    } catch (Exception err) {};
				    
				    // Only add the contact if there is a name and there is an email
				    if (
				    		(StringUtils.hasChars(friend.getNickname()) ||
				    				StringUtils.hasChars(friend.getFirstName()) ||
				    				StringUtils.hasChars(friend.getLastName())
				    				)
				    				&& 
				    			StringUtils.hasChars(friend.getEmail())
				    		) {
				    	
				    	// Reached only when some name part and an email exist. Example: firstName
				    	// "Ann" with no email is dropped, and an email with no name is dropped
				    	// too.
				    	friends.add(friend);
				    }
                            
            	}            
            }
            if ((friends != null) && (! friends.isEmpty())) {
                Collections.sort(friends, new Friend.AlphabeticComparator());
            } 
        }
        
        return friends;
    	
    }

    
    // sendNotification (recipients, subject, message)
    
    public static void sendNotification (final GSAPI api,
            final String []recipients, final String subject,
            final String body, final ResponseListener<Object> listener) throws NullPointerException{

        // Recipients are joined into one comma-separated string with StringUtils.implode before
        // sending.
        if ((api == null) || (recipients == null) || (subject == null) || (body == null)) {
            throw new NullPointerException();
        }

        listener.onBeforeRequest(api);

        GSDictionary params = new GSDictionary();

        params.put("recipients", StringUtils.implode(Arrays.asList(recipients), ","));
        params.put("subject", subject);
        params.put("body", body);
        
        // Debug log of the full notification: recipients, subject and body.
        Log.d("PelvaZo", "Recipients: " + StringUtils.implode(Arrays.asList(recipients), ",") + "\nsubj " + subject + "\nbody " +body);

        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
            	Log.d("PelvaZo", "GigyaTool.sendNotification(): Response is " + response);
                String errorMessage = null;
                try {
                    if (response.getErrorCode() == 0) {
                        // A successful send carries no payload, so onDataAvailable gets null.
                        listener.onDataAvailable(api, null);
                    } else {
                        errorMessage = response.getErrorMessage();
                        listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can not send the notification" + " [" + response.getErrorCode() + "] " + errorMessage));
                    }
                } catch (Exception ex) {
                    // exception in parsing response
                	Log.e("PelvaZo", "", ex);
                    errorMessage = ex.getMessage();
                    listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can not send the notification" + " [" + response.getErrorCode() + "] " + errorMessage));
                }
            }
        };

        api.sendRequest(METHOD_SEND_NOTIFICATION, params, resListener, null);

    }
    
    /**
     * Send an email invite to the specified recipient.
     */
    public static void sendEmailInvite(final Context context, String from, final String recipient,
    		final ResponseListener<Object> listener) {
    	// Bypasses Gigya and calls the app's own invite API, built from the recipient, sender,
    	// stored user and configured API key and secret. Because request.execute runs
    	// synchronously, it is run on a new thread. Every listener callback therefore arrives on
    	// that thread, always with a null GSAPI.
    	final SendEmailInviteRequest request = new SendEmailInviteRequest(recipient, from, User.getInstance(context),
    			AbsAppConfigSettings.getInstance().getApiKey(), AbsAppConfigSettings.getInstance().getApiSecret());
    	// The request runs synchronously, so it is sent on a thread of its own.
    	
    	
    	final SimpleApiResult.XMLParser parser = new SimpleApiResult.XMLParser();
    	
		Thread t = new Thread() {
			@Override
			public void run() {
				SimpleApiResult result = null;
				try {
					result = request.execute(parser);
				} catch (Exception e) {
					Log.e("While trying to send email: ", e);
					// Exceptions from the request are reported with error code 0 and stop the
					// thread before the result is inspected.
					listener.onError(null, 0, e.getMessage(), e);
					return;
				}
				// An unsuccessful API result forwards its own error code, with its message or an
				// empty string when there is none.
				if (! result.success) {
					listener.onError(null, result.errorCode, (result.message != null ? result.message : ""),
							new Exception("API returned a "));
				} else {
					listener.onDataAvailable(null, null);
				}
			}
		};
		t.start();
    }
    
    
    /**
     * Links another provider to the current session via addConnection. Responses are handled like
     * login, but without the account-merge step. With a null listener, failures are only logged.
     */
    public static void connectTo(final Context context, final GSAPI api, final String providersName,
            final LoginListener listener) {
        GSDictionary dict1 = new GSDictionary();

        if (listener != null) {
            listener.onBeforeRequest(api);
        }

        GSResponseListener responseListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                String errorMessage = null;
                Exception ex = null;
                try {
                    if (response.getErrorCode() == 0) {
                        if (listener != null) {
                            listener.onLogin(api, fillIdentities(response, new Status()));
                        }
                        return;
                    }
                    errorMessage = response.getErrorMessage();
                } catch (Exception ex1) {
                    // exception in parsing response
                    errorMessage = ex1.getMessage();
                    ex = ex1;
                }
                // ex is replaced here on every failure path, so the listener always receives this
                // wrapping exception rather than the original parse exception. Without a listener,
                // the failure is always logged.
                ex = new Exception("Can not login to " + "" +
                        "[" + providersName + "] [" + response.getErrorCode() + "] " + errorMessage);
                if (listener != null) {
                    listener.onError(api, response.getErrorCode(), errorMessage, ex);
                } else if (ex != null){
                    Log.e("failed to execute add connection request", ex);
                }
            }
        };
        
        
        try {
            // initiate request
            dict1.put("provider", providersName);
            if (PROVIDER_FACEBOOK.equals(providersName)) {
            }
            api.addConnection(dict1, responseListener, null);
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(api, -1, "can not send login request to [" + providersName +
                        "]!", ex);
            } else {
                Log.e("failed to send add connection request ", ex);
            }
        }
    }

    /**
     * Removes one provider connection from the session. Success calls onLogout with a null status;
     * failures go to onError, or to the log when there is no listener.
     */
    public static void disconnect(final GSAPI api, final String providersName,
            final LoginListener listener) {
        GSDictionary dict1 = new GSDictionary();

        if (listener != null) {
            listener.onBeforeRequest(api);
        }

        GSResponseListener responseListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
            	String errorMessage = null;
            	Exception ex = null;
                try {
                    if (response.getErrorCode() == 0) {
                        if (listener != null) {
                            listener.onLogout(api, null);
                        }
                        return;
                    }
                    errorMessage = response.getErrorMessage();

                } catch (Exception ex1) {
                    // exception in parsing response
                    errorMessage = ex1.getMessage();
                    ex = ex1;
                }
                
                // As in connectTo, the wrapping exception replaces any parse exception before it
                // is passed on or logged.
                ex = new Exception("Can logout from" + " [" + response.getErrorCode() + "] " + errorMessage);
                
        		if (listener != null) {
        			listener.onError(api, response.getErrorCode(), errorMessage, ex);
        		} else if (ex != null){
        			Log.e("failed execute remove connection request", ex);
        		}
            }
        };

        try {
            // initiate request
            dict1.put("provider", providersName);
            api.removeConnetion(dict1, responseListener, null);

        } catch (Exception ex) {
        	if (listener != null) {
        		listener.onError(api, -1, "can not send remove connection request to [" + providersName + "]!", ex);
        	} else {
        		Log.e("failed to send remove connection request", ex);
        	}
        }

    }
    

    /**
     * Copies the response's UID and site-UID flag into status. Missing values default to "" and
     * false, so a response without them never triggers the merge in login. One Identity is then
     * appended per entry, in response order. The avatar thumbnail falls back to photoURL when
     * thumbnailURL is missing. "provider" has no default, so an identity without it throws
     * GSKeyNotFoundException, which the callers report through onError.
     */
    private static Status fillIdentities(GSResponse response, Status status) throws GSKeyNotFoundException {
        GSDictionary identities[] = response.getArray("identities", null);

        status.setIsSiteUid(response.getBool("isSiteUID", false));
        status.setUID(response.getString("UID", ""));
        if (identities != null) {
            for (GSDictionary identity: identities) {
                Identity identity_ = new Identity();
                try {
                    identity_.setNickname(identity.getString("nickname"));
                } catch (Exception ex) {}

				try {
					identity_.setAvatarThumb(identity.getString("thumbnailURL"));
                } catch (Exception ex) {
					try {
						identity_.setAvatarThumb(identity.getString("photoURL"));
					} catch (Exception ex1) {}
				}

                try {
                    identity_.setFirstName(identity.getString("firstName"));
                } catch (Exception ex) {}

                try {
                    identity_.setLastName(identity.getString("lastName"));
                } catch (Exception ex) {}


                identity_.setProvider(identity.getString("provider"));

                status.addIdentity(identity_);
            }
        }

        return status;
    }
    
    
    /**
     * Sends the app's own UID as siteUID so Gigya ties it to the current account; success delivers
     * null data.
     */
    public static void setUID (final GSAPI api,
            final String siteUID, final ResponseListener<Object> listener) throws NullPointerException{

        if ((api == null) || (listener == null) || (siteUID == null)) {
            throw new NullPointerException();
        }

        listener.onBeforeRequest(api);

        GSDictionary params = new GSDictionary();

        params.put("siteUID", siteUID);


        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                String errorMessage = null;
                try {
                    if (response.getErrorCode() == 0) {
                        listener.onDataAvailable(api, null);
                    } else {
                        errorMessage = response.getErrorMessage();
                        listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can't set custom UID [" + response.getErrorCode()+ "] " + errorMessage));
                    }
                } catch (Exception ex) {
                    // exception in parsing response
                    errorMessage = ex.getMessage();
                    listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can't set custom UID [" + response.getErrorCode() + "] " + errorMessage));
                }
            }
        };

        api.sendRequest(METHOD_SET_UID, params, resListener, null);


    }
    
    /**
     * Sends the userAction dictionary unchanged, with providers passed as enabledProviders.
     * providers is not null-checked and is sent as given.
     */
    public static void publishUserAciton(final GSAPI api, GSDictionary userAction,
            final String providers, final ResponseListener<Object> listener) throws NullPointerException{

        if ((api == null) || (listener == null) || (userAction == null)) {
            throw new NullPointerException();
        }

        listener.onBeforeRequest(api);

        GSDictionary params = new GSDictionary();

        params.put("userAction", userAction);
        params.put("enabledProviders", providers);


        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                String errorMessage = null;
                try {
                    if (response.getErrorCode() == 0) {
                        listener.onDataAvailable(api, null);
                    } else {
                        errorMessage = response.getErrorMessage();
                        listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can't set user status" + " [" + response.getErrorCode() + "] " + errorMessage));
                    }
                } catch (Exception ex) {
                    // exception in parsing response
                    errorMessage = ex.getMessage();
                    listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can't set user status" + " [" + response.getErrorCode() + "] " + errorMessage));
                }
            }
        };

        api.sendRequest(METHOD_PUBLISH_USER_ACTION, params, resListener, null);

    }
    
    /**
     * Posts a plain status string to the providers named in enabledProviders; success delivers
     * null data.
     */
    public static void setStatus(final GSAPI api, final String status,
            final String providers, final ResponseListener<Object> listener) throws NullPointerException{

        if ((api == null) || (listener == null) || (status == null)) {
            throw new NullPointerException();
        }

        listener.onBeforeRequest(api);

        GSDictionary params = new GSDictionary();

        params.put("status", status);
        params.put("enabledProviders", providers);


        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                String errorMessage = null;
                try {
                    if (response.getErrorCode() == 0) {
                        listener.onDataAvailable(api, null);
                    } else {
                        errorMessage = response.getErrorMessage();
                        listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can't set user status" + " [" + response.getErrorCode() + "] " + errorMessage));
                    }
                } catch (Exception ex) {
                    // exception in parsing response
                    errorMessage = ex.getMessage();
                    listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can't set user status" + " [" + response.getErrorCode() + "] " + errorMessage));
                }
            }
        };

        api.sendRequest(METHOD_SET_STATUS, params, resListener, null);

    }
    
    /**
     * Sends deleteAccount with an empty parameter set. On success onDataAvailable receives null
     * rather than Boolean.TRUE, so the callback itself signals success.
     */
    public static void deleteAccount(final GSAPI api, final ResponseListener<Boolean> listener) {

        if ((api == null) || (listener == null) ) {
            throw new NullPointerException();
        }

        listener.onBeforeRequest(api);

        GSDictionary params = new GSDictionary();


        GSResponseListener resListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                String errorMessage = null;
                try {
                    if (response.getErrorCode() == 0) {
                        listener.onDataAvailable(api, null);
                    } else {
                        errorMessage = response.getErrorMessage();
                        listener.onError(api, response.getErrorCode(),
                                errorMessage, new Exception("Can't delete user account" + " [" + response.getErrorCode() + "] " + errorMessage));
                    }
                } catch (Exception ex) {
                    // exception in parsing response
                    errorMessage = ex.getMessage();
                    listener.onError(api, response.getErrorCode(), errorMessage, new Exception("Can't delete user account" + " [" + response.getErrorCode() + "] " + errorMessage));
                }
            }
        };

        api.sendRequest(METHOD_DELETE_ACCOUNT, params, resListener, null);

    }
    
    /**
     * Unlike the other wrappers, this never calls onBeforeRequest. onLogout reaches the caller
     * through the GSAPI event listener rather than a response callback.
     */
    public static void logout(final GSAPI api, final LoginListener listener) {

        if ((api == null) || (listener == null) ) {
            throw new NullPointerException();
        }

        GSEventListener logoutListener = new GSEventListener() {
            @Override
            public void onLogin(String provider, GSDictionary user, Object context) {
            }

            @Override
            public void onLogout(Object context) {
                listener.onLogout(api, null);
            }

            @Override
            public void onConnectionAdded(String provider, GSDictionary user,
                    Object context) {
            }

            @Override
            public void onConnectionRemoved(String provider, Object context) {
            }
        };

        // The event listener must be installed before api.logout() so the logout event is
        // received. It replaces whatever event listener the API held before, and it ignores every
        // event except onLogout.
        api.setEventListener(logoutListener);

        api.logout();

    }
    
    /**
     * Fetches session info for one provider and forwards response.getData() for every response. No
     * error code is checked, and onError is never called from this callback.
     */
    public static void getSessionInfo(final GSAPI api, final String provider, 
            final ResponseListener<GSDictionary> listener) {

        if ((api == null) || (listener == null) ) {
            throw new NullPointerException();
        }

        GSResponseListener responseListener = new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse response, Object context) {
                Log.d("Response is " + response);
                listener.onDataAvailable(api, response.getData());
            }
        };
        

        listener.onBeforeRequest(api);

        GSDictionary dict1 = new GSDictionary();

        dict1.put("provider", provider);

        api.sendRequest(METHOD_GET_SESSION_INFO, dict1, responseListener, null);

    }
    
}
