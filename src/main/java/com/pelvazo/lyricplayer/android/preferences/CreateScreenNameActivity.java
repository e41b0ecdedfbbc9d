/*
 * Lets the user choose a screen name, checks it against the check-handle API, then registers it
 * with the add-edit-user API and links the new account through Gigya. Each edit restarts a
 * 5-second delay before mCheckUserNameRunnable runs a CheckHandleUploadThread, whose worker-thread
 * callback posts its verdict back through mHandler into mHandleOkay and mHandleNeedsChecked. The
 * create button logs in at once when the handle is known good, complains when it is known bad, or
 * schedules a check with mLoginAfterUserNameCheck set so that an accepted handle goes on to login.
 * The login thread stores the returned uuid on User, and completeSso then sets the Gigya UID and
 * finishes once the user is verified.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.gigya.GigyaTool;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.APICallErrorEnum;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.AbsAvatarUploadThread;
import com.pelvazo.lyricplayer.android.common.SkinUtils;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsActivity;
import com.pelvazo.lyricplayer.android.parsers.CreateAccountResultParser;
import com.pelvazo.lyricplayer.android.views.LoginHandleValidationView;
import com.pelvazo.lyricplayer.android.views.TouchEnableEditText;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CreateScreenNameActivity extends AbsActivity {

	private static final String LOG_PREFIX = "CreateScreenNameActivity: ";
	
	private CheckHandleUploadThread mCheckHandleThread;
	private final Handler mHandler = new Handler();

	private Button mCreateButton;
	private TouchEnableEditText mHandleInputView;
	private LoginHandleValidationView mValidationView;
	/**
	 * These two flags encode three states: unchecked (mHandleNeedsChecked true), known good, and
	 * known bad. They are written on the UI thread through mHandler posts.
	 */
	private volatile boolean mHandleOkay = false;
	private volatile boolean mHandleNeedsChecked = true;
	
	private TextView mProfileUrl;
	private TextView mProfileCaption;
	/**
	 * Latest text from the input box; it stays null until the first edit, which is why the create
	 * button tests for null before anything else.
	 */
	private CharSequence mUserNameInput;
	
	private volatile boolean mPaused;
	/**
	 * Set when create is pressed before the handle has been checked, so an accepted check
	 * continues straight into login; it is cleared once that happens.
	 */
	private volatile boolean mLoginAfterUserNameCheck = false;
	/**
	 * Set by cancelling the progress dialog. The login thread and the Gigya callback test it
	 * between steps, but a request already in flight is not aborted.
	 */
	private volatile boolean mCanceledLogin;
	private ProgressDialog mProgress;
	private GSAPI mApi;
	
	@Override
	protected void onCreate(Bundle sis) {
		super.onCreate(sis);

		SkinUtils.setupSkin(this);
		
		setContentView(R.layout.enter_handle_activity);
		// Kept for completeSso, which sets the Gigya UID through this instance.
		mApi = new GSAPI(getString(R.string.gigya_api_key), this);

		mCreateButton = (Button) findViewById(R.id.user_login);
		mProfileUrl = (TextView) findViewById(R.id.user_profile_url);
		mProfileCaption = (TextView) findViewById(R.id.profile_caption);
		mHandleInputView = (TouchEnableEditText) findViewById(R.id.screen_name);
		mValidationView = (LoginHandleValidationView) findViewById(R.id.valid_indicator);
		if (!mHandleOkay) {
			mProfileCaption.setVisibility(View.INVISIBLE);
			mProfileUrl.setVisibility(View.INVISIBLE);
		}

		mHandleInputView
				.setOnTextChangedListener(new TouchEnableEditText.OnTextChangedListener() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						mProfileCaption.setVisibility(View.INVISIBLE);
						mProfileUrl.setVisibility(View.INVISIBLE);
						// Any edit discards the previous verdict. Removing the pending runnable
						// before reposting means only the last edit within 5000 ms starts a check:
						// typing three characters one second apart runs a single check 5 s after
						// the third.
						mHandleNeedsChecked = true;
						mUserNameInput = s;
						mProfileUrl.setText(getString(R.string.tw_website)
								+ mUserNameInput);
						mHandler.removeCallbacks(mCheckUserNameRunnable);
						mHandler.postDelayed(mCheckUserNameRunnable, 5000);
					}
				});

		findViewById(R.id.help_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(CreateScreenNameActivity.this)
								.setMessage(R.string.screen_name_for_noobs)
								.setNegativeButton(R.string.ok, null).create()
								.show();
					}
				});

		mCreateButton.setOnClickListener(mOnCreateUserNameListener);
	}

	private View.OnClickListener mOnCreateUserNameListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUserNameInput != null) {
				Log.d(LOG_PREFIX + " Checking this screen name: " + mUserNameInput);
			}
			// The branches are tried in order: known good, known bad, unchecked but non-blank,
			// then blank.
			if (mHandleOkay == true && mHandleNeedsChecked == false) {
				Log.d(LOG_PREFIX + " Handle is fine and doesn't need checked.  Starting login");
				mCanceledLogin = false;
				mProgress = ProgressDialog.show(
						CreateScreenNameActivity.this, null,
						getString(R.string.logging_in), true, true,
						mOnProgressCancelListener);
				getAddEditUserThread().start();
			} else if (mHandleNeedsChecked == false) {
				Log.d(LOG_PREFIX + " Handle is bad and doesn't need checked.  Complaining...");
				new AlertDialog.Builder(CreateScreenNameActivity.this)
						.setMessage(R.string.handle_invalid)
						.setNegativeButton(R.string.ok, null).create().show();
			} else if (mHandleNeedsChecked == true && mUserNameInput != null
					&& StringUtils.hasChars(mUserNameInput.toString())) {
				Log.d(LOG_PREFIX + " Handle is not blank and needs to be checked.  Checking and loggin in");
				mCanceledLogin = false;
				mProgress = ProgressDialog.show(
						CreateScreenNameActivity.this, null,
						getString(R.string.logging_in), true, true,
						mOnProgressCancelListener);
				// The login waits for the delayed check instead of checking at once, and pressing
				// create restarts the full 5 s delay.
				mLoginAfterUserNameCheck = true;
				mHandler.removeCallbacks(mCheckUserNameRunnable);
				mHandler.postDelayed(mCheckUserNameRunnable, 5000);
			}else {
				Log.d(LOG_PREFIX + " Handle was blank.  Technically, nothing should happen");
			}
		}
	};

	private Runnable mCheckUserNameRunnable = new Runnable() {

		@Override
		public void run() {
			// This listener runs on the check thread, so all UI changes are posted to mHandler.
			// When errCode is non-null mHandleNeedsChecked stays true and the validation view
			// keeps its progress state; a login waiting on this check is stopped with a message.
			final String checkedHandle = mUserNameInput.toString();
			CheckHandleUploadThread.OnQueryCompletedListener listener = new CheckHandleUploadThread.OnQueryCompletedListener() {
				@Override
				public void onQueryCompleted(final boolean result,
						final String errCode, final String errMsg) {
					// this happens on non ui thread
					if (errCode == null) {
						if (result) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (!checkedHandle.equals(mUserNameInput.toString()))
										return;
									mValidationView.showAccepted();
									mHandleOkay = true;
									mHandleNeedsChecked = false;

									// Login starts only if it was requested from the create button
									// and the progress dialog has not been cancelled in the
									// meantime.
									if (mLoginAfterUserNameCheck && !mCanceledLogin) {
										mLoginAfterUserNameCheck = false;
										getAddEditUserThread().start();
									}

									mProfileCaption
											.setVisibility(View.VISIBLE);
									mProfileUrl.setVisibility(View.VISIBLE);
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mValidationView.showRejected();
									mHandleOkay = false;
									mHandleNeedsChecked = false;

									// The dialog and the progress dismissal happen only when a
									// login was waiting on this check. The dialog is not dismissed
									// while the activity is paused.
									if (mLoginAfterUserNameCheck) {
										new AlertDialog.Builder(
												CreateScreenNameActivity.this)
												.setMessage(
														R.string.handle_invalid)
												.setNegativeButton(
														R.string.ok, null)
												.create().show();
										mLoginAfterUserNameCheck = false;
										if (mProgress != null && !mPaused)
											mProgress.dismiss();

										mProfileCaption
												.setVisibility(View.INVISIBLE);
										mProfileUrl
												.setVisibility(View.INVISIBLE);
									}

								}
							});
						}
					} else {
						Log.d(LOG_PREFIX + "Error checking user handle: " + errCode + " " + errMsg);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mLoginAfterUserNameCheck) {
									mLoginAfterUserNameCheck = false;
									if (mProgress != null)
										mProgress.dismiss();
									new AlertDialog.Builder(CreateScreenNameActivity.this)
											.setTitle(R.string.pelvazo)
											.setMessage(R.string.communications_error)
											.setNegativeButton(R.string.ok, null)
											.create().show();
								}
							}
						});
					}
				}

			};
			// This runnable is only posted after mUserNameInput has been set, so it is non-null
			// here. Blank input is rejected without a network call.
			if (!StringUtils.hasChars(mUserNameInput.toString())) {
				mValidationView.showRejected();
			} else {
				// Earlier check threads are not cancelled, so each one that completes posts its
				// own verdict.
				mCheckHandleThread = new CheckHandleUploadThread(
						getApplicationContext(), mUserNameInput.toString(),
						listener);
				mValidationView.showProgress();
				mCheckHandleThread.start();
			}
		}
	};

	private DialogInterface.OnCancelListener mOnProgressCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			Log.d("Create Screen Name Activity - User cancelled login");
			mCanceledLogin = true;
		}
	};
	
	/**
	 * Used by the error dialogs: pressing OK closes any progress dialog and ends the activity.
	 */
	private DialogInterface.OnClickListener mFinishListener = new DialogInterface.OnClickListener() {			
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mProgress != null) mProgress.dismiss();	
			finish();
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Read in the rejection path so the progress dialog is not dismissed while the activity is
		// paused.
		mPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
	}

	/**
	 * Returns a new, unstarted thread on every call because a Thread can be started only once.
	 * mCanceledLogin is checked before connecting and again before parsing. On success the
	 * response message is taken as the new uuid, the user is marked as an SSO user with this
	 * screen name, its credentials are invalidated, and completeSso follows.
	 */
	private Thread getAddEditUserThread() {
		return new Thread() {
			public void run() {
				Log.d(LOG_PREFIX + "AddEditingUser...");
				SecureUrlBuilder secureUrlBuilder = new SecureUrlBuilder(
						User.getInstance(CreateScreenNameActivity.this),
						AbsAppConfigSettings.getInstance().getApiKey(),
						AbsAppConfigSettings.getInstance().getApiSecret(),
						UrlServiceApi.API_URL_ADD_EDIT_USER);

				secureUrlBuilder.append("gigya", "true");
				secureUrlBuilder.append("handle", mUserNameInput);
				String url = secureUrlBuilder.getSecureUrl();

				InputStream inputStream = null;
				try {
					if (!mCanceledLogin) {
						inputStream = HttpUtils.getHttpStream(url);
						CreateAccountResultParser parser = new CreateAccountResultParser(
								CreateScreenNameActivity.this);
						if (!mCanceledLogin) {
							parser.parse(inputStream);

							// TextUtils.isEmpty treats both null and an empty code as success.
							if (TextUtils.isEmpty(parser.getErrorCode())) {

								Log.d(LOG_PREFIX + "RESPONSE FROM API " + parser.getResponseMessage());

								// here parser response is uuid...
								User user = User
										.getInstance(CreateScreenNameActivity.this);
								user.setUuid(parser.getResponseMessage());
								user.setSSOUser(true);
								user.setScreenName(mUserNameInput.toString());
								// need to invalidate our gigya connections
								user.invalidateCredentials(CreateScreenNameActivity.this);
								completeSso(user);

							} else {
								// something went wrong... cancel the operation
								if (mProgress != null)
									mProgress.dismiss();
								Log.d(LOG_PREFIX + " Error from API: " + parser.getErrorCode());
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(CreateScreenNameActivity.this)
												.setTitle(R.string.pelvazo)
												.setMessage(R.string.communications_error)
												.setNegativeButton(R.string.ok, null)
												.create().show();
									}
								});
							}
						}
					}
				} catch (IOException ex) {
					Log.e("While trying to create our new user", ex);
					if (mProgress != null)
						mProgress.dismiss();
					// dialogs have to be shown on the ui thread
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(CreateScreenNameActivity.this)
									.setTitle(R.string.pelvazo)
									.setMessage(R.string.communications_error)
									.setNegativeButton(R.string.ok, mFinishListener)
									.create().show();
						}
					});
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		};
	}

	/**
	 * Sets the Gigya UID to the uuid just stored. On data, the activity finishes with result 31
	 * only if login was not cancelled and the user is verified; otherwise the progress dialog
	 * stays up. On error, a communications dialog whose OK button ends the activity is posted to
	 * the UI thread.
	 */
	private void completeSso(final User twUser) {
		GigyaTool.ResponseListener<Object> responseListener = new GigyaTool.ResponseListener<Object>() {
			@Override
			public void onBeforeRequest(GSAPI caller) {
			}

			@Override
			public void onDataAvailable(GSAPI caller, Object data) {
				if (!mCanceledLogin) {
					if (twUser.isVerified()) {
						setResult(31);
						if (mProgress != null)
							mProgress.dismiss();

						finish();

					}
				}
			}

			@Override
			public void onError(GSAPI caller, final int errCode,
					final String errMsg, Exception ex) {
				// unsuccessful
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(CreateScreenNameActivity.this)
								.setTitle(R.string.pelvazo)
								.setMessage(R.string.communications_error)
								.setNegativeButton(R.string.ok, mFinishListener)
								.create().show();
					}
				});
				if (mProgress != null)
					mProgress.dismiss();
			}
		};
		GigyaTool.setUID(mApi, twUser.getUuid(), responseListener);
	}

	/**
	 * Downloads the avatar image, then uploads it to the avatar-upload URL for the current user's
	 * uuid on an AbsAvatarUploadThread. On NO_ERROR the activity finishes with result 31 if the
	 * user is verified. Any failure, including a failed download, shows a dialog whose OK button
	 * ends the activity.
	 */
	private void transferAvatar(String avatarUrl) {
		Bitmap img = downloadImage(avatarUrl);
		if (img != null) {
			SecureUrlBuilder secureUrlBuilder = new SecureUrlBuilder(
					User.getInstance(this), AbsAppConfigSettings.getInstance()
							.getApiKey(), AbsAppConfigSettings.getInstance()
							.getApiSecret(),
					UrlServiceApi.API_URL_AVATAR_UPLOAD);
			secureUrlBuilder.append("user_uuid", User.getInstance(this)
					.getUuid());
			AbsAvatarUploadThread ut = new AbsAvatarUploadThread(this,
					secureUrlBuilder.getSecureUrl(), img) {
				@Override
				public void onCompletion(APICallErrorEnum errorCode,
						String errorMessage) {
					User user = User.getInstance(CreateScreenNameActivity.this);
					if (errorCode == APICallErrorEnum.NO_ERROR) {
						if (user.isVerified()) {
							setResult(31);
							finish();
						}
					} else {
						new AlertDialog.Builder(CreateScreenNameActivity.this)
								.setTitle(R.string.pelvazo)
								.setMessage(R.string.error_avatar_upload_failed)
								.setNegativeButton(R.string.ok, mFinishListener)
								.create().show();
					}
				}
			};
			ut.start();
		} else {
			new AlertDialog.Builder(CreateScreenNameActivity.this)
					.setTitle(R.string.pelvazo)
					.setMessage(R.string.error_avatar_upload_failed)
					.setNegativeButton(R.string.ok, mFinishListener).create()
					.show();
		}
	}

	/**
	 * Fixed file under external storage, so each download overwrites the previous one.
	 */
	private String getImagePath() {
		return Environment.getExternalStorageDirectory() + "/PelvaZo/"
				+ "tempthumb.jpg";
	}

	/**
	 * Decodes the image from the URL and writes a JPEG copy at quality 70 to getImagePath. If
	 * writing the file throws an IOException, the bitmap decoded before it is still returned. Both
	 * streams are closed in finally, and errors from close are ignored.
	 */
	private Bitmap downloadImage(String avatarUrl) {
		Bitmap bitmap = null;

		InputStream in = null;
		BufferedOutputStream out = null;

		String pathToSave = getImagePath();
		try {
			in = HttpUtils.getHttpStream(avatarUrl);
			bitmap = BitmapFactory.decodeStream(in);
			out = new BufferedOutputStream(new FileOutputStream(pathToSave));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
		} catch (IOException e) {
			Log.e("PUT A MESSAGE HERE", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}

		}
		return bitmap;
	}

	@Override
	protected String getCodeName() {
		return "L7";
	}
}
