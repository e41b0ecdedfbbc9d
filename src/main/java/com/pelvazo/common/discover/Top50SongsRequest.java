/*
 * Fetches the top-50 list from the service API, parses it into a Top50SongList and tells the base
 * request to cache the result for one day.
 */
package com.pelvazo.common.discover;

import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

import org.xml.sax.SAXException;

public class Top50SongsRequest extends ApiRequest<Top50SongList>
{
    /**
     * Call Top50SongsRequest.getTop50List() with any of these modes.
     */
    public static final int         MODE_WORLD = 0;
    public static final int         MODE_COUNTRY = 1;   
    
    public Top50SongsRequest(PelvaZoUser user, String apiKey, String apiSecret) 
    {
        super(user, apiKey, apiSecret);
    }

    @Override
    protected long getCacheTTL()
    {
        return 1 * 24 * 60 * 60 * 1000L;    // 1 day
    }
    

    /**
     * Only MODE_COUNTRY with a non-null locInfo adds a "country" parameter. MODE_WORLD, any other
     * mode value, or a null locInfo sends no location at all, so all of these build the same
     * request.
     */
    public Top50SongList getTop50List(int mode, LocationInfo locInfo) throws Exception, SAXException
    {
        SecureUrlBuilder urlBuilder = createUrlBuilder(UrlServiceApi.API_URL_GET_TOP50_NEW);

        if (locInfo != null)
        {
            switch (mode)
            {
                case MODE_COUNTRY:
                    urlBuilder.append("country", locInfo.country);   
                    break;
            }        
        }
 
        return executeRequest(urlBuilder, new Top50SongList.Top50SongListParser());
    }
}
