/*
 * Sends an API request that edits one scrobble entry, identified by artist, title and timestamp,
 * and sets its privacy level. Callers set the three fields through the setters, then call execute
 * with a parser for the SimpleApiResult response.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.Log;
import com.pelvazo.common.discover.APIException;
import com.pelvazo.common.discover.ApiRequest;
import com.pelvazo.common.discover.SimpleApiResult;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

import java.io.IOException;

import org.xml.sax.SAXException;

public class EditScrobbleRequest extends ApiRequest<SimpleApiResult> {

    public enum PrivacyEnum {

        /**
         * Each constant carries the string that execute sends as the "v" parameter.
         */
        PUBLIC("1"), LOCATION_HIDDEN("2"), VISIBLE_TO_CONSUMES_ONLY("4"), LOCATION_HIDDEN_AND_CONSUMES_ONLY(
                "8"), VISIBLE_ONLY_TO_USER("16"), INVISIBLE("32");

        private String mValue;

        /**
         * @return the value
         */
        public String getValue() {
            return mValue;
        }

        private PrivacyEnum(String aValue) {
            mValue = aValue;
        }
    }

    private static final String LOG_PREFIX = "EditScrobbleRequest ";

    public final static String KEY_CODE = "err_code";
    public final static String KEY_MESSAGE = "err_msg";

    private String mTitle;
    private String mArtist;
    private String mTimeStamp;

    public EditScrobbleRequest(PelvaZoUser aUser, String aApiKey, String aApiSecret) {
        super(aUser, aApiKey, aApiSecret);
    }

    /**
     * Appends artist, title, timestamp and privacy to the edit-scrobble URL in that order and runs
     * it through executeRequest. Each field holds whatever its setter stored, or null if the
     * setter was never called. A null aPrivacy throws NullPointerException at getValue.
     */
    public SimpleApiResult execute(SimpleApiResult.XMLParser aParser, PrivacyEnum aPrivacy) throws IOException,
            SAXException, CommunicationException, IllegalStateException, APIException {

        final SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_EDIT_SCROBBLE);
        url.append("a", mArtist).append("t", mTitle)
                .append("e", mTimeStamp).append("v", aPrivacy.getValue());

        Log.d(LOG_PREFIX + "Querying " + url.toString());
        return executeRequest(url, aParser);
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    public void setArtist(String aArtist) {
        mArtist = aArtist;
    }

    public void setTimeStamp(String aTimeStamp) {
        mTimeStamp = aTimeStamp;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

}
