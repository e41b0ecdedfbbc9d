/*
 * Presents the sign-in screen: a welcome text with a bold figure, Facebook and Twitter single
 * sign-on buttons that go through GSAPI, buttons that open the app's own login and
 * account-creation screens, and a skip link. Every successful or failed path ends in
 * loadDashboard, which opens MainActivity with clear-top and finishes this screen, passing
 * bypasslogin when the user skipped or login failed. Social results arrive through
 * addConnectionListener, and screen results through onActivityResult with request code 121.
 * mLogExit is the shared flag that decides whether onPause records an exit without login, and
 * mShowingProgress carries the progress dialog across recreation.
 */
package com.pelvazo.lyricplayer.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.UserSession;
import com.pelvazo.common.gigya.GigyaTool;
import com.pelvazo.common.gigya.Status;
import com.pelvazo.common.tabs.TabChildConfigHandler;
import com.pelvazo.lyricplayer.android.common.SkinUtils;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsActivity;
import com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.preferences.UserAuthenticator;
import com.pelvazo.lyricplayer.android.preferences.UserLoginActivity;

public class MainLoginActivity extends AbsActivity implements TabChildConfigHandler {

	/**
	 * Bundle key under which onSaveInstanceState stores whether the progress dialog was up.
	 */
	private static final String KEY_SHOW_PROGRESS = "show_prog";

	/**
	 * Created with the activity, so it posts to the UI thread; onLogin uses it to open its dialog
	 * later.
	 */
	private final Handler mHandler = new Handler();

	private GSAPI mAPI;

	private ProgressDialog mProgress;
	private boolean mShowingProgress = false;

	private UserAuthenticator mAuthenticator;

	private boolean mShowProgressDialog = false;
	/**
	 * True until the user picks a path, and while true onPause logs and stores an exit without
	 * login. Clicks and loadDashboard clear it, and onError and an unrecognised screen result set
	 * it back.
	 */
	private boolean mLogExit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MemoryLeaksManager.getInstance().monitorObject(this);

		MainPreferencesBaseActivity.setShowMainLogin(this, false);

		// Initialize the SDK
		mAPI = new GSAPI(getString(R.string.gigya_api_key), this);

		// mAPI is built first so it is already set when the social buttons hand it to
		// UserAuthenticator.
		initLayout();

	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// Progress dialogs are not kept across recreation, so only the flag is saved and
		// onRestoreInstanceState shows a fresh dialog.
		icicle.putBoolean(KEY_SHOW_PROGRESS, mShowingProgress);
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);

		mShowingProgress = icicle.getBoolean(KEY_SHOW_PROGRESS, false);
		showProgress(mShowingProgress);

	}

	/**
	 * Builds the whole screen and attaches every listener. It is rerun on configuration changes,
	 * so it must stay callable more than once, and it replaces the content view each time.
	 */
	private void initLayout() {

		SkinUtils.setupSkin(this);

		setContentView(R.layout.app_login);

		String millions = getString(R.string.login_intro_millions);
		// The offset is found in the raw template, so the template must contain %1$s with no other
		// specifier before it; a missing placeholder gives -1 and setSpan throws. Example: a
		// placeholder at index 5 and a value of 8 characters bolds characters 5 to 13 of the
		// formatted text.
		int milOffset = getString(R.string.login_intro3).indexOf("%1$s");
		SpannableString spanBody = new SpannableString(getString(R.string.login_intro3, millions));
		spanBody.setSpan(new StyleSpan(Typeface.BOLD), milOffset, millions.length() + milOffset, 0); 
		((TextView)findViewById(R.id.welcome_body3)).setText(spanBody);

		// toString drops the spans, so the HTML only has its tags stripped and entities decoded,
		// and the view shows plain text.
		Spanned body = Html.fromHtml(getString(R.string.login_intro2));
		((TextView)findViewById(R.id.welcome_body2)).setText(body.toString());

		((TextView)findViewById(R.id.welcome_body1)).setText(getString(R.string.login_intro1));
		
		findViewById(R.id.signup_later).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Skipping still reaches the dashboard, with bypasslogin set.
				TwAnalytics.getInstance().logSimpleEvent(MainLoginActivity.this, getCodeName(), "login_skipped");
				loadDashboard(true);
			}
		});
		
		((ImageView)findViewById(R.id.accountimg1)).setImageResource(R.drawable.btn_facebook);
		((TextView)findViewById(R.id.accountlabel1)).setText(R.string.facebook);
		findViewById(R.id.account1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(" -- login with facebook");
				// Cleared before sign-in starts, so leaving for the login flow is not logged as an
				// exit.
				mLogExit = false;
				TwAnalytics.getInstance().logSimpleEvent(MainLoginActivity.this, "41", "login_facebook");
				// Each click builds a new authenticator that replaces the earlier one, and
				// onDestroy cancels only the latest.
				mAuthenticator = new UserAuthenticator(MainLoginActivity.this, mAPI, "facebook");
				mAuthenticator.loginViaSso(addConnectionListener);
			}
		});

		((ImageView)findViewById(R.id.accountimg2)).setImageResource(R.drawable.btn_twitter);
		((TextView)findViewById(R.id.accountlabel2)).setText(R.string.twitter);
		findViewById(R.id.account2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(" -- login with twitter");
				mLogExit = false;
				TwAnalytics.getInstance().logSimpleEvent(MainLoginActivity.this, "41", "login_twitter");
				mAuthenticator = new UserAuthenticator(MainLoginActivity.this, mAPI, "twitter");
				mAuthenticator.loginViaSso(addConnectionListener);
			}
		});

		((ImageView)findViewById(R.id.accountimg3)).setImageResource(R.drawable.twicon);
		((TextView)findViewById(R.id.accountlabel3)).setText(R.string.pelvazo);
		findViewById(R.id.account3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(" -- login with pelvazo");
				mLogExit = false;
				TwAnalytics.getInstance().logSimpleEvent(MainLoginActivity.this, "41", "login_pelvazo");
				Intent i = new Intent(MainLoginActivity.this, UserLoginActivity.class);
				// Shares request code 121 with account creation, so onActivityResult handles
				// results from both screens in one branch.
				startActivityForResult(i, 121);
			}
		});

		((TextView)findViewById(R.id.accountlabel4)).setText(R.string.pelvazo_create_account);
		findViewById(R.id.account4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(" -- create new account");
				mLogExit = false;
				TwAnalytics.getInstance().logSimpleEvent(MainLoginActivity.this, "41", "new_account");
				Intent i = new Intent(MainLoginActivity.this, CreateAccountActivity.class);
				startActivityForResult(i, 121);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		//dismiss progress
		if (mProgress != null && mProgress.isShowing()) {
			// Any dialog left over from a social login is dropped before the result is handled.
			showProgress(false);
		}

		switch (requestCode) {
		case 121:

			// Result 31 counts as success and opens the dashboard without bypass. -100 is an error
			// that still opens it with bypass and a toast. Any other result, such as the user
			// backing out, keeps the user here and turns the exit log back on.
			if (resultCode == UserLoginActivity.RESULT_SUCCESS) {
				TwAnalytics.getInstance().logSimpleEvent(this, "109", "login_succeeded");
				loadDashboard();

			} else if (resultCode == UserLoginActivity.RESULT_COMM_FAILURE) {
				TwAnalytics.getInstance().logSimpleEvent(this, "109", "login_error");
				runOnUiThread(new Runnable() {
					public void run() {
						loadDashboard(true);
						Toast.makeText(MainLoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
					}
				});
			} else {
				mLogExit = true;
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void loadDashboard() {
		loadDashboard(false);
	}

	/**
	 * mLogExit is cleared first because finish triggers onPause, which would otherwise log an
	 * exit. Clear-top removes activities above an existing MainActivity, and finish keeps this
	 * screen out of the back stack.
	 */
	private void loadDashboard(boolean bypassLogin) {
		mLogExit = false;
		Intent intent = new Intent(this, MainActivity.class);
		//clear any activities that were passed underneath
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (bypassLogin) {
			intent.putExtra("bypasslogin", true);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Listener for Gigya login requests.
	 */
	private GigyaTool.LoginListener addConnectionListener = new GigyaTool.LoginListener() {
		// Dismisses any dialog still up before showing another, so two dialogs never stack.
		public void onBeforeRequest(GSAPI api) {
			//clear any existing dialog
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			Log.d("><><><><>><><><><><><><>>>><><>>>ON BEFORE REQUEST");


			// Routed through runOnUiThread so the dialog is shown on the UI thread whatever thread
			// calls back.
			runOnUiThread(new Runnable() {
				public void run() {
					showProgress(true);
				}
			});
		}

		public void onError(GSAPI api, int errorCode, String errorDetail, Exception e) {

			mLogExit = true;
			// -1 marks an exception-based error and is logged with the exception's message, or a
			// default text when there is none. Other codes log the code and the detail.
			if (errorCode == -1) {
				//log the exception message in this case
				TwAnalytics.getInstance().logEvent(MainLoginActivity.this, "109", new String[] {"pelvazo_error", (e != null ? e.getMessage() : "unknown error")});
			} else {
				TwAnalytics.getInstance().logEvent(MainLoginActivity.this, "109", new String[] {"gigya_error", errorCode + " - " + errorDetail});
			}

			mShowProgressDialog = false;
			Log.e(getString(R.string.pelvazo), "Gigya: addConnection error["
					+ errorCode + "]: " + errorDetail, e);

			if (mProgress != null && mProgress.isShowing()) {
				showProgress(false);
			}

			//goal here:
			// - error 200001 is ignored
			// - errors 200003 and 403023 only show a toast
			// - any other errors, show toast then go to main

			if (errorCode != 200001) {
				// These two codes leave the user on this screen to try again. The toast is made
				// directly here rather than through runOnUiThread.
				if(errorCode == 200003 || errorCode == 403023) {
					Toast.makeText(MainLoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
				} else {
					//indicate to user that login fails and they're taken to main
					TwAnalytics.getInstance().logSimpleEvent(MainLoginActivity.this, "109", "login_error");
					runOnUiThread(new Runnable() {
						public void run() {	
							loadDashboard(true);
							Toast.makeText(MainLoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}

		public void onLogin(GSAPI api, Status user) {

			TwAnalytics.getInstance().logSimpleEvent(MainLoginActivity.this, "109", "login_succeeded");

			// With a dialog present and a site UID, the dialog closes at once. Otherwise the
			// runnable posted to mHandler opens a new dialog only when the user has a site UID,
			// and does nothing when the user lacks one.
			if (mProgress != null && user.isSiteUid()) {
				mProgress.dismiss();
				mShowProgressDialog = false;
			} else {
				// show the progress dialog through the handler
				mHandler.post(new Runnable() {
					public void run() {
						if (user.isSiteUid()) {
							mProgress = ProgressDialog.show(
									MainLoginActivity.this,
									null,
									getString(R.string.logging_in), true, false);
							mShowProgressDialog = true;
						}
					}
				});
			}

			// Runs in either UID case, so every successful social login ends on the dashboard
			// without bypass.
			runOnUiThread(new Runnable() {
				public void run() {
					loadDashboard();
				}
			});

		}

		public void onLogout(GSAPI api, Status user) {
			if (mProgress != null && mProgress.isShowing()) {
				showProgress(false);
			}

		}

	};

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen without loading the dashboard and leaves mLogExit as it was, so
		// onPause logs an exit if the screen was never used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected String getCodeName() {
		return "109";
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause. commit writes the preference synchronously, so the flag is
		// stored before the call returns.
		if (mLogExit) {
			//user exited activity without logging in
			TwAnalytics.getInstance().logSimpleEvent(this, "109", "exited_without_login");
			SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
			settings.edit().putBoolean("exit_without_login", true).commit();
		}
		super.onPause();
		// Paired with UserSession.commence in onResume.
		UserSession.tearDown(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserSession.commence(this);
	}

	@Override
	protected void onDestroy() {

		// Dismissing before destruction keeps the dialog window from outliving the activity.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}

		if (mAuthenticator != null) {
			// Cancels the last social login started, if there was one.
			mAuthenticator.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilding reapplies the skin and the layout; progress state and mAuthenticator are left
		// untouched.
		super.onConfigurationChanged(newConfig);

		// rebuild the layout for current orientation.
		initLayout();
	}

	/**
	 * Does the same rebuild when a tab parent forwards its configuration change instead of this
	 * activity receiving one directly.
	 */
	public void onParentConfigChanged(Configuration newConfig) {
		initLayout();
	}
	
	/**
	 * Each show creates a new dialog and overwrites mProgress, so callers dismiss an old one
	 * first. Both branches update mShowingProgress, which onSaveInstanceState saves.
	 */
	private void showProgress(boolean show) {
		if (show) {
			mProgress = ProgressDialog.show(
					MainLoginActivity.this,
					null,
					getString(R.string.logging_in), true, false
					);
			mShowingProgress = true;
		} else {
			if (mProgress != null) {
				mProgress.dismiss();
			}
			mShowingProgress = false;
		}
	}
	
}
