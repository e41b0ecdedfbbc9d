package com.pelvazo.common.cache;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Cache interface for storing api responses together with their head data.
 */
public interface GenericStorageCache {

    /**
     * This class represents item's head data. very useful for describing the cache item, knowing expiration time, and all the extras in a single place.
     */
    static class ItemHeadData {
        public String mUri; // the uri of the content of data which was stored.
        public long mTimeExpire; // the expiration time, in ms, of the item
        /**
         * Keys and values are free-form strings; the map starts empty and is never replaced, so
         * callers fill it in place.
         */
        public final HashMap<String , String> mExtras = new HashMap<String, String>(); // a map of extras
        /**
         * A set, so adding the same stream uri twice keeps a single reference.
         */
        public final HashSet<String> mStreamUris = new HashSet<String>(); // a set of uris that this item holds a reference to them.

        /**
         * Meant for logging; the maps print through their own toString, so large extras give long
         * lines.
         */
        public String toString() {
            return "{uri:[" + this.mUri +
                    "], timeexp:" + this.mTimeExpire +
                    ", extras:[" + this.mExtras +
                    "], streamuris:[" + this.mStreamUris +
                    "]}";
        }
    }

    /**
     * Get head data of an item
     *
     * @return the head data that define this item, or null if not found
     */
    public ItemHeadData head(String keyUri);

    /**
     * retrieve an item from the storage.
     *
     * @param keyUri the identifier of the item to store.
     * @param extraKey an extra key to head extras, optional (could be null).
     * @return the byte array stored for this keyUri or null if it doesn't exist in storage.
     */
    public byte[] get(String keyUri, String extraKey);

    /**
     * put an item in cache storage.
     *
     * @param head the head element to store together.
     * @param extraValue an extra value to associate with the head, optional (could be null).
     * @return null if everything is ok, otherwise an error message.
     */
    public String put(ItemHeadData head, String extraValue, byte[] data);

    /**
     *
     * @param keyUri the identifier of the item to delete, and stream references.
     */
    public void delete(String keyUri);
}
