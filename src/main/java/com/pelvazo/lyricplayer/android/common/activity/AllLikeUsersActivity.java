/*
 * A list screen of the users who liked a song entry. Rows arrive in one of two ways: as a prebuilt
 * list passed in the arguments, or fetched page by page from the songbox API using a history id.
 * Each row is a StandardListItemInfo holding the handle as its title and the uuid and avatar URL
 * in its base map, and FriendFoundListAdapter reads those keys. After each adapter build, a
 * verified signed-in user's muses are fetched to fill in each row's follow status, which the row's
 * follow button then toggles through a follow/unfollow task. Tapping a row opens that user's
 * profile, and onPause cancels the background tasks.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.adapters.PaginalAdapter;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.FollowUserList;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.providers.UserIdProvider;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.parser.CommentPlayHistoryTask;
import com.pelvazo.common.twapi.request.ActiveSongboxRequest;
import com.pelvazo.lyricplayer.android.adapters.FriendFoundListAdapter;
import com.pelvazo.lyricplayer.android.common.DialogSelectPlaylist;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.listeners.songbox.ActiveSongboxTask;
import com.pelvazo.lyricplayer.android.listeners.songbox.SetFlagForReviewTask;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.search.CatSearchResultsActivity;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FragmentResultHandler so that the playlist picker opened with showForResult reports
 * back through onFragmentResult.
 */
public class AllLikeUsersActivity extends AbsListFragment implements FragmentResultHandler {

	CommentPlayHistoryTask mCommentTask;

	private static final String KEY_BASE = AllLikeUsersActivity.class.getName();
	/**
	 * Prefixed with the class name; carries the local MediaStore song id into the playlist
	 * dialog's arguments and is read back from its result bundle.
	 */
	private static final String KEY_DIALOG_ITEM_ID = KEY_BASE + ".dialog.item_id";
	/**
	 * These three keys are shared by the setArguments overloads, restoreState and
	 * onSaveInstanceState, so arguments and saved state have the same shape.
	 */
	private static final String KEY_LIST_ITEMS = "list_items";
	private static final String KEY_SONG = "song";
	private static final String KEY_SONG_HISTORY_ID = "song_history_id";
	
	private static final int MENU_ADD_PLAYLIST = 0;
	private static final int MENU_FIND_LYRICS = 1;
	private static final int MENU_GET_INFO = 4;
	private static final int MENU_PREVIEW = 6;
	private static final int MENU_BUY = 7;
	private static final int MENU_FLAG_FOR_REVIEW = 8;
	
	/**
	 * Replaced on every startFollowDataTask call and cancelled in onPause.
	 */
	ListenersTool.GetFollowUsersTask mGetFollowUsersTask; 
	
	private User mUser;
	
	/**
	 * Row data shared with the adapter; fetched likes are appended in place and updateFollowStatus
	 * writes follow flags into the same maps.
	 */
	private ArrayList<StandardListItemInfo> mInfo;
	/**
	 * Seeded with the row count and a page size of 20; its offset becomes the like start of the
	 * next request.
	 */
	private PaginationInfo mLikePaginationInfo;
	private Song mSong;
	/**
	 * A non-null value selects remote mode: likes are fetched by this id and the list gets a
	 * paginating footer.
	 */
	private String mHistoryId;
	
	/**
	 * Non-null while a like fetch is in flight; getSongData refuses to start another until
	 * onPostExecute clears it.
	 */
	private ActiveSongboxTask mGetDataTaskFromInet;
	
	private static final int REQUEST_PLAYLIST_TO_ADD = 1;
	
	/**
	 * Stores no rows, so restoreState sees only the history id and starts fetching likes remotely.
	 */
	public void setArguments(Song song, String songHistoryId, boolean fromUsageSync) {
		Bundle args = new Bundle();
		args.putParcelable(KEY_SONG, song);
		args.putString(KEY_SONG_HISTORY_ID, songHistoryId);
		setArguments(args);
	}
	
	/**
	 * Converts each provider's UserId into a row (title = handle, uuid, avatar URL from the api);
	 * no history id is stored, so no remote fetching or footer follows.
	 */
	public void setArguments(PelvaZoProtocol api, 
			List<? extends UserIdProvider> list, Song song) {
		Bundle args = new Bundle();

		ArrayList<StandardListItemInfo> items = new ArrayList<StandardListItemInfo>();
		for (UserIdProvider item : list) {
			UserId user = item.getUserId();
			StandardListItemInfo info = new StandardListItemInfo();
			
			String url = api.getAvatarUrl(user.getUuid(), null);
			
			info.getTextItems().put(android.R.id.title, user.getHandle());
			info.getBaseInfo().put(FriendFoundListAdapter.KEY_UUID, user.getUuid());
			info.getBaseInfo().put(FriendFoundListAdapter.KEY_AVATAR, url);
			items.add(info);
		}
		
		args.putParcelableArrayList(KEY_LIST_ITEMS, items);
		args.putParcelable(KEY_SONG, song);
		
		setArguments(args);
	}
	
	@Override
	public String getFragmentTitle(boolean forDropDownList) {
		return null;
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.SHOW_ALL_LIKES;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.songbox_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read before restoreState because setUpListView checks whether this user is verified.
		mUser = getFragmentActivity().getUser_2();
		
		// Hidden at start; getSongData shows it only for the first, non-footer load.
		findViewById(R.id.progress_zone).setVisibility(View.GONE);
		
		// Saved state wins over arguments, so after recreation the rows already fetched are
		// restored instead of refetched from offset zero.
		Bundle state = savedInstanceState;
		if (state == null) {
			state = getArguments();
		}
		if (state != null) {
			restoreState(state);
		}
	}
	
	private void restoreState(Bundle state) {
		ArrayList<StandardListItemInfo> list = state.getParcelableArrayList(KEY_LIST_ITEMS);
		mHistoryId = state.getString(KEY_SONG_HISTORY_ID);
		mSong = state.getParcelable(KEY_SONG);
		
		// A stored list takes priority over the history id, so no initial fetch starts when both
		// are present, though later pages still load through the footer.
		if (list != null) {
			mInfo = list;
			mLikePaginationInfo = new PaginationInfo(mInfo.size(), 20);
		} else if (mHistoryId != null) {
			mInfo = new ArrayList<StandardListItemInfo>();
			mLikePaginationInfo = new PaginationInfo(mInfo.size(), 20);
			// Passing the progress zone id makes this first load show and later hide the spinner.
			getSongData(R.id.progress_zone);
		}
		
		// With neither a list nor a history id, mInfo stays null and the adapter is built over a
		// null list.
		setUpListView(mInfo, state);
		
		restoreListViewState(state);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter tags each row view with its info object; any other tag is ignored.
		Object o = v.getTag();
		if (o instanceof StandardListItemInfo) {
			StandardListItemInfo info = (StandardListItemInfo) o;
			
			String uuid = (String)info.getBaseInfo().get(FriendFoundListAdapter.KEY_UUID);
			String handle = info.getTextItems().get(android.R.id.title);
			
			UserId user = new UserId(uuid, handle);
			
			UserProfileActivity prof = new UserProfileActivity();
			prof.setArguments(user);
			getScreenNavigator().show(prof);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only non-null fields are written, and mInfo includes every page fetched so far.
		super.onSaveInstanceState(savedInstanceState);
		if (mInfo != null) {
			savedInstanceState.putParcelableArrayList(KEY_LIST_ITEMS, mInfo);
		}
		if (mSong != null) {
			savedInstanceState.putParcelable(KEY_SONG, mSong);
		}
		if (mHistoryId != null) {
			savedInstanceState.putString(KEY_SONG_HISTORY_ID, mHistoryId);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Nulling the field after cancelling reopens getSongData's guard, so a later call can
		// start a fresh fetch.
		if (mGetDataTaskFromInet != null) {
			mGetDataTaskFromInet.cancel();
			mGetDataTaskFromInet = null;
		}
		if (mCommentTask != null) {
			mCommentTask.cancel(true);
			mCommentTask = null;
		}
		if (mGetFollowUsersTask != null) {
			mGetFollowUsersTask.cancel(true);
			mGetFollowUsersTask = null;
		}
	}
	@Override
	public void onFragmentResult(int requestCode, int resultCode,
			Bundle resultData) {
		Log.d("SongIdHistoryActivity::onFragmentResult: req="
				+ requestCode + " code=" + resultCode);

		// Adds the song only if the dialog returned OK, result data exists and the song id is
		// positive; a negative playlist id means the user asked for a new playlist, which needs a
		// non-empty name.
		if (requestCode == REQUEST_PLAYLIST_TO_ADD) {
			if (resultCode != Activity.RESULT_OK) {
				Log.d("AllLikeUsersActivity::onFragmentResult: addto - declined");
			} else if (resultData == null) {
				Log.d("AllLikeUsersActivity::onFragmentResult: addto - no result data");
			} else {
				int songId = resultData.getInt(KEY_DIALOG_ITEM_ID);
				if (songId <= 0) {
					Log.d("AllLikeUsersActivity::onFragmentResult: addto - nothing to add");
				} else {
					int newPlaylistId = DialogSelectPlaylist.getResultId(resultData);
					String newPlaylistName = DialogSelectPlaylist
							.getResultName(resultData);
					if (newPlaylistId < 0) {
						if (TextUtils.isEmpty(newPlaylistName)) {
							Log.d("AllLikeUsersActivity::onFragmentResult: addto - no name for new playlist");
							return;
						}
						Log.d("AllLikeUsersActivity::onFragmentResult: addto - will create pl["
								+ newPlaylistName + "]");
						newPlaylistId = MediaStoreUtils.createPlaylist(
								getApplicationContext(), newPlaylistName);
						// Refreshes cached library data so the newly created playlist appears
						// elsewhere.
						getFragmentActivity().getDataCache().getLibraryDataManager().startUpdate();
					}
					Log.d("AllLikeUsersActivity::onFragmentResult: addto - will add "
							+ songId + " to plId=" + newPlaylistId + " name["
							+ newPlaylistName + "]");

					MediaStoreUtils.addSongsToPlaylist(
							getApplicationContext(),
							new int[] { songId }, newPlaylistId);

					// Quantity and format argument are both 1 because exactly one song is added.
					String message = getResources().getQuantityString(
							R.plurals.N_tracks_added_playlist,
							1, 1);
					Toast.makeText(getContext(), message,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	protected void handleMenuItemClick(int itemId, View targetView) {
		// The target view's tag must be a Song; any other tag fails the cast.
		Song song = (Song) targetView.getTag();
		switch (itemId) {
		case MENU_ADD_PLAYLIST: {
			Bundle args = new Bundle();
			// The id comes from a title/artist lookup in the local library; a song not found there
			// yields a non-positive id, which onFragmentResult logs as nothing to add.
			args.putInt(
					KEY_DIALOG_ITEM_ID,
					MediaStoreUtils.getSongIdFromTitleArtist(getContext(),
							song.title, song.artist));
			DialogSelectPlaylist dialog = new DialogSelectPlaylist();
			dialog.setArguments(args, true);
			getScreenNavigator().showForResult(dialog, this,
					REQUEST_PLAYLIST_TO_ADD);
			break;
		}
		case MENU_FIND_LYRICS: {
			Bundle args = new Bundle();
			args.putParcelable("searchrequest",
					new LyricsSearchActivity.SearchRequest(song.artist, song.title, null));
			CatSearchResultsActivity resActivity = new CatSearchResultsActivity();
			resActivity.setArguments(args);
			getScreenNavigator().show(resActivity);
			break;
		}
		case MENU_GET_INFO: {
			int contentId = MediaStoreUtils.getSongIdFromTitleArtist(
					getContext(), song.title, song.artist);
			SongActivity activity = new SongActivity();
			activity.setArguments(contentId);
			getScreenNavigator().show(activity);
			break;
		}
		case MENU_PREVIEW:
			ListenersTool.showSongPreview(getFragmentActivity(), song);
			break;
			
		case MENU_BUY:
			break;
		
		case MENU_FLAG_FOR_REVIEW:
			// Flags the entry identified by mHistoryId, not the song taken from the view tag.
			SetFlagForReviewTask flagTask = new SetFlagForReviewTask(getContext(), 
					getFragmentActivity().getPelvaZoProtocol(), mHistoryId);
			flagTask.execute();
		}
	}
	
	/**
	 * The menu depends on whether the song is in the local library: contentId 5 gives
	 * add-to-playlist, find lyrics, flag; contentId 0 gives find lyrics, preview, flag.
	 */
	protected ArrayList<PopupMenuItem> getPopupMenuItems(Song info) {
		String artist = info.artist;
		String title = info.title;
		int contentId =  MediaStoreUtils.getSongIdFromTitleArtist(getContext(), title, artist);
		ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();

		
		if (contentId > 0) {
			items.add(new PopupMenuItem(
					MENU_ADD_PLAYLIST, R.string.add_to_playlist));
		}
		items.add(new PopupMenuItem(
				MENU_FIND_LYRICS, R.string.find_lyrics));

				if (contentId < 1) {
					items.add(new PopupMenuItem(
							MENU_PREVIEW, R.string.preview));
				}
		items.add(new PopupMenuItem(MENU_FLAG_FOR_REVIEW, R.string.flag_for_review));
		return items;
	}
	
	/**
	 * Called on restore and after every fetched page; each call builds a new adapter over the
	 * given list while keeping the scroll position.
	 */
	protected void setUpListView(List<StandardListItemInfo> list, Bundle state) {
		// remember the scroll position so it can be restored
		final int scrollPos = getListView().getFirstVisiblePosition();
		final int scrollTop;
		int tempScrollTop = 0;

		if (getListView() != null && getListView().getChildAt(0) != null) {
			tempScrollTop = getListView().getChildAt(0).getTop();
		}
		scrollTop = tempScrollTop;
		// Clearing the adapter first makes the following null check pass every time, so a fresh
		// adapter always replaces the old one.
		setListAdapter(null);

		if (getListAdapter() == null) {
			FriendFoundListAdapter adp = new FriendFoundListAdapter(getActivity(),
					getFragmentActivity().getDataCache().getRemoteImageLoader(),
					list, getFragmentActivity().getPelvaZoProtocol());
			
			// Disables the tapped button while the request runs and passes 2 for a row already
			// followed and 1 otherwise, with the current user's uuid and the row's uuid.
			adp.setFollowButtonListner(new View.OnClickListener() {
					// called when a user wants to change muse status
					@Override
					public void onClick(final View view) {
						// gather data from item
						final StandardListItemInfo info = (StandardListItemInfo) view
								.getTag();
		
						view.setEnabled(false);
						// get the uuid of the user, and follow/unfollow depending on current status
							String uuid = (String)info.getBaseInfo().get(FriendFoundListAdapter.KEY_UUID);
							final Boolean bFollow = (Boolean)info.getBaseInfo().get(FriendFoundListAdapter.KEY_FOLLOW_STATUS);
							
							// The follow status key is written only by updateFollowStatus or a
							// prior toggle, so a tap before muse data arrives sends no request.
							if (StringUtils.hasChars(uuid) && bFollow != null) {
								ListenersTool.AbsFollowUnfollowTask task = new ListenersTool.AbsFollowUnfollowTask(
										getContext(),
										getFragmentActivity().getPelvaZoProtocol(),
										bFollow ? 2 : 1,
										mUser.getUuid(), uuid) {
		
									@Override
									public void onPostExecute(ApiStdResult result) {
										
										view.setEnabled(true);
										// On success the stored flag is inverted and rows redrawn;
										// error code 3102 shows the max-muses message, and any
										// other failure shows the server's message.
										if (result.success) {
											info.getBaseInfo().put(FriendFoundListAdapter.KEY_FOLLOW_STATUS, bFollow ? false : true);
											getListView().invalidateViews();
										} else {
											if (result.errorCode == 3102) {
												Toast.makeText(getContext(),
														getString(R.string.max_muses),
														Toast.LENGTH_LONG).show();
											} else {
												// show the generic error
												Toast.makeText(getContext(),
														result.message,
														Toast.LENGTH_LONG).show();
											}
										}
									}
								};
		
								task.execute();
							}
				}});
			
			// Only remote mode gets the paginating wrapper, since a prebuilt list has no further
			// pages to load.
			if (mHistoryId != null) {
				setListAdapter(getPaginalAdapterForAdapter(adp));
			} else {
				setListAdapter(adp);
			}

			// restore the scroll point by setting selection & scroll offset
			getListView().setSelectionFromTop(scrollPos, scrollTop);

			// if we have a user and they are verified, start the follow
			// data retrieval
			if (mUser != null && mUser.isVerified()) {
				// Every adapter rebuild restarts the muse fetch, cancelling any one still pending.
				startFollowDataTask();
			} else {
				adp.setShowFollowButtons(false);
			}
		}
	}
	
	protected PaginalAdapter getPaginalAdapterForAdapter(BaseAdapter adp) {
		return new PaginalAdapter(adp, mLikePaginationInfo) {
			
			// Inflated once per adapter and returned for every footer render.
			final View fPaginationView = getLayoutInflater(null).inflate(R.layout.loading_footer, null);
			
			@Override
			protected View getPaginationView(View convertView,
					PaginationInfo info) {
				
				// Each footer render while more likes remain asks for the next page with -1 (no
				// progress view); while a fetch is in flight getSongData ignores the call, so
				// repeated renders do not stack requests.
				if (mLikePaginationInfo.hasMore()) {
					fPaginationView.setVisibility(View.VISIBLE);
					getSongData(-1);
				} else {
					fPaginationView.setVisibility(View.GONE);
				}
				return fPaginationView;
			}
		};
	}
	
	// reset the friends found (muses)
	protected void startFollowDataTask() {
		// cancel(false) lets a running request finish, but the onPostExecute check on isCancelled
		// discards its result.
		if (mGetFollowUsersTask != null) {
			mGetFollowUsersTask.cancel(false);
			mGetFollowUsersTask = null;
		}

		mGetFollowUsersTask = retrieveFollowData();
	}
	
	/**
	 * Retrieve muses for current user.
	 */
	private ListenersTool.GetFollowUsersTask retrieveFollowData() {
		// by loading 500 we're basically getting em all, we could be smarter
		// but for now just load all
		PaginationInfo pInfo = new PaginationInfo(0, 500);

		// Asks for the current user's MUSE-type follow list, using the 500-entry page built above.
		ListenersTool.GetFollowUsersTask task = new ListenersTool.GetFollowUsersTask(
				getFragmentActivity().getPelvaZoProtocol(), mUser, mUser.getUuid(),
				ListenersTool.FollowUserType.MUSE, pInfo) {

			@Override
			public void onPostExecute(TaskResult<FollowUserList> result) {
				// A null result or null data is logged as an error, while an empty list still
				// marks every row as not followed.
				if (!isCancelled()) {
					if (result != null && result.mData != null) {
						onFollowUsersReceived(result.mData);
					} else {
						Log.e("Error while trying to retrieve user's muses",
								result != null ? result.mException : null);
					}
				}
			}
		};
		task.execute();
		return task;
	}
	
	protected void onFollowUsersReceived(FollowUserList list) { 
		updateFollowStatus(list);
	}
	
	/**
	 * For each row, sets follow status true if its uuid matches any friend, and false when the row
	 * has no status yet; an existing true is never reset here. Rows A and B with friends [B] give
	 * A false and B true.
	 */
	protected void updateFollowStatus(List<FollowUser> friends){
		
		
		if (mInfo != null && !mInfo.isEmpty() && friends != null) {

		for(int i= 0; i<mInfo.size(); i++){
			for (int j=0;j<friends.size(); j++){
				if (mInfo.get(i).getBaseInfo().get(FriendFoundListAdapter.KEY_UUID).equals(friends.get(j).uuid)){
					mInfo.get(i).getBaseInfo().put(FriendFoundListAdapter.KEY_FOLLOW_STATUS, true);
				}
			}
			// if no follow status, set it to false
			if (!mInfo.get(i).getBaseInfo().containsKey(FriendFoundListAdapter.KEY_FOLLOW_STATUS)){
				mInfo.get(i).getBaseInfo().put(FriendFoundListAdapter.KEY_FOLLOW_STATUS, false);
			}
		}
		}
		// Redraws even when nothing matched or the inputs were null or empty.
		getListView().invalidateViews();
	}
	
	
	
	/**
	 * progressViewId is -1 for footer-triggered loads, which skip the progress view; nothing
	 * starts without a history id or while a fetch is running.
	 */
	protected void getSongData(final int progressViewId) {
		if (mGetDataTaskFromInet == null && mHistoryId != null) {
			mGetDataTaskFromInet = new ActiveSongboxTask(
					getFragmentActivity().getPelvaZoProtocol(),
					getUser().getUuid())
			{
				@Override
				public void onPreExecute() {
					if (progressViewId != -1) {
						findViewById(progressViewId).setVisibility(View.VISIBLE);
					}
				}

				@Override
				protected void onPostExecute(SongboxApiResponse result) {
					if (!isCancelled()) {
						if (isError()) {
							onError(getException());
						} else if (result != null){
							
							if (mInfo == null) {
								mInfo = new ArrayList<StandardListItemInfo>(result.getData().size());
							} 
							
							PelvaZoProtocol protocol = getFragmentActivity().getPelvaZoProtocol();
							
							for (SongboxListItemInfo i : result.getData()) {
								// Advances the pagination once per returned item and keeps hasMore
								// only while getStep() is at most the likes received: if the step
								// were 20, 20 likes would keep paging and 12 would stop it.
								mLikePaginationInfo = mLikePaginationInfo.nextStep();
								mLikePaginationInfo.setHasMore(
										mLikePaginationInfo.getStep() <= i.getLikes().size());
								
								// Each like becomes a row with the same title, uuid and avatar
								// keys that the prebuilt-list path uses.
								for (Like like : i.getLikes()) {
									StandardListItemInfo info = new StandardListItemInfo();
									
									String url = protocol.getAvatarUrl(like.getUserUuid(), null);
									
									info.getTextItems().put(android.R.id.title, like.getUserName());
									info.getBaseInfo().put(FriendFoundListAdapter.KEY_UUID, like.getUserUuid());
									info.getBaseInfo().put(FriendFoundListAdapter.KEY_AVATAR, url);
									Log.d("AllLikeUsersActivity: Added " + like);
									mInfo.add(info);
								}
								
								((BaseAdapter)getListAdapter()).notifyDataSetChanged();
								
								if (progressViewId != -1) {
									findViewById(progressViewId).setVisibility(View.INVISIBLE);
								}
								
								// Rebuilds the adapter over the grown list, which also re-runs the
								// muse fetch and restores scroll.
								setUpListView(mInfo, null);
							}
						}
						// Also runs after an error or a null result, so the spinner never stays
						// visible once the task finishes.
						if (progressViewId != -1) {
							findViewById(progressViewId).setVisibility(View.INVISIBLE);
						}
					}
					// Cleared whether or not the task was cancelled, so the next footer render can
					// request another page.
					mGetDataTaskFromInet = null;
				}
				
				// Only an invalid OAuth token is handled, by starting login; other errors close
				// the task with no message to the user.
				protected void onError(Throwable th) {
					if (th instanceof OAuthTokenInvalidException) {
						// prompt for user to login
						Log.e("Could not get good oauth creds");
						getFragmentActivity().getLoginHelper()
								.login(AllLikeUsersActivity.this);
					} 
				}
				
			};
			mGetDataTaskFromInet.setTwobbleId(mHistoryId);
			// Comment start and limit are both zero; only like data from the response is read
			// here.
			mGetDataTaskFromInet.setCommentStart(0);
			mGetDataTaskFromInet.setCommentLimit(0);
			// The request carries a null user uuid when no user is signed in.
			ActiveSongboxRequest request = new ActiveSongboxRequest(
					getFragmentActivity().getPelvaZoProtocol(),
					(mUser != null) ? mUser.getUuid() : null,
					getApplicationContext());
			// set max like users
			request.setLikes(20);
			
			// Page offset and the 20-like limit match the PaginationInfo page size, so each
			// request picks up where the rows end.
			request.setLikeStart(mLikePaginationInfo.getOffset());
			
			mGetDataTaskFromInet.execute(request);
			
		}
	}
}
