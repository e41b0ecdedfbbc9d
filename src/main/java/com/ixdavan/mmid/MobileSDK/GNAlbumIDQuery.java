/*
 * Builds the XML request body for an album identification query from a list of per-file attributes
 * and option settings fixed at construction. formatXML picks one of two shapes. With fingerprint
 * mode on and exactly one file that has fingerprint data, it builds an ALBUM_FINGERPRINT query.
 * Otherwise it builds an ALBUMID query with one FILEINFO block per usable file. Both shapes end
 * with the same option blocks, each written by a small helper that returns an empty string when
 * its setting is off. Files with no usable data are skipped and recorded as errors on the shared
 * result object, so formatXML also changes that result.
 */
package com.ixdavan.mmid.MobileSDK;

import android.text.TextUtils;

import java.util.ArrayList;

class GNAlbumIDQuery extends GNQuery
{
    boolean                         doAlbumFingerPrintQueryFlag;
    /**
     * Files to query, in the order their FILEINFO blocks are written; the constructor replaces
     * this default with the caller's list, which must not be null when formatXML runs.
     */
    ArrayList<GNAlbumIdAttributes> arrayList     = new ArrayList<GNAlbumIdAttributes>();
    /**
     * Supplies the query-preference switches that decide which attribute fields formateFileXML
     * sends, and receives debug log lines.
     */
    GNConfig                       config;
    /**
     * Receives an error entry for each file that yields no query data.
     */
    GNAlbumIDSearchResult          result;
    private boolean                linkExtendedEnabled;
    private boolean                inInlineCoverArtArtEnabled;
    private String                 coverArtSizePreference;
    private boolean                fallbackGenreCoverEnabled;
    private String                 preferredLinkSource;
    private boolean                artistBiographyExtendedEnabled;
    private boolean                reviewExtendedEnabled;
    private boolean                artistImageExtendedEnabled;
    /**
     * The level strings are only compared with "EXTENDED"; any other non-null value leaves the
     * matching detail entry out.
     */
    private String                 moodLevel;
    private String                 genreLevel;
    private String                 tempoLevel;
    /**
     * These flags add entries to SELECT_EXTENDED; origin, era and artist type share one ARTIST_OET
     * entry and also gate their detail levels.
     */
    private boolean                moodFlag;
    private boolean                tempoFlag;
    private boolean                originFlag;
    private boolean                eraFlag;
    private boolean                artistTypeFlag;
    private String                 originLevel;
    private String                 eraLevel;
    private String                 artistTypeLevel;
    boolean                        isTwelveToneEnabled;

    /**
     * Stores every argument as given; the list and result are held by reference, so changes the
     * caller makes before formatXML runs are seen by it.
     */
    public GNAlbumIDQuery(boolean doAlbumFingerPrintQueryFlag, ArrayList<GNAlbumIdAttributes> arrayList,
            GNConfig config, GNAlbumIDSearchResult result, boolean linkExtendedEnabled,
            boolean inInlineCoverArtArtEnabled, String coverArtSizePreference, String preferredLinkSource, boolean fallbackGenreCoverEnabled,  
            boolean artistBiographyExtendedEnabled, boolean reviewExtendedEnabled, boolean artistImageExtendedEnabled, boolean moodFlag, boolean tempoFlag, String moodLevel, String genreLevel, String tempoLevel, boolean originFlag, boolean eraFlag, boolean artistTypeFlag,boolean isTwelveToneEnabled, String originLevel, String eraLevel, String artistTypeLevel)
    {
        this.doAlbumFingerPrintQueryFlag = doAlbumFingerPrintQueryFlag;
        this.arrayList = arrayList;
        this.config = config;
        this.result = result;
        this.linkExtendedEnabled = linkExtendedEnabled;
        this.inInlineCoverArtArtEnabled = inInlineCoverArtArtEnabled;
        this.coverArtSizePreference = coverArtSizePreference;
        this.fallbackGenreCoverEnabled = fallbackGenreCoverEnabled;
        this.preferredLinkSource = preferredLinkSource;
        this.artistBiographyExtendedEnabled = artistBiographyExtendedEnabled;
        this.reviewExtendedEnabled = reviewExtendedEnabled;
        this.artistImageExtendedEnabled = artistImageExtendedEnabled;
        this.moodLevel = moodLevel;
        this.genreLevel = genreLevel;
        this.tempoLevel = tempoLevel;
        this.moodFlag = moodFlag;
        this.tempoFlag = tempoFlag;
        this.originFlag = originFlag;
        this.eraFlag = eraFlag;
        this.artistTypeFlag = artistTypeFlag;
        this.originLevel = originLevel;
        this.eraLevel = eraLevel;
        this.artistTypeLevel = artistTypeLevel;
        this.isTwelveToneEnabled = isTwelveToneEnabled;
    }

   
    String formatXML()
    {

        String fileXML = "";

        // With fingerprint mode on, more than one file produces no query at all, and formatXML
        // returns an empty string.
        if (this.doAlbumFingerPrintQueryFlag && arrayList.size() > 1)
        {
            // an album fingerprint query is only built for a single file
        } else if (arrayList.size() == 1 && !this.arrayList.get(0).getFingerprintData().equals("") && this.doAlbumFingerPrintQueryFlag)
        {
            // The single file is sent only as its fingerprint element, with no FILEINFO wrapper,
            // tag text or file name.
            GNMIDFileFingerprintQueryElement fpXML = new GNMIDFileFingerprintQueryElement(this.arrayList.get(0).getFingerprintData());
            fileXML += "\n<QUERY CMD=\"ALBUM_FINGERPRINT\">";
            // MODE asks for one best match, with cover art inlined when inline cover art is
            // enabled.
            fileXML += (""

            + "<MODE>" + ((inInlineCoverArtArtEnabled) ? "SINGLE_BEST_COVER" : "SINGLE_BEST") + "</MODE>" + fpXML.formatXML() + coverSizeXML() + 
            genreCoverXML() + formatSelectExtendedXML() + formatSelectDetailXML() + preferredLinkSourceXML() + "</QUERY>\n");
        } else
        {

            // Reached when fingerprint mode is off, when the single file has no fingerprint data,
            // or when the list is empty; an empty list yields an empty string.
            String fileEntries = "";
            for (int index = 0; index < arrayList.size(); index++)
            {
                String tempFileEntry = formateFileXML(arrayList.get(index), (index + 1));
                // formateFileXML returns an empty string for a file with no usable data, after
                // recording it as an error, so such files are dropped instead of being sent as
                // empty blocks.
                if (!tempFileEntry.equals(""))
                {
                    fileEntries += tempFileEntry;
                }
            }
            // If every file was dropped, no ALBUMID query is built and the caller gets an empty
            // string.
            if (fileEntries.equals(""))
                fileXML = "";
            else
                fileXML += "\n<QUERY CMD=\"ALBUMID\">" + fileEntries + coverSizeXML() + genreCoverXML() + formatSelectExtendedXML()+ formatSelectDetailXML()+preferredLinkSourceXML() + "</QUERY>\n";

        }
        return fileXML;
    }

    /**
     * Builds one FILEINFO block, sending only the fields whose query-preference switch is on in
     * the config. Text values are HTML-encoded; the fingerprint is handed to
     * GNMIDFileFingerprintQueryElement unchanged.
     */
    String formateFileXML(GNAlbumIdAttributes attributes, int index)
    {
        String fileInfo = "";
        String gnId = "";
        String fingerPrint = "";
        String trackTitle = "";
        String albumTitle = "";
        String fileName = "";
        String artist = "";

        if (this.config.getBooleanProperty("content.albumId.queryPreference.useGN_ID"))
            gnId = TextUtils.htmlEncode(attributes.getGnId());
        if (this.config.getBooleanProperty("content.albumId.queryPreference.useFingerprint"))
            fingerPrint = attributes.getFingerprintData();
        if (this.config.getBooleanProperty("content.albumId.queryPreference.useTagData"))
        {
            albumTitle = TextUtils.htmlEncode(attributes.getAlbumTitle());
            artist = TextUtils.htmlEncode(attributes.getArtist());
            trackTitle = TextUtils.htmlEncode(attributes.getTrackTitle());
        }

        // When the enabled switches leave every field empty, the file is reported as an error
        // instead. For example, if only useGN_ID is on and the file has no GN id, this branch
        // runs. The file's own error message is used when it has one, otherwise a generic one.
        if (gnId.equals("") && fingerPrint.equals("") && albumTitle.equals("") && artist.equals("") && trackTitle.equals(""))
        {
            String errorMessage = attributes.getErrorMsg();
            if (errorMessage.equals(""))
            {
                errorMessage = "No data available for query.";
                this.config.appendToDebugLog("No data for query.");
            } else
                this.config.appendToDebugLog(errorMessage);
            ArrayList<GNAlbumIDFileError> ErrorResponses;
            // getErrorResponses on the result hands back a new list when none is stored, so the
            // setErrorResponses call below is what attaches the list; without that call the new
            // entry would be lost.
            if (this.result.getErrorResponses() == null)
                ErrorResponses = new ArrayList<GNAlbumIDFileError>();
            else
                ErrorResponses = this.result.getErrorResponses();
            ErrorResponses.add(new GNAlbumIDFileError(errorMessage, "", attributes.getIdentifier()));
            this.result.setErrorResponses(ErrorResponses);
            return "";
        }
        String filePath = attributes.getFilePath();

        // strip the file extension, if there is one
        int dotIndex = filePath.lastIndexOf('.');
        // Example: "/music/a.b/song.mp3" becomes "/music/a.b/song", while "/music/a.b/song" is
        // kept whole because its last dot lies before its last slash. With no dot, -1 is never
        // greater than the slash index, so the path is kept as it is.
        if (!filePath.equals(""))
            fileName = TextUtils.htmlEncode(dotIndex > filePath.lastIndexOf('/') ? filePath.substring(0, dotIndex) : filePath);
        else
            fileName = filePath;

        GNMIDFileFingerprintQueryElement fpXML = new GNMIDFileFingerprintQueryElement(fingerPrint);
        // Each optional element is left out when its value is empty, but the FILENAME element is
        // always written, and it is empty when the file path is empty.
        fileInfo += ("\n<FILEINFO IDENT=\"" + TextUtils.htmlEncode(attributes.getIdentifier()) + "\">"

        + "\n" + (gnId.equals("") ? "" : "<GN_ID>" + gnId + "</GN_ID>") + (artist.equals("") ? "" : "<TEXT TYPE=\"ARTIST\">" + artist + "</TEXT>") + "\n"
                + (albumTitle.equals("") ? "" : "<TEXT TYPE=\"ALBUM_TITLE\">" + albumTitle + "</TEXT>") + "\n" +
                (trackTitle.equals("") ? "" : "<TEXT TYPE=\"TRACK_TITLE\">" + trackTitle + "</TEXT>") + "\n" +
                (fingerPrint.equals("") ? "" : fpXML.formatXML()) + "\n" +
                "<TEXT TYPE=\"FILENAME\">" +
                fileName +
                "</TEXT>" + ("" + "</FILEINFO>" + "\n"));

        return fileInfo;

    }

    private String genreCoverXML()
    {
        if (this.fallbackGenreCoverEnabled)
            return ("<OPTION>\n" + "<PARAMETER>FALLBACK_GENRECOVER</PARAMETER>\n" + "<VALUE>YES</VALUE>\n" + "</OPTION>\n");
        return "";
    }

    /**
     * Adds a COVER_SIZE option when a size preference was given; the value is inserted as is,
     * without encoding, and preferredLinkSourceXML below follows the same pattern for PREFER_XID.
     */
    private String coverSizeXML()
    {
        if (this.coverArtSizePreference != null)
        {
            String coverXML = "";
            coverXML += "<OPTION>\n  <PARAMETER>COVER_SIZE</PARAMETER>\n  <VALUE>" + coverArtSizePreference + "</VALUE>\n</OPTION>\n";
            return coverXML;
        }

        return "";
    }
    
    private String preferredLinkSourceXML()
    {
        if (this.preferredLinkSource != null)
        {
            String preferredSource = "";
            preferredSource += "<OPTION>\n  <PARAMETER>PREFER_XID</PARAMETER>\n  <VALUE>" + preferredLinkSource + "</VALUE>\n</OPTION>\n";
            return preferredSource;
        }

        return "";
    }

    /**
     * Joins the enabled extended sections with commas in a fixed order. For example, with link and
     * tempo enabled the result is LINK,TEMPO. With nothing enabled it returns an empty string and
     * writes no option block.
     */
    private String formatSelectExtendedXML()
    {
        String extendedSelect = "";
        if (this.inInlineCoverArtArtEnabled)
        {
            if (extendedSelect.length() > 0)
            {
                extendedSelect += ",COVER";
            } else
            {
                extendedSelect = "COVER";
            }
        }
        if (this.linkExtendedEnabled)
        {
            if (extendedSelect.length() > 0)
            {
                extendedSelect += ",LINK";
            } else
            {
                extendedSelect = "LINK";
            }
        }
        if (this.artistBiographyExtendedEnabled)
        {
            if (extendedSelect.length() > 0)
            {
                extendedSelect += ",ARTIST_BIOGRAPHY";
            } else
            {
                extendedSelect = "ARTIST_BIOGRAPHY";
            }
        }
        if (this.reviewExtendedEnabled)
        {
            if (extendedSelect.length() > 0)
            {
                extendedSelect += ",REVIEW";
            } else
            {
                extendedSelect = "REVIEW";
            }
        }
        if (this.artistImageExtendedEnabled)
        {
            if (extendedSelect.length() > 0)
            {
                extendedSelect += ",ARTIST_IMAGE";
            } else
            {
                extendedSelect = "ARTIST_IMAGE";
            }
        }
        if (this.moodFlag)
        {
            if (extendedSelect.length() > 0)
            {
                extendedSelect += ",MOOD";
            } else
            {
                extendedSelect = "MOOD";
            }
        }
        if (this.tempoFlag)
        {
            if (extendedSelect.length() > 0)
            {
                extendedSelect += ",TEMPO";
            } else
            {
                extendedSelect = "TEMPO";
            }
        }
        
        // Origin, era and artist type share one section, so any mix of the three adds ARTIST_OET
        // exactly once.
        if (originFlag || eraFlag || artistTypeFlag)
        {
            if (extendedSelect.length() > 0)
            {
                extendedSelect += ",ARTIST_OET";
            } else
            {
                extendedSelect = "ARTIST_OET";
            }
        }
        if(isTwelveToneEnabled)
        {
            if (extendedSelect.length() > 0)
            {
                extendedSelect += ",12TONESMFMF";
            } else
            {
                extendedSelect = "12TONESMFMF";
            }
        }

        if (extendedSelect.length() > 0)
            return ("<OPTION>\n" + "<PARAMETER>SELECT_EXTENDED</PARAMETER>\n" + "<VALUE>" + extendedSelect + "</VALUE>\n" + "</OPTION>\n");
        else
            return extendedSelect;
    }
    
    /**
     * Builds the SELECT_DETAIL list from the level settings in the same comma-joined way.
     * genreLevel is read with no flag and no null check, so it must not be null; each other level
     * is read only when its gating flag is set.
     */
    private String formatSelectDetailXML()
    {
        String select = "";
        // Example: with genreLevel and moodLevel both EXTENDED and moodFlag on, the list becomes
        // GENRE:3LEVEL,MOOD:2LEVEL.
        if(genreLevel.length() > 0 && genreLevel.equals("EXTENDED")){
            select = "GENRE:3LEVEL";
        }
        if(moodFlag && moodLevel.length() > 0 && moodLevel.equals("EXTENDED")){
            if (select.length() > 0) {
                select += ",MOOD:2LEVEL";
            } else {
                select = "MOOD:2LEVEL";
            }
        }
        if(tempoFlag && tempoLevel.length() > 0 && tempoLevel.equals("EXTENDED")){
            if (select.length() > 0) {
                select += ",TEMPO:3LEVEL";
            } else {
                select = "TEMPO:3LEVEL";
            }
        }
       
        // Any one of the three artist flags opens this block, and then each level is tested on its
        // own, so eraLevel EXTENDED adds ARTIST_ERA:2LEVEL even when only originFlag is set.
        if (originFlag || eraFlag || artistTypeFlag)
        {
            if(originLevel.length() > 0 && originLevel.equals("EXTENDED")){
                if (select.length() > 0) {
                    select += ",ARTIST_ORIGIN:4LEVEL";
                } else {
                    select = "ARTIST_ORIGIN:4LEVEL";
                }
            }
            if(eraLevel.length() > 0 && eraLevel.equals("EXTENDED")){
                if (select.length() > 0) {
                    select += ",ARTIST_ERA:2LEVEL";
                } else {
                    select = "ARTIST_ERA:2LEVEL";
                }
            }
            if(artistTypeLevel.length() > 0 && artistTypeLevel.equals("EXTENDED")){
                if (select.length() > 0) {
                    select += ",ARTIST_TYPE:2LEVEL";
                } else {
                    select = "ARTIST_TYPE:2LEVEL";
                }
            }
        }

        // An empty list produces no option block at all.
        if (select.length() > 0)
            return ("<OPTION>\n" + "<PARAMETER>SELECT_DETAIL</PARAMETER>\n" + "<VALUE>" + select + "</VALUE>\n" + "</OPTION>\n");
        else
            return select;
    }

}
