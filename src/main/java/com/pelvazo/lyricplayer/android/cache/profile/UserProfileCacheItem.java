/*
 * Holds one cached listener profile for a UserId and fills in the storage and network steps of
 * BaseCacheItem: it loads and saves the profile DB by uuid, fetches through UserProfileInfoTask,
 * and treats data as valid for one minute. A network result can replace the item's UserId with the
 * uuid and user name it returns. Muse and share count increments change the current data and save
 * it at once, but while a storage load is pending they are added up in pending fields, and
 * mergeData applies them to the DB copy when it arrives.
 */
package com.pelvazo.lyricplayer.android.cache.profile;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.task.UserProfileInfoTask;
import com.pelvazo.lyricplayer.android.cache.BaseCacheItem;
import com.pelvazo.lyricplayer.android.cache.CancellableHandler;
import com.pelvazo.lyricplayer.android.cache.DataCache;

import java.util.LinkedList;

public class UserProfileCacheItem extends
        BaseCacheItem<ListenerProfileInfo, CancellableHandler<ListenerProfileInfo>> {
    /**
     * Passed to the network task as its limit.
     */
    private static final int ITEMS_PER_PAGE = 28;       
    private static final long PROFILE_VALID_TIME = 1000 * 60; //one minute.
    
    private UserId mUserId;
    /**
     * Null means no pending increment; an increment that nets to zero is set back to null.
     */
    private Integer mPendingMuseCountInc;
    private Integer mPendingShareCountInc;
    
    public UserProfileCacheItem(DataCache dataCache, UserId userId) {
        super(dataCache);
        mUserId = userId;
    }
    
    public UserId getUserId() {
        return mUserId;
    }
    
    @Override
    protected long getValidTime() {
        return PROFILE_VALID_TIME;
    }

    @Override
    protected ListenerProfileInfo loadFromStorageAsync(LinkedList<CancellableHandler<ListenerProfileInfo>> notifiers) {
        ListenerProfileInfo result = null;
        String uuid = mUserId.getUuid();
        // An empty uuid gives a null result and a log line, with no DB query.
        if (TextUtils.isEmpty(uuid)) {
            Log.e("can't load user profile by empty uuid");
        } else {
            result = mDataCache.getUserProfileCacheDB().getUserProfile(uuid);
        }
        return result;
    }

    @Override
    protected void saveToStorageAsync(ListenerProfileInfo data,
            LinkedList<CancellableHandler<ListenerProfileInfo>> notifiers) {
        // A profile without a uuid is not stored.
        if (TextUtils.isEmpty(data.getUuid())) {
            Log.e("don't save user profile with empty uuid");
        } else {
            mDataCache.getUserProfileCacheDB().storeUserProfile(data);
        }
    }

    @Override
    protected void doLoadFromNetwork(LinkedList<CancellableHandler<ListenerProfileInfo>> notifiers) {
        //a temporary uuid is only known locally, so request the profile by handle
        UserId userId = new UserId(mUserId);
        // The id is copied, so only the request loses a made-up uuid and mUserId keeps the uuid
        // its cache key was built from.
        String uuid = userId.getUuid();
        if (!TextUtils.isEmpty(uuid) && uuid.startsWith(UserProfileCache.TEMP_UUID_PREFIX)) {
            userId.setUuid(null);
        }
        UserProfileInfoTask dataTask = new UserProfileInfoTask(this.makeNetworkHandler(), 
                mDataCache.getProtocol(), userId);
        dataTask.setLimit(ITEMS_PER_PAGE);
        dataTask.execute();
    }
    
    @Override
    protected void setDataFromNetwork(ListenerProfileInfo data, DataDescriptor dataDesc) {
        if (data != null) {
            // The id is rebuilt from the returned uuid and user name, and replaces mUserId only
            // when valid and different, for example when a handle lookup made up a uuid.
            UserId userId = new UserId(data.getUuid(), data.getUserName());
            if (userId.isValid() && !mUserId.equals(userId)) {
                Log.d("have updated id's for profile");
                mUserId = userId;
            }
        }
        // The base class then merges and publishes the data.
        super.setDataFromNetwork(data, dataDesc);
    }

    @Override
    protected ListenerProfileInfo getResultData(ListenerProfileInfo data,
            LinkedList<CancellableHandler<ListenerProfileInfo>> notifiers) {
        // Each result is a new ListenerProfileInfo built from the cached one, so the cached
        // instance is not handed out.
        return new ListenerProfileInfo(data);
    }
    
    @Override
    protected ListenerProfileInfo mergeData(ListenerProfileInfo curData, ListenerProfileInfo newData, 
            DataOrigin newDataOrigin, DataDescriptor newDataDesc) {
        // Pending increments are applied only to data from the DB, and doInc* also saves the
        // adjusted data.
        if (newDataOrigin == DataOrigin.DB) {
            //apply the increments made while the stored profile was still loading
            if (mPendingMuseCountInc != null) {
                doIncMuseCount(newData, mPendingMuseCountInc.intValue());
            }
            if (mPendingShareCountInc != null) {
                doIncShareCount(newData, mPendingShareCountInc.intValue());
            }
        }
        // Pending increments are cleared whatever the origin, so a non-DB result merged first
        // drops them.
        mPendingMuseCountInc = null;
        mPendingShareCountInc = null;
        // An equal new value keeps the current instance; otherwise the new data replaces it.
        return (curData == null || !curData.equals(newData)) ? newData : curData;
    }
    
    public void incMuseCount(int value) {
        if (value != 0) {
            // While storage is loading, increments add up: +2 then -2 gives 0, which clears the
            // field, so nothing is applied later.
            if (isPendingLoadFromStorage()) {
                int nextInc = (mPendingMuseCountInc != null) ? mPendingMuseCountInc.intValue() : 0;
                nextInc += value;
                if (nextInc != 0) {
                    mPendingMuseCountInc = Integer.valueOf(nextInc);
                } else {
                    mPendingMuseCountInc = null;
                }
            } else {
                doIncMuseCount(getCurrentData(), value);
            }
        }
    }
    
    private void doIncMuseCount(ListenerProfileInfo data, int value) {
        if (data != null && value != 0) {
            // The count is clamped at zero: 3 with -5 becomes 0, then the profile is saved.
            data.setMusesCount(Math.max(0, data.getMusesCount() + value));
            saveToStorage(data);
        }
    }
    
    public void incShareCount(int value) {
        if (value != 0) {
            if (isPendingLoadFromStorage()) {
                int nextInc = (mPendingShareCountInc != null) ? mPendingShareCountInc.intValue() : 0;
                nextInc += value;
                if (nextInc != 0) {
                    mPendingShareCountInc = Integer.valueOf(nextInc);
                } else {
                    mPendingShareCountInc = null;
                }
            } else {
                doIncShareCount(getCurrentData(), value);
            }
        }
    }
    
    private void doIncShareCount(ListenerProfileInfo data, int value) {
        if (data != null && value != 0) {
            int wasShareCount = data.getShareCount();
            // A negative share count is left unchanged and not saved.
            if (wasShareCount >= 0) {
                data.setShareCount(Math.max(0, wasShareCount + value));
                saveToStorage(data);
            }
        }
    }
}
