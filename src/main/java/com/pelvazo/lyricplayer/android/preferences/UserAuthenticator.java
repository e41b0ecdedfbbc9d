/*
 * Logs a user in through a social provider in two stages. GigyaTool.login reports a Status; if it
 * carries a site UID, the id, SSO flag and full name go into the User singleton and
 * startTWUserAuth runs a background thread that clears the ad-free flag, refreshes credentials,
 * checks verification and ad-free status, and reports to the listener. Any other user has their
 * avatar saved, the listener is told of the login, and CreateScreenNameActivity is opened.
 * cancel() sets a flag read by that thread and its listener. Callbacks from the thread run on that
 * thread, not on the UI thread.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.gigya.GigyaTool;
import com.pelvazo.common.gigya.GigyaTool.LoginListener;
import com.pelvazo.common.gigya.Status;
import com.pelvazo.lyricplayer.android.common.CheckAdFreeTask;
import com.pelvazo.lyricplayer.android.common.User;

import java.io.IOException;

/**
 * This Class is used to create a {@link Thread} that will 
 * 
 * <ul>
 * <li>Login the user into Gigya and grab their full name and avatar.
 * <li>Performs TW SSO login.</li>
 * <li>Post account verification checks.</li>
 * </ul> 
 * 
 *
 */
public class UserAuthenticator 
{
	/**
	 * Error codes this class passes to LoginListener.onError.
	 */
	public static final int ERROR_TW_USER_AUTH = -1;
	public static final int ERROR_OPERATION_CANCELLED = 200001;
	
	
	private static final String LOG_PREFIX = "UserAuthenticator: ";
	
	
	private Context mContext;
	private GSAPI mApi;
	
	
	private String mProviderName = null;
	
	
	/**
	 * Set by cancel() and never cleared, so a cancelled instance keeps reporting cancellation.
	 */
	private volatile boolean mCancelled;
	
	
	/**
	 * @param ctx - the context need for storing data in shared preferences.
	 * @param api - the Gigya API used for making login requests.  
	 * @param providerName - the name of the social login provider 
	 */
	public UserAuthenticator(Context ctx, GSAPI api, String providerName)
	{
		// TextUtils.isEmpty also covers null; an empty provider name is rejected with the same
		// NullPointerException.
		if ( ctx == null || api == null  || providerName == null ||
				TextUtils.isEmpty(providerName) )
		{
			throw new NullPointerException("Cannot have a null Context, GSAPI, or Provider name");
		}
		mContext = ctx;
		mApi = api;
		mProviderName = providerName;
	}

	public void cancel()
	{
		mCancelled = true;
	}
	
	public boolean isCancelled()
	{
		return mCancelled;
	}
	
	
	
	/**
	 * Either outcome is reported to the given listener; errors from the login call are forwarded
	 * unchanged.
	 */
	public void loginViaSso(LoginListener listener)	
	{
		LoginListener initialLoginListener = new LoginListener()
		{
			public void onLogin(GSAPI api, Status user)
			{
				User twUser = User.getInstance(mContext);
				if ( user.isSiteUid() )
				{
					//we know that the user is a TW SSO user.					
					Log.v(LOG_PREFIX + " Is an existing TW SSO User.  Authenticating.");
					Log.d("UID " + user.getUID());
					
					//store the user ID for TW.
					twUser.setUuid( user.getUID() );
					twUser.setSSOUser(true);
					
					//store the users full name.
					String fullName = "";
					if ( StringUtils.hasChars ( user.getIdentity(mProviderName).getFirstName()) )
					{
						fullName = fullName + user.getIdentity(mProviderName).getFirstName();
					}
					if ( StringUtils.hasChars ( user.getIdentity(mProviderName).getLastName()) )
					{
						fullName = fullName + " " + user.getIdentity(mProviderName).getLastName();
					}					
					if (StringUtils.hasChars(fullName))
					{
						twUser.setFullName(fullName);
					}
					
					//authenticate the user with the TW backend.
					startTWUserAuth(twUser, listener, user);
				}
				else
				{
					//this users user ID is not a Pelvazo user ID.
					Log.v(LOG_PREFIX + " Is a not a TW User.  Authenticating.");

					Intent i = new Intent(mContext, CreateScreenNameActivity.class);
					
					//store the users avatar thumbnail.
					twUser.setAvatarUrl( user.getIdentity(mProviderName).getAvatarThumb() );	
					
					// The listener gets onLogin with the provider's status before any backend
					// check, and before the screen-name activity starts.
					listener.onLogin(api, user);
					
					//only start and activity with a result if the context type is an Activity
					if (mContext instanceof Activity)
					{
						((Activity) mContext).startActivityForResult(i, 121);
					}
					else
					{
						//if the context is not an Activity then start an Activity.
						mContext.startActivity(i);
					}
				}
			}

			public void onLogout(GSAPI api, Status user)
			{
				//logout is ignored here
			}

			public void onBeforeRequest(GSAPI api)
			{
				Log.d(LOG_PREFIX + "Logging in to " + mProviderName);
				listener.onBeforeRequest(api);
			}

			public void onError(GSAPI mApi, int errorCode, String errorMessage, Exception exception)
			{
				//pass the error onto the next listener.
				listener.onError(mApi, errorCode, errorMessage, exception);
			}
		};		
		
		GigyaTool.login(mContext, mApi, mProviderName, initialLoginListener);
	}

	
	/**
	 * This is used after the user logs into Gigya.  This function will log the user into the
	 * TW backend on a new thread and then notify the given listener.
	 * 
	 * @param twUser
	 * @param listener
	 * @param status
	 */
	public Thread startTWUserAuth(User twUser, LoginListener listener, final Status status)
	{		
		//create a listener for the authenticate user with the TW back-end.
		LoginListener authListener = new LoginListener()
		{

			public void onLogin(GSAPI api, Status user)
			{
				// The outer listener receives the provider's status captured at call time, not the
				// null the background thread passes in.
				if (!mCancelled)
				{
					//we have authenticated the user with pelvazo.
					listener.onLogin(api, status);
				}
				else
				{
					// A cancel that arrives after the backend work finishes still turns the result
					// into ERROR_OPERATION_CANCELLED.
					listener.onError(mApi, UserAuthenticator.ERROR_OPERATION_CANCELLED, 
							"Auth cancelled", new Exception("Auth cancelled"));
				}
			}

			public void onLogout(GSAPI api, Status user)
			{
				listener.onLogout(api, user);
			}

			public void onBeforeRequest(GSAPI api)
			{
				listener.onBeforeRequest(api);				
			}

			public void onError(GSAPI api, int code, String message, Exception error)
			{
				listener.onError(api, code, message, error);
			}
		};
		
		// The thread is started before it is returned, so callers can only track or join it.
		Thread authThread = createUserInvalideCredentialsThread(twUser, authListener);
		authThread.start();
		
		return authThread;
	}

	
	private Thread createUserInvalideCredentialsThread(final User twUser, final LoginListener listener)
	{
		//create a Thread for us to make invalideCredentials end point request.
		return new Thread()
		{
			public void run()
			{
				if (mCancelled)
				{
					listener.onError(mApi, ERROR_OPERATION_CANCELLED, 
							"Auth cancelled", new Exception("Auth cancelled"));
					return;
				}
				// The ad-free flag is cleared first, so a failed verification leaves the user
				// without ad-free status.
				new PreferenceTools(mContext).setUserAdFree(false);
				
				//Do a invalideCredentials request before we do a checkAdFree request.
				twUser.invalidateCredentials(mContext);
				
				
				if ( !twUser.isVerified() )
				{
					// The verification status is appended to the message so that the failure
					// reason reaches the listener.
					listener.onError(mApi, ERROR_TW_USER_AUTH, 
							"Error authenticating user with TW backend"+twUser.getVerificationStatus(), 
							new IOException("Error authenticating user with TW backend" + twUser));
				}
				else 
				{
					//check the users ad status.		            
		        	Boolean isAdFree = CheckAdFreeTask.checkAdFree(mContext);
		            // The flag stored is the server's answer, replacing the false set at the
		            // start.
		            new PreferenceTools(mContext).setUserAdFree(isAdFree);


				    //refresh the user credentials again.
					twUser.invalidateCredentials(mContext);

				    // Passes null on purpose; the wrapping listener swaps in the provider's
				    // status.
				    listener.onLogin(mApi, null);
				}			
			}
		};
	}


}
