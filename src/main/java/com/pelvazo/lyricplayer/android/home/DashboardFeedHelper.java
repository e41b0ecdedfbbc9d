/*
 * Binds feed entries (SongboxListItemInfo) to row views and handles taps on those rows for a host
 * screen reached through FeedScreen. tuneDataView fills the album art, title and artist that every
 * row has, stores the item as the row's tag, and then lays out the rest according to the feed id;
 * each listener reads the item back from the tapped view's tag. A like tapped while logged out
 * starts login and records the item's history id and the time. A login PropertyMonitor, started in
 * onResume and stopped in onPause, later calls likeAfterLogin to finish that like if less than
 * five minutes have passed. That pending id and time go through onSaveInstanceState and the
 * constructor's Bundle, so they outlive recreation of the host.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.util.URLSpanNoUnderline;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.CheckedChangeListener;
import com.pelvazo.common.view.ToggleImageButton;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.AllLikeUsersActivity;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.fragments.IAnalyticsProvider;
import com.pelvazo.lyricplayer.android.listeners.LikeHelper;
import com.pelvazo.lyricplayer.android.listeners.ReshareHelper;
import com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment;
import com.pelvazo.lyricplayer.android.listeners.SongPreviewHelper;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

class DashboardFeedHelper {

	/**
	 * Both keys start with the class name, so they differ from keys other code writes into the
	 * same Bundle.
	 */
	private static final String KEY_LIKE_AFTER_LOGIN = DashboardFeedHelper.class.getName() + "like after login";
	private static final String KEY_LIKE_AFTER_LOGIN_TIME = DashboardFeedHelper.class.getName() + "like after login time";
	/**
	 * 5 * 60 * 1000 = 300000 ms, which is five minutes; likeAfterLogin drops a pending like that
	 * is older than this.
	 */
	private static final int LIKE_AFTER_LOGIN_EXPIRATION = 5 * 60 * 1000;

	private final MainTabbedActivity mActivity;
	private final FeedScreen mFeedScreen;

	private ReshareHelper mReshareHelper;
	private LikeHelper mLikeHelper;
	/**
	 * History id of the item to like once the user logs in; null means no like is pending.
	 */
	private String mHistoryIdLikeAfterLogin;
	/**
	 * Long.MAX_VALUE marks "no pending like": currentTimeMillis() minus it is negative, so it
	 * never counts as expired.
	 */
	private long mLikeAfterLoginTime = Long.MAX_VALUE;

	private PropertyMonitor<String> mLoginMonitor;

	/**
	 * Host screen contract: getDesc supplies the item list and feed id, getFragment is the login
	 * target, and the last two methods redraw rows after a like or reshare.
	 */
	interface FeedScreen {
		IAnalyticsProvider getAnalyticsProvider();

		DashboardFeedDesc getDesc();

		Fragment getFragment();

		void invalidateDataViews();

		void updateDataViewByInnerView(View innerView, SongboxListItemInfo songboxListItemInfo);
	}

	private PropertyMonitor.PropertyMonitorValueListener<String> mLoginListener = new PropertyMonitor.PropertyMonitorValueListener<String>() {
		@Override
		public void onPropertyMonitorValueChanged(String oldVal, String newVal) {
			// Runs on any change of the login property, including logout; likeAfterLogin checks
			// the verified state itself.
			likeAfterLogin();
		}
	};

	// ------------------ public methods -------------------------------------
	public DashboardFeedHelper(MainTabbedActivity activity, FeedScreen feedScreen, Bundle savedInstanceState) {
		mActivity = activity;
		mFeedScreen = feedScreen;
		mReshareHelper = new ReshareHelper(mActivity);
		mLikeHelper = new LikeHelper(mActivity);

		mLoginMonitor = new PropertyMonitor<String>();

		// With a null Bundle (first creation) the pending-like fields keep their defaults: null id
		// and Long.MAX_VALUE.
		restoreFromState(savedInstanceState);
	}

	// likes the item the user tried to like before logging in, if it hasn't expired
	private void likeAfterLogin() {
		// mItems can be null before the feed loads; likeAfterLogin then returns and the pending
		// like stays recorded.
		ArrayList<SongboxListItemInfo> arrDataForList = mFeedScreen.getDesc().mItems;
		// Example: like tapped at t=1000 ms and login reported at t=250000 gives 249000 <= 300000,
		// so the like goes ahead; reported at t=400000 gives 399000, so the method returns and
		// nothing is liked.
		if (!mActivity.getUser_2().isVerified() || arrDataForList == null || mHistoryIdLikeAfterLogin == null
				|| (System.currentTimeMillis() - mLikeAfterLoginTime > LIKE_AFTER_LOGIN_EXPIRATION)) {
			return;
		}

		for (int i = 0; i < arrDataForList.size(); i++) {
			SongboxListItemInfo entry = arrDataForList.get(i);

			// Matches by history id rather than by object, so it works even when the list holds
			// other instances than the one that was tapped; only the first match is liked.
			if (mHistoryIdLikeAfterLogin.equals(entry.getHistoryId())) {
				mLikeHelper.schedule(entry, true, mFeedScreen.getAnalyticsProvider());
				// Clearing both fields stops a later login change from liking the same item again.
				mHistoryIdLikeAfterLogin = null;
				mLikeAfterLoginTime = Long.MAX_VALUE;

				// Redraws the rows so the new like state shows.
				mFeedScreen.invalidateDataViews();
				break;
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// With no pending like this writes null and Long.MAX_VALUE, which restoreFromState reads
		// back unchanged.
		outState.putString(KEY_LIKE_AFTER_LOGIN, mHistoryIdLikeAfterLogin);
		outState.putLong(KEY_LIKE_AFTER_LOGIN_TIME, mLikeAfterLoginTime);
	}

	private void restoreFromState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mHistoryIdLikeAfterLogin = savedInstanceState.getString(KEY_LIKE_AFTER_LOGIN);
			// Bundle.getLong returns 0 for a missing key, and a time of 0 would make
			// likeAfterLogin treat the like as expired.
			mLikeAfterLoginTime = savedInstanceState.getLong(KEY_LIKE_AFTER_LOGIN_TIME);
		}
	}

	public void onPause() {
		if (mLoginMonitor != null)
			mLoginMonitor.stop();
	}

	public void onResume() {
		PropertyMonitor<String> monitor = mLoginMonitor;
		// Registers the listener again on each resume, to match stop() in onPause.
		monitor.startWithLastValue(mActivity.getPropertyStates().getPropertyStateLogin(), mLoginListener);
	}

	public void stopSocialTasks() {
		// Stops both social helpers; the owner calls this when their pending work should end.
		mReshareHelper.stop();
		mLikeHelper.stop();
	}

	// ------------------ tuneDataView ---------------------------------------
	public void tuneDataView(SongboxListItemInfo data, View view, int artMaxSize, boolean lightColor) {
		// album art
		RemoteImageView3 sharedArt = (RemoteImageView3) view.findViewById(R.id.shared_pic);
		// The share image is preferred; if it is empty, an album-art URI is built from the song at
		// artMaxSize x artMaxSize.
		String url = data.getShareImageUrl();
		if (TextUtils.isEmpty(url)) {
			AlbumArtRequest albumArtRequest = new AlbumArtRequest(data.createSong(), artMaxSize, artMaxSize, null);
			url = albumArtRequest.toUri();
		}
		sharedArt.setUrl(url);

		// song name
		TextView tv = (TextView) view.findViewById(R.id.song_name);
		String val = data.getTitle();
		if (!TextUtils.isEmpty(val)) {
			tv.setText(val);
			tv.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE keeps the text's space in the layout; the layout-specific methods use
			// GONE, which removes it.
			tv.setVisibility(View.INVISIBLE);
		}

		// artist name
		tv = (TextView) view.findViewById(R.id.artist_name);
		val = data.getArtist();
		if (!TextUtils.isEmpty(val)) {
			tv.setText(mActivity.getString(R.string.by_song, val));
			tv.setVisibility(View.VISIBLE);
		}
		else {
			tv.setVisibility(View.INVISIBLE);
		}

		// render click

		ViewUtil.setOnClickListener(view, mFeedDataItemClickListener);
		// The item stored as the row's tag is what mFeedDataItemClickListener reads on a tap.
		view.setTag(data);

		// USER feeds get the full active-songbox row, POPULAR and PHOTOSTREAM get the trending
		// row, and any other id gets only the shared parts above.
		switch (mFeedScreen.getDesc().mId) {
		case USER:
			tuneDataViewActiveSongbox(data, view, lightColor);
			break;
		case POPULAR:
		case PHOTOSTREAM:
			tuneDataViewTrending(data, view, lightColor);
			break;
		default:
			break;
		}
	}

	// ------------------ tuneDataViewTrending -------------------------------
	public void tuneDataViewTrending(SongboxListItemInfo data, View view, boolean lightColor) {
		// counters
		TextView tvLikeCounter = (TextView) view.findViewById(R.id.like_counter);
		TextView tvCommentCounter = (TextView) view.findViewById(R.id.comment_counter);

		int likeCounter = data.getReportedLikeCount();
		int commentCounter = data.getReportedCommentsCount();

		// if we have initial comment, reduce comment counter
		if (data.hasInitialComment())
			commentCounter--;

		tvLikeCounter.setText(String.valueOf(likeCounter));
		tvCommentCounter.setText(String.valueOf(commentCounter));

		// header
		TextView headerHandleView = (TextView) view.findViewById(R.id.user_handle);
		CommentUser user = data.getUserInfo();
		String handle = mActivity.getString(R.string.user_handle, user.getUserName());

		headerHandleView.setText(handle);
		// mHandleClickListener reads this CommentUser tag to open the profile.
		headerHandleView.setTag(user);
		ViewUtil.setOnClickListener(headerHandleView, mHandleClickListener);

		View likeButtonContainer = view.findViewById(R.id.btn_like_container);
		// A tap anywhere in the container toggles the button, and that fires
		// mLikeClickListenerTrending just like tapping the button itself.
		ViewUtil.setOnClickListener(likeButtonContainer, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ToggleButton likeButton = (ToggleButton) v.findViewById(R.id.btn_like);
				likeButton.toggle();
			}
		});

		int stringId = data.isLiked() ? R.string.liked : R.string.like_this;

		ToggleButton likeButton = (ToggleButton) view.findViewById(R.id.btn_like);
		likeButton.setText(stringId);
		likeButton.setTag(data);
		// The listener is detached while the item's state is applied, so rebinding a recycled row
		// does not fire a like; it is attached again afterwards.
		likeButton.setOnCheckedChangeListener(null);
		likeButton.setChecked(data.isLiked());
		likeButton.setOnCheckedChangeListener(mLikeClickListenerTrending);
	}

	public final CompoundButton.OnCheckedChangeListener mLikeClickListenerTrending = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A logged-out user cannot end up with a checked button: the state is forced to false,
			// and onLikeChanged then starts login and records the pending like.
			isChecked = isChecked && mActivity.getUser_2().isVerified();
			buttonView.setChecked(isChecked);
			onLikeChanged(buttonView, isChecked);
		}
	};

	// ------------------ active songbox -------------------------------------
	public void tuneDataViewActiveSongbox(SongboxListItemInfo data, View view, boolean lightColor) {
		Resources res = mActivity.getResources();
		CommentUser user = data.getUserInfo();

		// header - avatar
		RemoteImageView3 avatar = (RemoteImageView3) view.findViewById(R.id.header_avatar);

		// AVATAR_OTHER picks the avatar bitmap type for another user's picture.
		avatar.setUrl(user.getAvatarUrl(), BitmapCache.BitmapType.AVATAR_OTHER);
		avatar.setTag(user);
		ViewUtil.setOnClickListener(avatar, mHandleClickListener);

		// header - user handle
		TextView headerHandle = (TextView) view.findViewById(R.id.header_user_handle);
		String commentUserHandle = mActivity.getString(R.string.user_handle, user.getUserName());
		headerHandle.setText(commentUserHandle);
		headerHandle.setTag(user);
		ViewUtil.setOnClickListener(headerHandle, mHandleClickListener);

		// header - time
		View viewClock = view.findViewById(R.id.clock);
		TextView viewTime = (TextView) view.findViewById(R.id.time);
		long time = data.getTime();
		// A time of 0 or less hides both the clock icon and the text with GONE.
		if (time > 0) {
			viewClock.setVisibility(View.VISIBLE);

			viewTime.setVisibility(View.VISIBLE);
			viewTime.setText(mActivity.getString(R.string.n_time_ago,
					TwUtils.getCompactRelativeTimeAgoString(mActivity, time)));
		}
		else {
			viewClock.setVisibility(View.GONE);
			viewTime.setVisibility(View.GONE);
		}

		// artist + song text
		UserId userId = data.getResharesInfo().getInitialUserId();
		boolean hasInitialComment = data.hasInitialComment();
		String artist = data.getArtist();

		// show alt artist name when there is an initial comment and an original sharer
		boolean isArtistNameAlt = !TextUtils.isEmpty(artist) && hasInitialComment && (userId != null);

		View artistName = view.findViewById(R.id.artist_name);
		artistName.setVisibility(isArtistNameAlt ? View.GONE : View.VISIBLE);
		TextView altArtistName = (TextView) view.findViewById(R.id.dashboard2_feeddataitem_alt_artist_name);
		altArtistName.setVisibility(isArtistNameAlt ? View.VISIBLE : View.GONE);
		if (isArtistNameAlt) {
			altArtistName.setText(mActivity.getString(R.string.by_song, artist));
		}

		// initial comment
		TextView initialCommentText = (TextView) view.findViewById(R.id.dashboard2_feeddataitem_initial_comment);
		initialCommentText.setVisibility(hasInitialComment ? View.VISIBLE : View.GONE);
		// The text always comes from the first comment; when there is no initial comment but other
		// comments exist, the text is filled in but the view stays GONE.
		if (hasInitialComment || data.getCommentsCount() > 0) {
			String commentText = data.getComments().get(0).getCommentText();
			final AbsAppConfigSettings appConfig = mActivity.getAppConfig();
			commentText = TwUtils.formatComment(appConfig, commentText);
			TwUtils.linkify(initialCommentText, commentText);
		}

		// original sharer
		TextView reshareText = (TextView) view.findViewById(R.id.dashboard2_feeddataitem_original_reshare);
		reshareText.setVisibility(userId != null ? View.VISIBLE : View.GONE);
		if (userId != null) {
			reshareText.setText(mActivity.getString(R.string.user_handle, userId.getHandle()));
			reshareText.setTag(userId);

			// This listener reads the UserId tag set just above, not a CommentUser, so it cannot
			// use mHandleClickListener.
			ViewUtil.setOnClickListener(reshareText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag instanceof UserId) {
						UserProfileActivity fragment = new UserProfileActivity();
						fragment.setArguments((UserId) tag);
						mActivity.getScreenNavigator().show(fragment);
					}
				}
			});
		}

		// counters
		TextView tvLikeCounter = (TextView) view.findViewById(R.id.like_counter);
		int likeCounter = data.getReportedLikeCount();

		// Zero likes hides the counter; otherwise getQuantityString picks the plural form for the
		// count and passes the count as the format argument.
		if (likeCounter > 0) {
			tvLikeCounter.setVisibility(View.VISIBLE);
			String strVal = res.getQuantityString(R.plurals.N_likes, likeCounter, likeCounter);
			tvLikeCounter.setText(strVal);
			tvLikeCounter.setTag(data);
			ViewUtil.setOnClickListener(tvLikeCounter, mLikeCountClickListener);
		}
		else
			tvLikeCounter.setVisibility(View.GONE);

		TextView tvCommentCounter = (TextView) view.findViewById(R.id.comment_counter);
		int commentCounter = data.getReportedCommentsCount();

		// if we have initial comment, reduce comment counter
		if (data.hasInitialComment())
			commentCounter--;

		if (commentCounter > 0) {
			tvCommentCounter.setVisibility(View.VISIBLE);
			String strVal = res.getQuantityString(R.plurals.N_comments, commentCounter, commentCounter);
			tvCommentCounter.setText(strVal);
			tvCommentCounter.setTag(data);
			// The comment counter opens the details screen without comment mode, the same as
			// tapping the row.
			ViewUtil.setOnClickListener(tvCommentCounter, mFeedDataItemClickListener);
		}
		else
			tvCommentCounter.setVisibility(View.GONE);

		TextView tvReshareCounter = (TextView) view.findViewById(R.id.reshare_counter);
		int reshareCounter = data.getReportedSharesCount();

		if (reshareCounter > 0) {
			tvReshareCounter.setVisibility(View.VISIBLE);
			String strVal = res.getQuantityString(R.plurals.N_reshares, reshareCounter, reshareCounter);
			tvReshareCounter.setText(strVal);
			tvReshareCounter.setTag(data);
			ViewUtil.setOnClickListener(tvReshareCounter, mReshareCountClickListener);
		}
		else
			tvReshareCounter.setVisibility(View.GONE);

		// play button
		View playButton = view.findViewById(R.id.play);
		// Keeping the play button unfocusable stops it from taking focus away from the row.
		playButton.setFocusable(false);
		playButton.setTag(data);
		ViewUtil.setOnClickListener(playButton, mPlayClickListener);

		// buttons
		ToggleImageButton like = (ToggleImageButton) view.findViewById(R.id.like);
		// toggle button state
		like.setOnCheckedChangeListener(null);
		like.setChecked(data.isLiked());
		like.setTag(data);
		like.setOnCheckedChangeListener(mLikeClickListener);

		View comment = view.findViewById(R.id.comment);
		comment.setTag(data);
		ViewUtil.setOnClickListener(comment, mCommentClickListener);

		View reshare = view.findViewById(R.id.reshare);
		// Reshare shows only for items with a share id, and it is disabled once the current user's
		// uuid is among the resharers.
		if (data.getResharesInfo().hasShareId()) {
			reshare.setVisibility(View.VISIBLE);
			boolean alreadyShared = data.getResharesInfo().hasReshareBy(mActivity.getUser_2().getUuid());
			reshare.setEnabled(!alreadyShared);
			reshare.setTag(data);
			ViewUtil.setOnClickListener(reshare, mReshareClickListener);
		}
		else {
			reshare.setVisibility(View.GONE);
		}

		View share = view.findViewById(R.id.btn_share);
		share.setTag(data);
		ViewUtil.setOnClickListener(share, mShareClickListener);

		View viewComments = view.findViewById(R.id.dashboard2_feeddataitem_comments);
		// Not every row layout has the comments block, so a missing view is skipped.
		if (viewComments != null) {
			ArrayList<Comment> arrComments = data.getComments();
			boolean hasComments = data.hasInitialComment();
			viewComments.setVisibility(hasComments ? View.VISIBLE : View.GONE);
			if (hasComments) {
				// Shows comment 0 (the initial comment); passing null for viewUp means no second
				// view is toggled.
				tuneCommentView(view.findViewById(R.id.dashboard2_feeddataitem_comment1_text), null, arrComments, 0);
			}
		}
	}

	// ------------------ utils ----------------------------------------------
	public void tuneCommentView(View viewText, View viewUp, ArrayList<Comment> arrComments, int i) {
		if (viewText != null) {
			boolean isVisible = false;

			if (arrComments != null) {
				if ((i >= 0) && (i < arrComments.size())) {
					TextView viewTextCast = (TextView) viewText;
					Comment comment = arrComments.get(i);
					String commentText = comment.getCommentText();
					final AbsAppConfigSettings appConfig = mActivity.getAppConfig();
					commentText = TwUtils.formatComment(appConfig, commentText);
					// Comments with anchors get clickable link spans: first the text is set, then
					// link colours, the movement method that makes links react to taps, and
					// underline stripping, which all work on the text already set.
					if (commentText.contains("<a href")) {
						viewTextCast.setText(URLSpanNoUnderline.linkify(commentText));
						TwUtils.applyLinkColorsToTextView(viewTextCast);
						viewTextCast.setMovementMethod(LinkMovementMethod.getInstance());
						URLSpanNoUnderline.stripUnderlines(viewTextCast);
					}
					else {
						viewTextCast.setText(commentText);
					}
					isVisible = true;
				}
			}

			viewText.setVisibility(isVisible ? View.VISIBLE : View.GONE);

			if (viewUp != null)
				viewUp.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	// -------------------------- OnClick Listeners --------------------------
	public final View.OnClickListener mHandleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// Taps on views with other tags do nothing.
			if (tag instanceof CommentUser) {
				CommentUser user = (CommentUser) v.getTag();
				UserProfileActivity fragment = new UserProfileActivity();
				fragment.setArguments(user.getUserId());
				mActivity.getScreenNavigator().show(fragment);
			}
		}
	};

	/**
	 * Opens the item's details without comment mode; used for row taps and comment-counter taps.
	 */
	public final View.OnClickListener mFeedDataItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object dataTmp = v.getTag();
			if (dataTmp instanceof SongboxListItemInfo) {
				SongboxListItemInfo data = (SongboxListItemInfo) dataTmp;
				openFeedDataItemDetails(data, false);
			}
		}
	};

	/**
	 * Opens the list of users who liked the item, built from the item's likes and its song.
	 */
	public final View.OnClickListener mLikeCountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object dataTmp = view.getTag();
			if (dataTmp instanceof SongboxListItemInfo) {
				SongboxListItemInfo data = (SongboxListItemInfo) dataTmp;

				AllLikeUsersActivity fragment = new AllLikeUsersActivity();
				fragment.setArguments(mActivity.getPelvaZoProtocol(), data.getLikes(), data.createSong());
				mActivity.getScreenNavigator().show(fragment);
			}
		}
	};

	public final View.OnClickListener mReshareCountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object dataTmp = view.getTag();
			if (dataTmp instanceof SongboxListItemInfo) {
				SongboxListItemInfo data = (SongboxListItemInfo) dataTmp;

				AllLikeUsersActivity fragment = new AllLikeUsersActivity();
				// The item owner's uuid is passed to getShares to build the user list shown for
				// the reshare counter.
				fragment.setArguments(mActivity.getPelvaZoProtocol(), data.getResharesInfo().getShares(data
						.getUserInfo().getUserUuid()), data.createSong());
				mActivity.getScreenNavigator().show(fragment);
			}
		}
	};

	public final View.OnClickListener mPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object dataTmp = view.getTag();
			if (dataTmp instanceof SongboxListItemInfo) {
				SongboxListItemInfo data = (SongboxListItemInfo) dataTmp;
				ContextSong songContext = data.getContextSong();
				// A new SongPreviewHelper is made per tap; it either previews the song or shows a
				// selection dialog.
				SongPreviewHelper helper = new SongPreviewHelper(mActivity);
				helper.startPreviewOrShowSelectionDialog(songContext);
			}
		}
	};

	/**
	 * Listener for the active-songbox image toggle; unlike the trending listener it does not force
	 * the state, and onLikeChanged handles the logged-out case.
	 */
	public final CheckedChangeListener mLikeClickListener = new CheckedChangeListener() {
		@Override
		public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked) {
			onLikeChanged(buttonView, isChecked);
		}
	};

	/**
	 * Logged out: starts login and records the item's history id and time, ignoring isChecked, so
	 * the pending action is always a like that likeAfterLogin completes. Logged in: schedules the
	 * like or unlike and redraws the row holding the view only when schedule returns true.
	 */
	private void onLikeChanged(View view, boolean isChecked) {
		Object dataTmp = view.getTag();
		if (dataTmp instanceof SongboxListItemInfo) {
			final SongboxListItemInfo data = (SongboxListItemInfo) dataTmp;
			final User user = mActivity.getUser_2();
			if (!user.isVerified()) {
				// if user not logged in
				mActivity.getLoginHelper().login(mFeedScreen.getFragment());
				mHistoryIdLikeAfterLogin = data.getHistoryId();
				mLikeAfterLoginTime = System.currentTimeMillis();
			}
			else {
				if (mLikeHelper.schedule(data, isChecked, mFeedScreen.getAnalyticsProvider())) {
					mFeedScreen.updateDataViewByInnerView(view, data);
				}
			}
		}
	}

	public final View.OnClickListener mCommentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object dataTmp = view.getTag();
			if (dataTmp instanceof SongboxListItemInfo) {
				SongboxListItemInfo data = (SongboxListItemInfo) dataTmp;
				// The comment button opens the details screen in comment mode.
				openFeedDataItemDetails(data, true);
			}
		}
	};

	public final View.OnClickListener mReshareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object dataTmp = view.getTag();
			if (dataTmp instanceof SongboxListItemInfo) {
				SongboxListItemInfo data = (SongboxListItemInfo) dataTmp;
				boolean loggedIn = mActivity.getUser_2().isVerified();
				// Unlike a like, a reshare tapped while logged out only starts login; nothing is
				// recorded to finish it afterwards.
				if (!loggedIn) {
					mActivity.getLoginHelper().login(mFeedScreen.getFragment());
				}
				else {
					if (mReshareHelper.schedule(data, mFeedScreen.getAnalyticsProvider())) {
						mFeedScreen.updateDataViewByInnerView(view, data);
					}
				}
			}
		}
	};

	public final View.OnClickListener mShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag instanceof SongboxListItemInfo) {
				SongboxListItemInfo songData = (SongboxListItemInfo) tag;
				// Sending goes through the activity, together with the host's analytics provider.
				mActivity.sendSongTo(mFeedScreen.getAnalyticsProvider(), songData);
			}
		}
	};

	// --------- openFeedDataItemDetails -------------------------------------
	private void openFeedDataItemDetails(SongboxListItemInfo item, boolean doComment) {
		// A null item is only logged and ignored.
		if (item == null) {
			Log.d("DashboardFeedHelper::openFeedDataItemDetails: no item");
			return;
		}

		// Only the USER feed is reported as FEED; every other feed id is reported as POPULAR.
		SongDetailsFragment.CallerUi callerUi = mFeedScreen.getDesc().mId == DashboardFeed.USER
				? SongDetailsFragment.CallerUi.FEED : SongDetailsFragment.CallerUi.POPULAR;

		SongDetailsFragment.showFor(mActivity.getScreenNavigator(), null, 0, item, doComment, callerUi);
	}
}
