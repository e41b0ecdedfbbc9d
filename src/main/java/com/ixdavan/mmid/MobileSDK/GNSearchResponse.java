package com.ixdavan.mmid.MobileSDK;

/**
 * The response object used to return detailed information about a matching search entry.
 * When searches are performed, an array of GNSearchResponse objects is returned
 * that correspond to all matches produced by the search process.
 * Handling of potentially voluminous metadata is deferred using lazy evaluation.
 * Most properties of this class are just basic strings.
 */
public class GNSearchResponse extends GNResponse
{
    /**
     * Set only by the constructor and reported by isPartial.
     */
    private boolean partial;

    private String albumTitle;
    private String albumTitleYomi;
    private String albumArtist;
    private String albumArtistYomi;
    private String albumArtistBetsumei;

    private String artist;
    private String artistYomi;
    private String artistBetsumei;

    private String trackTitle;
    private String trackId;
    private String trackTitleYomi;

    private GNCoverArt coverArt;

    private String albumId;
    private String albumReleaseYear;

    private GNLinkData[] albumLinkData;
    private GNLinkData[] trackLinkData;

    private String albumTrackCount;
    /**
     * The track number and the track count are kept as strings and parsed by Integer.valueOf on
     * every get call. Null gives -1, and a non-numeric string throws NumberFormatException.
     */
    private String trackNumber;
    /**
     * Set from the constructor's aIndex argument, and can be replaced later by setSongPosition.
     */
    private String songPosition;

    private String albumReviewUrl;
    private String artistBiographyUrl;
    private String artistImageUrl;

    private GNDescriptor[] trackGenre;
    private GNDescriptor[] albumGenre;
    private GNDescriptor[] mood;
    private GNDescriptor[] tempo;
    private GNDescriptor[] origin;
    private GNDescriptor[] albumOrigin;
    private GNDescriptor[] era;
    private GNDescriptor[] albumEra;
    private GNDescriptor[] artistType;
    private GNDescriptor[] albumartistType;

    private GNTwelveToneSMFMF trackTwelveToneSMFMF;

    /**
     * Both start null and are filled on the first call to the matching getter, from the review URL
     * or the biography URL.
     */
    private String[] albumReview;
    private String[] artistBiography;


    /**
     * trackTitle must not be null. Every other argument may be null and is stored as given. Arrays
     * are kept by reference, not copied.
     */
    GNSearchResponse(String aMatchType, String aAlbumTitle, String aAlbumTitleYomi,
                     String aAlbumArtist, String aAlbumArtistYomi, String aAlbumArtistBetsumei,
                     String aArtist, String aArtistYomi, String aArtistBetsumei,
                     String aTrackTitle, String aTrackId, String aTrackTitleYomi,
                     GNCoverArt aCoverArt, String aAlbumId, String aAlbumReleaseYear,
                     GNLinkData[] aAlbumLinkData, GNLinkData[] aTrackLinkData,
                     String aAlbumTrackCount, String aTrackNumber, String aIndex,
                     String aAlbumReviewUrl, String aArtistBiographyUrl, String aArtistImageUrl,
                     GNDescriptor[] aTrackGenre, GNDescriptor[] aAlbumGenre, GNDescriptor[] aMood,
                     GNDescriptor[] aTempo, GNDescriptor[] aOrigin, GNDescriptor[] aAlbumOrigin,
                     GNDescriptor[] aEra, GNDescriptor[] aAlbumEra, GNDescriptor[] aArtistType,
                     GNDescriptor[] aAlbumartistType, GNTwelveToneSMFMF aTrackTwelveToneSMFMF,
                     boolean aIsPartial)
    {
        super(aMatchType);

        albumTitle = aAlbumTitle;
        albumTitleYomi = aAlbumTitleYomi;
        albumArtist = aAlbumArtist;
        albumArtistYomi = aAlbumArtistYomi;
        albumArtistBetsumei = aAlbumArtistBetsumei;
        artist = aArtist;
        artistYomi = aArtistYomi;
        artistBetsumei = aArtistBetsumei;

        GNAssert.Assert(aTrackTitle != null, "inTrackTitle is null");
        trackTitle = aTrackTitle;
        trackId = aTrackId;
        trackTitleYomi = aTrackTitleYomi;

        coverArt = aCoverArt;

        albumId = aAlbumId;
        albumReleaseYear = aAlbumReleaseYear;

        albumLinkData = aAlbumLinkData;
        trackLinkData = aTrackLinkData;

        albumTrackCount = aAlbumTrackCount;
        trackNumber = aTrackNumber;
        songPosition = aIndex;

        albumReviewUrl = aAlbumReviewUrl;
        artistBiographyUrl = aArtistBiographyUrl;
        artistImageUrl = aArtistImageUrl;

        trackGenre = aTrackGenre;
        albumGenre = aAlbumGenre;
        mood = aMood;
        tempo = aTempo;
        origin = aOrigin;
        albumOrigin = aAlbumOrigin;
        era = aEra;
        albumEra = aAlbumEra;
        artistType = aArtistType;
        albumartistType = aAlbumartistType;

        trackTwelveToneSMFMF = aTrackTwelveToneSMFMF;
        partial = aIsPartial;
    }

    /// <summary>
    /// Indicates that the response is partial.
    /// </summary>
    public boolean isPartial() { return partial; }

    void setSongPosition(int song_position) { // package-only access
        // Stored as a decimal string. For example, 3 becomes "3".
        this.songPosition = String.valueOf(song_position);
    }

    /// <summary>
    /// The matching album title.
    /// </summary>
    public String getAlbumTitle() { return albumTitle; }

    /// <summary>
    /// The romanized version of the matching album title.
    /// <returns>null if the artist name is already in Roman script.</returns>
    /// </summary>
    public String getAlbumTitleYomi() { return albumTitleYomi; }

    /// <summary>
    /// The matching album artist name.
    /// </summary>
    public String getAlbumArtist() { return albumArtist; }

    /// <summary>
    /// The romanized version of the matching album artist.
    /// <returns>null if the artist name is already in Roman script.</returns>
    /// </summary>
    public String getAlbumArtistYomi() { return albumArtistYomi; }

    /// <summary>
    /// A preferred rendering of the matching album artist name.
    /// For example, type betsumei of "リンキン・パーク（LINKIN PARK）" is "LINKIN PARK".
    /// For most English-alphabet-based languages, this method simply returns.
    /// the same value as getAlbumArtist.
    /// </summary>
    public String getAlbumArtistBetsumei() { return albumArtistBetsumei; }

    /// <summary>
    /// The matching track artist name.
    /// </summary>
    public String getArtist() { return artist; }

    /// <summary>
    /// The romanized version of the matching track artist.
    /// <returns>null if the artist name is already in Roman script.</returns>
    /// </summary>
    public String getArtistYomi() { return artistYomi; }

    /// <summary>
    /// A preferred rendering of the matching track artist name.
    /// For example, type betsumei of "リンキン・パーク（LINKIN PARK）" is "LINKIN PARK".
    /// For most English-alphabet-based languages, this method simply returns.
    /// the same value as getArtist.
    /// </summary>
    public String getArtistBetsumei() { return artistBetsumei; }

    /// <summary>
    /// The track ID.
    /// </summary>
    public String getTrackId() { return trackId; }

    /// <summary>
    /// The matching track title.
    /// </summary>
    public String getTrackTitle() { return trackTitle; }

    /// <summary>
    /// The romanized version of the matching track title.
    /// <returns>null if the title is already in Roman script.</returns>
    /// </summary>
    public String getTrackTitleYomi() { return trackTitleYomi; }

    /// <summary>
    /// Matching cover art.
    /// </summary>
    public GNCoverArt getCoverArt() { return coverArt; }

    /// <summary>
    /// The album ID.
    /// </summary>
    public String getAlbumId() { return albumId; }

    /// <summary>
    /// The year the matching album was released.
    /// </summary>
    public String getAlbumReleaseYear() { return albumReleaseYear; }

    /// <summary>
    /// The track number of the matching track in its album.
    /// </summary>
    public int getTrackNumber() { return trackNumber == null ? -1 : Integer.valueOf(trackNumber); }

    /// <summary>
    /// The total number of tracks in the matching album.
    /// </summary>
    public int getAlbumTrackCount() { return albumTrackCount == null ? -1 : Integer.valueOf(albumTrackCount); }

    /// <summary>
    /// Determine the position of a match within the album.
    /// getTrackNumber is preferred, but not always available.
    /// </summary>
    public String getSongPosition() { return songPosition; }

    /// <summary>
    /// Return an array of lines from the album review.
    /// The network is not contacted until the first call to this method.
    /// </summary>
    public String[] getAlbumReview() {
        // A cached review is returned with no network access.
        if (albumReview != null) {
            return albumReview;
        } else if (albumReviewUrl != null && albumReviewUrl.length() != 0) {
            // The fetch happens only while no review is cached and the URL is non-empty.
            SyncWebService w = new SyncWebService();
            String response = w.getStringFromHttpGetURL(albumReviewUrl);
            if (response != null && response.length() > 0) {
                // Splits on "\n" only. A "\r" from CRLF line endings stays at the end of each
                // line, and trailing empty lines are dropped, so "a\nb\n" gives ["a", "b"].
                albumReview = response.split("\n");
            } else {
                // A null or empty response leaves the cache null, so the next call fetches again.
                albumReview = null;
            }
            return albumReview;
        } else {
            return null;
        }
    }

    /// <summary>
    /// Return an array of lines from the contributor biography.
    /// The network is not contacted until the first call to this method.
    /// </summary>
    public String[] getArtistBiography()
    {
        // A cached biography is returned with no network access.
        if (artistBiography != null){
            return artistBiography;
        } else if (artistBiographyUrl != null && !artistBiographyUrl.isEmpty()){
            SyncWebService w = new SyncWebService();
            String response = w.getStringFromHttpGetURL(artistBiographyUrl);
            if(response != null && response.length() > 0) {
                // Same splitting as the album review: "\n" only, and trailing empty lines are
                // dropped.
                artistBiography = response.split("\n");
            } else {
                // A null or empty response leaves the cache null, so the next call fetches again.
                artistBiography = null;
            }
            return artistBiography;
        } else {
            return null;
        }
    }

    /// <summary>
    /// Return a GNImage object for the artist of the track.  
    /// </summary>
    /// <returns>The image, or null if there is no image URL.</returns>
    public GNImage getContributorImage()
    {
        // A null or empty URL both mean there is no image.
        if (artistImageUrl == null || artistImageUrl.length() == 0)
        {
            return null;
        }
        // A new GNImage is created on every call. It is not cached.
        return new GNImage(artistImageUrl);
    }

    /// <summary>
    /// Link data for the album.
    /// </summary>
    public GNLinkData[] getAlbumLinkData() {
        // Null becomes a new empty array, so callers never get null. A stored array is returned as
        // is, so changes made by the caller show up in this response.
        return albumLinkData == null ? new GNLinkData[0] : albumLinkData;
    }

    /// <summary>
    /// Link data for the track.
    /// </summary>
    public GNLinkData[] getTrackLinkData() {
        // Same rule as the album link data: never null, and a stored array is not copied.
        return trackLinkData == null ? new GNLinkData[0] : trackLinkData;
    }

    /// <summary>
    /// Genre descriptors for the matching track, ranked in descending probability.
    /// </summary>
    public GNDescriptor[] getTrackGenre() { return trackGenre; }

    /// <summary>
    /// Genre descriptors for the matching album, ranked in descending probability.
    /// </summary>
    public GNDescriptor[] getAlbumGenre() { return albumGenre; }

    /// <summary>
    /// Mood descriptors for the matching track, ranked in descending probability.
    /// </summary>
    public GNDescriptor[] getMood() { return mood; }

    /// <summary>
    /// Tempo descriptors for the matching track, ranked in descending probability.
    /// </summary>
    public GNDescriptor[] getTempo() { return tempo; }

    /// <summary>
    /// Geographic origin descriptors for the matching track, ranked in descending probability.
    /// </summary>
    public GNDescriptor[] getOrigin() { return origin; }

    /// <summary>
    /// Album geographic origin descriptors for the matching track, ranked in descending probability.
    /// </summary>
    GNDescriptor[] getAlbumOrigin() { return albumOrigin; }

    /// <summary>
    /// Era descriptors for the matching track, ranked in descending probability.
    /// </summary>
    public GNDescriptor[] getEra() { return era; }

    /// <summary>
    /// Era descriptors for the matching album, ranked in descending probability.
    /// </summary>
    GNDescriptor[] getAlbumEra() { return albumEra; }

    /// <summary>
    /// Contributor type descriptors for the matching track, ranked in descending probability.
    /// </summary>
    public GNDescriptor[] getArtistType() { return artistType; }

    /// <summary>
    /// Contributor type descriptors for the matching album, ranked in descending probability.
    /// </summary>
    GNDescriptor[] getAlbumartistType() { return albumartistType; }

    /// <summary>
    /// 12-tone SMF data for the matching track.
    /// </summary> 
    public GNTwelveToneSMFMF getTwelveToneSMFMF() { return trackTwelveToneSMFMF; }

    /// <summary>
    /// A URL providing a contributor biography.
    /// </summary>
    public String getArtistBiographyUrl() { return artistBiographyUrl; }

    /// <summary>
    /// A URL providing an album review.
    /// </summary>
    public String getAlbumReviewUrl() { return albumReviewUrl; }
}
