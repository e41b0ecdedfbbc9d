/*
 * Holds one album identification match: all the metadata that GNSearchResponse stores, plus the
 * identifier of the query file it answers. The constructor passes the match data straight to the
 * superclass and then stores a file identifier that GNAssert checks for null or blank values, so
 * each response names the file it belongs to.
 */
package com.ixdavan.mmid.MobileSDK;

public class GNAlbumIDSearchResponse extends GNSearchResponse
{

    /**
     * Set only in the constructor, after the GNAssert check on null and blank values.
     */
    protected String fileIdent;

    GNAlbumIDSearchResponse(String responseType, String gnId, String responder, String identifier, String error, String rank, String trackNumber, String albumTitle,
            String trackTitle, String mood, String mood2, String tempo, GNCoverArt cover, String origin, String era, String artistType,String genre,
            GNLinkData[] link, GNLinkData[] artistLinks, String linkArtistID, String artistBio, String artistBioCopyright, String fullReview, String shortReview, String reviewAuthor,GNDescriptor[] descriptiveGenre,
            GNDescriptor[] descriptiveMood, GNDescriptor[] descriptiveTempo, GNDescriptor[] artistOrigin, GNDescriptor[] artistEra, GNDescriptor[] artistType2, GNDescriptor[] multiClassGenre,
            GNDescriptor[] multiClassMood, GNDescriptor[] multiClassTempo, GNDescriptor[] multiClassGenre2,
            String fileIdent, GNTwelveToneSMFMF twelveToneSMFMF, boolean isTwelveToneRequested)
    {
        // The superclass receives the shared match data first; the file identifier is checked and
        // stored only after this call.
        super(responseType, gnId, responder, identifier, error, rank, trackNumber, albumTitle, trackTitle, mood, mood2, tempo, cover, origin, era, link, artistLinks, linkArtistID,artistBio, artistBioCopyright, fullReview,shortReview, reviewAuthor,  descriptiveGenre,  descriptiveMood,  descriptiveTempo, artistOrigin,  artistEra,  artistType2, multiClassGenre, multiClassMood, multiClassTempo,  multiClassGenre2, twelveToneSMFMF, isTwelveToneRequested);
        
        GNAssert.Assert(fileIdent != null && !fileIdent.equals(""), "file ident is null or blank");
        this.fileIdent = fileIdent;

    }

    /**
     * Returns the identifier of the file this response belongs to.
     * @return file identifier
     */
    public String getFileIdent()
    {
        return fileIdent;
    }
    
}
