/*
 * Builds an album-fetch request for one album ID from configuration settings and turns the
 * returned XML into one search response per track. formatXML reads the content options from
 * config, packs them into a GNAlbumFetchQuery and wraps that with the client credentials through
 * GNQuery.formatAuthQuery. When the reply arrives, parseResponses hands the root node to the album
 * parser. That parser records a no-match or error on the shared result, or else walks each ALBUM
 * element and each TRACK inside it. Album-level values are gathered once per album and passed
 * down, so a track can fall back to them when its own element lacks a value; the reply status is
 * kept in a field so every track response carries it.
 */
package com.ixdavan.mmid.MobileSDK;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Node;

/**
 * Handles one album fetch, using the config, result and callback given to
 * GNAlbumCoverArtPostHandler and adding only the requested ID and the reply status.
 */
class GNAlbumFetchFromIDPostHandler extends GNAlbumCoverArtPostHandler {

    /**
     * Set once in the constructor and sent as the GN_ID element of the query.
     */
    private String gnId;	                    // gnId the client has performed an album fetch
    /**
     * Set only on a reply that is neither NO_MATCH nor ERROR, before any track is parsed, because
     * parseTrack copies it into each GNSearchResponse; it stays null otherwise.
     */
    private String status;                      // state the status of album fetch query

    GNAlbumFetchFromIDPostHandler(GNConfig config, GNSearchResultReady client, GNSearchResult result, FPXCallback cb, String gn_id) {
        super(config, client, result, cb);
        gnId = gn_id;
    }

    /**
     * Every option is read when this runs, so config changes made before the call show up in the
     * request; the result is the full authenticated request string.
     */
    public String formatXML() {

        // client id and user id
        String client_id = config.getProperty("clientId");
        // userId is read through the protected-property accessor, unlike every other setting here.
        String client_tag = config.getProtectedProperty("userId");

        // local language
        String language = config.getProperty("content.lang");
        String version = config.getProperty("version");

        // country
        String country = config.getProperty("content.country");

        // options
        GNAssert.Assert(result != null, "result is null");
        boolean coverart_flag = config.getBooleanProperty("content.coverArt");
        String cover_size_pref = config.getProperty("content.coverart.sizepreference");
        String preferred_link_source = config.getProperty("content.link.preferredsource");
        boolean biography_flag = config.getBooleanProperty("Content.contributor.biography");
        boolean review_flag = config.getBooleanProperty("Content.review");
        boolean image_flag = config.getBooleanProperty("Content.contributor.images");
        boolean genrecover_flag = config.getBooleanProperty("content.coverart.genrecoverart");
        // Level strings only change the request when they equal EXTENDED, which GNAlbumFetchQuery
        // checks when building SELECT_DETAIL.
        String mood_level = config.getProperty("content.mood.level");
        String genre_level = config.getProperty("content.genre.level");      
        String tempo_level = config.getProperty("content.tempo.level");
        String artist_origin_level = config.getProperty("content.origin.level");
        String artist_era_level = config.getProperty("content.era.level");
        String artist_type_level = config.getProperty("content.artisttype.level");
        
        boolean mood_flag = config.getBooleanProperty("content.mood");        
        boolean tempo_flag = config.getBooleanProperty("content.tempo");
        boolean artist_origin_flag = config.getBooleanProperty("content.origin");
        boolean artist_era_flag = config.getBooleanProperty("content.era");
        boolean artist_type_flag = config.getBooleanProperty("content.artisttype");
        // The query call below passes a literal true for the extended-link flag, so LINK is
        // requested in SELECT_EXTENDED on every fetch whatever the config says.
        boolean isTwelveToneEnabled = config.getBooleanProperty("content.link.twelvetonesmfmf");

        // format XML
        String xml = GNQuery.formatAuthQuery(client_id, client_tag, version, language, new GNAlbumFetchQuery(gnId, coverart_flag, cover_size_pref, genrecover_flag, true,
                biography_flag, review_flag, image_flag, preferred_link_source, genre_level, mood_level, tempo_level, mood_flag, tempo_flag, 
                artist_origin_flag, artist_era_flag, artist_type_flag, artist_origin_level, artist_era_level, artist_type_level, isTwelveToneEnabled), country);

        return xml;
    }

    /**
     * Entry point for the reply; all parsing work happens in the private album and track methods.
     */
    protected void parseResponses(Node root) {
        parseAlbumSearchResponses(root);
    }

    private void parseAlbumSearchResponses(Node root) {

        // The casts below rely on the slot order of this array: status string, error message, then
        // the node whose ALBUM children hold the data.
        Object[] parsedResponse = GNDOM.parseResponse(root);

        String status = (String) parsedResponse[0];
        String message = (String) parsedResponse[1];
        Node response_root = (Node) parsedResponse[2];

        // NO_MATCH only sets a status code and leaves responses unset; ERROR stores the message
        // and the failure code; any other status string is treated as success.
        if (status.equals("NO_MATCH"))
            result.setStatusCode(GNResult.WSAlbumFetchNoMatchStatus);
        else if (status.equals("ERROR")) {
            result.setErrMessage("webservices error: " + message);
            result.setErrCode(GNResult.WSFailure);
        } else {
            // Assigns the field rather than the local of the same name, so parseTrack can read it.
            this.status = status;
            // One list is shared across all albums, so the tracks of several ALBUM elements end up
            // in a single flat array in document order.
            ArrayList<GNSearchResponse> results = new ArrayList<GNSearchResponse>();

            for (Node albumNode : GNDOM.childNodesNamed(response_root, "ALBUM")) {
                parseAlbum(albumNode, results);
            }

            // A reply with no ALBUM or TRACK elements gives a zero-length array, not null.
            GNSearchResponse not_quite_results[] = results.toArray(
                    new GNSearchResponse[results.size()]
                    );

            result.setResponses(not_quite_results);
        }
    }

    /**
     * Collects album-wide values first, then adds one GNSearchResponse per TRACK child; an album
     * with no TRACK elements adds nothing to the results.
     */
    private void parseAlbum(Node albumNode, ArrayList<GNSearchResponse> results) {

        String gn_id_album = GNDOM.singleChildNodeValue(albumNode, "GN_ID");
        String artist = GNDOM.singleChildNodeValue(albumNode, "ARTIST");

        // -- Album level meta descriptors
        GNDescriptor[] album_meta_genres = parseGenre(albumNode);                   // Genres
        // Origin, era and type are parsed at album level so that tracks lacking their own can
        // reuse them.
        GNDescriptor[] album_meta_origins = parseOrigin(albumNode);
        GNDescriptor[] album_meta_eras = parseEra(albumNode);
        GNDescriptor[] album_meta_artist_type = parseArtistType(albumNode);

        String album_artist_yomi = null;
        String album_artist_betsumei = null;

        // phonetic strings 
        ArrayList<Node> phonetic_node_nodes = GNDOM.childNodesNamed(albumNode, "ARTIST_PHONETIC");
        // A later phonetic node with the same datasource overwrites an earlier one, so the last
        // match wins; nodes with any other datasource are ignored.
        for (Node pn : phonetic_node_nodes) {
            String datasource = GNDOM.attributeValue(pn, "DATASOURCE");
            if (datasource.equals("aim-yomi"))
                album_artist_yomi = GNDOM.getNodeValue(pn);
            else if (datasource.equals("aim-betsumei"))
                album_artist_betsumei = GNDOM.getNodeValue(pn);
        }

        String title = GNDOM.singleChildNodeValue(albumNode, "TITLE");

        String album_title_yomi = null;
        phonetic_node_nodes = GNDOM.childNodesNamed(albumNode, "TITLE_PHONETIC");
        for (Node pn : phonetic_node_nodes) {
            String datasource = GNDOM.attributeValue(pn, "DATASOURCE");
            // Only the yomi reading is kept for the album title; a betsumei node is not read here.
            if (datasource.equals("aim-yomi"))
                album_title_yomi = GNDOM.getNodeValue(pn);
        }

        String review = null;
        String album_biography_url = null;
        String album_image_url = null;
        GNTwelveToneSMFMF album_12tones = null;

        // This URL list is scanned twice: once for review, biography, image and 12-tone links,
        // then again for cover art.
        ArrayList<Node> album_meta_urls = GNDOM.childNodesNamed(albumNode, "URL");

        // Album extended meta
        for (Node j : album_meta_urls) {
            String type = GNDOM.attributeValue(j, "TYPE");
            // The null checks keep the first URL of each type and skip later ones of the same
            // type.
            if (type.equals("REVIEW") && review == null)
                review = GNDOM.getNodeValue(j);
            else if (type.equals("ARTIST_BIOGRAPHY") && album_biography_url == null)
                album_biography_url = GNDOM.getNodeValue(j);
            else if (type.equals("ARTIST_IMAGE") && album_image_url == null)
                album_image_url = GNDOM.getNodeValue(j);
            else if (type.equals("12TONESMFMF") && album_12tones == null)
                album_12tones = new GNTwelveToneSMFMF(GNDOM.getNodeValue(j));
        }

        GNCoverArt coverart = null;
        boolean coverart_flag = config.getBooleanProperty("content.coverArt");
        // Unlike the first scan, cover art is overwritten on each match, so the last COVERART or
        // GENRE_COVERART URL wins; with the setting off, no cover is attached even if the reply
        // carries one.
        if (coverart_flag) {
            for (Node j : album_meta_urls) {
                String url = GNDOM.getNodeValue(j);
                String url_type = GNDOM.attributeValue(j, "TYPE");
                if (url_type.equals("GENRE_COVERART") || url_type.equals("COVERART"))
                    coverart = new GNCoverArt(url);
            }
        } else
            coverart = null;

        String track_count = GNDOM.singleChildNodeValue(albumNode, "TRACK_COUNT");

        String album_genre = null;
        String album_genre_id = null;
        // Genres come back sorted by ORD, so index 0 gives the album genre and its ID; with no
        // GENRE element both stay null.
        if (album_meta_genres.length > 0) {
            album_genre = album_meta_genres[0].getData();
            album_genre_id = album_meta_genres[0].getId();
        }

        // DATE is read with the optional lookup because an album may carry none.
        String album_release_date = GNDOM.optionalSingleChildNodeValue(albumNode, "DATE");
        GNLinkData[] album_link_data = GNLinkData.parseLinkData(albumNode);

        // Tracks
        for (Node j : GNDOM.childNodesNamed(albumNode, "TRACK")) {
            // Each track receives the album values as arguments and uses them directly or as
            // fallbacks.
            parseTrack(j, results, gn_id_album, artist, album_artist_yomi, album_artist_betsumei, title, album_title_yomi,
                    album_release_date, album_genre, album_genre_id, album_link_data, track_count, coverart, review,
                    album_biography_url, album_image_url, album_meta_genres, album_meta_origins, album_meta_eras, album_meta_artist_type, album_12tones);
        }
    }

    /**
     * Builds one response from a TRACK node, where track values win and album values fill the
     * gaps. Example: a track with no ARTIST element takes the album artist and the album's yomi
     * and betsumei readings; a track with its own ARTIST but no phonetic nodes keeps its name and
     * still inherits the album readings.
     */
    private void parseTrack(Node track, ArrayList<GNSearchResponse> results,
            String gn_id_album, String artist, String album_artist_yomi,
            String album_artist_betsumei, String title,
            String album_title_yomi, String album_release_date,
            String album_genre, String album_genre_id,
            GNLinkData[] album_link_data, String track_count,
            GNCoverArt coverart, String review,
            String album_biography_url, String album_image_url,
            GNDescriptor[] album_meta_genres,
            GNDescriptor[] album_meta_artist_origin,
            GNDescriptor[] album_meta_artist_era, 
            GNDescriptor[] album_meta_artist_type,
            GNTwelveToneSMFMF album_12tones_lnk) {

        // Track meta
        String trackNum = GNDOM.singleChildNodeValue(track, "TRACK_NUM");
        String album_track_title = GNDOM.singleChildNodeValue(track, "TITLE");
        String track_id = GNDOM.singleChildNodeValue(track, "GN_ID");

        // Track descriptors 
        // genre
        GNDescriptor[] track_genre = parseGenre(track);
        // Mood and tempo are track-only descriptors; no album value is parsed for them or used as
        // a fallback.
        GNDescriptor[] track_mood = parseMood(track);
        GNDescriptor[] track_tempo = parseTempo(track);

        // -- Track level meta descriptors
        GNDescriptor[] track_meta_artist_origin_nodes = null;
        GNDescriptor[] track_meta_artist_era_nodes = null;
        GNDescriptor[] track_meta_artist_type_nodes = null;

        // An empty origin list means the track element had none, so the album list is used
        // instead; era and type follow the same rule below.
        track_meta_artist_origin_nodes = parseOrigin(track);
        if (track_meta_artist_origin_nodes.length == 0 || track_meta_artist_origin_nodes == null)
            track_meta_artist_origin_nodes = album_meta_artist_origin; // Fallback to album level value
        track_meta_artist_era_nodes = parseEra(track);
        if (track_meta_artist_era_nodes.length == 0 || track_meta_artist_era_nodes == null)
            track_meta_artist_era_nodes = album_meta_artist_era; // Fallback to album level value
        track_meta_artist_type_nodes = parseArtistType(track);
        if (track_meta_artist_type_nodes.length == 0 || track_meta_artist_type_nodes == null)
            track_meta_artist_type_nodes = album_meta_artist_type; // Fallback to album level value

        String track_title_yomi = null;

        // Unlike the artist readings, the track title yomi has no album fallback and stays null
        // when missing.
        ArrayList<Node> phonetic_node_node = GNDOM.childNodesNamed(track, "TITLE_PHONETIC");
        for (Node pn : phonetic_node_node) {
            String datasource = GNDOM.attributeValue(pn, "DATASOURCE");
            if (datasource.equals("aim-yomi"))
                track_title_yomi = GNDOM.getNodeValue(pn);
        }

        String track_artist = GNDOM.optionalSingleChildNodeValue(track, "ARTIST");

        String track_artist_yomi = null;
        String track_artist_betsumei = null;

        // Artist phonetic nodes are only read when the track names its own artist.
        if (track_artist != null) {
            phonetic_node_node = GNDOM.childNodesNamed(track, "ARTIST_PHONETIC");
            for (Node pn : phonetic_node_node) {
                String datasource = GNDOM.attributeValue(pn, "DATASOURCE");
                if (datasource.equals("aim-yomi"))
                    track_artist_yomi = GNDOM.getNodeValue(pn);

                else if (datasource.equals("aim-betsumei"))
                    track_artist_betsumei = GNDOM.getNodeValue(pn);
            }
        } else
            track_artist = artist; // Track Artist Fallback

        // This runs even when the track has its own artist, so a track artist without readings is
        // given the album artist's readings.
        if (track_artist_yomi == null)
            track_artist_yomi = album_artist_yomi;// Track artist fallback

        if (track_artist_betsumei == null)
            track_artist_betsumei = album_artist_betsumei;// Track artist fallback


        String track_biography = null;
        String track_image = null;


        // Artist extended meta 12Tones, Biography, Image
        GNTwelveToneSMFMF track_12tones = album_12tones_lnk; // fallback
        String biography_url = album_biography_url; // fallback
        String image_url = album_image_url; // fallback


        ArrayList<Node> meta_urls = GNDOM.childNodesNamed(track, "URL");

        for (Node j : meta_urls) {
            String type = GNDOM.attributeValue(j, "TYPE");
            // track_biography and track_image only enforce first-match; the values passed to the
            // response are biography_url and image_url.
            if (type.equals("ARTIST_BIOGRAPHY") && track_biography == null) {
                track_biography = GNDOM.getNodeValue(j);
                biography_url = track_biography;
            } else if (type.equals("ARTIST_IMAGE") && track_image == null) {
                track_image = GNDOM.getNodeValue(j);
                image_url = track_image;
            } else if (type.equals("12TONESMFMF") && track_12tones == album_12tones_lnk) {
                track_12tones = new GNTwelveToneSMFMF(GNDOM.getNodeValue(j));
            }
        }

        // Track link data is passed alongside the album's set, not merged with it. The response
        // gets both track and album versions of origin, era and type, the track ones already
        // filled from the album when absent.
        GNLinkData[] track_link_data = GNLinkData.parseLinkData(track);

        // -- Add a search response for the track
        results.add(new GNSearchResponse(status, title, album_title_yomi, artist, album_artist_yomi, album_artist_betsumei,
                track_artist, track_artist_yomi, track_artist_betsumei, album_track_title, track_id, track_title_yomi, coverart, gn_id_album, album_release_date,
                album_link_data, track_link_data, track_count, trackNum, null, review, biography_url, image_url, track_genre, album_meta_genres,
                track_mood, track_tempo, track_meta_artist_origin_nodes, album_meta_artist_origin, track_meta_artist_era_nodes, album_meta_artist_era, track_meta_artist_type_nodes, album_meta_artist_type,
                track_12tones, false));
    }

    /**
     * Genre is the only descriptor that keeps the ORD attribute and is sorted with
     * GNDescriptorComparator, which is what lets parseAlbum take the first element as the album
     * genre.
     */
    private GNDescriptor[] parseGenre(Node parent) {

        ArrayList<Node> nodes = GNDOM.childNodesNamed(parent, "GENRE");
        ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(nodes.size());

        for (Node node : nodes) {
            String id = GNDOM.attributeValue(node, "ID");
            String data = GNDOM.getNodeValue(node);
            String order = GNDOM.attributeValue(node, "ORD");
            descriptors.add(new GNDescriptor(id, order, data));
        }

        // sort if list size is larger than 0 
        if(descriptors.size() > 0)
        Collections.sort(descriptors, new GNDescriptorComparator());

        // Returns an array in every case, empty when there is no GENRE child.
        return descriptors.toArray(new GNDescriptor[descriptors.size()]);
    }

    /**
     * Mood, tempo, origin, era and artist type share this pattern: each named child becomes a
     * descriptor with ID and text, no order value, kept in document order.
     */
    private GNDescriptor[] parseMood(Node parent) {

        ArrayList<Node> nodes = GNDOM.childNodesNamed(parent, "MOOD");
        ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(nodes.size());

        for (Node node : nodes) {
            String id = GNDOM.attributeValue(node, "ID");
            String data = GNDOM.getNodeValue(node);
            descriptors.add(new GNDescriptor(id, null, data));
        }
        return descriptors.toArray(new GNDescriptor[descriptors.size()]);
    }

    private GNDescriptor[] parseTempo(Node parent) {

        ArrayList<Node> nodes = GNDOM.childNodesNamed(parent, "TEMPO");
        ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(nodes.size());

        for (Node node : nodes) {
            String id = GNDOM.attributeValue(node, "ID");
            String data = GNDOM.getNodeValue(node);
            descriptors.add(new GNDescriptor(id, null, data));
        }
        return descriptors.toArray(new GNDescriptor[descriptors.size()]);
    }

    /**
     * Returns an empty array when there is no ARTIST_ORIGIN child, which is what triggers the
     * album fallback in parseTrack.
     */
    private GNDescriptor[] parseOrigin(Node parent) {

        ArrayList<Node> nodes = GNDOM.childNodesNamed(parent, "ARTIST_ORIGIN");
        ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(nodes.size());

        for (Node node : nodes) {
            String id = GNDOM.attributeValue(node, "ID");
            String data = GNDOM.getNodeValue(node);
            descriptors.add(new GNDescriptor(id, null, data));
        }
        return descriptors.toArray(new GNDescriptor[descriptors.size()]);
    }

    /**
     * Same empty-array result as parseOrigin when there is no ARTIST_ERA child, feeding the same
     * fallback.
     */
    private GNDescriptor[] parseEra(Node parent) {

        ArrayList<Node> nodes = GNDOM.childNodesNamed(parent, "ARTIST_ERA");
        ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(nodes.size());

        for (Node node : nodes) {
            String id = GNDOM.attributeValue(node, "ID");
            String data = GNDOM.getNodeValue(node);
            descriptors.add(new GNDescriptor(id, null, data));
        }
        return descriptors.toArray(new GNDescriptor[descriptors.size()]);
    }

    /**
     * Same empty-array result when there is no ARTIST_TYPE child, feeding the same fallback.
     */
    private GNDescriptor[] parseArtistType(Node parent) {

        ArrayList<Node> nodes = GNDOM.childNodesNamed(parent, "ARTIST_TYPE");
        ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(nodes.size());

        for (Node node : nodes) {
            String id = GNDOM.attributeValue(node, "ID");
            String data = GNDOM.getNodeValue(node);
            descriptors.add(new GNDescriptor(id, null, data));
        }
        return descriptors.toArray(new GNDescriptor[descriptors.size()]);
    }
}
