/*
 * Shows a listener's profile as one list built from a MultiHeaderAdapter. The list has a header
 * row with the avatar, counts, follow controls and two toggle buttons, followed by a switchable
 * section holding either a grid of top artists or a paged grid of shares. The profile is fetched
 * through the data cache's user-profile cache in loadUserData. Every arrival of data (first load,
 * edit result, an extra shares page, a configuration change) goes back through fillFromProfile,
 * which rebuilds every adapter from mProfile. restoreState picks the mode (own profile or another
 * user's) by comparing the argument user id with the signed-in user, and that mode gates editing,
 * following and what the muse and fan screens receive.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.adapters.PaginalAdapter;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.loader.GenericImageLoaderHelper;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.ApiErrorCode;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.parser.RecentPlayCountParser;
import com.pelvazo.common.twapi.task.FollowUnfollowTask;
import com.pelvazo.common.twapi.task.GetUserSongsTask;
import com.pelvazo.common.view.ToggleButtonText;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.activity.LoginResultHandler;
import com.pelvazo.lyricplayer.android.adapters.AnyViewAdapter;
import com.pelvazo.lyricplayer.android.adapters.GridAdapter;
import com.pelvazo.lyricplayer.android.adapters.MultiHeaderAdapter;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.AbsNetworkErrorListFragment;
import com.pelvazo.lyricplayer.android.listeners.FansActivity;
import com.pelvazo.lyricplayer.android.listeners.LikesAndCommentsActivity;
import com.pelvazo.lyricplayer.android.listeners.MusesActivity;
import com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment;
import com.pelvazo.lyricplayer.android.listeners.SongHistoryActivity;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the edit screen's result through onFragmentResult, login outcomes through
 * onLoginSucceeded and onLoginFailed, and supplies the overflow menu through getTwMenuItems and
 * onTwMenuItemClicked.
 */
public class UserProfileActivity extends AbsNetworkErrorListFragment implements FragmentResultHandler, LoginResultHandler, TwMenuHandler {
    /**
     * Id of the single item that fillFromProfile puts into the header adapter.
     */
    public static final int HEADER_ID = 1;
    public static final int EMPTY_MSG_ID = 2;
    /**
     * Argument key for the profile's UserId. If it is absent, or it names the signed-in user, the
     * screen runs in current-user mode.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PROFILE = "profile";
    /**
     * Keys 74 to 77 are written in onSaveInstanceState and read back in restoreState.
     */
    private static final String KEY_FOLLOW_AFTER_LOGIN = "follow_after_login";
    private static final String KEY_PAGINATION = "pagination";    
    private static final String KEY_HEADING = "heading";
    /**
     * Marks the section that switchToHeading swaps out. Adding and looking up must use this same
     * caption, or the old section is never removed and duplicates pile up.
     */
    private static final String CAPTION_SWITCHABLE_CONTENT = "switchable content";
    
    /**
     * Both heading constants are the toggle buttons' view ids, so a clicked button's getId() can
     * go straight into switchToHeading, and findViewById(mCurrentHeading) finds the button to
     * check.
     */
    private static final int HEADING_SHARES = R.id.btn_shares;
    private static final int HEADING_TOP_ARTSITS = R.id.btn_top_artists;
    /** Number of shares per paginal request. */
    private static final int SHARES_PAGE_SIZE = 28;
    /**
     * Request code passed to showForResult for the edit screen and matched in onFragmentResult.
     */
    private static final int REQUEST_EDIT_PROFILE = 1;
        
    public static final int REQUEST_CODE_EDIT = 2;
    
    /**
     * Saved across recreation, and forced to top artists by fillFromProfile whenever the profile
     * has no shares.
     */
    private int mCurrentHeading = HEADING_SHARES;
    /**
     * The empty message text and its visibility are read by the header inflator. They are set in
     * switchToHeading and fillFromProfile and show up the next time the header row is bound.
     */
    private int mEmptyMessage = R.string.no_history_other;
    private boolean mEmptyMessageVisible = false;

    public static final int MODE_CURRENT_USER = 1;
    public static final int MODE_OTHER_USER = 2;
    
    /**
     * Recomputed from the arguments on every restoreState; it is not saved in the bundle.
     */
    private int mMode = MODE_CURRENT_USER;
    /**
     * Stays null until the first cache delivery or a restored bundle. While it is null,
     * fillFromProfile starts a load instead of building adapters.
     */
    private ListenerProfileInfo mProfile = null;
    private ToggleButtonText mArtistsButton = null;
    private ToggleButtonText mSharesButton = null;
    /**
     * Non-null while a profile cache request is running. It is cleared by the handler's onStopLoad
     * and by stopAllTasks.
     */
    private Cancellable mLoadTask = null;
    private boolean mLoadOnResume;
    private FollowUnfollowTask mFollowTask = null;
    /**
     * Set when an unverified user taps follow. It is saved in the bundle so it survives recreation
     * during login, and it is consumed by onLoginSucceeded or cleared by onLoginFailed.
     */
    private boolean mFollowAfterLogin;
    /**
     * Starts at offset 0 with a page size of 28. It is marked as having no more pages once a page
     * shorter than 28 arrives.
     */
    private PaginationInfo mSharesPagination;

    /**
     * Non-null while a shares page request is in flight. The loading footer checks it so that
     * binding the footer repeatedly does not start duplicate requests.
     */
    private GetUserSongsTask mSharesTask = null;
    
    private ProgressDialog mProgressDialog = null;
    
    /**
     * These header views are assigned only when the inflator creates a new header view. A recycled
     * header keeps the references from its first inflation.
     */
    private RemoteImageView3 mUserAvatar;
    private TextView mPersonalMessage;
    private UserProfileAdapter mTopArtistsAdapter;
    private ListAdapter mSharesAdapter;
    private TextView mEmptyText;
    
    /**
     * Builds and binds the header row from mProfile. It is attached only by fillFromProfile after
     * mProfile is non-null, so the profile getters below can be called directly.
     */
    private AnyViewAdapter.AnyViewInflator mHeaderInflator = new AnyViewAdapter.AnyViewInflator() {
		@Override
		public View inflateView(int position, View convertView, int id) {
	        LayoutInflater inflater = getLayoutInflater(null);
	        
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.user_profile_header, null);
	            mUserAvatar = (RemoteImageView3)convertView.findViewById(R.id.user_avatar);	            
	            mPersonalMessage = (TextView)convertView.findViewById(R.id.personal_message);
	            mArtistsButton = (ToggleButtonText)convertView.findViewById(R.id.btn_top_artists);
	            mSharesButton = (ToggleButtonText)convertView.findViewById(R.id.btn_shares);
	            mEmptyText = (TextView)convertView.findViewById(R.id.empty_text);
	        }
	        
	        // The avatar URL is derived from the profile uuid at the large avatar size.
	        mUserAvatar.setUrl(GenericImageLoaderHelper.getUrlAvatar(mProfile.getUuid(), AvatarSize.LARGE));
	        mEmptyText.setText(mEmptyMessage);
	        // The empty text sits inside the header, so it appears under the toggle buttons when
	        // switchToHeading has added no switchable section.
	        mEmptyText.setVisibility(mEmptyMessageVisible ? View.VISIBLE : View.GONE);
	        // hook up headers buttons
	        OnClickListener playListener = new OnClickListener() {			
				@Override
				public void onClick(View v) {
					SongHistoryActivity activity = new SongHistoryActivity();
					// Song history gets the uuid and the mode flag, so it can tell the user's own
					// history from someone else's.
					activity.setArguments(mProfile.getUuid(), isCurrentUserMode());
					getScreenNavigator().show(activity);
				}
			};
			// The label and the number both open the same screen.
			ViewUtil.setOnClickListener(convertView.findViewById(R.id.btn_total_plays), playListener);
			ViewUtil.setOnClickListener(convertView.findViewById(R.id.total_plays_count), playListener);
			((TextView)convertView.findViewById(R.id.total_plays_count)).setText(String.valueOf(mProfile.getRecentPlaysCnt()));
			
			OnClickListener museListener = new OnClickListener() {			
				@Override
				public void onClick(View v) {
					MusesActivity activity = new MusesActivity();
					// for current user mode, we download the correct muse list
					if (!isCurrentUserMode()) {
						activity.setArguments(mProfile);
					}
					getScreenNavigator().show(activity);
				}
			};
			ViewUtil.setOnClickListener(convertView.findViewById(R.id.btn_muses), museListener);
			ViewUtil.setOnClickListener(convertView.findViewById(R.id.muses_count), museListener);
			((TextView)convertView.findViewById(R.id.muses_count)).setText(String.valueOf(mProfile.getMusesCount()));
			
			OnClickListener fanListener = new OnClickListener() {			
				@Override
				public void onClick(View v) {
					FansActivity activity = new FansActivity();
					// for current user mode, we download the correct fan list
					if (!isCurrentUserMode()) {
						activity.setArguments(mProfile);
					}
					getScreenNavigator().show(activity);
				}
			};
			ViewUtil.setOnClickListener(convertView.findViewById(R.id.btn_fans), fanListener);
			ViewUtil.setOnClickListener(convertView.findViewById(R.id.fans_count), fanListener);
			((TextView)convertView.findViewById(R.id.fans_count)).setText(String.valueOf(mProfile.getFansCount()));

			// handle setting or follow buttons
			if (isCurrentUserMode()) {
				ViewUtil.setOnClickListener(convertView.findViewById(R.id.edit), mOnUsersMenuClick);
			}
			else {
				convertView.findViewById(R.id.edit).setVisibility(View.GONE);
			}

			((TextView)convertView.findViewById(R.id.user_name)).setText(getString(R.string.user_handle, mProfile.getUserName()));
			
			final TextView userLocation = (TextView)convertView.findViewById(R.id.user_location);
			View locationContainer = convertView.findViewById(R.id.location_container);
			if (mProfile.hasCustomLocation()) {
				locationContainer.setVisibility(View.VISIBLE);
				userLocation.setText(mProfile.getLocation().getCustomLocation());
			}
			else {
				locationContainer.setVisibility(View.GONE);
			}
			
			TextView userFollowingLabel = (TextView)convertView.findViewById(R.id.other_user_following_label);
			Button followBtn = (Button) convertView.findViewById(R.id.btn_follow_btn);

			// Follow controls exist only when viewing another user.
			if (isCurrentUserMode()) {
				userFollowingLabel.setVisibility(View.GONE);
				followBtn.setVisibility(View.GONE);
			}
			else {
			    // isMuse() is treated as "the signed-in user follows this profile". It selects the
			    // unfollow look here and the UNFOLLOW action in followUnfollowProfile.
			    if (mProfile.isMuse()) {
                    followBtn.setBackgroundResource(R.drawable.btn_following);
                    followBtn.setText(R.string.listeners_btn_unfollow);
                }
                else {
                    followBtn.setBackgroundResource(R.drawable.btn_follow);
                    followBtn.setText(R.string.listeners_btn_follow);
                }
                
				// isFan() controls a label built from the profile's user name. It is hidden when
				// the flag is false.
				if (mProfile.isFan()) {
					userFollowingLabel.setText(getString(R.string.other_user_following_label_text, mProfile.getUserName()));
					userFollowingLabel.setVisibility(View.VISIBLE);					
				}
				else {
					userFollowingLabel.setVisibility(View.GONE);
				}
				
				ViewUtil.setOnClickListener(followBtn, new OnClickListener() {
					public void onClick(View v) {					
					    // An unverified user is sent to login first. The flag makes
					    // onLoginSucceeded run the follow instead of reloading the profile.
					    if (getUser().isVerified()) {
					        followUnfollowProfile();
					    }
					    else {
					        // login then proceed with follow
					        mFollowAfterLogin = true;
					        getFragmentActivity().getLoginHelper().login(UserProfileActivity.this);
					    }
					}
				});
			}
			
			if (mProfile.hasPersonalMessage()) {
				// The message is formatted with the app config, then linkified into the text view.
				String personalMsg = TwUtils.formatComment(getFragmentActivity().getAppConfig(), mProfile.getPersonalMessage());

				TwUtils.linkify(mPersonalMessage, personalMsg);
			}
			else {
				mPersonalMessage.setVisibility(View.GONE);
			}
			
			// Each bind reapplies the current heading, so after any rebuild the toggle states and
			// the switchable section match mCurrentHeading.
			switchToHeading(convertView, mCurrentHeading);

			// The anonymous heading listener needs a final reference to the header view.
			final View finalConvertView = convertView;
			OnClickListener headingListener = new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The clicked view's id is one of the two heading constants, because those
					// constants are the button ids.
					switchToHeading(finalConvertView, v.getId());
				}
			};	

			ViewUtil.setOnClickListener(convertView.findViewById(R.id.btn_menu), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the context menu with this fragment as the menu handler, which
                    // supplies getTwMenuItems and handles the clicks.
                    showContextMenuForView(UserProfileActivity.this, v);
                }
            });
			
			ViewUtil.setOnClickListener(convertView.findViewById(R.id.btn_top_artists), headingListener);
			ViewUtil.setOnClickListener(convertView.findViewById(R.id.btn_shares), headingListener);		
			View enlarge = convertView.findViewById(R.id.enlarge);
			String thumbUrl = mProfile.getThumbnailUrl();
			// With no thumbnail URL there is nothing to enlarge, so the control is hidden.
			if (TextUtils.isEmpty(thumbUrl)) {
				enlarge.setVisibility(View.GONE);
			}
			else {
				enlarge.setVisibility(View.VISIBLE);
				ViewUtil.setOnClickListener(enlarge, new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The dialog reuses the bitmap the avatar view already holds. If none has
						// loaded yet, the tap does nothing.
						Bitmap smallAvatarBmp = mUserAvatar.getBestBitmap();
						if (smallAvatarBmp != null) {
							ProfileAvatarDialog dialog = new ProfileAvatarDialog();
							dialog.setArguments(mProfile.getUuid(), smallAvatarBmp);
							getScreenNavigator().show(dialog);
						}						
					}
				});
			}			
	        return convertView;
		}
	};
	
	/**
	 * Opens the edit screen for a result. onFragmentResult handles sign-out and profile changes
	 * under REQUEST_EDIT_PROFILE.
	 */
	private View.OnClickListener mOnUsersMenuClick = new View.OnClickListener() {		
		@Override
		public void onClick(View view) {		

			EditProfileFragment fragment = new EditProfileFragment();
			fragment.setArguments(EditProfileFragment.makeArguments(mProfile));
			getScreenNavigator().showForResult(fragment, UserProfileActivity.this, REQUEST_EDIT_PROFILE);
		}		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listeners_list_scrollable, container, false);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        getListView().setDividerHeight(0);
        getListView().setHeaderDividersEnabled(false);
        getListView().setFooterDividersEnabled(false);
        // Runs after the list view exists, because fillFromProfile calls setListAdapter and,
        // through the header, getListView.
        restoreState(savedInstanceState);
    }    

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// preserve scroll position
		AbsListFragment.ListScrolledState scrollState = getListScrolledState();
		if (scrollState != null) {			
			// List items are rows of grid cells. The column count depends only on isTablet, not
			// on the orientation, so the top row index is kept as it is.
            // The adapters are rebuilt so the grid can pick up the new layout, and then the
            // saved scroll position is put back.
            fillFromProfile();
            setListScrolledState(scrollState);		
		}
	}

    /**
     * Decides the mode, restores or creates the pagination, restores the saved fields, and then
     * either builds the list or starts a load through fillFromProfile.
     */
    private void restoreState(Bundle savedInstanceState) {
        mMode = MODE_CURRENT_USER;

        
        Bundle args = getArguments();
        if (args != null) {
            UserId userId = args.getParcelable(KEY_USER_ID);
            if (userId != null) {
                UserId curUserId = getUser().getUserId();
                // Other-user mode is chosen only when a different user's id is passed. With no
                // arguments or a null id, the screen shows the signed-in user.
                if (!userId.isTheSameUserAs(curUserId)) {
                    mMode = MODE_OTHER_USER;
                }
            }
        }
        
        boolean isRestoring = savedInstanceState != null;
        
        // Saved pagination takes priority. Otherwise an existing object is kept, and only a
        // missing one is replaced by a fresh one at offset 0.
        if (isRestoring && savedInstanceState.containsKey(KEY_PAGINATION)) {                
            mSharesPagination = savedInstanceState.getParcelable(KEY_PAGINATION);
        }
        else if (mSharesPagination == null){
            mSharesPagination = new PaginationInfo(0, SHARES_PAGE_SIZE);
        }
        
        if (isRestoring) {
            mFollowAfterLogin = savedInstanceState.getBoolean(KEY_FOLLOW_AFTER_LOGIN, false);
            mProfile = savedInstanceState.getParcelable(KEY_PROFILE);
            // onSaveInstanceState always writes the heading, so it is present whenever a saved
            // bundle is.
            mCurrentHeading = savedInstanceState.getInt(KEY_HEADING);            
        }
        
        fillFromProfile();   
    }

    private void removeFromMuseList(ListenerProfileInfo toRemove) {
        DataCache dataCache = getFragmentActivity().getDataCache();
        // Adjusts the signed-in user's muse count in the profile cache by one and flags the feed
        // for refresh, since following changes what it shows.
        dataCache.getUserProfileCache().incCurrentUserMuseCount(-1);

        dataCache.getUserCache().markFeedForRefresh();        
    }

    private void addToMuseList(ListenerProfileInfo toAdd) {
        DataCache dataCache = getFragmentActivity().getDataCache();
        // Mirror of removeFromMuseList: adds one to the cached muse count and flags the feed for
        // refresh.
        dataCache.getUserProfileCache().incCurrentUserMuseCount(1);
        
        dataCache.getUserCache().markFeedForRefresh();           
    }    
    
    /**
     * Removes the current switchable section and unchecks both toggles. It then adds the adapter
     * for the requested heading if the profile has items for it, or else shows an empty message. A
     * heading that matches neither constant leaves no section.
     */
    private void switchToHeading(View parent, int heading) {     
        MultiHeaderAdapter mainAdapter = (MultiHeaderAdapter) getListAdapter();
        MultiHeaderAdapter.Section toRemove = mainAdapter.findSectionByCaption(CAPTION_SWITCHABLE_CONTENT);
        if (toRemove != null) {
            mainAdapter.getSections().remove(toRemove);
        }       

        mArtistsButton.setChecked(false);
        mSharesButton.setChecked(false);
        // restore previous heading
        if (heading == HEADING_SHARES) {
            mSharesButton.setChecked(true);
            // The check reads the profile's list, while the section uses mSharesAdapter.
            // fillFromProfile builds that adapter whenever the list is non-empty, so the two
            // agree.
            if (mProfile.getShares() != null && !mProfile.getShares().isEmpty()) {
                mainAdapter.addSection(CAPTION_SWITCHABLE_CONTENT, null, mSharesAdapter);   
                mEmptyMessageVisible = false;
            }
            else {
                // The empty text differs for the user's own profile and another user's.
                mEmptyMessage = isCurrentUserMode() ? R.string.no_shares_self : R.string.no_shares_other;
                mEmptyMessageVisible = true;
            }
        }
        else if (heading == HEADING_TOP_ARTSITS) {
            mArtistsButton.setChecked(true);          
            if (mProfile.getTopArtists() != null && mProfile.getTopArtists().length > 0) {
                mainAdapter.addSection(CAPTION_SWITCHABLE_CONTENT, null, mTopArtistsAdapter);   
                mEmptyMessageVisible = false;
            }
            else {
                mEmptyMessage = R.string.message_empty_top_artists;
                mEmptyMessageVisible = true;
            }
        }
        mCurrentHeading = heading;
        // Invalidating the views makes the header rebind, which picks up the new empty message
        // state.
        mainAdapter.notifyDataSetChanged();
        getListView().invalidateViews();
        ((ToggleButtonText)parent.findViewById(mCurrentHeading)).setChecked(true); 
    }
    
	/**
	 * Chooses follow or unfollow from isMuse(), shows a cancellable progress dialog and runs the
	 * task. On success the handler flips the flag and moves the fan count by one; for example, 10
	 * fans while following becomes 9 with the flag false after an unfollow.
	 */
	private void followUnfollowProfile() {
		NetworkDataHandler<Void> handler = new NetworkDataHandler<Void>() {					
			@Override
			public void onError(NetworkDataError error, int errorCode) {
				// 3102: maximum number of muses reached
				if (errorCode == ApiErrorCode.MUSE_LIMIT_REACHED.getCode()) {
					// Only the muse-limit error gets a toast; every error is logged and closes the
					// dialog.
					Toast.makeText(getApplicationContext(), R.string.max_muses, Toast.LENGTH_LONG).show();
				}

				Log.d("UserProfileActivity::FollowUnfollow::error: code=" + errorCode);
				mFollowTask = null;
				hideProgressDialog();
			}
			
			@Override
			public void onDataNotModified() {	
			}
			
			@Override
			public void onDataReady(Void data, String etag) {	
				mFollowTask = null;
				// isMuse() still holds the value from before the request, so this branch matches
				// the action that was sent.
				if (mProfile.isMuse()) {
                    mProfile.setFansCount(mProfile.getFansCount() - 1);
	                mProfile.setMuseFlag(false);
                    removeFromMuseList(mProfile);
				}
				else {
                    mProfile.setFansCount(mProfile.getFansCount() + 1);
                    mProfile.setMuseFlag(true);
	                addToMuseList(mProfile);	            
				}

                // The updated profile is written back to the profile cache so that later reads see
                // the new flag and count.
                getFragmentActivity().getDataCache().getUserProfileCache().updateUser(mProfile);

                // Rebinding the header redraws the follow button and the fan count from mProfile.
                getListView().invalidateViews();
					
				hideProgressDialog();
			}
			
			@Override
			public void onStopLoad() {
				// Clears the task reference only. The dialog is closed by the other callbacks or
				// by stopAllTasks' callers.
				mFollowTask = null;
			}
		};
		PelvaZoProtocol protocol = getFragmentActivity().getPelvaZoProtocol();
		int message;
		if (mProfile.isMuse()) {
			logSimpleEvent("profile_unfollow");
			mFollowTask = new FollowUnfollowTask(FollowUnfollowTask.Action.UNFOLLOW, mProfile.getUuid(), protocol, handler);
			message = R.string.unfollow_starting;			
		}
		else {
			logSimpleEvent("profile_follow");
			mFollowTask = new FollowUnfollowTask(FollowUnfollowTask.Action.FOLLOW, mProfile.getUuid(), protocol, handler);
			message = R.string.follow_starting;
		}
				
		// Cancelling the dialog stops every task, not only the follow request.
		showProgressDialog(message);		
		mFollowTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// One-shot: the flag is cleared before reloading.
		if (mLoadOnResume) {
			mLoadOnResume = false;
			loadUserData();
		}
	}

	/**
	 * Pausing cancels every running task and dismisses the dialog, so no callback touches this
	 * fragment's views while it is in the background. A first profile load that the pause cut
	 * short is started again on resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mLoadOnResume = mProfile == null && mLoadTask != null;
		setProgressVisible(false);
		hideProgressDialog();
		stopAllTasks();
	}

	/**
	 * Each reference is nulled after cancelling, so the next footer bind or load can start a fresh
	 * task.
	 */
	private void stopAllTasks() {
		if (mLoadTask != null) {
			mLoadTask.cancel();
			mLoadTask = null;
		}
		if (mFollowTask != null) {
			mFollowTask.cancel();
			mFollowTask = null;
		}
		if (mSharesTask != null) {
		    mSharesTask.cancel(true);
		    mSharesTask = null;
		}
	}

	private boolean isCurrentUserMode() {
		return mMode == MODE_CURRENT_USER;
	}
	
	/**
	 * Rebuilds the whole list from mProfile: a fresh main adapter, the header section, the top
	 * artists grid, the paged shares grid, and then the section for the current heading. Callers
	 * that need to keep the scroll position save it before calling and restore it after.
	 */
	private void fillFromProfile() {
		if (mProfile == null) {
			loadUserData();
		}
		else {
		    
		    // Detaches the old adapter before the new one is assembled.
		    setListAdapter(null);
		    mTopArtistsAdapter = null;
		    mSharesAdapter = null;
		    MultiHeaderAdapter mainAdapter = new MultiHeaderAdapter(null) {
		        @Override
		        public boolean isEnabled(int position) {
		            // No row is enabled as a list item; taps are handled by the views inside each
		            // row.
		            return false;
		        }
		    };
		    mainAdapter.setDividerConfig(new MultiHeaderAdapter.DividersConfig(true, false, true));
		    
		    
		    AnyViewAdapter headerAdapter = new AnyViewAdapter(mHeaderInflator);
		    headerAdapter.addItem(new AnyViewAdapter.ListItem(HEADER_ID));
		    
		    // The header adapter goes in first so that it stays at the top of the list.
		    mainAdapter.addSection(getString(R.string.top_artists), null, headerAdapter);
		    
		    // Both grids use 2 columns, or 4 on a tablet.
		    int colCount = 2;
		    if (getFragmentActivity().isTablet()) {
		        colCount = 4;
		    }
		    
		    // top artists are stored as plain string array of artist names.
		    if (mProfile.getTopArtists() != null && mProfile.getTopArtists().length > 0) {
		        ArrayList<ListenerSong> topArtists = new ArrayList<ListenerSong>(mProfile.getTopArtists().length);
		        for (String artist : mProfile.getTopArtists()) {
		            // Null names are skipped, so the grid can have fewer cells than the array.
		            // Each artist gets an album art URL from the protocol's URL builder with the
		            // artist as a parameter.
		            if (artist != null) {
		                ListenerSong song = new ListenerSong();
		                song.album = "";
		                song.playsCount = 0;
		                song.title = artist;
		                
		                SecureUrlBuilder builder = getFragmentActivity().getPelvaZoProtocol().getUrlBuilder(UrlServiceApi.API_URL_GET_ALBUM_ART_IMG);
		                builder.append("artist", artist);
		                
		                song.albumArtUrl = builder.getSecureUrl();
		                
		                topArtists.add(song);
		            }
		        }
		        mTopArtistsAdapter = new UserProfileAdapter(topArtists, colCount, getLayoutInflater(null), null, getFragmentActivity().getDataCache().getRemoteImageLoader());
		    }

		    // populate shares
		    List<SongboxListItemInfo> shares = mProfile.getShares();
		    if (shares != null && !shares.isEmpty()) {
		        // A first batch shorter than a page means there is nothing more. For example, 12
		        // shares set hasMore false, and the footer never requests another page.
		        if (shares.size() < SHARES_PAGE_SIZE) {
		            mSharesPagination.setHasMore(false);
		        }
		        UserProfileSharesAdapter sharesAdp = new UserProfileSharesAdapter(shares, colCount, getLayoutInflater(null), mSharesListClickListener, getFragmentActivity().getDataCache().getRemoteImageLoader());
		        // The wrapper holds the current mSharesPagination object. setHasMore on that
		        // object reaches it directly, while nextStep replaces the field, which the next
		        // rebuild passes in.
		        mSharesAdapter = new PaginalAdapter(sharesAdp, mSharesPagination) {

		            @Override
		            protected View getPaginationView(View convertView, PaginationInfo pagination) {
		                if (convertView == null) {
		                    convertView = getLayoutInflater(null).inflate(R.layout.loading_footer, null, false);
		                }
		                
		                // This runs each time the loading footer is bound, so binding it starts a
		                // request for the next page unless one is already running.
		                if (mSharesPagination.hasMore() && mSharesTask == null) {
		                    mSharesTask = appendSharesToProfile(mProfile, SHARES_PAGE_SIZE, getFragmentActivity().getPelvaZoProtocol());
		                }
		                
		                return convertView;
		            }
		            
		        };
		    }

		    if (mSharesAdapter == null) {
		        // With no shares the heading falls back to top artists, even if shares was saved.
		        mCurrentHeading = HEADING_TOP_ARTSITS;
		    }
		    
		    if (getAdapterForHeading(mCurrentHeading) != null) {
		        mainAdapter.addSection(CAPTION_SWITCHABLE_CONTENT, null, getAdapterForHeading(mCurrentHeading));		        
		    }
		    else {
                // Neither heading has content, so only the empty message is shown. switchToHeading
                // sets its text when the header binds.
                mEmptyMessageVisible = true;
		    }
		    
		    setListAdapter(mainAdapter);

		    
		    
		}
	}

	private ListAdapter getAdapterForHeading(int heading) {
	    // Returns null for an unknown heading or for a heading whose adapter was not built because
	    // it had no items.
	    return heading == HEADING_SHARES ? mSharesAdapter : heading == HEADING_TOP_ARTSITS ? mTopArtistsAdapter : null;
	}
	
	private void loadUserData() {
		loadUserData(false);
	}
	
	/**
	 * Cancels any running load and picks the user id by mode. It shows the spinner only when
	 * nothing is displayed yet, then asks the profile cache, passing localOnly through.
	 */
	private void loadUserData(boolean localOnly) {
		if (mLoadTask != null) {
			mLoadTask.cancel();
			mLoadTask = null;
		}
		UserId userId;
		if (isCurrentUserMode()) {
			userId = getUser().getUserId();
		}
		else {
			Bundle args = getArguments();
			// In other-user mode this id is present, because restoreState chose that mode only
			// after finding it.
			userId = args.getParcelable(KEY_USER_ID);
		}
		
		if (mProfile == null) {
		    setProgressVisible(true);
		}
		mLoadTask = getFragmentActivity().getDataCache().getUserProfileCache().getUserProfile(
				userId, new CacheDataHandler<ListenerProfileInfo>() {

					@Override
					public void onStartLoad() {
					}

					@Override
					public void onStopLoad() {
					    setProgressVisible(false);
						mLoadTask = null;
					}

					@Override
					public void onCacheDataReady(ListenerProfileInfo data) {
						// The scroll position is saved before fillFromProfile replaces the
						// adapters and restored after.
						mProfile = data;
						setProgressVisible(false);
						AbsListFragment.ListScrolledState scrollState = getListScrolledState();

				        fillFromProfile();
				        
				        setListScrolledState(scrollState);
					}

					@Override
					public void onCacheDataError(NetworkDataError error, int errorCode) {
						// Errors are shown only when no profile is displayed; otherwise the
						// existing profile stays on screen.
						if (mProfile == null) {
							onNetworkRequestFailed();
						}
					}
			
		}, localOnly);
	}		
	
	private void showProgressDialog(int messageId) {
		// Any earlier dialog is closed first, so at most one is open.
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setIndeterminate(true);
		// The back key can cancel the dialog, which stops every task, but a touch outside it
		// cannot.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(messageId));
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				stopAllTasks();
			}
		});
		mProgressDialog.show();		
	}
	
	private void hideProgressDialog() {
	    if (mProgressDialog != null) {
	    	mProgressDialog.dismiss();
	    	mProgressDialog = null;
	    }		
	}
	
	/**
	 * Fields for one grid cell's views.
	 */
	static class ViewHolder {
		public RemoteImageView2 albumArt;
		public TextView artist;
		public TextView title;
		public View reshareCorner;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The profile, pending-follow flag, heading and pagination are restored by restoreState.
		outState.putParcelable(KEY_PROFILE, mProfile);
		outState.putBoolean(KEY_FOLLOW_AFTER_LOGIN, mFollowAfterLogin);
		outState.putInt(KEY_HEADING, mCurrentHeading);
		outState.putParcelable(KEY_PAGINATION, mSharesPagination);
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		// The analytics screen differs for the user's own profile and another user's.
		return isCurrentUserMode() ? 
				PelvaZoAnalytics.TwAnalyticScreen.PROFILE_SCREEN : 
					PelvaZoAnalytics.TwAnalyticScreen.FULL_PROFILE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// only cancelled results are passed on
		if (resultCode == Activity.RESULT_CANCELED) {
			// Only RESULT_CANCELED reaches the base class; every other result stops here.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    /**
     * Must be called before the fragment is created. A user id equal to the signed-in user's still
     * gives current-user mode.
     */
    public void setArguments(UserId userId) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_ID, userId);
        setArguments(args);
    }


    /** Opens a profile from a legacy tab host, under the registry's user_profile tag. */
    public static void showFor(ActivityController host, ListenerProfileInfo info) {
        Bundle args = new Bundle();
        // Only the uuid is carried; restoreState compares it with the signed-in user to choose the
        // mode.
        args.putParcelable(KEY_USER_ID, new UserId(info.getUuid(), null));
        host.setCurActivity("user_profile", args, false);
    }
	
	   public static void prepareSongMenuItems(Context ctx, ListenerProfileInfo info, ArrayList<PopupMenuItem> items) {
	        prepareSongMenuItems(ctx, info, items, true);
	    }
	    
	    /**
	     * Song items are added only when the profile has a non-empty song, and the map item only
	     * when asked for. Otherwise the list is left unchanged.
	     */
	    public static void prepareSongMenuItems(Context ctx, ListenerProfileInfo info, ArrayList<PopupMenuItem> items, boolean showMapRecentSong) {
	        Song song = info.getSong();
	        if (song != null && !song.isEmpty()) {
	            items.add(new PopupMenuItem(ctx, R.string.find_lyrics));
	            if (showMapRecentSong) {
	                items.add(new PopupMenuItem(ctx, R.string.map_recent_song));
	            }
 	        }    	        
	    }
	    
        /**
         * The fan and muse menus are identical: view profile, then the song items.
         */
        public static ArrayList<PopupMenuItem> getFanMenu(Context ctx, ListenerProfileInfo info) {
            ArrayList<PopupMenuItem> result = new ArrayList<PopupMenuItem>();        
            result.add(new PopupMenuItem(ctx, R.string.view_profile));
            prepareSongMenuItems(ctx, info, result);
            return result;
        }
        
        public static ArrayList<PopupMenuItem> getMuseMenu(Context ctx, ListenerProfileInfo info) {
            ArrayList<PopupMenuItem> result = new ArrayList<PopupMenuItem>();        
            result.add(new PopupMenuItem(ctx, R.string.view_profile));
            prepareSongMenuItems(ctx, info, result);
            return result;
        }        

        /**
         * Unlike the fan and muse menus, this one has no view-profile item.
         */
        public static ArrayList<PopupMenuItem> getAnonymousMenu(Context ctx, ListenerProfileInfo info) {
            ArrayList<PopupMenuItem> result = new ArrayList<PopupMenuItem>();            
            prepareSongMenuItems(ctx, info, result);
            return result;
        }   
        
        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
            if (requestCode == REQUEST_EDIT_PROFILE) {
                if (resultCode == EditProfileFragment.RESULT_CODE_SIGN_OUT) {
                    goBack();
                } else if (resultCode == EditProfileFragment.RESULT_CODE_PROFILE_CHANGED && resultData != null) {
                    ListenerProfileInfo newProfile = resultData.getParcelable(KEY_PROFILE);
                    if (newProfile != null) {
                        mProfile = newProfile;
                        fillFromProfile();
                    }
                }                
            }
        }
	    
        @Override
        public void onLoginSucceeded(Bundle data) {
            // After login, either the pending follow runs or the profile is reloaded.
            if (mFollowAfterLogin) {
                mFollowAfterLogin = false;
                followUnfollowProfile();
            }
            else {
                loadUserData();
            }
        }

        @Override
        public void onLoginFailed(Bundle data) {
            // Clears the pending follow so that a later successful login just reloads the profile.
            mFollowAfterLogin = false;
        }



    private GridAdapter.OnItemClickListener<SongboxListItemInfo> mSharesListClickListener = new GridAdapter.OnItemClickListener<SongboxListItemInfo>() {

        @Override
        public void onItemClick(int itemPos, SongboxListItemInfo item, View clicked) {
            // A tapped share opens its song details by history id.
            SongDetailsFragment.showFor(getScreenNavigator(), item.getHistoryId(), false, SongDetailsFragment.CallerUi.PROFILE);
            
        }
    };
    
    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        // For example, another user named in the profile gives that name when the fragment is
        // shown alone. The user's own profile shown alone gives the details string, and in every
        // other case the title is my_profile or profile by mode.
        if (isSingleFragment) {
            if (isCurrentUserMode()) {
                return getString(R.string.details);
            }
            else {
                if (mProfile != null && !TextUtils.isEmpty(mProfile.getUserName())) {
                    return mProfile.getUserName();
                }
            }
        }
        return isCurrentUserMode() ? getString(R.string.my_profile) : getString(R.string.profile);
    }
	
	@Override
	protected void onRetryAfterNetworkError() {
		// Retrying after a network error runs a fresh profile load.
		loadUserData();
	}    

	private GetUserSongsTask appendSharesToProfile(ListenerProfileInfo info, int shareLimit, PelvaZoProtocol protocol) {
        // The page number comes from how many shares are already held. For example, 28 shares ask
        // for page 2 and 56 ask for page 3, each of 28 items.
        GetUserSongsTask task = new GetUserSongsTask(protocol, (mProfile.getShares().size() / SHARES_PAGE_SIZE) + 1 , SHARES_PAGE_SIZE) {

            @Override
            public void onPostExecute(ArrayList<RecentPlayCountParser.ResponseHolder> data) {
                // A cancelled task changes nothing.
                if (!isCancelled()) {
                    if (data != null && !data.isEmpty()) {

                        if (mProfile.getShares() == null) {                        
                            mProfile.setShares(new ArrayList<SongboxListItemInfo>());
                        }
                        
                        for (RecentPlayCountParser.ResponseHolder holder : data) {
                            SongboxListItemInfo newShare = new SongboxListItemInfo();                            
    	                    newShare.setArtist(holder.artist);
    	                    newShare.setTitle(holder.title);
    	                    newShare.setSharedImageUrl(holder.mediaUrl);
    	                    newShare.setHistoryId(holder.historyId);
    	                    newShare.setReportedSharesCount(holder.reportedSharesCount);
    	                    newShare.setOriginalOwner(holder.originalOwner);
    	                    newShare.setUserInfo(holder.user);

                            mProfile.getShares().add(newShare);
                        }
                        
                        // A full page of 28 advances the pagination. A shorter one, say 10, marks
                        // the end, so the footer stops requesting.
                        if (data.size() == SHARES_PAGE_SIZE) {
                            mSharesPagination = mSharesPagination.nextStep();
                        }
                        else {
                            mSharesPagination.setHasMore(false);
                        }
                    }	
                    
                    // The list is rebuilt with the appended shares while the scroll position is
                    // kept.
                    AbsListFragment.ListScrolledState scrollState = getListScrolledState();
                    
                    fillFromProfile();
                    
                    setListScrolledState(scrollState);
                    
                    // Clearing the reference lets the next footer bind request the following page.
                    mSharesTask = null;
                }
            }            
        };
	    // The request is filtered with the string "share".
	    task.setFilterString("share");
        task.execute(mProfile.getUuid());
        
        return task;
	}

    @Override
    public ArrayList<PopupMenuItem> getTwMenuItems() {
        // Two overflow items, whose ids are handled in onTwMenuItemClicked.
        ArrayList<PopupMenuItem> ret = new ArrayList<PopupMenuItem>();
        
        PopupMenuItem topSongsItem = new PopupMenuItem(MENU_TOP_SONGS, R.string.top_songs);
        ret.add(topSongsItem);
        
        PopupMenuItem likesItem = new PopupMenuItem(MENU_LIKES_COMMENTS, R.string.likes_and_comments);
        ret.add(likesItem);
        
        return ret;
    }
    
    public static final int MENU_TOP_SONGS = 1;
    public static final int MENU_LIKES_COMMENTS = 2;
    

    @Override
    public void onTwMenuItemClicked(int itemId) {
       // Both entries open a screen for this profile's uuid, so mProfile must already be loaded.
       switch(itemId) {
       case MENU_TOP_SONGS: {
           TopSongsGridFragment tsg = new TopSongsGridFragment();
           tsg.setArguments(mProfile.getUuid(), mProfile.getTopSongs());
           getScreenNavigator().show(tsg);
           break;
       }
       case MENU_LIKES_COMMENTS: {
           LikesAndCommentsActivity lac = new LikesAndCommentsActivity();
           lac.setArguments(mProfile.getUuid());
           getScreenNavigator().show(lac);
           break;
       }
       default:
           break;
       }
    }
	
}
