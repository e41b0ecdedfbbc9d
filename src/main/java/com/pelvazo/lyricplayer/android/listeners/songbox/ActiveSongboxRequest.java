/*
 * Builds the signed request URL for the active songbox service from values set on this object and
 * runs it through the given parser, returning the parsed items. The uuid defaults to the logged-in
 * user's uuid, and comment paging parameters are sent only when a twobble id is set. The cache and
 * range flags are only stored here, for callers to read back.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.discover.APIException;
import com.pelvazo.common.discover.ApiRequest;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Request implementation for the active songbox service.
 */
public class ActiveSongboxRequest extends ApiRequest<List<SongboxListItemInfo>> {
    private String mLastSeenTimestamp;
    private String mLastSeen;
    private String mUuid;
    private String mOldest;
    
    /**
     * The twobble id and comment paging go together: cstart 0 and climit 50 are the defaults sent
     * whenever a twobble id is set.
     */
    private String mTwobbleId = null;
    private int mCLimit = 50;
    private int mCStart = 0;
    private String mLatest;
    private String mEarliest;
    
    /**
     * These flags and the latest and earliest values are only stored and returned here;
     * executeRequest never adds them to the URL.
     */
    private boolean mAddToCache;
    private boolean mMarkAsNew;
    
    private boolean mFillFromCache;

    public ActiveSongboxRequest(PelvaZoUser user, String api_key, String api_secret, 
            String uuid, Context ctx) {
        super(user, api_key, api_secret);
        mUuid = uuid;
    }
    
    public void setCommentLimit(int climit) {
        mCLimit = climit;
    }

    public void setCommentStart(int cstart) {
        mCStart = cstart;
    }
    
    public void setLastSeenTime(String timestamp) {
        mLastSeenTimestamp = timestamp;
    }
    
    public void setLastSeen(String lastSeen) {
        mLastSeen = lastSeen;
    }
    
    public String getLastSeenTimestamp() {
        return mLastSeenTimestamp;
    }

    public void setOldest(String oldest) {
        mOldest = oldest;
    }
    
    public String getOldest() {
        return mOldest;
    }

    public boolean isAddToCache() {
        return mAddToCache;
    }

    public void setAddToCache(boolean mAddToCache) {
        this.mAddToCache = mAddToCache;
    }

    public boolean isMarkAsNew() {
        return mMarkAsNew;
    }

    public void setMarkAsNew(boolean mMarkAsNew) {
        this.mMarkAsNew = mMarkAsNew;
    }
    
    public boolean isFillFromCache() {
        return mFillFromCache;
    }

    public void setFillFromCache(boolean mFillFromCache) {
        this.mFillFromCache = mFillFromCache;
    }
    
    public String getLatest() {
        return mLatest;
    }
    
    public void setLatest(String latest) {
        mLatest = latest;
    }
    
    public String getEarliest() {
        return mEarliest;
    }
    
    public void setEarliest(String earliest) {
        mEarliest = earliest;
    }

    /**
     * Same as the other constructor, with the last seen value set at creation instead of through
     * setLastSeen.
     */
    public ActiveSongboxRequest(PelvaZoUser user, String api_key, String api_secret,
            String uuid, Context ctx, String lastSeen) {
        this(user, api_key, api_secret, uuid, ctx);
        mLastSeen = lastSeen;
    }

    public void setTwobbleId(String twobbleId) {
        mTwobbleId = twobbleId;
    }
    
    public List<SongboxListItemInfo> executeRequest(ActiveSongboxParser parser)
        throws APIException, IOException, SAXException, CommunicationException {
        SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_ACTIVE_SONGBOX);
        // An empty or null uuid falls back to the uuid of the user given at construction.
        url.append("uuid", TextUtils.isEmpty(mUuid) ? getUser().getUuid() : mUuid);
        url.append("oldest", mOldest);
        url.append("last_ts", mLastSeenTimestamp);
        url.append("last_seen", mLastSeen);
        // Comment paging is only sent with a twobble id, so a plain active songbox request never
        // carries cstart or climit.
        if (mTwobbleId != null) {
            // We're looking for the comments of a twobble
            url.append("twobble_id", mTwobbleId);
            url.append("cstart", mCStart);
            url.append("climit", mCLimit);
        }
        Log.v("Active songbox. Loading URL: " + url);
        // The parser decides where results go; with its cache options set, it also writes items
        // and updates to the local cache.
        return executeRequest(url, parser);
    }
}
