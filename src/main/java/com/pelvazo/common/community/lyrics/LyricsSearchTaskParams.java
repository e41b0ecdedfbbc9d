/*
 * Holds the inputs for a lyrics search task: shared paging, retry, listener and device fields,
 * plus two concrete subclasses whose type selects the query URL and the reply parser.
 */
package com.pelvazo.common.community.lyrics;

public class LyricsSearchTaskParams {

    private static final int DEFAULT_MAX_RETRIES_COUNT = 3;

    public static abstract class CommonParams {
        public int mPageNumber = 0;
        public int mMaxRetriesCount = DEFAULT_MAX_RETRIES_COUNT;
        public LyricsSearchTask.SearchResultListener mListener = null;
        public String mDeviceId = null;
    }
    
    public static final class ArtistTitleParams extends CommonParams {
        
        public String mArtist = null;
        public String mTitle = null;
    }

    public static final class PhraseParams extends CommonParams {
        
        public String mPhrase = null;
    }
}
