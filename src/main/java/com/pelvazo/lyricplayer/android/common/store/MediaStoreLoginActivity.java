/*
 * Collects a login and password and checks them against the media store provider's authentication
 * API on a background thread. Success finishes with RESULT_OK. Failure switches the screen to the
 * provider's failure title and text and clears the password. The field contents, mErrorState and
 * mLoggingin are saved in onSaveInstanceState and restored in onCreate, so a recreated screen
 * keeps its failure texts and restarts a login that was still running. One lazily created progress
 * dialog covers the wait; cancelling it finishes the activity.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;

/**
 * The media store login screen with login and password fields
 */
public class MediaStoreLoginActivity extends Activity {

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate, so both must use the same names.
	 */
	private final String KEY_LOGIN = "login";
	private final String KEY_PASSWORD = "password";
	private final String KEY_ERROR_STATE = "error_state";
	private final String KEY_LOGGINGIN = "loggingin";

	private EditText mLogin = null;
	private EditText mPassword = null;
	private Button mSubmitButton = null;
	private Button mCancelButton = null;

	private ProgressDialog mProgressDialog = null;

	private MediaStoreProvider.MediaStoreAuthenticationAPI mAuthenticationAPI = null;
	/**
	 * Selects the failure texts instead of the normal login texts in updateContent.
	 */
	private boolean mErrorState = false;
	/**
	 * True from the start of login() until its result is handled on the UI thread.
	 */
	private boolean mLoggingin = false;

	/**
	 * Restores the saved state before the provider lookup. The login restart depends on
	 * mLoggingin, and updateContent depends on mErrorState.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MemoryLeaksManager.getInstance().monitorObject(this);

		setContentView(R.layout.store_login);
		setTitle(R.string.store_login);

		mLogin = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mSubmitButton = (Button) findViewById(R.id.submit);
		mCancelButton = (Button) findViewById(R.id.cancel);

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});

		if (savedInstanceState != null) {
			mLogin.setText(savedInstanceState.getString(KEY_LOGIN));
			mPassword.setText(savedInstanceState.getString(KEY_PASSWORD));
			mErrorState = savedInstanceState.getBoolean(KEY_ERROR_STATE, false);
			mLoggingin = savedInstanceState.getBoolean(KEY_LOGGINGIN, false);
		}

		// Preloading the authentication data
		AbsAppConfigSettings config = AbsAppConfigSettings.getInstance();
		MediaStoreProvider provider = config.getMediaStoreProvider(this);
		if (provider != null && provider.getMediaStoreAPI() != null) {
			mAuthenticationAPI = provider.getMediaStoreAPI()
					.getMediaAuthenticationAPI();
		}
		// With no provider, no store API or no authentication API, the screen cannot show its
		// texts or log in, so creation fails here.
		if (mAuthenticationAPI == null) {
			throw new AssertionError();
		}

		// Saved state shows a login was still running, so it is run again with the restored
		// credentials on this new instance.
		if (mLoggingin) {
			login();
		}

		updateContent();
	}

	/**
	 * Returning false keeps the search key from opening search over this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		// Handle search by blocking.
		return false;
	}
	
	private void updateContent() {
		TextView title = (TextView) findViewById(R.id.title);
		TextView text   = (TextView) findViewById(R.id.text);

		if (mErrorState) {
			title.setText(mAuthenticationAPI.getLoginFailedScreenTitle());
			text.setText(mAuthenticationAPI.getLoginFailedScreenText());
		} else {
			title.setText(mAuthenticationAPI.getLoginScreenTitle());
			text.setText(mAuthenticationAPI.getLoginScreenText());
		}
		mLogin.setHint(mAuthenticationAPI.getLoginScreenLoginFieldHint());
		mPassword.setHint(mAuthenticationAPI.getLoginScreenPasswordFieldHint());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses any open progress dialog before its window goes away.
		hideProgress();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(KEY_LOGIN, mLogin.getText().toString());
		outState.putString(KEY_PASSWORD, mPassword.getText().toString());
		outState.putBoolean(KEY_ERROR_STATE, mErrorState);
		outState.putBoolean(KEY_LOGGINGIN, mLoggingin);
	}

	private ProgressDialog createProgressDialog() {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle(R.string.please_wait);
		dlg.setCancelable(true);
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		return dlg;
	}

	/**
	 * Only the first call creates and shows the dialog. Later calls just replace its message.
	 */
	private void showProgress(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = createProgressDialog();
			mProgressDialog.show();
		}
		mProgressDialog.setMessage(message);
	}

	private void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * The flag is set before the thread starts, so a state save during authentication records that
	 * a login is in progress. Exceptions from authenticate are logged and handled as a failed login.
	 */
	private void login() {
		mLoggingin = true;
		showProgress(getString(R.string.authenticating));

		new Thread(new Runnable() {
			public void run() {
				try {
					onLoginResult(mAuthenticationAPI.authenticate(mLogin
							.getText().toString(), mPassword.getText()
							.toString()));
				} catch (Exception e) {
					Log.e("Error logging in to partner merchant", e);
					onLoginResult(false);
				}
			}
		}).start();
	}

	/**
	 * The result is handled on the UI thread. It is ignored once the activity is finishing, for
	 * example after the progress dialog was cancelled.
	 */
	private void onLoginResult(final boolean authenticated) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					mLoggingin = false;
					hideProgress();

					if (authenticated) {
						setResult(RESULT_OK);
						finish();
					} else {
						mErrorState = true;
						updateContent();
						mPassword.setText(null);
					}
				}
			}
		});
	}
}
