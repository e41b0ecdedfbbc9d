package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.parsers.CreateAccountResultParser;

import java.io.IOException;
import java.io.InputStream;

public class UserMergeService extends Service {

	// Intent parameter
	public static final String KEY_CALL_URL = "call_url";

	// Tries
	private static final int RETRY_TIMES = 2;

	// Sleep time in minutes
	private static final long RETRY_MINUTES = 1;

	private Binder mBinder = null;
	private final HandlerThread mThread = startThread();
	private final Handler mHandler = new Handler(mThread.getLooper());

	private static HandlerThread startThread() {
		HandlerThread thread = new HandlerThread("UserMergeService");
		thread.start();
		return thread;
	}

	@Override
	public void onDestroy() {
		mThread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (mBinder == null) {
			mBinder = new Binder();
		}
		return mBinder;
	}

	@Override
	public void onStart(Intent pIntent, int pStartId) {
		super.onStart(pIntent, pStartId);
		if (pIntent == null) {
			return;
		}

		// Get the call url
		String mCallUrl = pIntent.getStringExtra(KEY_CALL_URL);

		// Build the runnable
		EditRunnable mEditRunnable = new EditRunnable(mCallUrl);

		// Initially wait one minute before trying to merge the accounts
		mHandler.postDelayed(mEditRunnable, RETRY_MINUTES * 60 * 1000);
	}

	private class EditRunnable implements Runnable {
		int mTries = 0;
		String mUrl;

		public EditRunnable(String url) {
			mUrl = url;
		}

		@Override
		public void run() {

			// Try 2 times, if it fails, just give up
			if (mTries++ < RETRY_TIMES) {
				Log.d("GigyaTool: Merging users: " + mUrl);

				// Load the user
				User mUser = User.getInstance(UserMergeService.this);

				// Call the url
				try {
					// Call the api and Parse the result
					InputStream is = HttpUtils.getHttpStream(mUrl);
					CreateAccountResultParser parser = new CreateAccountResultParser(UserMergeService.this);
					try {
						parser.parse(is);
					} finally {
						try {
							is.close();
						} catch (IOException ignored) {
						}
					}

					// Set the new uuid
					if (!TextUtils.isEmpty(parser.getErrorCode())) {
						Log.d("Error from API: " + parser.getErrorCode());

						// Retry in 1 minute
						mHandler.postDelayed(this, RETRY_MINUTES * 60 * 1000);
					} else {
						Log.d("UUID from the call is " + parser.getResponseMessage());

						// Replace the uuid
						mUser.setUuid(parser.getResponseMessage());
						mUser.setSSOUser(true);

						// Invalidate
						mUser.invalidateCredentials(UserMergeService.this);
					}
				} catch (IOException e) {

					// Log the exception
					Log.e("While trying to create merge users", e);

					// Retry in 1 minute
					mHandler.postDelayed(this, RETRY_MINUTES * 60 * 1000);
				}
			}
		}
	}
}
