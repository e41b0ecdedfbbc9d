/*
 * Loads the User for a context as an async task and reports progress to an optional listener:
 * onBeforeRequest before the work, and onUserReceived with the result after it.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;

import com.pelvazo.common.concurrent.AbsAsyncTask;

public class GetUserAsyncTask extends AbsAsyncTask<Void,Void,User> {
	public interface GetUserListener {
		abstract void onBeforeRequest();
		abstract void onUserReceived(User user);
	}
	
	private Context mContext;
	private GetUserListener mListener;

	public GetUserAsyncTask(Context context, GetUserListener listener) {
		super();
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Both callbacks are skipped when the listener is null or the task has been cancelled.
		if (!this.isCancelled() && mListener != null)
			mListener.onBeforeRequest();
	}

	@Override
	protected User doInBackground(Void... params) {
		User user = User.getInstance(mContext);
		return user;
	}
	
	@Override
	protected void onPostExecute(User user)
	{
		super.onPostExecute(user);
		if (!this.isCancelled() && mListener != null)
			mListener.onUserReceived(user);
	}
}
