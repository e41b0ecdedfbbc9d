/*
 * Turns a web-service response XML string into a GNBundleData holding one album's GNID, language,
 * artist, title, tracks and external IDs. parse() builds a fresh GNBundleData, asks GNDOM for a
 * DOM node, and either records a format error or walks the ALBUM children. parseAlbum, parseTrack
 * and parseExternalIDs all write into that shared bundleData. The artist and title helpers give ""
 * when any GNDOM call throws.
 */
package com.ixdavan.mmid.MobileSDK;

import java.util.ArrayList;

import org.w3c.dom.Node;

class GNParseBundleXML {
    /**
     * Kept as given until parse() runs; the constructor does no work.
     */
    private String responseXML;

    /**
     * Result object. ErrCode and ErrMessage are set only when the DOM can't be built; otherwise
     * the album fields and lists are filled.
     */
    class GNBundleData {
        int ErrCode;
        String ErrMessage;

        String gnid;
        String language;
        String albumArtist;
        String albumTitle;
        String albumReleaseYear;
        ArrayList<Track> albumTracks;
        ArrayList<ExternalID> albumExternalIDs;
    }

    class ExternalID {
        String source;
        String exID;
    }

    class Track {
        String gnid;
        String language;
        String artist;
        String trackTitle;
        ArrayList<ExternalID> TrackExternalIDs;
    }

    /**
     * Replaced on every parse() call and written by the private helpers, so those helpers depend
     * on parse() having set it first.
     */
    private GNBundleData bundleData;

    public GNParseBundleXML(String responseXML) {
        this.responseXML = responseXML;
    }

    public GNBundleData parse() {
        bundleData = new GNBundleData();

        // parse and create the document
        Node documentNode = GNDOM.parseDOM(responseXML);
        // A null node means the XML could not be parsed. The album fields and both lists then stay
        // null.
        if (documentNode == null) {
            bundleData.ErrCode = GNResult.WSInvalidDataFormatFailure;
            bundleData.ErrMessage = "webservices xml can't be parsed";
        } else {
            parseResponses(documentNode);
        }

        return bundleData;
    }

    protected void parseResponses(Node documentNode) {
        // RESPONSES
        Node responsesNode = documentNode;

        // The document node itself is searched for ALBUM nodes; there is no separate RESPONSES
        // element lookup.
        parseAlbumSearchResponses(responsesNode);
    }

    private void parseAlbumSearchResponses(Node responsesNode) {
        ArrayList<GNSearchResponse> searchResponses = new ArrayList<GNSearchResponse>();
        ArrayList<Node> albumNodes = GNDOM.childNodesNamed(responsesNode, "ALBUM");

        // Every album writes into the same bundleData, so with two ALBUM nodes the second one's
        // fields and lists replace the first's. With none, the album fields stay null.
        for (Node albumNode : albumNodes) {
            parseAlbum(albumNode, searchResponses);
        }
    }

    private void parseAlbum(Node albumNode, ArrayList<GNSearchResponse> searchResponses) {

        // GNID and PACKAGE_LANG are read without a try block, so an exception from GNDOM here
        // propagates out of parse().
        String gnid = GNDOM.singleChildNodeValue(albumNode, "GNID");

        String language = GNDOM.singleChildNodeValue(albumNode, "PACKAGE_LANG");

        // artist
        String artist = parseArtist(albumNode);

        // Title
        String title = parseAlbumTitle(albumNode);

        bundleData.albumArtist = artist;
        bundleData.albumArtist = artist;
        bundleData.albumTitle = title;
        bundleData.language = language;
        bundleData.gnid = gnid;

        ArrayList<Node> trackNodes = GNDOM.childNodesNamed(albumNode, "TRACK");
        // A fresh list per album keeps earlier albums' tracks out. Tracks whose parsing failed
        // come back as null and are skipped.
        bundleData.albumTracks = new ArrayList<Track>();
        for (int j = 0; j < trackNodes.size(); j++) {
            Track cTrack = parseTrack(trackNodes.get(j));
            if (cTrack != null) {
                bundleData.albumTracks.add(cTrack);
            }
        }

        ArrayList<Node> externalIDs = GNDOM.childNodesNamed(albumNode, "EXTERNAL_ID");
        bundleData.albumExternalIDs = new ArrayList<ExternalID>();
        for (int k = 0; k < externalIDs.size(); k++) {
            ExternalID newExID = parseExternalIDs(externalIDs.get(k));
            if (newExID != null) {
                bundleData.albumExternalIDs.add(newExID);
            }
        }
    }

    /**
     * Each field falls back to "" on its own exception, so a bad SRC still keeps VALUE. The outer
     * catch returns null, which callers drop.
     */
    private ExternalID parseExternalIDs(Node externalIDNode) {
        ExternalID CurExID;

        try {
            CurExID = new ExternalID();

            try {
                CurExID.exID = GNDOM.singleChildNodeValue(externalIDNode, "VALUE");
            } catch (Exception e) {
                CurExID.exID = "";
            }

            try {
                CurExID.source = GNDOM.singleChildNodeValue(externalIDNode, "SRC");
            } catch (Exception e) {
                CurExID.source = "";
            }


        } catch (Exception e) {
            CurExID = null;
        }

        return CurExID;
    }


    private Track parseTrack(Node trackNode) {
        Track newTrack;

        try {

            // Each field is guarded on its own, so one failing child element doesn't discard the
            // whole track.
            newTrack = new Track();
            try {
                newTrack.gnid = GNDOM.singleChildNodeValue(trackNode, "GNID");
            } catch (Exception e) {
                newTrack.gnid = "";
            }

            try {
                // Track titles use the same TITLE_OFFICIAL then DISPLAY path as the album title.
                newTrack.trackTitle = parseAlbumTitle(trackNode);
            } catch (Exception e) {
                newTrack.trackTitle = "";
            }

            ArrayList<Node> trackExternalIDs = GNDOM.childNodesNamed(trackNode, "EXTERNAL_ID");
            newTrack.TrackExternalIDs = new ArrayList<ExternalID>();
            for (int k = 0; k < trackExternalIDs.size(); k++) {
                ExternalID newExID = parseExternalIDs(trackExternalIDs.get(k));
                if (newExID != null) {
                    newTrack.TrackExternalIDs.add(newExID);
                }
            }

            try {
                newTrack.artist = parseArtist(trackNode);
            } catch (Exception e) {
                newTrack.artist = "";
            }


        } catch (Exception e) {
            newTrack = null;
        }


        return newTrack;
    }

    /**
     * Reads DISPLAY under TITLE_OFFICIAL. It returns "" if either GNDOM call throws.
     */
    private String parseAlbumTitle(Node parentNode) {
        String albumTitle = "";
        try {
            Node titleNode = GNDOM.singleChildNodeNamed(parentNode, "TITLE_OFFICIAL");
            albumTitle = GNDOM.singleChildNodeValue(titleNode, "DISPLAY");
        } catch (Exception e) {
        }
        return albumTitle;
    }

    /**
     * Follows ARTIST, then NAME_OFFICIAL, then DISPLAY. It returns "" if any step throws.
     */
    private String parseArtist(Node parentNode) {
        String artist = "";
        try {
            Node artistNode = GNDOM.singleChildNodeNamed(parentNode, "ARTIST");
            Node nameNode = GNDOM.singleChildNodeNamed(artistNode, "NAME_OFFICIAL");
            artist = GNDOM.singleChildNodeValue(nameNode, "DISPLAY");
        } catch (Exception e) {
        }
        return artist;
    }
}
