/*
 * Checks for an application update on request. checkForUpdate downloads a JSON document from the
 * subclass's URL on a background task, parses it into an UpdateCheckStatus, passes the result
 * (null on any failure) to onStatus, and then stops the service. Unbinding also stops it.
 */
package com.pelvazo.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.http.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class UpdateCheckService extends Service {
	
	private CheckUpdateTask mCheckUpdateTask = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("PelvaZo", "UpdateCheckService:onBind");
		return getBinder(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("PelvaZo", "UpdateCheckService:onUnbind");
		stopSelf();
		return false;
	}
	
	public void checkForUpdate() {
		Log.d("PelvaZo", "UpdateCheckService: Trying to check for update");
		// A call made while a check is already running is ignored rather than starting a second
		// request.
		if (mCheckUpdateTask == null) {
			mCheckUpdateTask = new CheckUpdateTask();
			mCheckUpdateTask.execute();
		}
	}
	
	protected void cancel() {
		Log.d("PelvaZo", "UpdateCheckService: Trying to cancel checking");
		// Clearing the field makes onPostExecute of the cancelled task skip onStatus.
		if (mCheckUpdateTask != null) {
			mCheckUpdateTask.cancel(true);
			mCheckUpdateTask = null;
		}
	}
	
	/**
	 * Abstract function for getting service binder
	 */
	protected abstract IBinder getBinder(Intent intent);
	
	protected abstract String getCheckUpdateUrl();
	
	protected abstract void onStatus(UpdateCheckStatus status);
	
	private class CheckUpdateTask extends AbsAsyncTask<Void, Integer, UpdateCheckStatus> {
		
		@Override
		public UpdateCheckStatus doInBackground(Void... params) {
			Log.d("PelvaZo", "CheckUpdateTask: Check for updates...");
			UpdateCheckStatus status = null;
			DefaultHttpClient httpClient = null;
			try {
				httpClient = new DefaultHttpClient();
				HttpUtils.setConnectionTimeout(httpClient, 10);
				final HttpGet getMethod = new HttpGet(getCheckUpdateUrl());
				final HttpResponse response = httpClient.execute(getMethod);
				final HttpEntity entry = response.getEntity();
				final InputStream istream = entry.getContent();
				try {
					final ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					// Copies the body in 1024-byte chunks until read returns -1 at the end of the
					// stream.
					for (int read; (read = istream.read(buffer)) != -1;) {
						ostream.write(buffer, 0, read);
					}
					// createFromJSON returns null when the expected fields are missing; the bytes
					// are decoded with the platform default charset.
					status = UpdateCheckStatus.createFromJSON(new String(ostream.toByteArray()));
				} finally {
					if (istream != null) {
						try {
							istream.close();
						} catch (Exception ex) {
						}
					}
				}
			} catch (Exception e) {
				// Any network, stream or parse exception ends the check with a null status.
				Log.e("PelvaZo", "CheckUpdateTask: Failed to check update...", e);
				return null;
			} finally {
				if (httpClient != null) {
					// The connection manager is shut down whether the request succeeded or not.
					httpClient.getConnectionManager().shutdown();
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(UpdateCheckStatus result) {
			super.onPostExecute(result);
			Log.d("PelvaZo", "CheckUpdateTask: Check status: " + result);
			// Results from a task that cancel has cleared are dropped, and the service is not
			// stopped in that case.
			if (mCheckUpdateTask == this) {
				mCheckUpdateTask = null;
				if (!isCancelled()) {
					onStatus(result);
					stopSelf();
				}
			}
		}
	}
	
}
