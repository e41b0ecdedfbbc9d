package com.pelvazo.common.twapi.request;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiStdParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

/**
 * Flags a song group for one of the reasons in Type.
 */
public class FlagSongRequest extends ApiRequest<Void> {
    
    /**
     * Each constant carries the exact string sent as flagType.
     */
    public static enum Type {
        WRONG_VIDEO("wrongvideo"),// the video does not belong to this song
        BAD_LYRICS("badlyrics"),// the video has inappropriate lyrics: copyrighted, offensive, contains ads, etc.
        NO_LYRICS("nolyrics"),// the video does not contain lyrics, contains a still image or and an unrelated animation
        CHANGE_VIDEO("changevideo"),// the video for the song needs to be switched
        BAD_LOCK("badlock");// the song has bad meta-data, artist or title and needs to be locked
        
        private final String mType;

        private Type(String type) {
            mType = type;
        }
        
        public String getApiArgument() {
            return mType;
        }
    }
    
    private int mGid;
    private FlagSongRequest.Type mType;

    public FlagSongRequest (PelvaZoProtocol pelvaZoProtocol, int groupId, FlagSongRequest.Type type) {
        super(pelvaZoProtocol);
        
        mGid = groupId;
        mType = type;
    }
    
    /**
     * Returns null when the group ID is not positive or when the request throws; callers must
     * check for null.
     */
    public ApiResult<Void> execute(ApiStdParser parser) {
        // Group IDs of zero or below are rejected locally and no request is made.
        if (mGid > 0) {
            SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_FLAG_LYRICS);
            url.append("groupId", mGid);
            url.append("flagger", getUuid());
            url.append("flagType", mType.getApiArgument());
            try {
                return executeRequest(url, parser);
            } catch (Exception e) {
                // Any failure, whether network or parsing, is logged and turned into a null
                // return.
                Log.e("Could not parse flagSong request");
            }
        } else {
            Log.e("Ignoring null or empty group ID");
        }
        return null;
    }
}
