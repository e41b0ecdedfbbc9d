/*
 * Connects a CurrentWordAutoCompleteTextView to a MentionArrayAdapter and keeps both of the
 * adapter's sources filled. The constructor starts an asynchronous load of the stored mentions
 * LRU. Before each filtering pass, onBeforeFiltering starts a handle lookup for an '@' word unless
 * a lookup for that same word is already running. Each asynchronous result is pushed into the
 * adapter and the filter is rerun on the view's current word. A clicked suggestion is recorded in
 * both the persistent cache and the adapter's in-memory LRU, and onDestroy detaches the helper and
 * cancels any pending work.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.AutocompleteResponse;
import com.pelvazo.common.twapi.task.AutocompleteTask;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.CacheMentions;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.views.CurrentWordAutoCompleteTextView;

public class MentionAutoCompleteHelper implements CurrentWordAutoCompleteTextView.Helper {
	
	private CurrentWordAutoCompleteTextView mView;
	
	private MentionArrayAdapter mAdapter;
	
	private LayoutInflater mInflater;
	
	private PelvaZoProtocol mProtocol;
	
	private CacheMentions mCacheMentions;
	
	/**
	 * Each field is non-null only while its task is pending; each is cleared by its handler's
	 * onStopLoad or by a cancel.
	 */
	private Cancellable mTaskCache;
	private AutocompleteTask mLookupTask;
	
	public MentionAutoCompleteHelper(CurrentWordAutoCompleteTextView view, LayoutInflater inflater, PelvaZoProtocol protocol, CacheMentions cacheMentions) {
		mView = view;
		mInflater = inflater;
		mProtocol = protocol;
		mCacheMentions = cacheMentions;

		mAdapter = new MentionArrayAdapter(mInflater);
		
		mView.setHelper(this);
		mView.setAdapter(mAdapter);
		mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> sender, View view, int pos, long id) {
				String entry = mAdapter.getItem(pos);
				// Writing to both stores lets the choice persist and also rank at once in the
				// current session's suggestions.
				mCacheMentions.putEntry(entry);
				mAdapter.putItemToCache(entry);
			}
		});
		
		CacheDataHandler<CacheMentions.Lru> dataHandlerCache = new CacheDataHandler<CacheMentions.Lru>() {

			@Override
			public void onStartLoad() {
			}

			@Override
			public void onStopLoad() {
				mTaskCache = null;
			}

			@Override
			public void onCacheDataReady(CacheMentions.Lru data) {
				// The loaded LRU replaces the adapter's empty default, and refiltering shows it
				// without further typing.
				mAdapter.setItemsCache(data);
				updateUi();
			}

			@Override
			public void onCacheDataError(NetworkDataError error, int errorCode) {
			}
		};
		
		mTaskCache = mCacheMentions.getData(dataHandlerCache);
	}
	
	/**
	 * Call this function when the lifecycle of the host's parent activity ends. It detaches this helper and the
	 * item click listener from the view and stops the pending tasks.
	 */
	public void onDestroy() {
		mView.setHelper(null);
		mView.setOnItemClickListener(null);
		stopTask();
	}
	
	public void stopTask() {
		if (mTaskCache != null) {
			mTaskCache.cancel();
			mTaskCache = null;
		}

		stopLookup();
	}
	
	private void stopLookup() {
		if (mLookupTask != null) {
			mLookupTask.cancel();
			mLookupTask = null;
		}
	}

	private void updateUi() {
		// Refilters on whatever word is current now, which can differ from the word that started
		// the load.
		mAdapter.getFilter().filter(mView.getCurrentWord());
	}
	
	@Override
	public void onBeforeFiltering(String word) {
		// A lookup already running for the same word is left alone; any other word cancels it, and
		// only a word starting with '@' starts a new one, with the '@' kept in the query.
		if (mLookupTask == null || !TextUtils.equals(word, mLookupTask.getQuery())) {
			stopLookup();
			if (!TextUtils.isEmpty(word) && word.charAt(0) == '@') {
				mLookupTask = new AutocompleteTask(mNetworkDataHandler, mProtocol, AutocompleteTask.QueryType.HANDLE, word);
				mLookupTask.execute();
			}
		}
	}
	
	/**
	 * Errors and not-modified replies are ignored, so the adapter keeps its previous network list.
	 */
	NetworkDataHandler<AutocompleteResponse> mNetworkDataHandler = new NetworkDataHandler<AutocompleteResponse>() {

		@Override
		public void onDataReady(AutocompleteResponse data, String etag) {
			mAdapter.setItemsNetwork(data.getHandles());
			updateUi();
		}

		@Override
		public void onDataNotModified() {
			// Don't care.
		}

		@Override
		public void onError(NetworkDataError error, int errorCode) {
			// Not important if the request fails.
		}

		@Override
		public void onStopLoad() {
			mLookupTask = null;
		}
	};

}
