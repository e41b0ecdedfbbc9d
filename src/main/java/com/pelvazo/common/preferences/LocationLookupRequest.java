/*
 * Resolves a device Location into a LocationInfo through the location lookup API.
 * resolveLocationInfo appends the coordinates to a URL from createUrlBuilder and runs
 * executeRequest with a LocationInfo parser whose element handlers hang under a "location" child
 * of the root. It then sets the point from the input coordinates.
 */
package com.pelvazo.common.preferences;

import android.location.Location;
import android.sax.RootElement;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.discover.ApiRequest;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

public class LocationLookupRequest extends ApiRequest<LocationInfo> {

    public LocationLookupRequest(PelvaZoUser usr, String zuneTag, String cellId) {
        super(usr, zuneTag, cellId);
    }    
    

    public LocationInfo resolveLocationInfo(Location inLocation) throws CommunicationException, Exception {
    	
    	SecureUrlBuilder locationLookup = createUrlBuilder(UrlServiceApi.API_URL_LOCATION_LOOKUP);
        // Coordinates are narrowed to float before they are sent, so they carry only about seven
        // significant digits.
        locationLookup.append("lat", (float) inLocation.getLatitude());
        locationLookup.append("long", (float) inLocation.getLongitude());
        
      
        // set up the parser to handle this particular API request.
        LocationInfo.LocationInfoParser mParser = new LocationInfo.LocationInfoParser() 
        {
            @Override
            public RootElement getRootElement() {
                // super builds the root, and appendElementsTo hooks the LocationInfo fields onto
                // its "location" child, so values are read only from inside that element.
                RootElement root = super.getRootElement();
                
                // make sure there's one parser element at the "location" level.
                appendElementsTo( (root.getChild(getNamespace(), "location") ) ); 
                return root;
            }

        };

        // execute request, and parse the result using the above parser
        LocationInfo result = executeRequest( locationLookup, mParser );
        
        // still need to copy the lat/lon info
        result.point = new GeoPoint( (int) (inLocation.getLatitude() * 1E6),  (int) (inLocation.getLongitude() * 1E6));
        // result.point has just been taken from the input, scaled to microdegrees and truncated,
        // replacing whatever the parser set; latitude 40.7128 becomes 40712800.
        return result;
    }
}
