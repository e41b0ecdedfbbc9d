/*
 * Shows the account settings screen inside a tabbed parent controller. On create, VerifyTask
 * checks in the background whether the stored user is verified, and init either sends the parent
 * to the login content or loads the preferences and builds one SocialAccountPreference per
 * configured sign-on network. invalidateList rebuilds the visible list: a single logout entry for
 * a verified user, otherwise the social entries. Clicks go through onPreferenceTreeClick to
 * network sign-on, the login or create-account activities, or a logout confirmation. Network
 * callbacks show and dismiss mProgress and keep mShowProgressDialog in step, and that flag is
 * saved and restored so the dialog can be shown again after a restore.
 */
package com.pelvazo.lyricplayer.android.preferences.accounts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.gigya.GigyaTool;
import com.pelvazo.common.gigya.Identity;
import com.pelvazo.common.gigya.Status;
import com.pelvazo.common.model.SocialNetworkInfo;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.lyricplayer.android.MainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.preferences.AccountDialogPreference;
import com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.preferences.TWPreferenceActivity;
import com.pelvazo.lyricplayer.android.preferences.UserAuthenticator;
import com.pelvazo.lyricplayer.android.preferences.UserLoginActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountsActivity extends TWPreferenceActivity implements SocialAccountPreference.SocialNetworkPreferenceActionsListener, ChildActivity {

	/**
	 * Read from the parent controller's extras for "prefs_accounts"; when true, a successful login
	 * steps back in the parent instead of staying on this screen.
	 */
	public static final String KEY_REQUESTED_AD_FREE = "ad_free_requested";
	private static final String KEY_SHOW_PROGRESS = "show_progress";
	private GSAPI mAPI;
	
	/** List of all available SSO prefs */
	private ArrayList<SocialAccountPreference> mSocialAccountPrefs = new ArrayList<SocialAccountPreference>();
	/** Listview group of all SSO accounts */
	private SocialAccountsGroup mSocialAccountsGroup;
	/** Pref to hide the others when the user is logged into PelvaZo */
	private Preference mLogoutPref;
	/** Placeholder shown when no social network account is connected */
	private Preference mNoaccountsPreference;

	private ProgressDialog mProgress;
	/**
	 * Records whether a progress dialog should be on screen; saved under KEY_SHOW_PROGRESS so a
	 * restore can reopen it.
	 */
	private boolean mShowProgressDialog = false;
	
	private VerifyTask mVerifyTask;
	private boolean mInitDone = false;
	
	private final Handler mHandler = new Handler();
	
	private boolean mRequestedAdFree = false;
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Also called from init with the bundle the parent kept for "prefs_accounts", so a true
		// flag reopens the logging-in dialog there too.
		mShowProgressDialog = savedInstanceState.getBoolean(KEY_SHOW_PROGRESS, false);
		if(mShowProgressDialog) {
			mProgress = ProgressDialog.show(this, null, getString(R.string.logging_in), true, false);       			
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_SHOW_PROGRESS, mShowProgressDialog);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)findViewById(android.R.id.empty)).setText(R.string.please_wait);
		// Started with the application context and kept so onPause can cancel it; the result
		// reaches init on the UI thread.
		mVerifyTask = (VerifyTask) new VerifyTask().execute(getApplicationContext());
	}
	
	private void init(boolean verified) {
		mInitDone = true;
		if(!verified) {
			((ActivityController)getParent()).setCurActivityNoAnimation("login_content", null, false);
		} else {
			// The file name is set before the XML is added, so the inflated preferences read and
			// write that shared-preferences file.
			getPreferenceManager().setSharedPreferencesName("PelvaZoPrefsFile");
			mAPI = new GSAPI(getString(R.string.gigya_api_key), this);
	        addPreferencesFromResource(R.xml.account_preferences);
	        PreferenceCategory socialGroup = (PreferenceCategory) getPreferenceScreen().findPreference("social");
	        prepareSocialAccounts(socialGroup);
	        // Clears the screen and rebuilds it from the user's state, so the entries inflated
	        // above are replaced.
	        invalidateList();
	        
	        Bundle bundle = ((ActivityController)getParent()).getMostRecentState("prefs_accounts");
	        if(bundle != null)
	        	onRestoreInstanceState(bundle);
	        
	        bundle = ((ActivityController)getParent()).getExtras("prefs_accounts");
	        if(bundle != null) {
	        	mRequestedAdFree = bundle.getBoolean(AccountsActivity.KEY_REQUESTED_AD_FREE, false);
	        }
		}
	}
	
	private void prepareLastFMAccountEntry(Preference pref) {
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				((SmpTabbedActivity)getParent()).setCurActivity("prefs_acc_fm");
				return true;
			}
		});
	}
	
	private void prepareTWAccountEntry(Preference pref) {
		AccountDialogPreference p = (AccountDialogPreference)pref;
		p.setSummaryVisible(View.GONE);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Go to next Activity
				((ActivityController)getParent()).setCurActivity("prefs_acc_tw", null, false);
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void prepareSocialAccounts(PreferenceCategory socialGroup) {
		mSocialAccountsGroup = (SocialAccountsGroup) socialGroup;
		
		// Uses the same key as the logout entry, so a click on this placeholder also takes the
		// logout branch in onPreferenceTreeClick.
		mNoaccountsPreference = new Preference(this);
		mNoaccountsPreference.setTitle(R.string.logout);
		mNoaccountsPreference.setLayoutResource(R.layout.preferences_item);
		mNoaccountsPreference.setKey("wiki_logout");
		
		// One entry per configured network, in list order; the network id becomes the provider id
		// that onPreferenceTreeClick compares with R.id values.
		List<SocialNetworkInfo> SSOs = AbsAppConfigSettings.getInstance().getLoginSSOList(this);
    	// create a list of social network preferences visible in the menu list
    	for (SocialNetworkInfo ssoInfo: SSOs) {
    		SocialAccountPreference provider = new SocialAccountPreference(this, 
    				ssoInfo.getNetworkName(), ssoInfo.getActiveIconResId(), ssoInfo.getNetworkSummary(), ssoInfo.getNetworkId());
        	mSocialAccountPrefs.add(provider);
		}
    	
    	for(SocialAccountPreference p : mSocialAccountPrefs) {
    		// Routes each entry's doLogin and doLogout requests to this activity.
    		p.setListener(this);
    	}
	}
	
	/**
	 * Convenience method to refresh this list
	 */
	private void invalidateList() {
		// Everything is removed first, so repeated calls never stack duplicate entries;
		// invalidateViews then forces the rows to rebind with current text and status.
		getPreferenceScreen().removeAll();
		if(User.getInstance(this).isVerified()) {

			mLogoutPref = new Preference(this);
			mLogoutPref.setTitle(R.string.logout);
			mLogoutPref.setLayoutResource(R.layout.preferences_item);
			mLogoutPref.setKey("wiki_logout");
			getPreferenceScreen().addPreference(mLogoutPref);
		}
		else {
			for(SocialAccountPreference sap : mSocialAccountPrefs)
				getPreferenceScreen().addPreference(sap);
		}
		
		getListView().invalidateViews();
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference pref) {
		// Stays 0 for entries that are not social accounts, so only the key check at the end can
		// match them.
		long preferenceId = 0;
		if (pref instanceof SocialAccountPreference)
			preferenceId = ((SocialAccountPreference)pref).getProviderId();
		
		boolean processed = false;
		
		// Any earlier dialog is closed and the flag cleared before branching; only the two sign-on
		// branches set the flag again.
		if(mProgress != null)
			mProgress.dismiss();
		
		mShowProgressDialog = false;

		// Sign-on results for both networks arrive in addConnectionListener, which handles the
		// progress dialog and the list refresh.
		if (preferenceId == R.id.facebook) {
			mShowProgressDialog = true;
			TwAnalytics.getInstance().logSimpleEvent(this, "41", "login_facebook");
			UserAuthenticator auth = new UserAuthenticator( this, mAPI, "facebook");
			auth.loginViaSso(addConnectionListener);
			processed = true;
		} else if (preferenceId == R.id.twitter) {
			mShowProgressDialog = true;
			TwAnalytics.getInstance().logSimpleEvent(this, "41", "login_twitter");
			UserAuthenticator auth = new UserAuthenticator( this, mAPI, "twitter");
			auth.loginViaSso(addConnectionListener);
			processed = true;
		} else if (preferenceId == R.id.account) { 
			boolean hasFacebook = false;
			boolean hasTwitter = false;
			
			for(SocialAccountPreference sap : mSocialAccountPrefs) {
				switch((int)sap.getProviderId()) {
				case R.id.facebook:
					hasFacebook = true;
					break;
				case R.id.twitter:
					hasTwitter = true;
					break;
				}
			}
			
			if(hasFacebook && hasTwitter) {
				TwAnalytics.getInstance().logSimpleEvent(this, "41", "login_pelvazo");
			}
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivityForResult(intent, 121);
			processed = true;
		} else if (preferenceId == R.id.createaccount) {
			TwAnalytics.getInstance().logSimpleEvent(this, "41", "new_account");
			Intent intent = new Intent(this, CreateAccountActivity.class);
			startActivityForResult(intent, 121);
			processed = true;
		} else if("wiki_logout".equals(pref.getKey())) {
			TwAnalytics.getInstance().logSimpleEvent(this, "41", "logout");
			doLogout(User.getInstance(this));
			processed = true;
		}

		// Handled clicks rebuild the list; unhandled ones return false and keep the framework's
		// default handling.
		if(processed)
			invalidateList();
		
		return processed;
	}
	
	/**
	 * Confirms before logging out. On yes, the main login option is shown again, the local user is
	 * cleared and marked with status 2, and then the remote session is ended. onBeforeRequest
	 * shows a cancelable logging-out dialog; onLogout dismisses it, restarts MainActivity with
	 * CLEAR_TOP and finishes this screen.
	 */
	private void doLogout(final User twUser) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.logout_confirm)
		.setNegativeButton(R.string.no, null)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// show the menu's Login option
				MainPreferencesBaseActivity.setShowMainLogin(AccountsActivity.this, true);
				// clear the logged in user
				twUser.logout(AccountsActivity.this);
				twUser.setVerificationStatus(2);
				//now logoff from gigya
				
				GigyaTool.logout(mAPI, new GigyaTool.LoginListener() {
					@Override
					public void onLogin(GSAPI api, Status status) {
						// do nothing
					}
					
					@Override
					public void onLogout(GSAPI api, Status status) {
						runOnUiThread(new Runnable() {
							public void run() {
								if(mProgress != null)
									mProgress.dismiss();
								mShowProgressDialog = false;
								Intent i = new Intent(AccountsActivity.this, MainActivity.class);
					        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					        	startActivity(i);
					        	finish();
							}
						});
						
					}
					
					@Override
					public void onError(GSAPI api, int errorCode, String responseData, Exception error) {
						onLogout(api, null);
					}
					
					@Override
					public void onBeforeRequest(GSAPI api) {
      				mProgress = ProgressDialog.show(AccountsActivity.this, null, 
      						getString(R.string.logging_out), false,  true);
     				mShowProgressDialog = true;
					}
				});				
			}
		}).create().show();
	}

	@Override
	public void onChildSaveInstanceState(Bundle state) {
		// A null argument is replaced with a new Bundle so the flag always has somewhere to be
		// written.
		onSaveInstanceState(state == null ? new Bundle() : state);
	}

	@Override
	public Object onChildRetainObject() {
		return null;
	}

	@Override
	public void doLogin(SocialAccountPreference sender) {
		// A valid existing session goes through connectTo and otherwise through login; both report
		// to the same PreferenceLoginListener.
		PreferenceLoginListener listener = new PreferenceLoginListener(sender, mSocialAccountsGroup);
		if (GigyaTool.isSessionValid(mAPI))
			GigyaTool.connectTo(this, mAPI, sender.getProviderName(), listener);
		else 
			GigyaTool.login(this, mAPI, sender.getProviderName(), listener);
	}

	@Override
	public void doLogout(final SocialAccountPreference sender) {
		// The provider name fills the confirmation text, and disconnect runs only if the user
		// answers yes.
		String msg = String.format(getString(R.string.prefs_confirm_logout), sender.getProviderName());
		Runnable positive = new Runnable() {
			@Override
			public void run() {
				GigyaTool.disconnect(mAPI, sender.getProviderName(), new PreferenceLoginListener(sender, mSocialAccountsGroup));
			}
		};
		
		MessageDialog.showYesNo(new ErrorDialog(this, getString(R.string.confirm)), msg, positive, null);
	}
	
	protected String getCodeName() {
		// Same value used as the analytics category in the events logged above.
		return "41";
	}
	
	/**
	 * Convenience class to update the 'logged in as' texts in the list of accounts
	 *
	 */
	private class StatusListUpdater implements GigyaTool.ResponseListener<Status> {
		/**
		 * Updates the group from a status response. Before the request it empties the group, shows
		 * the placeholder and a progress caption. Afterwards each entry is matched to an identity
		 * by provider name: a valid session marks it logged in with the nickname and adds it, an
		 * invalid one marks it logged out and removes it, and an entry with no identity is only
		 * marked logged out.
		 */
		private SocialAccountsGroup mAccountPrefsList;

		public StatusListUpdater(SocialAccountsGroup list) {
			mAccountPrefsList = list;
		}
		
		@Override
		public void onBeforeRequest(GSAPI api) {
			mAccountPrefsList.removeAll();
			mAccountPrefsList.addPreference(mNoaccountsPreference);
			mAccountPrefsList.setOperationCaption(getString(R.string.checking_login));
			mAccountPrefsList.setProgressDisplay(true);
			invalidateList();
		}
		
		@Override
		public void onDataAvailable(GSAPI api, Status data) {
			mAccountPrefsList.setProgressDisplay(false);
			mAccountPrefsList.removePreference(mNoaccountsPreference);
			// search for login info
			
			SocialAccountPreference pref;
			for (Iterator<SocialAccountPreference> it = mSocialAccountPrefs.iterator(); it.hasNext();) {
				pref = it.next();
				boolean found = false;
				// A null status, or one without identities, leaves every entry unmatched and so
				// marked logged out.
				if (data != null && data.hasIdentities()) {
					for (Map.Entry<String, Identity> ids: data.getIdentities().entrySet()) {
						Identity i = ids.getValue();
						
						if (pref.getProviderName().equals(i.getProvider())) {
							if (i.isSessionValid()) {
								pref.setStatusLoggedIn(i.getNickname());
								mAccountPrefsList.addPreference(pref);
							}
							else {
								pref.setStatusLoggedOut("");
								mAccountPrefsList.removePreference(pref);
							}
							found = true;
							break;
						}
					}
				}				
				if (!found) {
					pref.setStatusLoggedOut("");
				}
			}
			// The placeholder comes back whenever no account ended up connected.
			if(mAccountPrefsList.getPreferenceCount() < 1)
				mAccountPrefsList.addPreference(mNoaccountsPreference);
			invalidateList();
		}
		
		@Override
		public void onError(GSAPI api, int errorCode, String responseData,Exception error 
				) {
			mAccountPrefsList.setProgressDisplay(false);
			// Error code 403000 is passed over silently; any other code shows responseData as a
			// toast.
			if (403000 != errorCode) 
				Toast.makeText(AccountsActivity.this, responseData, Toast.LENGTH_LONG).show();
			invalidateList();
		}
	}
	
	/**
	 * Handles login and logout events for individual accounts from preferences
	 *
	 */
	private class PreferenceLoginListener implements GigyaTool.LoginListener {
		
		private SocialAccountPreference mPreference;
		private SocialAccountsGroup mPrefsOwner;

		public PreferenceLoginListener(SocialAccountPreference preference, SocialAccountsGroup accountPrefs) {
			mPreference = preference;
			mPrefsOwner = accountPrefs;
		}

		/**
		 * Extract the provider's nickname from a gigya Status object
		 */
		protected String getProviderIdentity(Status data) {
			// Defaults to an empty string when there is no status or no identity for this
			// provider.
			String result = "";
			if (data != null) { 
				Identity id = data.getIdentity(mPreference.getProviderName());
				if (id != null) {
					result = id.getNickname();
				}
			}
			return result;
		}
		

		@Override
		public void onLogout(GSAPI api, Status data) {
			// Clears the web session cookies; the sync manager instance is created before the
			// cookie manager is used.
			CookieSyncManager.createInstance(AccountsActivity.this);
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeSessionCookie();
			mPreference.setStatusLoggedOut(getProviderIdentity(data));
			mPrefsOwner.removePreference(mPreference);
			mPrefsOwner.setProgressDisplay(false);
			// Checks the activity's group rather than mPrefsOwner, and adds the placeholder there
			// when it is left empty.
			if(mSocialAccountsGroup.getPreferenceCount() < 1)
				mSocialAccountsGroup.addPreference(mNoaccountsPreference);
			
			invalidateList();
		}
		
		@Override
		public void onLogin(GSAPI api, Status data) {
			mPreference.setStatusLoggedIn(getProviderIdentity(data));
			invalidateList();
		}
		
		@Override
		public void onError(GSAPI api, int errorCode, String responseData, Exception error) {
			// The error marks the entry and takes it out of the group, then stops the progress
			// display.
			Log.e(responseData, error);
			mPreference.setStatusError();
			mPrefsOwner.removePreference(mPreference);
			mPrefsOwner.setProgressDisplay(false);
			invalidateList();
		}
		
		@Override
		public void onBeforeRequest(GSAPI api) {
			// The same listener serves login and logout, so a login request also shows the
			// logging-out caption.
			mPrefsOwner.setProgressDisplay(true);
			mPrefsOwner.setOperationCaption(getString(R.string.logging_out));
			invalidateList();
		}
		
	}

	/**
	 * Task that checks in the background whether the current user is verified
	 *
	 */
	private class VerifyTask extends AsyncTask<Context, Void, Boolean> {
	
		@Override
		protected Boolean doInBackground(Context... params) {
			User twUser = User.getInstance(params[0]);
			// Runs off the UI thread; onPostExecute skips init when onPause has already cancelled
			// the task.
			return twUser.isVerified();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!isCancelled())
				init(result);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any progress dialog is dismissed on return. Only request 121 with result 31 refreshes
		// the list (and steps back when ad-free was requested); other results for 121 are ignored,
		// and other request codes go to the superclass.
		if(mProgress != null)
			mProgress.dismiss();
		
		mShowProgressDialog = false;
		
		switch(requestCode) {
		case 121:
			if(resultCode == UserLoginActivity.RESULT_SUCCESS) {
				invalidateList();
				if(mRequestedAdFree)
					goBack();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}
	
	private void goBack() {
		((ActivityController)getParent()).goBack();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// If the screen pauses before verification ends, the task is started again in onResume.
		if(mVerifyTask != null) {
			mVerifyTask.cancel(true);
			mVerifyTask = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mVerifyTask == null && !mInitDone)
			mVerifyTask = (VerifyTask) new VerifyTask().execute(getApplicationContext());
	}
	
	
	/**
	 * Listener for network sign-on started from onPreferenceTreeClick.
	 */
	private GigyaTool.LoginListener addConnectionListener = new GigyaTool.LoginListener() {
	
		@Override
		public void onBeforeRequest(GSAPI api) {
			Log.d("><><><><>><><><><><><><>>>><><>>>ON BEFORE REQUEST");
      // Posted to the UI thread, where dialogs must be created.
      runOnUiThread(new Runnable(){
        public void run() {      
        	mProgress = ProgressDialog.show(AccountsActivity.this, null, 
        			getString(R.string.logging_in), true, false);
        }
      });
		}
		
		@Override
		public void onError(GSAPI api, int errorCode, String responseData,	Exception error 
				) {
			
			mShowProgressDialog = false;
			
			Log.e(getString(R.string.pelvazo), "Gigya: addConnection error: " + responseData, error);
			
			if(mProgress != null)
				mProgress.dismiss();
			
			// Error code 200001 gets no alert; every other code shows the communications error.
			if(200001 != errorCode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(AccountsActivity.this)
			        	.setTitle(R.string.pelvazo)
			        	.setMessage(R.string.communications_error)
			        	.setNegativeButton(R.string.ok, null)
			        	.create()
			        	.show();
					}
				});
			}
		}
		
		@Override
		public void onLogout(GSAPI api, Status data) {
			
			if(mProgress != null)
				mProgress.dismiss();
			mShowProgressDialog = false;
		}
		
		@Override
		public void onLogin(GSAPI api, final Status data) {
			
			// Dereferences data, so it must not be null. Example: with a dialog showing and
			// isSiteUid true, the dialog closes. With no dialog and isSiteUid true, a new
			// logging-in dialog is posted and the flag set. When isSiteUid is false nothing is
			// shown, and any open dialog stays open.
			if((mProgress != null) && (data.isSiteUid())) {
    		mProgress.dismiss();
      	mShowProgressDialog = false;
      } else {
      	mHandler.post(new Runnable() {
        		public void run() {
        			if (data.isSiteUid()) {
          			mProgress = ProgressDialog.show(AccountsActivity.this, null, 
                			getString(R.string.logging_in), true, false);
          			mShowProgressDialog = true;
        			}
        			
        		}
        	});
      }
			
			// The list is rebuilt on the UI thread whatever the branch above, then the screen
			// steps back if ad-free was requested.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					invalidateList();
					if(mRequestedAdFree)
						goBack();					
				}
			});
		}
	};
}
