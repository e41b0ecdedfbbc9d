package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;

/**
 * Checks for a user before continuing. Subclasses will be notified when the user logs in. 
 * 
 */
public abstract class UserRequiredActivity extends Activity
{
	/**
	 * Written by the background thread in onPostCreate; it stays null until lookup finishes.
	 */
	protected User mUser;
	
	/**
	 * Milliseconds between checks for the user while lookup or login is still in progress.
	 */
	private static final int USER_POLL_DELAY = 500;
	private static final int REQ_CREDENTIALS = 342457;
	private static final int REQ_ERROR = 453238;
	private static final int REQ_PREF_SCREEN = 453239;
	
	// waits for a user to be created and credentials to be set
	private final Handler mWaitForLogin = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Keeps polling until the background lookup has set the user.
			if (mUser == null)
			{
				mWaitForLogin.sendEmptyMessageDelayed(0,USER_POLL_DELAY);
			}
			else
			{
				if (mUser.isVerified())
				{
					// proceed with main activity
					onUserVerification(mUser, true);
				}
				else
				{
					final Runnable lRunAfterVerifyF = new Runnable()
					{
						public void run()
						{
                      		// Reports the user as unverified, but still passes it so the subclass
                      		// can decide how to continue.
                      		onUserVerification(mUser, false);
						}
					};
					
					final Runnable lRunAcctScreen = new Runnable()
					{
						public void run()
						{
		                    // don't have valid credentials. Notify the user and allow her to enter credentials.
		                    startActivityForResult(MainPreferencesBaseActivity.getAcctScreenIntent(UserRequiredActivity.this),REQ_PREF_SCREEN);

						}
					};

					// verification status 2: login required
					if (mUser.getVerificationStatus() == User.STATUS_MISSING_CREDENTIALS)
					{
						// ask the user if she wants to enter her account information
						MessageDialog.showYesNo(new ErrorDialog(UserRequiredActivity.this), 
												getString(R.string.login_required), 
												lRunAcctScreen,
												lRunAfterVerifyF);
					}
					// verification status 5: network failure
					else if (mUser.getVerificationStatus() == User.STATUS_COMMUNICATIONS_ERROR)
					{
						// inform the user that network error prevented login, continue without login
						MessageDialog.showOk(new CommunicationsErrorDialog(UserRequiredActivity.this), null, 
												lRunAfterVerifyF, 
												lRunAfterVerifyF);
					}
					// verification status 3: login failed
					else if (mUser.getVerificationStatus() == User.STATUS_INVALID_CREDENTIALS)
					{
						// ask the user if she wants to login again
						MessageDialog.showYesNo(new ErrorDialog(UserRequiredActivity.this), 
												getString(R.string.login_failed), 
												lRunAcctScreen,
												lRunAfterVerifyF);
					}
					// verification status 4: login in progress
					else if (mUser.getVerificationStatus() == User.STATUS_VERIFYING)
					{
						// wait some more
						mWaitForLogin.sendEmptyMessageDelayed(0, USER_POLL_DELAY);
					}
				}
			}
		}
	};
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// perform database access in background
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				// Runs off the UI thread; the handler polls for the result rather than waiting on
				// the thread.
				mUser = User.getInstance(UserRequiredActivity.this);
			}
		};
		t.start();
		
		// Starts the poll loop at once; it reposts itself until a final state is reached.
		mWaitForLogin.sendEmptyMessage(0);

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// clean up any pending login notifications
		mWaitForLogin.removeMessages(0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_PREF_SCREEN)
		{
			//check if user is verified
			if ( mUser != null && mUser.isVerified() )
			{
				onUserVerification(mUser, true);
			}
			else
			{
				// mUser can still be null here if lookup has not finished; subclasses must handle
				// a null user.
				onUserVerification(mUser, false);
			}
		}
	}
	
	/**
	 * 
	 * @param u The user before we check if it is verified
	 * @param verified Indicates if the user was verified, in which case it should be used
	 */
	public abstract void onUserVerification(User u, boolean verified);

    @Override
    protected void onStart()
    {
        super.onStart();
        // send flurry event
        FlurryAgent.getInstance().onStartSession(this, getString(R.string.flurry_api_key));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // send flurry event
        FlurryAgent.getInstance().onEndSession(this);
    }
}
