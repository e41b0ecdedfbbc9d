/*
 * Holds the storage cache's internal header for one item: it extends ItemHeadData with a DB row
 * id, a status, a last access time, and file details for each stream keyed by stream uri. The copy
 * constructor duplicates the stream entries so that changes to a copy leave the source untouched,
 * and export turns the header back into a plain ItemHeadData that lists only stream uris.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import com.pelvazo.common.cache.GenericStorageCache;

import java.util.HashMap;

class ItemHeadDataImpl extends GenericStorageCache.ItemHeadData {
    public enum Status {
        /**
         * Each status carries an int id; UNKNOWN uses -1.
         */
        NORMAL(0),
        EXPIRED(1),
        TO_DELETE(2),
        UNKNOWN(-1);

        public final int mId;
        
        Status(int id) {
            mId = id;
        }
    };

    /**
     * Starts at -1 until a DB id is set.
     */
    public long mDbItemId = -1;
    public Status mStatus = Status.NORMAL;
    /**
     * Keyed by stream uri; the map is final, so copies fill it rather than replace it.
     */
    public final HashMap<String, StreamHeadData> mStreamHeads =
        new HashMap<String, StreamHeadData>();
    public long mTimeLastAccess;
    
    public static class StreamHeadData {
        public String mUri;
        public String mFileName;
        public long mSize;
        
        public StreamHeadData() {
        }
        
        /**
         * A null source leaves the fields at their defaults.
         */
        public StreamHeadData(StreamHeadData source) {
            if (source != null) {
                mUri = source.mUri;
                mFileName = source.mFileName;
                mSize = source.mSize;
            }
        }
        
        @Override
        public String toString() {
            return new StringBuilder()
            .append("{uri:[").append(mUri)
            .append("], file:[").append(mFileName)
            .append("], size:").append(mSize)
            .append("}")
            .toString();
        }
    };
    
    public ItemHeadDataImpl() {        
    }
    
    public ItemHeadDataImpl(ItemHeadDataImpl source) {
        this();
        if (source != null) {
            mUri = source.mUri;
            mTimeExpire = source.mTimeExpire;
            // Extras are copied into this object's own map, so later puts on one header do not
            // reach the other.
            mExtras.putAll(source.mExtras);
            mDbItemId = source.mDbItemId;
            mStatus = source.mStatus;
            mTimeLastAccess = source.mTimeLastAccess;
            // Each stream entry is duplicated and stored under its own uri.
            for (StreamHeadData cur : source.mStreamHeads.values()) {
                StreamHeadData dupe = new StreamHeadData(cur);
                mStreamHeads.put(dupe.mUri, dupe);
            }
        }
    }
    
    public GenericStorageCache.ItemHeadData export() {
        GenericStorageCache.ItemHeadData out = new GenericStorageCache.ItemHeadData();
        out.mUri = mUri;
        out.mTimeExpire = mTimeExpire;
        out.mExtras.putAll(mExtras);
        // Only stream uris leave this class; file names and sizes stay internal.
        out.mStreamUris.addAll(mStreamHeads.keySet());
        return out;
    }
    
    public boolean isStatusNormal() {
        return mStatus == Status.NORMAL;
    }
    
    @Override
    public String toString() {
        return new StringBuilder()
        .append("{uri:[").append(mUri)
        .append("], id:").append(mDbItemId)
        .append(", status:").append(mStatus)
        .append(", timeexp:").append(mTimeExpire)
        .append(", timelastacc:").append(mTimeLastAccess)
        .append(", extras:[").append(mExtras)
        .append("], streams:[").append(mStreamHeads)
        .append("]}")
        .toString();
    }
}
