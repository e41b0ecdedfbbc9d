/*
 * Holds the search inputs: the retry count (default 3), the listener and the device id.
 * PhraseParams adds the phrase and is the only kind prepareUrl accepts.
 */
package com.pelvazo.common.community.maps;

public class MapLocationsSearchTaskParams {
    private static final int DEFAULT_MAX_RETRIES_COUNT = 3;

    public static abstract class CommonParams {
        public int mMaxRetriesCount = DEFAULT_MAX_RETRIES_COUNT;
        public MapLocationsSearchTask.SearchResultListener mListener = null;          
        public String mDeviceId = null;
    }    

    public static final class PhraseParams extends CommonParams {
        public String mPhrase = null; 
    }
}
