package com.ixdavan.mmid.MobileSDK;

import java.util.ArrayList;

/**
 * Class that stores Album ID results object.
 */
public class GNAlbumIDSearchResult extends GNSearchResult
{
    private GNAlbumIDSearchResponse[] responses;
    private ArrayList<String>         NoMatchResponses;
    private ArrayList<GNAlbumIDFileError> ErrorResponses;

    GNAlbumIDSearchResult(GNConfig config)
    {
        super(config);
    }

    GNAlbumIDSearchResult(GNResult result)
    {
        super(result);
    }

    /**
     * List of returned responses from query
     * @return {@link GNAlbumIDSearchResponse} responses
     */
    @Override
    public  GNAlbumIDSearchResponse[] getResponses()
    {
         // Never returns null; an empty array is returned when no responses were set.
         return (responses == null) ? new GNAlbumIDSearchResponse[0] : responses;
    }

    /**
     * List of file identifier's with no matches found
     * @return ArrayList of file identifier
     */
    public ArrayList<String> getNoMatchResponses()
    {
        // When nothing is stored, a new list is returned, and changes to it are kept only if
        // passed to setNoMatchResponses.
        return (NoMatchResponses == null) ? new ArrayList<String>() : NoMatchResponses;
    }

    /**
     * List of errors encountered
     * @return ArrayList of errors
     */
    public ArrayList<GNAlbumIDFileError> getErrorResponses()
    {
        // Same as above: a new list when none is stored, so callers that add errors must pass the
        // list back through setErrorResponses.
        return (ErrorResponses == null) ? new ArrayList<GNAlbumIDFileError>() : ErrorResponses;
    }
    
    protected void setResponses(GNAlbumIDSearchResponse[] responses)
    {
        this.responses = responses;
    }

    protected void setNoMatchResponses(ArrayList<String> list)
    {
        this.NoMatchResponses = list;
    }

    /**
     * Replaces the whole stored list.
     */
    protected void setErrorResponses(ArrayList<GNAlbumIDFileError> list)
    {
        ErrorResponses = list;

    }
}
