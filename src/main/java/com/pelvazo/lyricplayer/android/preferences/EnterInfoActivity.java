/*
 * Lets the user pick a screen name and checks its availability as they type, with CHECK_DELAY as a
 * debounce. Tapping the button submits right away if the name is already known to be available.
 * Otherwise it queues a check, and setUserHandleAvailable starts the submit once that check
 * reports the name available. After a successful edit the credentials are refreshed, the user is
 * read again, and RESULT_OK is set only if that user is verified. A failed edit sets
 * RESULT_CODE_FAILURE. All posted work runs through one Handler and is dropped in onDestroyView.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import com.pelvazo.common.twapi.model.AddEditUserResult;
import com.pelvazo.common.twapi.model.CheckUserHandleResult;
import com.pelvazo.common.twapi.task.AddEditUserTask;
import com.pelvazo.common.twapi.task.CheckUserHandleTask;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.views.LoginHandleValidationView;
import com.pelvazo.lyricplayer.android.views.TouchEnableEditText;
import com.pelvazo.lyricplayer.library.R;

/**
 * Lets the user choose a screen name for their account.
 *
 */
public class EnterInfoActivity extends AbsDialogFragment {

	/**
	 * The result reported after a failed edit request; it stays set unless a later attempt sets
	 * RESULT_OK.
	 */
	public static final int RESULT_CODE_FAILURE = Activity.RESULT_FIRST_USER;

	private static final String KEY_HANDLE_OKAY = "handle_okay";

	private TouchEnableEditText mUserName;
	private LoginHandleValidationView mHandleValidationView;
	private ProgressDialog mPd;
	private AddEditUserTask mTask;

	/**
	 * mHandleOkay becomes true only after a check reports the name available, and any text change
	 * or rejection sets mHandleNeedsCheck again. mLoginAfterHandleCheck marks a submit that is
	 * waiting for a check to finish.
	 */
	private boolean mHandleOkay = false;
	private boolean mHandleNeedsCheck = true;
	private boolean mLoginAfterHandleCheck = false;
	/**
	 * Holds the latest text, which both the check and the edit request use. The string resource is
	 * only its starting value.
	 */
	private String mUserNameInput;

	private Handler mHandler;
	private CheckUserHandleTask mCheckHandleTask;
	private static final long CHECK_DELAY = 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.enter_info_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setResult(Activity.RESULT_CANCELED);

		// A Handler built with no arguments uses the current thread's Looper, so the checks it
		// posts run on the thread that ran onActivityCreated.
		mHandler = new Handler();

		Button login = (Button)findViewById(R.id.user_login);
		ViewUtil.setOnClickListener(login, mLoginListener);
		mUserName = (TouchEnableEditText)findViewById(R.id.screen_name);
		mHandleValidationView = (LoginHandleValidationView)findViewById(R.id.valid_indicator);

		mUserNameInput = getString(R.string.username);

		Button cancel = (Button)findViewById(R.id.user_login_cancel);
		ViewUtil.setOnClickListener(cancel, new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mUserName.setOnTextChangedListener(new TouchEnableEditText.OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				usernameTextChanged(true);
			}
		});

		// auto-check the username if the user already has a screen name
		String screenName = getUser().getScreenName();
		if (StringUtils.hasChars(screenName)) {
			mUserName.setText(screenName);
			// A name that is already filled in is checked at once, with no typing debounce.
			usernameTextChanged(false);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling the check and removing the queued runnable keeps callbacks from touching
		// views after they are destroyed.
		if (mCheckHandleTask != null) {
			mCheckHandleTask.cancel();
			mCheckHandleTask = null;
		}
		mHandler.removeCallbacks(mCheckUserNameRunnable);
		super.onDestroyView();
	}

	/**
	 * Each call replaces the pending check. Typing "a", "ab", "abc" within one second leads to a
	 * single check for "abc".
	 */
	private void usernameTextChanged(boolean delay) {
		mHandleNeedsCheck = true;
		mUserNameInput = mUserName.getText().toString();
		mHandler.removeCallbacks(mCheckUserNameRunnable);
		if (delay) {
			mHandler.postDelayed(mCheckUserNameRunnable, CHECK_DELAY);
		} else {
			mCheckUserNameRunnable.run();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_HANDLE_OKAY, mHandleOkay);
	}

	private DialogInterface.OnCancelListener mOnProgressCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			Log.d("Create Screen Name Activity - User cancelled login");
		}
	};

	OnClickListener mLoginListener = new OnClickListener() {
		public void onClick(View v) {
			if (isInvalid(mUserName, 1)) {
				showError(R.string.enter_info_required_fields);
			}
			else if (mHandleOkay || mHandleNeedsCheck) {
                mPd = ProgressDialog.show(getContext(), null, getString(R.string.adding_new_info), true, true, mOnProgressCancelListener);

                // The submit waits for a fresh check, and setUserHandleAvailable continues it when
                // the result arrives.
                if (mHandleNeedsCheck) {
                	mLoginAfterHandleCheck = true;
					mHandler.removeCallbacks(mCheckUserNameRunnable);
					mHandler.postDelayed(mCheckUserNameRunnable, CHECK_DELAY);
				} else {
                    startNewAddEditUserTask();
				}
			}
			else {
				showError(R.string.handle_invalid);
			}
		}
	};

	/**
	 * Sends mUserNameInput as the account's new screen name, after cancelling any earlier edit
	 * request.
	 */
	private void startNewAddEditUserTask() {
		if (mTask != null) {
			mTask.cancel();
		}

		mTask = new AddEditUserTask(
				new NetworkDataHandler<AddEditUserResult>() {
					@Override
					public void onDataReady(AddEditUserResult data,
							String etag) {

						final User user = getUser();

						final Runnable onCompleted = new Runnable() {
							public void run() {
								// If the fragment is no longer added, the late callback does
								// nothing.
								if (!isAdded()) {
									return;
								}
								if (mPd != null) {
									mPd.dismiss();
								}
                            	Toast.makeText(getContext(), R.string.welcome_to_pelvazo, Toast.LENGTH_LONG).show();
								// re-read the user after the credentials were refreshed
								User user = getUser();
                                // If the user is not verified, the earlier result stays:
                                // RESULT_CANCELED, or RESULT_CODE_FAILURE from a previous failed
                                // attempt.
                                if (user.isVerified())
                                	setResult(Activity.RESULT_OK);
                            	goBack();
							}
						};

						// Update (cache) login credentials and immediately re-verify with updated credentials
						getFragmentActivity().getPelvaZoProtocol().invalidateCredentials(user.getUuid(), null,
								null, user.isSSOUser(), onCompleted);
					}

					@Override
					public void onDataNotModified() {
					}

					@Override
					public void onError(NetworkDataError error, int errorCode) {
						if (error == NetworkDataError.API_ERROR) {
							showError(R.string.registration_error);
						} else {
							showError(R.string.communications_error);
						}

                        setResult(RESULT_CODE_FAILURE);

						if (mPd != null) {
							mPd.dismiss();
						}
					}

					@Override
					public void onStopLoad() {
						mTask = null;
					}
				}, getFragmentActivity().getPelvaZoProtocol());

		mTask.executeUserEdit(mUserNameInput, null);
	}

	/**
	 * Returns true for a null field or text shorter than min_len; with min_len 1 this means an
	 * empty field.
	 */
	private boolean isInvalid(EditText txt, int min_len) {
		Log.d("Validating some text");
		boolean ret = true;
		if(txt != null) {
			Log.d("Validating this text: "+txt.getText().toString());
			if(txt.getText() != null &&
					txt.getText().toString() != null) {
				ret = txt.getText().toString().length() < min_len;
			}
		}
		return ret;
	}

	protected void showError(int idResource) {
		DialogConfirmation conf = new DialogConfirmation();
		conf.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, idResource, true);
		getScreenNavigator().show(conf);
	}

	private Runnable mCheckUserNameRunnable = new Runnable() {
		@Override
		public void run() {
			// An empty name is marked rejected with no network call.
			if (StringUtils.hasChars(mUserNameInput)) {
				mHandleValidationView.showProgress();
				if (mCheckHandleTask != null) {
					mCheckHandleTask.cancel();
				}

				// The captured name lets stale replies be ignored. If the text changes from "abc"
				// to "abcd" before the "abc" reply arrives, that reply is dropped.
				final String checkedHandle = mUserNameInput;
				mCheckHandleTask = new CheckUserHandleTask(
						new NetworkDataHandler<CheckUserHandleResult>() {
							@Override
							public void onDataReady(CheckUserHandleResult data,
									String etag) {
								if (!checkedHandle.equals(mUserNameInput))
									return;
								setUserHandleAvailable(data.isAvailable());
							}

							@Override
							public void onError(NetworkDataError error, int errorCode) {
								// Errors and not-modified replies both count as unavailable.
								setUserHandleAvailable(false);
							}

							@Override
							public void onDataNotModified() {
								setUserHandleAvailable(false);
							}

							@Override
							public void onStopLoad() {
								mCheckHandleTask = null;
							}
						}, getFragmentActivity().getPelvaZoProtocol(), mUserNameInput);

				mCheckHandleTask.execute();
			} else {
				mHandleValidationView.showRejected();
			}
		}
	};

	/**
	 * Updates the indicator and both flags. If a submit was waiting, an available name starts the
	 * edit request; an unavailable one shows handle_invalid and dismisses the progress dialog.
	 */
	private void setUserHandleAvailable(boolean isAvailable) {
		if (isAvailable) {
			mHandleValidationView.showAccepted();
			mHandleOkay = true;
			mHandleNeedsCheck = false;

			if (mLoginAfterHandleCheck) {
				mLoginAfterHandleCheck = false;
				startNewAddEditUserTask();
			}
		} else {
			mHandleValidationView.showRejected();
			mHandleOkay = false;
			mHandleNeedsCheck = true;

			if (mLoginAfterHandleCheck) {
				mLoginAfterHandleCheck = false;
				showError(R.string.handle_invalid);
				mPd.dismiss();
			}
		}
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		// not tracked
		return null;
	}
}
