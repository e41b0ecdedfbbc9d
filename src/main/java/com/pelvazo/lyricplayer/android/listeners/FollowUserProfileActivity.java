/*
 * Shows another listener's profile as a child screen of a tabbed ActivityController. The header
 * holds an avatar, name, location, a follow button and the recent song, and below it is a four-row
 * list that leads to play history, muses, fans and top artists. A profile arrives in a Bundle
 * stored under this screen's tag by showFor, and restoreState reads it on create and on resume.
 * fillFrom either renders that profile or, when details are missing and nothing has been
 * downloaded yet, starts UserInfoRetrieveTask, whose results call fillFrom again. Follow and
 * unfollow clicks run FollowUnfollowTask, and mProfile plus mDownloaded are the state saved back
 * to the controller.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.db.ListenersData;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.discover.UserProfilePopupInfo;
import com.pelvazo.common.gigya.GigyaTool;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsListActivity;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.InfoDialog;
import com.pelvazo.lyricplayer.android.common.dialog.LoginDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.preferences.UserLoginActivity;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;
import com.pelvazo.lyricplayer.android.video.MainVideoActivity;
import com.pelvazo.lyricplayer.android.views.AvatarView;
import com.pelvazo.lyricplayer.android.views.ProgressZone;

import java.util.ArrayList;

/**
 * Runs as a child of a tabbed parent: getParent() is cast to ActivityController, AbsMainActivity
 * and SmpTabbedActivity in different handlers, so the hosting parent must satisfy all of these
 * casts or those paths throw ClassCastException.
 */
@Deprecated
public class FollowUserProfileActivity extends AbsListActivity implements ChildActivity{

	//Follow/unfollow task
	private class FollowUnfollowTask extends ListenersTool.AbsFollowUnfollowTask {

		/**
		 * Profile handed back to fillFrom after a successful request; it is set only by the public
		 * constructor, after the delegated constructor call.
		 */
		private ListenerProfileInfo mProfile;

		public FollowUnfollowTask(Context ctx, int action, ListenerProfileInfo profile) {
			// The signed-in user's UUID from ListenersTool is the acting user and the profile's
			// UUID is the target; mProfile can only be assigned after this(...) returns, because
			// Java requires the constructor call to come first.
			this(ctx, action, ListenersTool.getUserUUID(ctx), profile.getUuid());
			mProfile = profile;
		}

		private FollowUnfollowTask(Context ctx, int action, String userUuid, String musedId) {
			super(ctx, ((LyricPlayerLib) ctx.getApplicationContext()).getPelvaZoProtocol(), action, userUuid, musedId);
		}

		@Override
		protected void onPostExecute(ApiStdResult result) {

			// On success the profile's muse flag takes the completed action before it is
			// re-rendered, and fillFrom picks the button text and listener from profile.isMuse(),
			// so the button reads remove after a follow and follow after an unfollow.
			if (result.success) {
				mProfile.setMuseFlag(isFollowTask());
				//for unfollow we need to reload the list.
				fillFrom(mProfile);
			} else {
				// A failed result is logged and its server message is shown as a long toast,
				// leaving the screen unchanged.
				Log.w("Server returned unsuccessfull result ["+result.message+"]");
				Toast.makeText(getContext(), result.message, Toast.LENGTH_LONG).show();
			}
		}

		protected void onError(Throwable e, Void ... params) {

			// The action number is included in the log so follow and unfollow failures can be told
			// apart; the user only sees the generic unknown string.
			Log.e("Error while processing follow request [" + action +"]" ,e);
			Toast.makeText(getContext(), R.string.unknown, Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Retrieve more info on user (fans, musesm, favorites, etc
	 *
	 */
	private class UserInfoRetrieveTask extends ListenersTool.AbsUserInfoRetrieveTask {
		public UserInfoRetrieveTask(Context context, ListenerProfileInfo profile) {
			super(context, profile);
		}
		@Override
		protected void onPreExecute() {
			// The list progress overlay goes up before the base task's own pre-execute work runs.
			showProgressIndicator();
			super.onPreExecute();
		}
		@Override
		protected void onResults(UserProfilePopupInfo result) {
			// Setting mDownloaded before fillFrom is what stops fillFrom from starting another
			// fetch when some fields are still empty, so one fetch is made per profile instead of
			// a repeating loop.
			mDownloaded = true;
			// Renders the profile object held by the base task, not the result argument.
			fillFrom(getProfileInfo());
			hideProgressIndicator();
			// Clearing the reference re-enables the extra menu, since displayProfileContextMenu
			// returns early while a fetch is stored here.
			mTaskRetrieve = null;
		}
		@Override
		protected void onError(Throwable e, Void...params) {
			super.onError(e, params);
			Log.e("could not load user info for " + getProfileInfo().getUuid(), e);
			// The follow button stays invisible after an error, because fillFrom hid it before
			// starting the fetch and nothing on this path shows it again.
			mTaskRetrieve = null;
			hideProgressIndicator();
			Context ctx = getContex();
			// An OK-only error dialog reports the loading failure.
			MessageDialog.showOk(new ErrorDialog(ctx,  ctx.getString(R.string.listeners_profile_err_loading)));
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled fetch hides the overlay and clears the reference, just as a finished one
			// does.
			hideProgressIndicator();
			mTaskRetrieve = null;
		}
	}

	/**
	 * One row of the profile list, inflated from listeners_profile_option_item into this frame.
	 */
	private class ProfileItemView extends FrameLayout {
		public ProfileItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			prepare(context);
		}

		public ProfileItemView(Context context) {
			super(context);
			prepare(context);
		}

		private void prepare(Context context) {
			inflate(context,R.layout.listeners_profile_option_item, this);
			// The looked-up views are stored in the activity's public mTitle and mInfo fields, not
			// in the row, so setData must run right after the row is built and before another row
			// is prepared, which is what getView does.
			mTitle = (TextView)findViewById(R.id.title);
			mInfo = (TextView)findViewById(R.id.info);
		}

		/**
		 * PLEASE, NOTE THAT *IDX" variable values are _tightly_ related to the order of items in the profile menu list!
		 * @param profile
		 * @param idx
		 */
		public void setData(ListenerProfileInfo profile, int idx) {
			final String info;
			final int title;
			// The idx value selects the row content; for example idx 1 gives the muses title, and
			// a muses count of 5 is turned into the string "5" before it is passed to the
			// format_str resource.
			switch (idx) {
			    case IDX_PROFILE_PLAYBACKS: {
			        title = R.string.play_history;

			        int number = profile.getRecentPlaysCnt();
			        info  = String.format(FollowUserProfileActivity.this.getString(R.string.song_plays), "" + number);
			        break;
			    }
			    case IDX_PROFILE_MUSES: {
			        title = R.string.muses;

			        int number = profile.getMusesCount();
			        info  = String.format(FollowUserProfileActivity.this.getString(R.string.format_str), "" + number);
			        break;
			    }
			    case IDX_PROFILE_FANS:  {
			        title = R.string.fans;

			        int number = profile.getFansCount();
			        info  = String.format(FollowUserProfileActivity.this.getString(R.string.format_str), "" + number);
			        break;
			    }
			    // Covers IDX_PROFILE_ARTIST and any other value: it shows the first top artist, or
			    // the no-history text when the profile has none.
			    default:
			        title = R.string.top_artists;
			        if(profile.hasTopArtists()){
			            info = profile.getTopArtists()[0];
			        } else {
			            info = FollowUserProfileActivity.this.getString(R.string.no_history_yet);
			        }
			}
			FollowUserProfileActivity.this.mTitle.setText(title);
			FollowUserProfileActivity.this.mInfo.setText(info);
		}
	}

	/**
	 * Adapter whose items are the four row indices in display order; the item value, not its
	 * position, is what setData switches on.
	 */
	private class ProfileAdapter extends ArrayAdapter<Integer> {
		ListenerProfileInfo mProfile;
		private Context mContext;
		public ProfileAdapter(Context ctx, ListenerProfileInfo profile) {
			// The layout resource is -1 because getView builds every row itself and never calls
			// the default implementation that would inflate it.
			super(ctx, -1, new Integer[]{IDX_PROFILE_PLAYBACKS, IDX_PROFILE_MUSES, IDX_PROFILE_FANS, IDX_PROFILE_ARTIST});
			mProfile = profile;
			mContext = ctx;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is built on every call and convertView is ignored.
			ProfileItemView pv = new ProfileItemView(mContext);
			pv.setData(mProfile, getItem(position));
			return pv;
		}
	}

	/**
	 * Row indices; they must match the order of ProfileAdapter's array and the cases in
	 * handleProfileItemClick, since clicks are dispatched by list position.
	 */
	public final static int IDX_PROFILE_PLAYBACKS   = 0;
	public final static int IDX_PROFILE_MUSES       = 1;
	public final static int IDX_PROFILE_FANS        = 2;
	public final static int IDX_PROFILE_ARTIST      = 3;

	/**
	 * Bundle keys shared by showFor, restoreState and onChildSaveInstanceState.
	 */
	public final static String KEY_PROFILE = "profile";
	public final static String KEY_DOWNLOADED = "downloaded";

	/**
	 * Tag under which the controller keeps this screen's extras and its most recent saved state.
	 */
	private final static String ACTIVITY_TAG = "listeners_some_profile";

	/**
	 * Rebuilt on every render in fillFrom, each capturing the profile that was rendered.
	 */
	private View.OnClickListener mClickFollow;
	private View.OnClickListener mClickUnFollow;
	private AvatarView mProfilePic;
	private TextView mUserName;
	private TextView mUserLocation;
	private Button mBtnFollow;
	private TextView mSonginfo;
	/**
	 * Public so ProfileItemView can assign and fill them.
	 */
	public TextView mTitle;
	public TextView mInfo;
	/**
	 * Created lazily the first time progress is shown.
	 */
	private ProgressZone mListLoadIndicator;
	private UserInfoRetrieveTask mTaskRetrieve;
	/** Follow Unfollow task */
	protected FollowUnfollowTask mTaskFollow;

	/** User info has been downloaded */
	private boolean mDownloaded;
	/**
	 * Last profile accepted by fillFrom, read by the list clicks, the menu and state saving; it
	 * stays null until a non-null profile arrives.
	 */
	private ListenerProfileInfo mProfile;
	/**
	 * Kept so that a parent configuration change can dismiss an open login dialog and reopen it.
	 */
	private LoginDialog mLoginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with MemoryLeaksManager for monitoring.
		MemoryLeaksManager.getInstance().monitorObject(this);

		setContentView(R.layout.listeners_user_profile);

		mProfilePic = (AvatarView)findViewById(R.id.avatar);
		mUserName = (TextView)findViewById(R.id.user_name);
		mUserLocation = (TextView)findViewById(R.id.user_location);
		mBtnFollow = (Button)findViewById(R.id.btn_follow);
		mSonginfo = (TextView)findViewById(R.id.song_info);

		// The extra menu button opens the recent-song menu.
		View extra = findViewById(R.id.btn_extra_menu);
		extra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayProfileContextMenu(v);
			}
		});

		//Profile items click listener:
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			/*
			 * (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position doubles as the row index, because the adapter lists the indices in
				// order starting at 0.
				handleProfileItemClick(position);
			}
		});

		// On creation the saved-state fallback is allowed, so the screen can rebuild when no fresh
		// extras are waiting.
		restoreState(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On resume only extras handed over by the controller are read; the most-recent-state
		// fallback is skipped.
		restoreState(true);
	}

	private void restoreState(boolean resume){
        // Extras are what showFor passed to setCurActivity under this screen's tag.
        Bundle b = ((ActivityController)getParent()).getExtras(ACTIVITY_TAG);
        if(b == null && ! resume){
            // Falls back to the controller's last saved state for this tag, which
            // onChildSaveInstanceState filled.
            b = ((ActivityController)getParent()).getMostRecentState(ACTIVITY_TAG);
        }
        if(b != null){
            // The class loader is set so the profile type can be unmarshalled from the bundle.
            b.setClassLoader(ListenerProfileInfo.class.getClassLoader());
            // A bundle without the flag counts as not downloaded, which allows a fetch.
            mDownloaded = b.getBoolean(KEY_DOWNLOADED, false);
            ListenerProfileInfo profileInfo = (ListenerProfileInfo) b.getSerializable(KEY_PROFILE);
            // A bundle without a profile reaches fillFrom as null, which only logs.
            fillFrom(profileInfo);
        }
	}

	/**
	 * Handles profiles item clicks, responding to the click.
	 * @param position
	 */
	private void handleProfileItemClick(int position) {
		// Unknown positions share the fans case through default, so any position outside 0 to 3
		// opens the fans screen.
		switch (position) {
		case IDX_PROFILE_MUSES:
		    MusesActivity.showFor((ActivityController)getParent(), mProfile);
		    break;
		case IDX_PROFILE_FANS:
		default:
		    FansActivity.showFor((ActivityController)getParent(), mProfile);
			break;
		case IDX_PROFILE_PLAYBACKS:
		    // ListenerSongHistoryListActivity stays out of the build: its tab opens with the arguments its showFor gives
		    Bundle history = new Bundle();
		    history.putParcelable("user", mProfile);
		    ((ActivityController)getParent()).setCurActivity("song_history_listener", history, false);
			break;
		case IDX_PROFILE_ARTIST:
			// When the profile has no top artists the click does nothing.
			if (mProfile.hasTopArtists()) {
				TopArtistsActivity.showFor((AbsMainActivity)getParent(), mProfile.getUuid(), null);
			}
			break;
		}

	}

	//======================================================================================================================================
	// UI stuff and handlers
	//======================================================================================================================================

	private void fillFrom(ListenerProfileInfo profile){
        // A null profile is logged and ignored, so the previous mProfile and screen stay as they
        // were.
        if(profile == null)
        {
            Log.e("Profile to read is null!");
            return;
        }
        mProfile = profile;
        // Marks this listener as no longer new in ListenersData whenever the profile is shown,
        // including before a fetch.
        ListenersData.setIsNew(this, profile.getUuid(), false);
        // For example, a profile with a name and thumbnail but 0 fans, 0 muses and mDownloaded
        // false triggers a fetch; once the task sets mDownloaded, the next call renders it even if
        // those counts are still 0.
        if(!mDownloaded && shouldQueryForInfo(profile))
        {
            //Hides follow button until all info is in.
            mBtnFollow.setVisibility(View.INVISIBLE);
            // The fetch's result calls back into this method to render.
            fetchUserInfo(profile);
        } else {
            // image -----------------------------------
            String profilePicUrl = "";
            String url = profile.getThumbnailUrl();
            if(!TextUtils.isEmpty(url)){
                // The thumbnail URL is signed with the current user and the app's API key and
                // secret before it is loaded.
                SecureUrlBuilder urlBuilder = new SecureUrlBuilder(User.getInstance(this),
                        AbsAppConfigSettings.getInstance().getApiKey(),
                        AbsAppConfigSettings.getInstance().getApiSecret(),
                        url);
                profilePicUrl = urlBuilder.getSecureUrl();
            }
            // An empty signed URL falls back to the bundled musethumb icon.
            if(!TextUtils.isEmpty(profilePicUrl)){
                mProfilePic.setImageUrl(profilePicUrl, true);
            }else{
                mProfilePic.setImageResource(R.drawable.icon_musethumb);
            }

            // basic info -------------------------------
            mUserName.setText(profile.getUserName());
            // Location text changes only when the profile has a location object.
            setLocationInfo(profile);
            //Follow/unfollow
            mClickFollow = new View.OnClickListener() {
                public void onClick(View v) {
                    if (!User.getInstance(FollowUserProfileActivity.this).isVerified()) {
                        mLoginDialog = (LoginDialog)MainPreferencesBaseActivity.popLoginDialog(FollowUserProfileActivity.this);
                        mLoginDialog.setLoginListener(new GigyaTool.LoginListener() {
                            @Override
                            public void onLogout(GSAPI api, com.pelvazo.common.gigya.Status user) {
                            }
                            @Override
                            public void onLogin(GSAPI api, com.pelvazo.common.gigya.Status user) {
                                // Posting the replay to the UI thread keeps the click and the task
                                // start on the main thread, whatever thread the callback arrives
                                // on.
                                mLoginDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mClickFollow.onClick(null);
                                    }
                                });
                            }
                            @Override
                            public void onBeforeRequest(GSAPI easyAPI) {
                            }
                            @Override
                            public void onError(GSAPI easyAPI, final int error, final String detail, final Exception cause) {
                                // Every login error is logged with its detail text, even those
                                // that show no dialog.
                                Log.e(getString(R.string.pelvazo), "Gigya: addConnection error: " + detail);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // no error dialog for error code 200001
                                        if (200001 != error) {
                                            new AlertDialog.Builder(FollowUserProfileActivity.this).setTitle(R.string.pelvazo)
                                                .setMessage(R.string.communications_error).setNegativeButton(R.string.ok, null).create().show();
                                        }
                                    }
                                });
                            }
                        });
                        mLoginDialog.show();
                    } else {
                    	// Analytics events use the code "19", the same value getCodeName returns.
                    	TwAnalytics.getInstance().logSimpleEvent(FollowUserProfileActivity.this, "19", "profile_follow");
                        // The follow listener passes action 1 and the unfollow listener passes
                        // action 2 to the same task class.
                        mTaskFollow = new FollowUnfollowTask(FollowUserProfileActivity.this, FollowUnfollowTask.ACTION_FOLLOW, profile);
                        mTaskFollow.execute();
                    }
                }
            };
            mClickUnFollow = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike follow, the unfollow login dialog gets no listener and is not stored,
                    // so the unfollow is not repeated after logging in.
                    if (!User.getInstance(FollowUserProfileActivity.this).isVerified()) {
                        MainPreferencesBaseActivity.popLoginDialog(FollowUserProfileActivity.this).show();
                    } else {
                    	TwAnalytics.getInstance().logSimpleEvent(FollowUserProfileActivity.this, "19", "profile_unfollow");
                        mTaskFollow = new FollowUnfollowTask(FollowUserProfileActivity.this, FollowUnfollowTask.ACTION_UNFOLLOW, profile);
                        mTaskFollow.execute();
                    }
                }
            };

            // Without a UUID there is no target for the task, so the button is removed from the
            // layout.
            if (TextUtils.isEmpty(profile.getUuid())) {
            	mBtnFollow.setVisibility(View.GONE);
            } else {
            	mBtnFollow.setVisibility(View.VISIBLE);
            }
            // isMuse() selects the remove label with the unfollow listener, or the follow label
            // with the follow listener.
            mBtnFollow.setText(profile.isMuse() ? R.string.remove :R.string.listeners_btn_follow);
            mBtnFollow.setOnClickListener(profile.isMuse() ? mClickUnFollow : mClickFollow);

            //Recently played song
            ListenerSong ls = profile.getRecentSong();
            // Without a recent song the song text is left as it was.
            if (ls!=null) {
                // Title and artist are joined with the localized "by" word, padded with spaces, as
                // the separator.
                String song =
                    StringUtils.combineStrings(ls.title, ls.artist, " " + getResources().getString(R.string.by) + " ");
                // When both parts are empty, the unknown string is shown instead.
                if (TextUtils.isEmpty(song)){
                    song = getString(R.string.unknown);
                }
                mSonginfo.setText( song);
            }
            //other info ----------------------------------------

            setListAdapter(new ProfileAdapter(this, profile));
        }

	}

	/**
	 * Set location info
	 * @param lp
	 */
	private void setLocationInfo(ListenerProfileInfo lp) {
		// A null location leaves the location view untouched; when both city and country are empty
		// it shows unknown, and otherwise they are joined with ", ".
		LocationInfo li = lp.getLocation();
		if (li != null) {
			if (TextUtils.isEmpty(li.city) && TextUtils.isEmpty(li.country)) {
				mUserLocation.setText(R.string.unknown);
			}
			else {
				mUserLocation.setText(StringUtils.combineStrings(li.city, li.country, ", "));
			}
		}
	}

    //----------------------------------------------------------------------------------------------------
    //Retrieving more info on user:
    //----------------------------------------------------------------------------------------------------

    private void fetchUserInfo(ListenerProfileInfo profile){
        // Any fetch still running is cancelled before the new one starts.
        if(mTaskRetrieve != null){
            mTaskRetrieve.cancel(true);
        }
        mTaskRetrieve = new UserInfoRetrieveTask(this, profile);
        mTaskRetrieve.execute();
    }

    private boolean shouldQueryForInfo(ListenerProfileInfo profile) {
        // Returns true if any detail is missing: a blank name, a blank thumbnail, fans plus muses
        // below 1, or no top artists. For example, 2 fans, 0 muses and an empty artist array still
        // asks, because of the artist check; getTopArtists must not return null here.
        return !StringUtils.hasChars(profile.getUserName()) //display name
        || !StringUtils.hasChars(profile.getThumbnailUrl()) //pic
        || 1 > (profile.getFansCount() + profile.getMusesCount()) // muses
        || 1 > profile.getTopArtists().length; //top artist
    }

	//-------------------------------------------------------------------------------------------------------------------------------------------------
	//Interface
	//-------------------------------------------------------------------------------------------------------------------------------------------------

    public static void showFor(ActivityController activityController, ListenerProfileInfo profile){
        // The profile is put in serialized form under KEY_PROFILE, and the controller is asked to
        // switch to this screen's tag with that bundle.
        Bundle b = new Bundle();
        b.putSerializable(KEY_PROFILE, profile);
        activityController.setCurActivity(ACTIVITY_TAG, b, false);
    }

    private void hideProgressIndicator() {
        // Nothing is hidden if progress was never shown.
        if (mListLoadIndicator != null) {
            mListLoadIndicator.hide();
        }
    }

    private void showProgressIndicator() {
        // The overlay lives in progress_zone and is built once, then reused for later fetches.
        if (mListLoadIndicator == null) {
            mListLoadIndicator = new ProgressZone((ViewGroup)findViewById(R.id.progress_zone), getString(R.string.loading_list));
        }
        // It is shown over the list view.
        mListLoadIndicator.show(findViewById(android.R.id.list));
    }

    /**
     * Show context menu for the song for a profile
     * @param view
     */
    private void displayProfileContextMenu(View view) {
        // The menu is ignored while a fetch is running or before any profile has been shown.
        if ( mTaskRetrieve != null  || mProfile == null) {
            return;
        }
        final ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        ListenerSong ls = mProfile.getRecentSong();

        // With no recent song, or an empty one, an info dialog is shown instead of the menu.
        if (ls == null || ls.isEmpty()) {
            //Empty song playback
            new InfoDialog(this, getString(R.string.no_history_yet_menu)).show();
            return;
        }

         // Each item is identified by its string resource id, which handleProfileContextMenuClick
         // switches on.
         items.add(new PopupMenuItem(this, R.string.preview));
         items.add(new PopupMenuItem(this, R.string.find_lyrics));
		items.add(new PopupMenuItem(this, R.string.view_music_video));
         // The radio station and artist page items are added only in Verizon mode.
         if (VerizonUtils.isVerizonMode(this)) {
             items.add(new PopupMenuItem(this, R.string.create_radio_station));
             items.add(new PopupMenuItem(this, R.string.view_artist_in_rhapsody));
         }
		items.add(new PopupMenuItem(this, R.string.map_this_artist));
		final PopupMenuDialog menu = new PopupMenuDialog(this, view, items, new PopupMenuDialog.OnPopUpMenuItemSelectedListener() {
			@Override
			public void onPopUpMenuItemSelected(long id) {
				// The selected id is passed on together with the current profile.
				handleProfileContextMenuClick(mProfile, id);
				}
			});
		menu.show();
    }

    /**
     * Handling context menu clicks
     * @param id
     */
    private void handleProfileContextMenuClick(ListenerProfileInfo info, long id) {
        // The song comes from mProfile.getSong(); the info argument is not read.
        Song ls = mProfile.getSong();
        SmpTabbedActivity sta = (SmpTabbedActivity)getParent();
        // The long id is cast back to int to compare it with the string resource ids used when the
        // menu was built.
        switch ((int)id) {
            case R.string.preview:
            	ListenersTool.showSongPreview(this, ls);
                break;
            case R.string.find_lyrics:
                LyricsSearchActivity.startLyricsSearch(sta, ls.artist, ls.title);
                break;
    		case R.string.view_music_video:
    			MainVideoActivity.startVideoSearch((SmpTabbedActivity)getParent(), ls.artist, ls.title);
    			break;
    		case R.string.create_radio_station:
                ExternalRadioAppHelper extHelper =
                    new ExternalRadioAppHelper(this, ls.album, ls.artist, ls.title);
                extHelper.startMakeRadioApp();
                break;
    	 	case R.string.view_artist_in_rhapsody:
    		    ExternalRadioAppHelper startAppHelper =
                        new ExternalRadioAppHelper(this, ls.album, ls.artist, ls.title);
                startAppHelper.startViewArtistPageRhapsody();
                break;
            case R.string.map_this_artist:
            	DiscoverMapActivity.showFor(sta, ls.artist);
                break;
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------
    // ChildActivity
    //---------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onChildSaveInstanceState(Bundle outState) {
        // The profile is written only when one has been shown, while the downloaded flag is always
        // written, so a restore can skip a second fetch.
        if(mProfile != null){
        	outState.putParcelable(KEY_PROFILE, mProfile);
        }
        outState.putBoolean(KEY_DOWNLOADED, mDownloaded );
    }

    @Override
    public Object onChildRetainObject() {
        // No object is retained across recreation.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// When request 121 comes back with result 31, the follow click is replayed through the
    	// listener built by fillFrom.
    	switch (requestCode) {
    	case 121:
    		if (resultCode == UserLoginActivity.RESULT_SUCCESS) {
    			mClickFollow.onClick(null);
    		}
    		break;
    	}
    }

	@Override
	public void onParentConfigChanged(Configuration newConfig) {
		super.onParentConfigChanged(newConfig);

		// An open login dialog is dismissed and the follow click is run again, which shows a new
		// login dialog if the user is still not verified.
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
			mClickFollow.onClick(null);
		}
	}

    @Override
    protected String getCodeName() {
    	// Screen code shared with the analytics events in fillFrom.
    	return "19";
    }
}
