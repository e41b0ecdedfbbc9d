/*
 * Rotates through a list of recent playbacks, showing one listening line and avatar at a time, and
 * fetches user avatars in the background. Two identical panels alternate: each update is written
 * into the hidden panel, then showAnimation slides it in and swaps which one is current. A Handler
 * re-posts mFeedChanger every 4.5 seconds while a list is set. Avatar downloads run one at a time,
 * and each finished download starts the next. startFeed and stopFeed start and halt both loops,
 * and cleanFeed releases the downloaded bitmaps.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.AbsDownloadTask;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.dashboard.DashboardResponse;

import java.io.InputStream;

public class DashboardNewsFeedView extends LinearLayout {
	/**
	 * Shared by the rotation, the click handler and the avatar downloader; when it is null or
	 * empty, the not-available panel is shown.
	 */
	private DashboardResponse.RecentPlaybacks mRecentPLaybacks = null;
	/**
	 * Index of the playback on screen; it is -1 after a restart until the first advance.
	 */
	private int mCurrentPosition = 0;

	private Handler mHandler = new Handler();
	private static final int PLAYBACK_CHANGE_DELAY = 4500;

	private RelativeLayout[] mNews = new RelativeLayout[2];
	/**
	 * Index into mNews of the visible panel, always 0 or 1.
	 */
	private int mCurentViewPos = 0;

	private Animation mInAnimation;
	private Animation mOutAnimation;

	private NewsfeedClickListener mOnClickListener = null;

	private FetchImageTask mFetchAvatarTask = null;
	/**
	 * Entry whose avatar is being fetched; the downloader scans forward from here and the result
	 * is stored here.
	 */
	private int mFetchAvatarIndex = 0;
	/**
	 * Set by stopFeed so that a finished download cannot chain another fetch; startFeed clears it.
	 */
	private boolean mFetchTaskStopped = false;

	public static interface NewsfeedClickListener {
		void onNewsfeedClick(DashboardResponse.RecentSong shownSong);
	}

	public DashboardNewsFeedView(Context context) {
		super(context);
		init(context);
	}

	public DashboardNewsFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout group = new LinearLayout(context);
		group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		group.setOrientation(LinearLayout.VERTICAL);

		mNews[0] = (RelativeLayout) factory.inflate(R.layout.dashboard_newsfeed, group, false);
		mNews[1] = (RelativeLayout) factory.inflate(R.layout.dashboard_newsfeed, group, false);
		addView(mNews[0]);
		addView(mNews[1]);
		// Only the first panel starts visible, and showAnimation toggles the two panels from then
		// on.
		mNews[1].setVisibility(View.GONE);

		mInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		mOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		ImageButton ib;
		for (int i = 0; i < mNews.length; i++) {
			ib = (ImageButton) mNews[i].findViewById(R.id.btn_current_shown_recent_playback);
			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (null != mOnClickListener && mRecentPLaybacks != null && !mRecentPLaybacks.isEmpty()) {
						// Clamped because mCurrentPosition is -1 between startFeed(true) and the
						// first rotation step.
						mOnClickListener.onNewsfeedClick(mRecentPLaybacks.get(mCurrentPosition < 0 ? 0 : mCurrentPosition));
					}
				}
			});
		}
	}

	private int getNextViewPos() {
		return mCurentViewPos == 0 ? 1 : 0;
	}

	public void setOnNewsfeedClickListener(NewsfeedClickListener listener) {
		mOnClickListener = listener;
	}

	public void setRecentPlaybacks(DashboardResponse.RecentPlaybacks recentPlaybacks) {
		mRecentPLaybacks = recentPlaybacks;
		mFetchAvatarIndex = 0;
		startFeed(true);
	}

	/**
	 * Puts both panels into the spinner state or the content state, then flips panels so the
	 * change is animated in.
	 */
	public void setLoading(boolean show) {
		if (show) {
			for (int i = 0; i < mNews.length; i++) {
				(mNews[i].findViewById(R.id.na_container)).setVisibility(View.GONE);
				(mNews[i].findViewById(R.id.progress_container)).setVisibility(View.VISIBLE);
				(mNews[i].findViewById(R.id.feed_container)).setVisibility(View.GONE);
			}
			showAnimation();
		} else {
			for (int i = 0; i < mNews.length; i++) {
				(mNews[i].findViewById(R.id.na_container)).setVisibility(View.GONE);
				(mNews[i].findViewById(R.id.progress_container)).setVisibility(View.GONE);
				(mNews[i].findViewById(R.id.feed_container)).setVisibility(View.VISIBLE);
			}
			showAnimation();
		}
	}

	/**
	 * Writes only into the hidden panel, which showAnimation then brings in.
	 */
	private void setNotAvailable() {
		(mNews[getNextViewPos()].findViewById(R.id.na_container)).setVisibility(View.VISIBLE);
		(mNews[getNextViewPos()].findViewById(R.id.progress_container)).setVisibility(View.GONE);
		(mNews[getNextViewPos()].findViewById(R.id.feed_container)).setVisibility(View.GONE);

		showAnimation();
	}

	/**
	 * Advances one playback, then reschedules itself; once mRecentPLaybacks is null it shows
	 * not-available and stops re-posting.
	 */
	private Runnable mFeedChanger = new Runnable() {
		public void run() {
			showCurrentPlayback();
			if (null != mRecentPLaybacks) {
				mHandler.postDelayed(mFeedChanger, PLAYBACK_CHANGE_DELAY);
			}
		}
	};

	public void startFeed(boolean fromStart) {
		if (fromStart) {
			// Set to -1 so the first increment in showCurrentPlayback lands on entry 0.
			mCurrentPosition = -1;
		}
		mHandler.removeCallbacks(mFeedChanger);
		mHandler.post(mFeedChanger);
		mFetchTaskStopped = false;
		downloadNextAvatar();
	}
	
	/**
	 * Recycles each cached avatar and nulls the field, so showCurrentPlayback falls back to the
	 * default thumbnail instead of drawing a recycled bitmap.
	 */
	public void cleanFeed() {
		if (null != mRecentPLaybacks) {
			for(int i=0;i<mRecentPLaybacks.size();i++) {
				if(null != mRecentPLaybacks.get(i).avatarImage) {
					mRecentPLaybacks.get(i).avatarImage.recycle();
					mRecentPLaybacks.get(i).avatarImage = null;
				}
			}
		}
	}

	public void stopFeed() {
		mHandler.removeCallbacks(mFeedChanger);
		if (null != mFetchAvatarTask) {
			mFetchAvatarTask.stopDownload();
			mFetchAvatarTask = null;
		}
		mFetchTaskStopped = true;
	}

	private void showCurrentPlayback() {

		if (null != mRecentPLaybacks && !mRecentPLaybacks.isEmpty()) {

			// Wraps around: with three entries, position 2 advances to 3, which resets to 0.
			mCurrentPosition++;
			if (mCurrentPosition >= mRecentPLaybacks.size()) {
				mCurrentPosition = 0;
			}

			TextView newsText = (TextView) mNews[getNextViewPos()].findViewById(R.id.user_listening_text);
			Spannable txt = new SpannableString(getContext().getString(R.string.user_listening_track_by_artist, mRecentPLaybacks.get(mCurrentPosition).userName,
					mRecentPLaybacks.get(mCurrentPosition).title, mRecentPLaybacks.get(mCurrentPosition).artist));
			if (StringUtils.hasChars(mRecentPLaybacks.get(mCurrentPosition).userName)) {
				// The bold span covers the first userName.length() characters of the formatted
				// text, and it is skipped when the name has no characters.
				txt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, mRecentPLaybacks.get(mCurrentPosition).userName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			newsText.setText(txt);

			DashboardResponse.RecentSong recentSong = mRecentPLaybacks.get(mCurrentPosition);
			if (null == recentSong.avatarImage) {
				((ImageView) mNews[getNextViewPos()].findViewById(R.id.user_avatar)).setImageResource(R.drawable.icon_home_userthumb);
			} else {
				((ImageView) mNews[getNextViewPos()].findViewById(R.id.user_avatar)).setImageBitmap(recentSong.avatarImage);
			}
			showAnimation();

		} else {
			setNotAvailable();
		}
	}

	/**
	 * With current panel 0, panel 1 becomes visible and slides in, panel 0 slides out and is
	 * hidden, and the current panel becomes 1.
	 */
	private void showAnimation() {
		mNews[getNextViewPos()].setVisibility(View.VISIBLE);
		mNews[mCurentViewPos].startAnimation(mOutAnimation);
		mNews[getNextViewPos()].startAnimation(mInAnimation);
		mNews[mCurentViewPos].setVisibility(View.GONE);
		mCurentViewPos = getNextViewPos();
	}

	private void downloadNextAvatar() {

		// Any download still in flight is dropped first, so only one fetch runs at a time.
		if (null != mFetchAvatarTask) {
			mFetchAvatarTask.stopDownload();
			mFetchAvatarTask = null;
		}

		if (!mFetchTaskStopped) {

			boolean find = true;
			if (null != mRecentPLaybacks) {
				for (int i = this.mFetchAvatarIndex; i < mRecentPLaybacks.size() && find; i++) {
					// Takes the first entry from mFetchAvatarIndex onward that has an avatar URL,
					// no bitmap yet and fewer than three attempts; find turns false so the loop
					// ends after one launch.
					if (StringUtils.hasChars(mRecentPLaybacks.get(i).avatarUrl) && null == mRecentPLaybacks.get(i).avatarImage
							&& 3 > mRecentPLaybacks.get(i).avatarDownloadTryCount) {
						Log.d("Newsfeed: Fetching avatar " + mRecentPLaybacks.get(i).userName + " " + mRecentPLaybacks.get(i).avatarUrl);
						find = false;
						// The attempt is counted before the request, and a null result rescans
						// from the same index, so a failing entry is tried at most three times.
						mRecentPLaybacks.get(i).avatarDownloadTryCount++;
						this.mFetchAvatarTask = new FetchImageTask();
						SecureUrlBuilder sb = new SecureUrlBuilder(User.getInstance(getContext()),
								AbsAppConfigSettings.getInstance().getApiKey(), AbsAppConfigSettings.getInstance().getApiSecret(), mRecentPLaybacks.get(i).avatarUrl);
						this.mFetchAvatarTask.execute(sb.getSecureUrl());
						this.mFetchAvatarIndex = i;
					}
				}
			}
		}
	}

	private void setDownloadedAvatar(Bitmap img) {
		if (null != img) {
			// A null result leaves the entry without an image, so it can be retried if attempts
			// remain.
			this.mRecentPLaybacks.get(mFetchAvatarIndex).avatarImage = img;
		}
		downloadNextAvatar();
	}

	private class FetchImageTask extends AbsDownloadTask {
		protected Bitmap mRemoteImg;

		@Override
		protected void processInputStream(InputStream in, long len) {
			// The decoded bitmap may be null for data that cannot be decoded, and onResults then
			// reports a failure.
			mRemoteImg = BitmapFactory.decodeStream(in);
		}

		@Override
		protected void onResults(Boolean result) {
			// A cancelled task's result is dropped, so it neither fills an entry nor starts
			// another download.
			if (!isCancelled()) {
				if (result && mRemoteImg != null) {
					setDownloadedAvatar(mRemoteImg);
				} else {
					setDownloadedAvatar(null);
				}
			}
		}
	}
}
