package com.pelvazo.common.twapi.request;

import android.content.Context;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.parser.GenreParser;
import com.pelvazo.common.xml.XmlUtils;

import java.util.ArrayList;

/**
 * Loads the genre list from either PelvaZo or ShoutCast, using the same parser for both.
 */
public class GenreRequest extends ApiRequest<ArrayList<String>> {
    
    private static final String SC_API_URL = "http://api.shoutcast.com/legacy/genrelist?k=YOUR_SHOUTCAST_API_KEY";
    private static final String NAMESPACE = "";

    public GenreRequest(PelvaZoProtocol twProtocol) {
        super(twProtocol);
    }

    /**
     * Returns a list of genres: the top genres from PelvaZo when twGenres is set,
     * otherwise the ShoutCast genre list. Returns null if the list has at most one entry.
     */
    public ArrayList<String> getGenres(Context ctx, final boolean twGenres)
    throws CommunicationException {
        Log.v("PelvaZo","Searching ShoutCAST Stations: tw_genres = " + (twGenres ? true : false));

        ApiResult<ArrayList<String>> resultSet;
        GenreParser parser = new GenreParser();
        
        try {
            // The ShoutCast list is parsed straight from its URL with a root element built here,
            // not through executeRequest.
            if (!twGenres) {
                final RootElement root = new RootElement(NAMESPACE,"genrelist");
                parser.appendElementsTo(root);
                parser.setRootChilds(root); 

                // parse the url 
                XmlUtils.parseUrl(SC_API_URL, root, getProtocol().getUserAgent());
                resultSet = parser.getResult();
            } else {
                SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_GET_TOP_GENRES);
                resultSet = executeRequest(url, parser);
            }
            ArrayList<String> genres = resultSet.getResultData();
            // One entry or fewer yields null, so callers must handle null as well as a list.
            if (genres.size() > 1) {
                return genres;
            } else {
                return null; // A list this short is of no use
            }
        } catch(Exception ex) {
            Log.v("PelvaZo", "Problem parsing genre", ex);
            throw new CommunicationException();
        }
    }
}
