/*
 * Requests listeners near a map point, optionally narrowed to an artist and title set beforehand.
 * getListeners converts the GeoPoint's microdegree coordinates to degrees, adds the radius and
 * filter values, and parses the reply into a MapListenersList. Results are cached for five
 * minutes.
 */
package com.pelvazo.common.discover;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

/**
 * Queries API for listeners around a geographical location
 *
 */
public class MapListenersRequest extends ApiRequest<MapListenersList> {

    /**
     * Sent with every getListeners call until changed; null if never set.
     */
    private String mArtist;
    private String mTitle;

    public MapListenersRequest(PelvaZoUser user, String consumerKey, String consumerSecret) {
        super(user, consumerKey, consumerSecret);
    }

    public void setArtist(String artist){
        mArtist = artist;
    }

    public void setTitle(String title){
        mTitle = title;
    }

    public MapListenersList getListeners(GeoPoint loc, double radius) throws Exception, CommunicationException {
        // create the correct URL builder for this service
        SecureUrlBuilder serviceUrlBuilder = createUrlBuilder(UrlServiceApi.API_URL_GET_LOCAL);
        // E6 values are millionths of a degree, so 40712776 is sent as 40.712776.
        serviceUrlBuilder.append("lat", loc.getLatitudeE6()/1E6).append("long", loc.getLongitudeE6()/1E6)
            .append("radius", radius).append("artist", mArtist).append("title", mTitle);

        MapListenersList.MapListenersParser parser = new MapListenersList.MapListenersParser();

        return executeRequest(serviceUrlBuilder, parser);
    }

    @Override
    protected long getCacheTTL() {
        // 300000 ms is five minutes, replacing the base request's cache lifetime.
        return 300000; // 5 min
    }

}
