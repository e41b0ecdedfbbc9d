/*
 * Shows the results of a category search as a list, either grouped under category headers when the
 * request is top level (several categories, or ALL) or as one category with a back header and a
 * loading footer for more pages. onActivityCreated merges the saved state with the arguments and
 * hands them to initState, which either restores saved results or starts a CatSearchTask. Each
 * successful result is appended to mData and the whole adapter is rebuilt. Binding the footer
 * while more pages exist starts the next page fetch. Pausing cancels a running task, and resuming
 * restarts a first search that was cancelled. Clicks are routed by category to other screens or,
 * in selection mode, return the chosen song through setResult and goBack.
 */
package com.pelvazo.lyricplayer.android.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.adapters.PaginalAdapter;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment;
import com.pelvazo.lyricplayer.android.player.ViewPagerFragmentNowPlayingLyrics;
import com.pelvazo.lyricplayer.android.player.WebViewFragment;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.search.CatSearchAdapter.BackHeader;
import com.pelvazo.lyricplayer.android.search.CatSearchAdapter.CategoryHeader;
import com.pelvazo.lyricplayer.android.search.CatSearchRequest.Category;
import com.pelvazo.lyricplayer.android.search.CatSearchRequest.ParcelableRequest;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.BaseResult;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CatSearchResultsActivity extends AbsListFragment implements FragmentResultHandler 
{
	// constants
	private static final String KEY_REQUEST = "request uri"; 
	/**
	 * Holds only the raw results in mData, so headers are rebuilt each time the list is restored.
	 */
	private static final String KEY_LIST = "list data (no headers)";
	private static final String KEY_PAGINATION = "pagination data";
	/**
	 * Despite its text, this key stores whether pagination is enabled; true lets the footer start
	 * page fetches.
	 */
	private static final String KEY_ENABLE_PAGINATION = "disable pagination";
	private static final String KEY_SELECT = "select";
	/**
	 * Used as the page step when the first PaginationInfo is made from the size of the first
	 * batch.
	 */
	private static final int DEFAULT_PAGE_SIZE = 5;
	/**
	 * Row count given to a LOCAL category request so all local matches come back in one response.
	 */
	private static final int UNLIMITED_ROWS = -1;
	// bundles
	private static final String EXTRA_SONG = CatSearchResultsActivity.class.getCanonicalName() 
			+ ".extra_song";
	// codes
	private static final int REQUEST_GO_BACK = 1;
	private static final int REQUEST_SEARCH = 2;
	// request data
	private CatSearchRequest.ParcelableRequest mRequest;
	/**
	 * Set in initState from the request categories; it picks header style and whether paging is
	 * used.
	 */
	private boolean mIsTopLevel; 
	// saved instance data
	private ArrayList<CatSearchResult.BaseResult> mData;	// without headers
	private PaginationInfo mPaging;
	private boolean mPaginationEnabled = true;
	// data transfer
	private boolean mReturnWithSongSelection = false;
	// ui
	private View mPaginationView;
	/**
	 * At most one task runs at a time; non-null means a fetch is in flight, and it is cleared when
	 * the fetch finishes or on pause.
	 */
	private CatSearchTask mSearchTask;
	/** True when the first search was cancelled by a pause and must run again on resume. */
	private boolean mFirstSearchCancelled = false;

	/** returns the selected song from the results, or null if there is none */
	public static Song getResultSong(Bundle results)
	{
		// Reads the song that returnWithSong stored under EXTRA_SONG; a null bundle gives null.
		return (results != null) ? (Song)results.getParcelable(EXTRA_SONG) : null;
	}

	@Override
	public void onActivityCreated(Bundle savedState)
	{
		super.onActivityCreated(savedState);
		
		// Saved state is copied first and the arguments are put over it, so argument keys win; the
		// list and paging keys come only from saved state because setArguments never writes them.
		Bundle initState;
		if (savedState == null)
		{
			initState = new Bundle();
		}
		else 
		{
			initState = new Bundle(savedState);
		}
		// merge the arguments into the initial state
		Bundle args = getArguments();
		if (args != null)
		{
			initState.putAll(args);
		}
		initState(initState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Restarts only when nothing has loaded, a request exists and no task is already running.
		if (mFirstSearchCancelled && mData == null && mRequest != null && mSearchTask == null)
		{
			mFirstSearchCancelled = false;
			CatSearchRequest request = new CatSearchRequest(
					getFragmentActivity().getPelvaZoProtocol(), mRequest, 
					getContext());
			startSearchTask(request);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if (mSearchTask != null)
		{
			// Cancelling on pause keeps the task's result from touching a paused fragment; the
			// footer can start a new fetch later, and a cancelled first search restarts on resume.
			mSearchTask.cancel();
			mSearchTask = null;
			// With data already shown, the cancelled task was a page fetch; it is not flagged,
			// because binding the footer again starts a new one.
			if (mData == null)
			{
				mFirstSearchCancelled = true;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		// Only headerless results and paging are saved; request, selection and pagination flags
		// come back from the arguments.
		state.putParcelableArrayList(KEY_LIST, mData);
		state.putParcelable(KEY_PAGINATION, mPaging);
	}
	
	@Override
	public void onListItemClick(ListView list, View clicked, int position, long id) 
	{
		// Clicks on the loading footer do nothing.
		if (clicked == mPaginationView)
		{
			return;
		}
		// Positions come from the list view and include header rows, so the item may be a back or
		// category header.
		CatSearchResult.BaseResult item = (CatSearchResult.BaseResult)getListView().getItemAtPosition(position); 
		if (item instanceof BackHeader) 
		{
			goBack();
		}
		else if (item instanceof CategoryHeader)
		{
			// make a results activity search the tabs for this category
			ParcelableRequest request = new ParcelableRequest();
			request.getCategories().add(item.getCategory());
			request.setQuery(mRequest.getQuery());
			CatSearchResultsActivity activity = new CatSearchResultsActivity();
			// LOCAL opens with unlimited rows and pagination off, so everything arrives at once
			// and the footer never fetches; other categories page normally.
			if (item.getCategory() == Category.LOCAL)
			{
				request.setRows(UNLIMITED_ROWS);	// return all local matches
				activity.setArguments(request, false, mReturnWithSongSelection);
			}
			else
			{
				activity.setArguments(request, true, mReturnWithSongSelection);
			}
			
			// In selection mode the nested screen is shown for a result, so a song picked there
			// returns through onFragmentResult with REQUEST_SEARCH.
			if (mReturnWithSongSelection)
			{
				getScreenNavigator().showForResult(activity, this, REQUEST_SEARCH);
			}
			else
			{
				getScreenNavigator().show(activity);
			}
		}
		else
		{
			Category cat = item.getCategory();
			// handle results for each category
			if (cat == Category.ALBUMS)
			{
				// albums are not handled
			}
			else if (cat == Category.ARTISTS)
			{
				// web module for artist
				PelvaZoProtocol protocol = getFragmentActivity().getPelvaZoProtocol();
				// The module URL is built from the protocol's user id, key and secret.
				SecureUrlBuilder builder = new SecureUrlBuilder(protocol.getUserUuid(), protocol.getApiKey(),
						protocol.getApiSecret(), UrlServiceApi.API_URL_ARTIST_MODULE);
				
				// add arguments: artistId, platform and lang
				builder.append("artistId", ((CatSearchResult.Artist)item).getId());
				builder.append("platform", "android");
				// The language is sent as the default locale's display name.
				builder.append("lang", Locale.getDefault().getDisplayName());
				
				WebViewFragment fragment = new WebViewFragment();
				fragment.setArguments(builder.getSecureUrl());
				
				
				getScreenNavigator().show(fragment);
			}
			else if (cat == Category.HASHTAGS)
			{
				// show the song details for the hashtag's history entry
				String historyId = ((CatSearchResult.Hashtag)item).getHistoryId();
				// Opens song details for the history entry behind the hashtag.
				SongDetailsFragment.showFor(getScreenNavigator(), historyId, false, null);
			}
			else if (cat == Category.SONGS || cat == Category.LYRICS || cat == Category.ARTISTSONGS)
			{
				// Selection mode returns the song to the caller; otherwise the now playing lyrics
				// screen opens for the same artist and title.
				if (mReturnWithSongSelection)
				{
					returnWithSong((CatSearchResult.TitleAndArtistData)item);
				}
				else
				{
					CatSearchResult.TitleAndArtistData castedItem = (CatSearchResult.TitleAndArtistData)item;					
					Song s = new Song();
					s.artist = castedItem.getArtistName();
					s.title = castedItem.getTitle().getName();

					ViewPagerFragmentNowPlayingLyrics.showFor(getScreenNavigator(), s);
				}
			}
			else if (cat == Category.USERS)
			{
				String uuid = ((CatSearchResult.User)item).getId();
				String userName = ((CatSearchResult.User)item).getName();
				// The profile is opened with both the handle and the uuid from the result.
				UserId userId = new UserId();
				userId.setHandle(userName);
				userId.setUuid(uuid);
				UserProfileActivity activity = new UserProfileActivity();
				activity.setArguments(userId);
				getScreenNavigator().show(activity);
			}
			else if (cat == Category.LOCAL)
			{
				// use uri to issue a key view intent
				final Intent toSend = new Intent(getContext(), MainTabbedActivity.class);
				// The result's URI goes as intent data with a custom action to MainTabbedActivity.
				toSend.setAction("com.pelvazo.lyricplayer.android.intent.HANDLE_MEDIA_SEARCH_SUGGESTION");
				toSend.setData(Uri.parse(((CatSearchResult.LocalResult)item).getUri()));
				getActivity().startActivity(toSend);
			}
		}
	}
	
	/**
	 * Builds a Song from title and artist, stores it under EXTRA_SONG as an OK result and closes;
	 * the caller reads it back with getResultSong.
	 */
	private void returnWithSong(CatSearchResult.TitleAndArtistData data)
	{
		Song s = new Song();
		s.artist = data.getArtistName();
		s.title = data.getTitle().getName();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_SONG, s);
		
		setResult(Activity.RESULT_OK, bundle);
		goBack();
	}
	
	// Private methods
	
	private void initState(Bundle state)
	{
		mReturnWithSongSelection = state.getBoolean(KEY_SELECT, false);
		// The request must be present, since the next line reads its categories.
		mRequest = state.getParcelable(KEY_REQUEST);
		mIsTopLevel = isRequestTopLevel(mRequest.getCategories());
		if (state.containsKey(KEY_PAGINATION))
		{
			mPaging = (PaginationInfo)state.getParcelable(KEY_PAGINATION);
		}
		if (state.containsKey(KEY_ENABLE_PAGINATION))
		{
			mPaginationEnabled = state.getBoolean(KEY_ENABLE_PAGINATION);
		}
		// Skipped when results already exist, so running this again does not add duplicate items.
		if (mData == null)
		{
			// if state has no list, start query
			if (state.containsKey(KEY_LIST))
			{
				if (mData == null)
				{					
					// Restored results go through addListItems so headers and the adapter are
					// rebuilt around them.
					ArrayList<BaseResult> toAdd = state.getParcelableArrayList(KEY_LIST);
					addListItems(toAdd);
				}
			}
			else if (mRequest != null)
			{
				// With no saved list, the first search is built from the parcelable request.
				CatSearchRequest request = new CatSearchRequest(
						getFragmentActivity().getPelvaZoProtocol(), mRequest, 
						getContext());
				startSearchTask(request);
			}
		}
	}
	
	/** checks if the request covers several categories or the All category. 
	 * see {@link CatSearchAdapter#insertCategoryHeaders(Context, List, String)} 
	 */
	private boolean isRequestTopLevel(Set<Category> categories)
	{
		// For example {SONGS} gives false, {SONGS, USERS} gives true, {ALL} gives true, and an
		// empty set also gives true.
		return (categories.size() != 1 || categories.contains(Category.ALL));
	}
	
	private void startSearchTask(CatSearchRequest request)
	{
		// Does nothing while a task is running, so that call's request is dropped rather than run
		// in parallel.
		if (mSearchTask == null)
		{
			mSearchTask = new CatSearchTask(getFragmentActivity().getPelvaZoProtocol())
			{
				@Override
				public void onPostExecute(ApiResult<CatSearchResult> result)
				{
					// A cancelled task's result is ignored; onPause has already cleared
					// mSearchTask in that case.
					if (!isCancelled())
					{
						// perhaps server issue
						if (result == null || !result.success)
						{
							// On failure paging stops, so the footer does not fetch again, and the
							// error dialog's result closes this screen through REQUEST_GO_BACK.
							if (mPaging != null)
							{
								mPaging.setHasMore(false);
							}
							
							NetworkErrorDialog dialog = new NetworkErrorDialog();
							dialog.setArgumentsForOk();
							getScreenNavigator().showForResult(dialog, CatSearchResultsActivity.this,
									REQUEST_GO_BACK);
						}
						else 
						{
							// no results because of non-matching query
							if (result.getResultData().getAllResults().isEmpty())
							{
								// The no results message shows only when nothing was loaded
								// before; it replaces the default empty view, and paging stops
								// either way.
								if (mData == null || mData.isEmpty())
								{
									TextView msg = (TextView)findViewById(R.id.text_no_results);
									msg.setText(getString(R.string.email_search_empty_body, mRequest.getQuery()));
									msg.setVisibility(View.VISIBLE);
									findViewById(android.R.id.empty).setVisibility(View.GONE);
								}
								if (mPaging != null)
								{
									mPaging.setHasMore(false);
								}
								if (mPaginationView != null)
								{
									mPaginationView.setVisibility(View.GONE);
								}
							}
							// normal response with no empty lists / corresponding to filters
							else
							{
								// keep the current scroll position after the adapter is replaced
								int firstPos = getListView().getFirstVisiblePosition();
								int selectedTop = 0;

								addListItems(result.getResultData().getAllResults());
								
								if (mPaging != null)
								{
									// The paging moves one step on, and more pages are expected
									// only while the server reports remaining categories.
									mPaging = mPaging.nextStep();
									mPaging.setHasMore(!result.getResultData().mHasMoreCategories.isEmpty());
								}
								getListView().setSelectionFromTop(firstPos, selectedTop);
							}
						}
						// Cleared after both error and success, so the next footer bind or resume
						// can start a task.
						mSearchTask = null;
					}
				}
			};
			mSearchTask.execute(request);
		}
	}
	
	/**
	 * Appends to mData and rebuilds headers and a new adapter from the whole list on every call.
	 */
	private void addListItems(List<BaseResult> toAdd)
	{
		if (mData == null)
		{
			mData = new ArrayList<BaseResult>();
		}
		
		mData.addAll(toAdd);
		
		List<BaseResult> toShow;
		if (mIsTopLevel)
		{
			// Top level gets category headers; a single category gets a back header instead.
			toShow = CatSearchAdapter.insertCategoryHeaders(getActivity(), mData, mRequest.getQuery());
		}
		else
		{
			toShow = CatSearchAdapter.insertSpecificBackHeader(getActivity(), mData, mRequest.getQuery());
		}
		
		CatSearchAdapter adp = new CatSearchAdapter(toShow,
				getFragmentActivity().getLayoutInflater(), getFragmentActivity().getDataCache().getRemoteImageLoader());
		
		if (mIsTopLevel)
		{
			setListAdapter(adp);
		}
		else // no category headers, provide pagination
		{
			// Created once from the first batch, e.g. 8 first results give new PaginationInfo(8,
			// 5); later batches advance it in the task callback.
			if (mPaging == null)
			{
				mPaging = new PaginationInfo(mData.size(), DEFAULT_PAGE_SIZE);
			}
			
			// The wrapper asks onGetPaginationView for its footer row.
			PaginalAdapter pagAdp = new PaginalAdapter(adp, mPaging)
			{
				@Override
				protected View getPaginationView(View convertView, PaginationInfo pagination) 
				{
					return onGetPaginationView(convertView);
				}
			};
			setListAdapter(pagAdp);
		}
	}

	/**
	 * Returns the single shared footer; binding it while more pages remain starts the next page
	 * fetch.
	 */
	private View onGetPaginationView(View convertView)
	{
		if (convertView == null)
		{
			if (mPaginationView == null)
			{
				// The footer is inflated once and reused whenever no convert view is given.
				mPaginationView = getLayoutInflater(getArguments()).inflate(R.layout.loading_footer_dark, getListView(), false);
			}
			convertView = mPaginationView;
		}
		
		// The footer shows only while more pages exist and pagination is enabled; otherwise it is
		// hidden.
		if (mPaging.hasMore() && mPaginationEnabled)
		{
			convertView.setVisibility(View.VISIBLE);
			// prefetch if there isn't any task
			if (mSearchTask == null)
			{
				// The page request copies categories, art link flag and query, and takes rows from
				// the paging step and start from its offset.
				CatSearchRequest newRequest = new CatSearchRequest(getFragmentActivity().getPelvaZoProtocol(),
						getContext());
				newRequest.getCategories().addAll(mRequest.getCategories());
				newRequest.setGetArtLinks(mRequest.willGetArtLinks());
				newRequest.setQuery(mRequest.getQuery());
				newRequest.setRows(mPaging.getStep());
				newRequest.setStart(mPaging.getOffset());
				startSearchTask(newRequest);
			}
			
		}
		else
		{
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.list_scrollable_loading, container, false);
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
	{
		return PelvaZoAnalytics.TwAnalyticScreen.SEARCH_RESULTS;
	}
	
	@Override
	public String getFragmentTitle(boolean isSingleFragment)
	{
		// Includes the query in the title once a request is known.
		return (mRequest != null) ? getString(R.string.search_results_specific, mRequest.getQuery())
				: getString(R.string.search_results);
	}
	
	// Public modes
	
	/** sets arguments for a simple search request with item selection return on click */
	public void setArgumentsForItemSelection(String query, Set<Category> category)
	{
		// Copies each given category into the request.
		ParcelableRequest req = new ParcelableRequest();
		req.setQuery(query);
		Set<Category> requestCats = req.getCategories();
		for (Category c : category)
		{
			requestCats.add(c);
		}
		
		Bundle args = new Bundle();
		args.putParcelable(KEY_REQUEST, req);
		// Both selection variants turn on pagination and song selection.
		args.putBoolean(KEY_ENABLE_PAGINATION, true);
		args.putBoolean(KEY_SELECT, true);
		setArguments(args);
	}
	
	/** sets arguments for a simple search request with item selection return on click */
	public void setArgumentsForItemSelection(String query, Category category)
	{
		ParcelableRequest req = new ParcelableRequest();
		req.setQuery(query);
		req.getCategories().add(category);
		
		Bundle args = new Bundle();
		args.putParcelable(KEY_REQUEST, req);
		args.putBoolean(KEY_ENABLE_PAGINATION, true);
		args.putBoolean(KEY_SELECT, true);
		setArguments(args);
	}
	
	/** prepares the request as arguments. supports pagination */
	public void setArguments(ParcelableRequest req)
	{
		// Default mode: pagination on, selection off.
		setArguments(req, true, false);
	}
	
	/** allows to specify {@link #mPaginationEnabled} and {@link #mReturnWithSongSelection} */
	public void setArguments(ParcelableRequest req, boolean enablePagination, boolean select)
	{
		Bundle args = new Bundle();
		args.putParcelable(KEY_REQUEST, req);
		args.putBoolean(KEY_SELECT, select);
		args.putBoolean(KEY_ENABLE_PAGINATION, enablePagination);
		setArguments(args);
	}

	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) 
	{
		Log.d("CatSearchResultsActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);
		// The error dialog's result closes this screen whatever the result code.
		if (requestCode == REQUEST_GO_BACK)
		{
			Log.d("CatSearchResultsActivity::onFragmentResult: back - will do");
			goBack();
		}
		else if (requestCode == REQUEST_SEARCH && (resultData != null && resultData.containsKey(EXTRA_SONG)))
		{
			// Passes a nested screen's song result to this screen's caller unchanged, then closes;
			// results without a song are ignored.
			setResult(Activity.RESULT_OK, resultData);
			goBack();
		}
	}
}
