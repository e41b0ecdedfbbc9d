/*
 * Builds the QUERY element for an album fetch by one ID, turning the flags and level strings taken
 * in the constructor into OPTION blocks. formatXML puts GN_ID first, then cover size, genre-cover
 * fallback, SELECT_EXTENDED, SELECT_DETAIL, RETURN_COVER and PREFER_XID. Each helper returns an
 * empty string when its option is off, so that block simply drops out. All state is set in the
 * constructor and only read afterwards.
 */
package com.ixdavan.mmid.MobileSDK;

class GNAlbumFetchQuery extends GNQuery {

    // i.e. <GN_ID>1572926-7</GN_ID>
    private String gnId;

    // i.e. <OPTION><PARAMETER>COVER_SIZE</PARAMETER><VALUE>THUMBNAIL</VALUE></OPTION>
    private String coverArtSizePreference;

    // flag to set cover art option
    private boolean inlineCoverArtEnabled;

    // i.e. <OPTION><PARAMETER>FALLBACK_GENRECOVER</PARAMETER><VALUE>YES</VALUE></OPTION>
    private boolean fallbackGenreCoverEnabled;

    // i.e. <OPTION><PARAMETER>SELECT_EXTENDED</PARAMETER><VALUE>LINK,REVIEW</VALUE></OPTION>
    private boolean linkExtendedEnabled;
    /**
     * Each of these three flags adds one value to the SELECT_EXTENDED list.
     */
    private boolean artistBiographyExtendedEnabled;
    private boolean reviewExtendedEnabled;
    private boolean artistImageExtendedEnabled;

    // i.e. <OPTION><PARAMETER>PREFER_XID</PARAMETER><VALUE>AMAZON,AMAZON_MP3,GNID</VALUE></OPTION>
    private String preferredLinkSource;

    // genre/moods/tempos enabling and level selection
    private String moodLevel;
    /**
     * Genre level is checked even without a flag; mood and tempo levels are consulted only when
     * their flag is set.
     */
    private String genreLevel;
    private String tempoLevel;
    
    private boolean moodFlag; // moods
    private boolean tempoFlag; // tempos
    
    // artist level, 
    private boolean originFlag; // ARTIST_ORIGIN
    private boolean eraFlag; // ARTIST_ERA 
    private boolean artistTypeFlag; // ARTIST_TYPE

    /**
     * These three levels are consulted only when at least one of the origin, era or type flags is
     * on.
     */
    private String originLevel; 
    private String eraLevel; 
    private String artistTypeLevel; 
    
    // 12 tone list enabling
    private boolean isTwelveToneEnabled;

    /**
     * Constructor for GNAlbumFetchQuery
     *
     * @param gn_id - gnID is the album gn id that uniquely identifies the album that the client whishes to perform an album fetch.
     */
    GNAlbumFetchQuery(String gn_id, boolean inline_cover_art, String cover_art_size, boolean fallback_genre_cover, boolean extended_link,
            boolean extended_artist_biography, boolean extended_review_enabled, boolean extended_artist_image,
            String preferred_xid, String genre_level, 
            String mLevel, String tLevel, boolean moodFlag, boolean tempoFlag, // Moods, Tempos
            boolean originFlag, boolean eraFlag, boolean artistTypeFlag,  // Artist level descriptors (OET)
            String originLevel, String eraLevel, String artistTypeLevel,  // Artist level descriptors (OET)
            boolean isTwelveToneEnabled) { // 12 tone enabling

        gnId = gn_id;
        this.inlineCoverArtEnabled = inline_cover_art;
        coverArtSizePreference = cover_art_size;
        fallbackGenreCoverEnabled = fallback_genre_cover;
        linkExtendedEnabled = extended_link;
        artistBiographyExtendedEnabled = extended_artist_biography;
        reviewExtendedEnabled = extended_review_enabled;
        artistImageExtendedEnabled = extended_artist_image;
        preferredLinkSource = preferred_xid;
        
        // Moods, Tempos levels and enablers
        this.moodLevel = mLevel;
        this.genreLevel = genre_level;
        this.tempoLevel = tLevel;
        
        this.moodFlag =  moodFlag;
        this.tempoFlag =  tempoFlag;
        
        this.originFlag =  originFlag;
        this.eraFlag =  eraFlag;
        this.artistTypeFlag =  artistTypeFlag;
        
        this.originLevel = originLevel;
        this.eraLevel = eraLevel;
        this.artistTypeLevel = artistTypeLevel;
        
        // Twelve tones
        this.isTwelveToneEnabled = isTwelveToneEnabled;
    }

    /**
     * Example: with ID 1572926-7 and only the genre-cover fallback on, the result is the QUERY
     * wrapper, the GN_ID line and one FALLBACK_GENRECOVER option; a null ID yields an empty GN_ID
     * element.
     */
    @Override
    String formatXML() {
        // the cover format option is built but not part of the query
        coverFormatXML();
        // The order of the helper calls in the concatenation below fixes the order of the OPTION
        // elements in the request.
        String cover_size = coverSizeXML();
        String genrecover = genreCoverXML();

        String query = "  <QUERY CMD=\"ALBUM_FETCH\">\n" 
                + "    <GN_ID>" + ((gnId == null) ? "" : gnId) + "</GN_ID>\n" 
                + cover_size 
                + genrecover 
                + formatSelectExtendedXML() 
                + formatSelectDetailXML() 
                + formatReturnCoverXML() 
                + preferredLinkSourceXML() + "  </QUERY>\n";

        return query;
    }

    private String coverFormatXML() {
        String cover_art = "";
        if (inlineCoverArtEnabled)
            cover_art += "<OPTION>\n" 
                    + "<PARAMETER>COVER_FORMAT</PARAMETER>\n"
                    + "<VALUE>DATA</VALUE>\n" 
                    + "</OPTION>\n";

        return cover_art;
    }
    
    /**
     * Inline cover art is requested through RETURN_COVER, driven by the same flag as
     * coverFormatXML.
     */
    private String formatReturnCoverXML() {
        String cover_art = "";
        if (inlineCoverArtEnabled)
            cover_art += "<OPTION>\n" 
                    + "<PARAMETER>RETURN_COVER</PARAMETER>\n"
                    + "<VALUE>YES</VALUE>\n" 
                    + "</OPTION>\n";

        return cover_art;
    }

    /**
     * returnCoverSizeXML
     *
     */
    private String coverSizeXML() {
        String xml = "";
        // Null means no size preference, so the option is left out; otherwise the configured value
        // goes into VALUE as it is.
        if (coverArtSizePreference != null)
            xml += "<OPTION>\n" 
                  + "  <PARAMETER>COVER_SIZE</PARAMETER>\n"
                  + "  <VALUE>" + coverArtSizePreference + "</VALUE>\n" 
                  + "</OPTION>\n";

        return xml;
    }

    /**
     * genreCoverXML
     *
     */
    private String genreCoverXML() {
        String genre_art = "";
        if (fallbackGenreCoverEnabled)
            genre_art += "<OPTION>\n" 
                      + "<PARAMETER>FALLBACK_GENRECOVER</PARAMETER>\n"
                      + "<VALUE>YES</VALUE>\n" 
                      + "</OPTION>\n";

        return genre_art;
    }

    /**
      * Format an XML request 
      * Parameter:<VALUE> 
      * ARTIST_ORIGIN
      * ARTIST_TYPE
      * ARTIST_ERA

      @return - Returns a string containing well formed 
      * select_extended xml in string form
      */
    private String formatSelectExtendedXML() {
        // Joins the enabled items with commas: the first one assigns and later ones append with a
        // leading comma. Example: link, review and mood on give LINK,REVIEW,MOOD. Each else binds
        // to the inner length check, so a false flag skips both branches.
        String select_extended = "";
        if (linkExtendedEnabled)
            if (select_extended.length() > 0) select_extended += ",LINK";
            else select_extended = "LINK";
        if (artistBiographyExtendedEnabled)
            if (select_extended.length() > 0) select_extended += ",ARTIST_BIOGRAPHY";
            else select_extended = "ARTIST_BIOGRAPHY";
        if (reviewExtendedEnabled)
            if (select_extended.length() > 0) select_extended += ",REVIEW";
            else select_extended = "REVIEW";
        if (artistImageExtendedEnabled)
            if (select_extended.length() > 0) select_extended += ",ARTIST_IMAGE";
            else select_extended = "ARTIST_IMAGE";
        
        // Moods
        if (moodFlag)
            if (select_extended.length() > 0) select_extended += ",MOOD";
            else select_extended = "MOOD";
        
        // Tempos
        if (tempoFlag)
            if (select_extended.length() > 0) select_extended += ",TEMPO";
            else select_extended = "TEMPO";
        
        // ARTIST_OET = artist era, origin, type
        if (originFlag || eraFlag || artistTypeFlag) {
            // Origin, era and type share one ARTIST_OET token, added once however many of the
            // three are on.
            if (select_extended.length() > 0) 
                select_extended += ",ARTIST_OET";
            else select_extended = "ARTIST_OET";
        }
        
        // Twelve tones
        if (isTwelveToneEnabled)
            if (select_extended.length() > 0) select_extended += ",12TONESMFMF";
            else select_extended = "12TONESMFMF";
        
        // With nothing enabled the result is an empty string and no SELECT_DETAIL-style OPTION is
        // written for extended data.
        if (select_extended.length() > 0)
            select_extended = "<OPTION>\n" 
                    + "<PARAMETER>SELECT_EXTENDED</PARAMETER>\n"
                    + "<VALUE>" + select_extended + "</VALUE>\n" 
                    + "</OPTION>\n";

        return select_extended;
    }

    /*
      Format an XML request 
      Parameter:<VALUE> 
      genre
      mood
      tempo
      ARTIST_ORIGIN
      ARTIST_TYPE
      ARTIST_ERA
      EXTENDED: 
      GENRE=3LEVEL
      MOOD=2LEVEL
      TEMPO=3LEVEL
      ARTIST_ORIGIN=4LEVEL
      ARTIST_ERA=2LEVEL
      ARTIST_TYPE=2LEVEL
     */
    private String formatSelectDetailXML() {
        // Uses the same comma-joining scheme; for example, genre level EXTENDED plus the mood flag
        // with mood level EXTENDED give GENRE:3LEVEL,MOOD:2LEVEL. Genre is checked first, so it
        // assigns rather than appends.
        String select_detail = "";
        
        // GENRE is always checked
            if (genreLevel.length() > 0)
                if (genreLevel.equals("EXTENDED"))
                    select_detail = "GENRE:3LEVEL";

        // Moods.
        if (moodFlag)
            if (moodLevel.length() > 0)
                if (moodLevel.equals("EXTENDED"))
                    if (select_detail.length() > 0)
                        select_detail += ",MOOD:2LEVEL";
                    else
                        select_detail = "MOOD:2LEVEL";
        // Tempo.
        if (tempoFlag)
            if (tempoLevel.length() > 0)
                if (tempoLevel.equals("EXTENDED"))
                    if (select_detail.length() > 0)
                        select_detail += ",TEMPO:3LEVEL";
                    else
                        select_detail = "TEMPO:3LEVEL";

        // Artist level descriptor.
        if (originFlag || eraFlag || artistTypeFlag) {
            // Inside the shared check each level is tested on its own, so with only the era flag
            // on, an EXTENDED origin level still adds ARTIST_ORIGIN:4LEVEL.
            if (originLevel.length() > 0)
                if (originLevel.equals("EXTENDED"))
                    if (select_detail.length() > 0)
                        select_detail += ",ARTIST_ORIGIN:4LEVEL";
                    else
                        select_detail = "ARTIST_ORIGIN:4LEVEL";

            if (eraLevel.length() > 0)
                if (eraLevel.equals("EXTENDED"))
                    if (select_detail.length() > 0)
                        select_detail += ",ARTIST_ERA:2LEVEL";
                    else
                        select_detail = "ARTIST_ERA:2LEVEL";

            if (artistTypeLevel.length() > 0)
                if (artistTypeLevel.equals("EXTENDED"))
                    if (select_detail.length() > 0)
                        select_detail += ",ARTIST_TYPE:2LEVEL";
                    else
                        select_detail = "ARTIST_TYPE:2LEVEL";
        }

        // Any level other than EXTENDED adds nothing, so if none qualify the option is left out
        // entirely.
        if (select_detail.length() > 0)
            select_detail = "<OPTION>\n"
                  + "<PARAMETER>SELECT_DETAIL</PARAMETER>\n"
                  + "<VALUE>" + select_detail + "</VALUE>\n" 
                  + "</OPTION>\n";

        return select_detail;
    }

    /**
     * preferredLinkSourceXML
     *
     */
    private String preferredLinkSourceXML() {
        String xml = "";
        // Null leaves PREFER_XID out; otherwise the configured source list is sent as a single
        // VALUE.
        if (preferredLinkSource != null)
            xml += "<OPTION>\n" 
                    + "  <PARAMETER>PREFER_XID</PARAMETER>\n"
                    + "  <VALUE>" + preferredLinkSource + "</VALUE>\n" 
                    + "</OPTION>\n";

        return xml;
    }
}
