/*
 * Looks up geographic locations that match a free-text query, one page at a time. getLocationsFor
 * puts the query, a numeric mode and the page offset and size into the location-search URL. It
 * parses the reply into a LocationInfoList, whose total count supports further paging.
 */
package com.pelvazo.common.discover;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.PelvaZoUser;

/**
 * Encapsulates location pick up.  Allows to search for a geo location by query string.
 *
 */
public class LocationSearchRequest extends ApiRequest<LocationInfoList> {

    /**
     * Sent as-is in the mode parameter; it is the only mode constant declared here.
     */
    public static final int MODE_COUNTRY = 3;

    public LocationSearchRequest(PelvaZoUser user, String consumerKey, String consumerSecret) {
        super(user, consumerKey, consumerSecret);
    }


    /**
     * Retrieves locations which match query string
     *
     * @param location - query string
     * @param mode - search mode, e.g. {@link #MODE_COUNTRY}
     * @param pi - pagination info
     * @return matching locations
     */
    public LocationInfoList getLocationsFor(String location, int mode, PaginationInfo pi) throws Exception, CommunicationException {

        SecureUrlBuilder serviceUrlBuilder = createUrlBuilder(UrlServiceApi.API_URL_LOCATION_SEARCH);
        serviceUrlBuilder.append("location", location);
        serviceUrlBuilder.append("mode", mode);
        // pi must be non-null; offset and step become start and limit.
        serviceUrlBuilder.append("start", pi.getOffset());
        serviceUrlBuilder.append("limit", pi.getStep());

        return executeRequest(serviceUrlBuilder, new LocationInfoList.LocationInfoListParser());
    }
}
