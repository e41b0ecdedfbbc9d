/*
 * Holds the inputs for one blip fetch: the map view, whose zoom and visible area choose the query;
 * the fallback zoom level; an optional shared cache; and the listener. ArtistTitleParams adds an
 * artist and title filter.
 */
package com.pelvazo.common.community.maps;

import com.google.android.maps.MapView;

public class FetchBlipsTaskParams {
    private static final int DEFAULT_MAX_RETRIES_COUNT = 3;

    public static abstract class CommonParams {
        public int mMaxRetriesCount = DEFAULT_MAX_RETRIES_COUNT;
        public FetchBlipsTask.FetchBlipsResultsListener mListener = null;          
        public MapView mMapView = null;     
        /**
         * Null turns off caching in CachingFetchBilpsTask, which then fetches as its parent does.
         */
        public BlipsFetchCache mFetchCache = null;
        /**
         * Zoom levels above this value use chunk queries. At or below it, the query uses center
         * and span and is never cached.
         */
        public int mFallbackZoomLevel; 
    }    

    public static final class ArtistTitleParams extends CommonParams {
        public String mArtist = null;
        public String mTitle = null;
    }
}
