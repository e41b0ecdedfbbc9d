/*
 * Keeps up to 50 listener profiles in an LRU memory cache keyed by uuid, each held by a
 * UserProfileCacheItem that reads and writes the profile DB and network through the shared
 * DataCache. getUserProfile turns a UserId into a key and an item, then passes both with a
 * cancellable handler to the inherited getData and returns the handler so the caller can cancel.
 * The verified signed-in user's item is also kept in mCurrentUserProfileCacheItem, which the muse
 * and share count increments go through. onLogout drops that reference.
 */
package com.pelvazo.lyricplayer.android.cache.profile;

import android.text.TextUtils;

import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.lyricplayer.android.cache.BaseCacheItem;
import com.pelvazo.lyricplayer.android.cache.BaseCacheLruItems;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.CancellableHandler;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.User;

public class UserProfileCache extends
        BaseCacheLruItems<String, ListenerProfileInfo, CancellableHandler<ListenerProfileInfo>> {
    private static final int MAX_PROFILES_IN_MEMORY = 50;
    /**
     * Prefix for keys made up when a profile is requested by handle alone; UserProfileCacheItem
     * removes such uuids before asking the network.
     */
    static final String TEMP_UUID_PREFIX = "cache_temp_uuid_";
    
    private DataCache mDataCache;
    /**
     * The verified signed-in user's item, reused by getUserProfile when the memory cache has no
     * entry for that uuid.
     */
    private UserProfileCacheItem mCurrentUserProfileCacheItem;
    
    public UserProfileCache(DataCache dataCache) {
        super(MAX_PROFILES_IN_MEMORY);
        mDataCache = dataCache;
    }
    
    public Cancellable getUserProfile(UserId userId, CacheDataHandler<ListenerProfileInfo> notifier) {
        return getUserProfile(userId, notifier, false);
    }
    
    public Cancellable getUserProfile(UserId userId, CacheDataHandler<ListenerProfileInfo> notifier, boolean localOnly) {
        CancellableHandler<ListenerProfileInfo> handler = new CancellableHandler<ListenerProfileInfo>(notifier);
        // localOnly selects LOCAL_ONLY mode on the handler; otherwise the handler uses USUAL mode.
        handler.setDataMode(localOnly ? CancellableHandler.DataMode.LOCAL_ONLY : CancellableHandler.DataMode.USUAL);
        UserProfileCacheItem cacheItem = null;
        String uuid = userId.getUuid();
        // With no uuid the memory cache cannot be keyed directly, so cached items are scanned
        // linearly and the first one whose handle matches wins.
        if (TextUtils.isEmpty(uuid)) {
            String handle = userId.getHandle();
            if (TextUtils.isEmpty(handle)) {
                throw new IllegalArgumentException("user id is empty");
            }
            for (BaseCacheItem<ListenerProfileInfo, CancellableHandler<ListenerProfileInfo>> inCacheItem : getValues()) {
                UserProfileCacheItem inCacheProfileItem = (UserProfileCacheItem)inCacheItem;
                String inCacheUserHandle = inCacheProfileItem.getUserId().getHandle();
                if (handle.equals(inCacheUserHandle)) {
                    cacheItem = inCacheProfileItem;
                    break;
                }
            }
            if (cacheItem == null) {
                // No cached item has this handle, so the key becomes the prefix followed by the
                // current millisecond count, and the new item carries that made-up uuid with the
                // handle.
                uuid = TEMP_UUID_PREFIX + System.currentTimeMillis();
                UserId newUserId = new UserId(uuid, handle);
                cacheItem = new UserProfileCacheItem(mDataCache, newUserId);
            } else {
                // Reuse the found item's uuid as the key so getData addresses the same entry; this
                // may be a real uuid if a network result has replaced the item's id.
                uuid = cacheItem.getUserId().getUuid();
            }
        } else {
            cacheItem = (UserProfileCacheItem)findInMemoryCache(uuid);
            com.pelvazo.common.twapi.PelvaZoUser user = mDataCache.getProtocol().getUser();
            // The id counts as the current user only when the protocol's user is verified and its
            // uuid equals the requested one.
            boolean isCurrentUser = user.isVerified() && TextUtils.equals(user.getUuid(), uuid);
            // A cached hit for the current user refreshes the stored reference so increments reach
            // the item in memory.
            if (cacheItem != null && isCurrentUser) {
                mCurrentUserProfileCacheItem = cacheItem;
            }
            if (cacheItem == null) {
                // On a miss the stored current-user item is reused, or created and remembered, so
                // repeated lookups share one item.
                if (isCurrentUser) {
                    if (mCurrentUserProfileCacheItem == null) {
                        mCurrentUserProfileCacheItem = new UserProfileCacheItem(mDataCache, userId);
                    }
                    cacheItem = mCurrentUserProfileCacheItem;
                } else {
                    cacheItem = new UserProfileCacheItem(mDataCache, userId);
                }
            }
        }
        // The item resolved above is passed with the key; create below builds an item from the key
        // alone, with no handle.
        getData(uuid, handler, cacheItem);
        return handler;
    }
    
    @Override
    protected BaseCacheItem<ListenerProfileInfo, CancellableHandler<ListenerProfileInfo>> create(
            String key, CancellableHandler<ListenerProfileInfo> notifier) {
        return new UserProfileCacheItem(mDataCache, new UserId(key, null));
    }

    @Override
    protected void clearDB() {
        // The table is emptied inside runDBOperation rather than directly in this call.
        mDataCache.runDBOperation(new Runnable() {
            public void run() {
                mDataCache.getUserProfileCacheDB().emptyCache();
            }
        });
    }

    public void updateUser(ListenerProfileInfo profile) {
        // Only a profile already in memory under its uuid is updated; otherwise the call does
        // nothing.
        UserProfileCacheItem item = (UserProfileCacheItem)getItem(profile.getUuid());
        if (item != null) {
            item.setDataFromUser(profile, null);
        }
    }
    
    public void incCurrentUserMuseCount(int value) {
        // A zero increment is skipped before any lookup or load is started.
        if (value != 0) {
            // This can be null, for example when the user is not verified; the increment is then
            // dropped.
            UserProfileCacheItem item = ensureCurrentUserProfileCacheItem();
            if (item != null) {
                item.incMuseCount(value);
            }
        }
    }
    
    public void incCurrentUserShareCount(int value) {
        if (value != 0) {
            UserProfileCacheItem item = ensureCurrentUserProfileCacheItem();
            if (item != null) {
                item.incShareCount(value);
            }
        }
    }
    
    public void onLogout() {
        // The next lookup for the signed-in user builds or finds a fresh item instead of the
        // previous user's.
        mCurrentUserProfileCacheItem = null;
    }
    
    /**
     * Starts a background load for a verified user with a no-op handler; the field is set by
     * getUserProfile for the signed-in user's uuid, so this may still return null.
     */
    private UserProfileCacheItem ensureCurrentUserProfileCacheItem() {
        if (mCurrentUserProfileCacheItem == null) {
            com.pelvazo.lyricplayer.android.common.UserSession2 user = (com.pelvazo.lyricplayer.android.common.UserSession2) mDataCache.getProtocol().getUser();
            if (user.isVerified()) {
                // The handler ignores every callback; the call matters because the uuid path of
                // getUserProfile sets mCurrentUserProfileCacheItem before it returns.
                getUserProfile(user.getUserId(), (new CacheDataHandler<ListenerProfileInfo>() {
                        public void onCacheDataError(NetworkDataError errorCode, int errorCodeNumber) {
                        }
                        public void onCacheDataReady(ListenerProfileInfo data) {
                        }
                        public void onStartLoad() {                            
                        }
                        public void onStopLoad() {                            
                        }
                    }));
            }
        }
        // Still null if the user is not verified, if the user id has no uuid (the handle path
        // never sets the field), or if the verified user's uuid differs from the one in the id.
        return mCurrentUserProfileCacheItem;
    }
}
