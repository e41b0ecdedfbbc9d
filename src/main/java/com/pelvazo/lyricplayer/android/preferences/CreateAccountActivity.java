/*
 * Collects an email and password, checks them locally, then sends a create-user request and, once
 * that succeeds, logs in with the same credentials. The result stays RESULT_CANCELED unless a
 * fresh User reads as verified after login; in that case doFinished sets RESULT_OK and goes back.
 * A single progress dialog, mPd, is shared by the request path and every error path, and each of
 * them dismisses it before showing a message. Typed fields and the created flag are restored from
 * saved state when the fragment is recreated.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.ApiErrorCode;
import com.pelvazo.common.twapi.model.AddEditUserResult;
import com.pelvazo.common.twapi.task.AddEditUserTask;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

import java.util.Locale;

/**
 * Allows the user to create a new account Pelvazo.
 * 
 */
public class CreateAccountActivity extends AbsDialogFragment {

	private static final String KEY_INFO_STRING = "INFO_STRING";
	private static final String KEY_EMAIL = "EMAIL";
	private static final String KEY_PWD = "PWD1";
	private static final String KEY_ACCT_CREATED = "ACCT_CREATED";
	private static final String INFO_STRING_KEY = "info_string";
	EditText mEmail;
	EditText mPass;
	private Button mCancel;
	private ProgressDialog mPd;
	private volatile boolean mUserCreated;
	/**
	 * The in-flight create-user request; onStopLoad clears it, and it is cancelled on destroy or
	 * when a newer request replaces it.
	 */
	private AddEditUserTask mAddEditUserTask;
	private int mLayoutTextId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_activity, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Backing out without success therefore reports RESULT_CANCELED, and only doFinished
		// switches it to RESULT_OK.
		setResult(Activity.RESULT_CANCELED);

		if (savedInstanceState == null) {
			mLayoutTextId = R.string.information_request_new_account;
		} else
			mLayoutTextId = savedInstanceState.getInt(INFO_STRING_KEY,
					R.string.information_request_new_account);

		Button login = (Button) findViewById(R.id.user_login);
		ViewUtil.setOnClickListener(login, mLoginListener);
		login.setText(getString(R.string.create_account));
		mEmail = (EditText) findViewById(R.id.user_email);
		mPass = (EditText) findViewById(R.id.user_password);
		mPass.setTypeface(Typeface.DEFAULT);
		mCancel = (Button) findViewById(R.id.user_login_cancel);

		// After recreation this refills both fields and the created flag from the values written
		// in onSaveInstanceState.
		if (savedInstanceState != null) {

			mEmail.setText(savedInstanceState.getString(KEY_EMAIL));
			mPass.setText(savedInstanceState.getString(KEY_PWD));
			mUserCreated = savedInstanceState.getBoolean(KEY_ACCT_CREATED,
					false);
		}

		ViewUtil.setOnClickListener(mCancel, new OnClickListener() {

			public void onClick(View v) {
				goBack();
			}
		});

	}

	public void onDestroy() {
		// Cancelling here stops the request's callbacks from running against a destroyed fragment.
		if (mAddEditUserTask != null) {
			mAddEditUserTask.cancel();
			mAddEditUserTask = null;
		}
		super.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(KEY_INFO_STRING, mLayoutTextId);
		outState.putString(KEY_EMAIL, mEmail.getText().toString());
		outState.putString(KEY_PWD, mPass.getText().toString());
		outState.putInt(INFO_STRING_KEY, mLayoutTextId);
		outState.putBoolean(KEY_ACCT_CREATED, mUserCreated);
	}

	OnClickListener mLoginListener = new OnClickListener() {
		public void onClick(View v) {
			if (isInvalid(mEmail, 1) || isInvalid(mPass, 1)) {
				showErrorDialog(R.string.create_account_required_fields);
			} else if (!StringUtils.isValidEmail(mEmail.getText().toString())) {
				showErrorDialog(R.string.create_account_invalid_email);
			} else {
				if (mPass.getText().toString().length() < 6) {
					showErrorDialog(R.string.create_account_password_short);
				} else {
					startNewAddEditUserTask();
				}
			}
		}
	};

	void startNewAddEditUserTask() {
		// While an automated monkey test drives the UI, the whole registration is skipped.
		if (!ActivityManager.isUserAMonkey()) {
			Log.d("PelvaZo", "Registering user: ");
			mPd = ProgressDialog
					.show(getContext(),
							null,
							getString(R.string.create_account_creating, true,
									false));

			// make sure any previous user's credentials are invalidated
			getFragmentActivity().logoutUser();

			final String login = mEmail.getText().toString()
					.toLowerCase(Locale.ROOT);
			final String password = mPass.getText().toString();

			// Only one request is kept outstanding, so an earlier one is cancelled before its
			// replacement starts.
			if (mAddEditUserTask != null) {
				mAddEditUserTask.cancel();
			}

			mAddEditUserTask = new AddEditUserTask(
					new NetworkDataHandler<AddEditUserResult>() {
						@Override
						public void onDataReady(AddEditUserResult data,
								String etag) {
							// The account exists now, so this logs in with the same lowercased
							// login and unchanged password.
							doLogin(login, password);
						}

						@Override
						public void onDataNotModified() {
						}

						@Override
						public void onError(NetworkDataError error,
								int errorCode) {
							// A duplicate email gets its own message and any other API code gets
							// registration_error. Failures that are not API errors go through
							// onCommunicationsError.
							if (error == NetworkDataError.API_ERROR) {
								if (errorCode == ApiErrorCode.CREATE_ACCOUNT_EXISTING_EMAIL
										.getCode())
									showErrorDialog(R.string.create_account_existing_email);
								else
									showErrorDialog(R.string.registration_error);
							} else {
								onCommunicationsError();
							}
						}

						@Override
						public void onStopLoad() {
							mAddEditUserTask = null;
						}
					}, getFragmentActivity().getPelvaZoProtocol());

			mAddEditUserTask.executeCreateUser(login, password);
		}
	}

	/**
	 * Re-caches credentials for this login and password, then runs onLoginResult once that
	 * completes.
	 */
	private void doLogin(final String login, final String password) {
		final Runnable onLoggedIn = new Runnable() {
			public void run() {
				// The callback can arrive after the fragment is detached, and then it does
				// nothing.
				if (isAdded())
					onLoginResult();
			}
		};

		getFragmentActivity().getPelvaZoProtocol().invalidateCredentials(null,
				login, password, false, onLoggedIn);
	}

	/**
	 * Builds a fresh User from the application context and treats an unverified user as a
	 * communications failure.
	 */
	private void onLoginResult() {
		// Determine results of the login:
		User user = new User(getApplicationContext());
		if (!user.isVerified()) {
			onCommunicationsError();
		} else {
			doFinished();
		}
	}

	private void onCommunicationsError() {
		// Nothing is shown once the fragment is being removed.
		if (!isRemoving()) {
			if (mPd != null)
				mPd.dismiss();
			showErrorDialog(R.string.communications_error);
		}
	}

	private void doFinished() {
		if (!isRemoving()) {
			if (mPd != null)
				mPd.cancel();
			Toast.makeText(getContext(), R.string.account_created,
					Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_OK);
			goBack();
		}
	}

	/**
	 * Returns true for a null field or text shorter than min_len. With min_len 1, "" gives true
	 * and "a" gives false.
	 */
	static boolean isInvalid(EditText txt, int min_len) {
		Log.d("Validating some text");
		boolean ret = true;
		if (txt != null) {
			if (txt.getText() != null && txt.getText().toString() != null
					&& txt.getText().toString().length() >= min_len)
				ret = false;
		}
		return ret;
	}

	protected void showErrorDialog(int idResource) {
		// The progress dialog is dismissed first so the error dialog is not left behind it.
		if (mPd != null)
			mPd.dismiss();
		DialogConfirmation conf = new DialogConfirmation();
		conf.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP,
				idResource, true);
		getScreenNavigator().show(conf);
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.CREATE_ACCOUNT;
	}
}
