package com.pelvazo.lyricplayer.android.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.library.R;

/**
 * Helper class that removes the mundane stuff for implementing list fragments
 * that requires network data and therefore requires error handling
 */
public abstract class AbsNetworkErrorListFragment extends AbsListFragment {

	/**
	 * Kept so repeated failures reuse one error view instead of inflating a new one each time.
	 */
	private View mInflatedView;

	/**
	 * Network request has failed
	 */
	protected void onNetworkRequestFailed() {
		// Hides the spinner before the error view is added so both never show together.
		setProgressVisible(false);
		// Inflate view once on demand
		if (mInflatedView == null) {
			mInflatedView = this.getLayoutInflater(null).inflate(
					R.layout.network_error, null);
		}
		if (mInflatedView.getParent() != null) {
			((ViewGroup) mInflatedView.getParent()).removeView(mInflatedView);
		}
		((ViewGroup) getView()).addView(mInflatedView);

		View retryButton = mInflatedView
				.findViewById(R.id.network_retry_button);
		ViewUtil.setOnClickListener(retryButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) getView()).removeView(mInflatedView);
				onRetryAfterNetworkError();
				setProgressVisible(true);
				getView().invalidate();
			}
		});
	}

	/**
	 * User clicked the retry button, do the network request in this method.
	 */
	protected abstract void onRetryAfterNetworkError();

	/**
	 * Does nothing when the layout has no progress_zone view.
	 */
	protected void setProgressVisible(boolean setVisible) {
		View progress = findViewById(R.id.progress_zone);
		if (progress != null) {
			progress.setVisibility(setVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}

}
