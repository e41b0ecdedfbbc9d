/*
 * Loads songbox feed rows in the background. It can start with up to 300 cached rows and then
 * append rows fetched from the server. The constructor flags decide whether the cache is read and
 * whether fetched rows are written back and marked as new. setGetFromInet can turn off the network
 * fetch before the task runs.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;

import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.db.SongboxFeedCache;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.util.ArrayList;
import java.util.List;

public class SongboxFeedTask extends UserTask<String, Void, List<SongboxListItemInfo>> {

	private Context mContext;
	private boolean mFillFromCache;
	private boolean mMarkAsNew;
	private boolean mAddToCache;
	private String mEarliest;
	private String mLatest;
	/**
	 * Defaults to true, so a task fetches from the server unless told otherwise.
	 */
	private boolean mGetFromInet = true;
	
	public SongboxFeedTask(Context ctx, boolean addToCache, boolean markAsNew, boolean fillFromCache) {
		mContext = ctx;
		mAddToCache = addToCache;
		mMarkAsNew = markAsNew;
		mFillFromCache = fillFromCache;
	}
	
	public void setGetFromInet(boolean get) {
		mGetFromInet = get;
	}
	
	public boolean willGetFromInet() {
		return mGetFromInet;
	}
	
	public SongboxFeedTask(Context ctx, boolean addToCache, boolean markAsNew, boolean fillFromCache, String latest, String earliest) {
		this(ctx, addToCache, markAsNew, fillFromCache);
		mLatest = latest;
		mEarliest = earliest;
		
	}
	/**
	 * The result lists cached rows first, then fetched rows in feed order. With cache filling and
	 * network both off it is an empty list. A null from the cache is replaced by an empty list so
	 * that addAll below always has a target.
	 */
	@Override
	protected List<SongboxListItemInfo> doInBackground(String... params) throws Exception {
		SongboxFeedCache cache = new SongboxFeedCache();
		List<SongboxListItemInfo> info = null;

		if (mFillFromCache) {
			info = cache.getElements(mContext,"timestamp DESC","300");
			if (info == null) {
				info = new ArrayList<SongboxListItemInfo>();
			}
		} else {
			info = new ArrayList<SongboxListItemInfo>();
		}

		
		// The last-seen marker is read from the cache even when cache filling is off, so every
		// server call is made relative to what has been stored.
		String lastSeen = cache.getLastSeen(mContext);
		if (mGetFromInet) {
			User user = User.getInstance(mContext);
			SongboxFeedRequest request = new SongboxFeedRequest(user,AbsAppConfigSettings.getInstance().getApiKey(), AbsAppConfigSettings.getInstance().getApiSecret(), user.getUuid(), lastSeen);
			// Earliest and latest are forwarded only when both have characters; either one alone
			// is ignored.
			if (StringUtils.hasChars(mLatest) && StringUtils.hasChars(mEarliest)) {
				request.setEarliest(mEarliest);
				request.setLatest(mLatest);
			} 
			info.addAll(request.executeRequest(new SongboxFeedParser(mContext, mAddToCache, mMarkAsNew)));
		}
		return info;
	}
	

}
