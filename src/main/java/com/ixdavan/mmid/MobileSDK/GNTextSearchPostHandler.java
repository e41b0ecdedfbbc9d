/*
 * Builds an album text-search query from the artist, album and track given at construction, and
 * parses the reply into one GNSearchResponse per track. formatXML reads its options from config
 * and clears coverArtPost, so the next parseResponses call takes the album-search branch rather
 * than the inherited cover-art parser. Album parsing walks each ALBUM element, gathers album-level
 * values once, and hands them to parseTrack for every TRACK child. Track values that are missing
 * (origin, era, artist type, artist and its phonetics, artist URLs) fall back to the album's. The
 * status field is shared state: it is set before any track is parsed, and every response built
 * afterwards carries it.
 */
package com.ixdavan.mmid.MobileSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * Builds the album text search query and parses its responses.
 */
class GNTextSearchPostHandler extends GNAlbumCoverArtPostHandler {

	/**
	 * Status of the last album-search reply that was neither NO_MATCH nor ERROR, read by
	 * parseTrack when it builds each response.
	 */
	private String status;

	private String artist;

	private String album;

	private String track;

	/**
	 * Chooses the parser in parseResponses; formatXML sets it to false, which selects album-search
	 * parsing.
	 */
	private boolean coverArtPost;

	/**
	 * The search terms are only stored here; formatXML reads them when the query is built.
	 */
	GNTextSearchPostHandler(GNConfig config, GNSearchResultReady notify, GNSearchResult result, FPXCallback cb, String artist, String album, String track) {
		super(config, notify, result, cb);

		this.artist = artist;
		this.album = album;
		this.track = track;
	}

	/**
	 * Formats the XML album search query.
	 */
	@Override
	public String formatXML() {

		String clientId = config.getProperty("clientId");

		// Unlike the other settings, userId is read through getProtectedProperty.
		String userId = config.getProtectedProperty("userId");

		String textLanguage = config.getProperty("content.lang");

		String sdkVersion = config.getProperty("version");

		String country = config.getProperty("content.country");

		// result must exist before the query is sent, because parseResponses writes status codes
		// and responses into it.
		GNAssert.Assert(result != null, "result is null");

		boolean option_includeCoverArt = config.getBooleanProperty("content.coverArt");

		String coverArtSize = config.getProperty("content.coverart.sizepreference");

		boolean option_includeGenreCoverArt = config.getBooleanProperty("content.coverart.genrecoverart");

		String option_linkPreferredSource = config.getProperty("content.link.preferredsource");

		String option_genreLevel = config.getProperty("content.genre.level");

		GNAlbumSearchQuery albumQuery = new GNAlbumSearchQuery(artist, album, track, option_includeCoverArt, coverArtSize, option_includeGenreCoverArt, true, false, false, false, option_linkPreferredSource, option_genreLevel);

		coverArtPost = false;

		// The album query is wrapped with the client, user, version, language and country values
		// to form the full request text.
		return GNQuery.formatAuthQuery(clientId, userId, sdkVersion, textLanguage, albumQuery, country);
	}

	/*
	 * Parses search responses generating an array of GNSearchResponse
	 */
	@Override
	protected void parseResponses(Node response) {

		if (coverArtPost) {
			super.parseAlbumCovertArtResponses(response);

			// The cover-art parser reports a fingerprint no-match status, which is remapped so
			// callers of a text search see the text-search no-match code.
			if (result.isFingerprintSearchNoMatchStatus()) {
				result.setStatusCode(GNResult.WSTextSearchNoMatchStatus);
			}
		}
		else {

			parseAlbumSearchResponses(response);
		}
	}

	private void parseAlbumSearchResponses(Node responseRoot) {

		// parseResponse returns its parts by position: status at 0, message at 1 and body node at
		// 2, and the casts depend on that order.
		Object[] parsed_contents = GNDOM.parseResponse(responseRoot);
		String status = (String) parsed_contents[0];
		String message = (String) parsed_contents[1];
		Node responseBody = (Node) parsed_contents[2];

		// NO_MATCH sets only a status code and ERROR only an error message and code, so neither
		// branch stores any responses.
		if (status.equals("NO_MATCH")) {
			result.setStatusCode(GNResult.WSTextSearchNoMatchStatus);
		}
		else if (status.equals("ERROR")) {
			result.setErrMessage("webservices error: " + message);
			result.setErrCode(GNResult.WSFailure);
		}
		else { // any other status
			// The status is stored before the albums are parsed, because parseTrack reads this
			// field for every response it builds.
			this.status = status;

			ArrayList<GNSearchResponse> frl = new ArrayList<GNSearchResponse>();
			// Responses come out flattened in document order; for example, two albums with 3 and 4
			// tracks give 7 responses, the first album's 3 coming first.
			ArrayList<Node> albums = GNDOM.childNodesNamed(responseBody, "ALBUM");
			for (Node album : albums) {
				parseAlbum(album, frl);
			}

			GNSearchResponse[] fr = frl.toArray(new GNSearchResponse[frl.size()]);

			// Set the values
			result.setResponses(fr);
		}
	}

	/**
	 * Reads the album-level values once and passes them to parseTrack for each TRACK child, so an
	 * album with no tracks adds nothing to frl.
	 */
	private void parseAlbum(Node album, ArrayList<GNSearchResponse> frl) {

		// Parse the album-level-properties
		String albumGnid = GNDOM.singleChildNodeValue(album, "GN_ID");
		String albumArtist = GNDOM.singleChildNodeValue(album, "ARTIST");
		GNDescriptor[] albumGenres = parseGenre(album);
		GNDescriptor[] albumOrigins = parseOrigin(album);
		GNDescriptor[] albumEras = parseEra(album);
		GNDescriptor[] albumArtistTypes = parseArtistType(album);

		String albumArtistYomi = null;
		String albumArtistBetsumei = null;
		// Phonetic names are chosen by DATASOURCE: a later matching entry overwrites an earlier
		// one, and other sources are ignored.
		ArrayList<Node> phoneticArtistNames = GNDOM.childNodesNamed(album, "ARTIST_PHONETIC");
		for (Node phoneticArtist : phoneticArtistNames) {
			String ds = GNDOM.attributeValue(phoneticArtist, "DATASOURCE");
			if (ds.equals("aim-yomi")) {
				albumArtistYomi = GNDOM.getNodeValue(phoneticArtist);
			}
			else if (ds.equals("aim-betsumei")) {
				albumArtistBetsumei = GNDOM.getNodeValue(phoneticArtist);
			}
		}
		// Process album title (Including phonetics)
		String albumTitle = GNDOM.singleChildNodeValue(album, "TITLE");

		// process the phonetic titles
		String albumTitleYomi = null;
		ArrayList<Node> phoneticTitles = GNDOM.childNodesNamed(album, "TITLE_PHONETIC");
		for (Node phoneticTitle : phoneticTitles) {
			String ds = GNDOM.attributeValue(phoneticTitle, "DATASOURCE");
			if (ds.equals("aim-yomi")) {
				albumTitleYomi = GNDOM.getNodeValue(phoneticTitle);
			}
		}

		// Process URLs
		String url_review = null;
		String url_artistBiography = null;
		String url_artistImage = null;

		// The null checks keep the first URL of each TYPE; URLs of any other TYPE are ignored.
		ArrayList<Node> urls = GNDOM.childNodesNamed(album, "URL");
		for (Node url : urls) {

			// Use the first values if multiple exist
			String type = GNDOM.attributeValue(url, "TYPE");
			if (type.equals("REVIEW") && url_review == null) {
				url_review = GNDOM.getNodeValue(url);
			}
			else if (type.equals("ARTIST_BIOGRAPHY") && url_artistBiography == null) {
				url_artistBiography = GNDOM.getNodeValue(url);
			}
			else if (type.equals("ARTIST_IMAGE") && url_artistImage == null) {
				url_artistImage = GNDOM.getNodeValue(url);
			}
		}

		String albumTrackCount = GNDOM.singleChildNodeValue(album, "TRACK_COUNT");
		String albumGenre = null;
		String albumGenreId = null;
		// parseGenre has already sorted the genres with GNDescriptorComparator, so the first
		// descriptor after that sort supplies the single genre name and id; with no GENRE children
		// both stay null.
		if (albumGenres.length > 0) {
			albumGenre = (albumGenres[0]).getData();
			albumGenreId = (albumGenres[0]).getId();
		}
		// DATE is read with the optional accessor, unlike TITLE and ARTIST, which use
		// singleChildNodeValue.
		String albumDate = GNDOM.optionalSingleChildNodeValue(album, "DATE");

		GNLinkData[] albumLinks = GNLinkData.parseLinkData(album);

		// Each album will have multiple tracks
		ArrayList<Node> tracks = GNDOM.childNodesNamed(album, "TRACK");
		for (Node track : tracks) {
			parseTrack(track, frl, albumGnid, albumArtist, albumArtistYomi, albumArtistBetsumei, albumTitle, albumTitleYomi, albumDate, albumGenre, albumGenreId, albumLinks, albumTrackCount, url_review, url_artistBiography, url_artistImage, albumGenres, albumOrigins, albumEras, albumArtistTypes);
		}
	}

	/**
	 * Builds one response for a single TRACK, filling track values that the track lacks from the
	 * album values passed in.
	 */
	private void parseTrack(Node e, ArrayList<GNSearchResponse> frl, String albumGnid, String albumArtist, String albumArtistYomi, String albumArtistBetsumei, String albumTitle, String albumTitleYomi, String albumDate, String albumGenre, String albumGenreId, GNLinkData[] albumLinks, String albumTrackCount, String albumURLreview, String albumURLartistBiography, String albumURLartistImage, GNDescriptor[] albumGenres, GNDescriptor[] albumOrigins, GNDescriptor[] albumEras, GNDescriptor[] albumArtistTypes) {

		// Parse the track-level-properties
		String trackNumber = GNDOM.singleChildNodeValue(e, "TRACK_NUM");

		String trackTitle = GNDOM.singleChildNodeValue(e, "TITLE");

		String trackGnid = GNDOM.singleChildNodeValue(e, "GN_ID");

		GNDescriptor[] trackGenres = parseGenre(e);

		GNDescriptor[] trackMoods = parseMood(e);

		GNDescriptor[] trackTempos = parseTempo(e);

		GNDescriptor[] trackOrigins = parseOrigin(e);
		// A track with no ARTIST_ORIGIN children gets the album's origins; the era and artist-type
		// checks below work the same way.
		if (trackOrigins.length == 0 || trackOrigins == null) {
			// inherit artist origin from album
			trackOrigins = albumOrigins;
		}

		GNDescriptor[] trackEras = parseEra(e);
		if (trackEras.length == 0 || trackEras == null) {
			// inherit artist era from album
			trackEras = albumEras;
		}

		GNDescriptor[] trackArtistTypes = parseArtistType(e);
		if (trackArtistTypes.length == 0 || trackArtistTypes == null) {
			// inherit artist type from album
			trackArtistTypes = albumArtistTypes;
		}

		// process the phonetic titles
		String trackTitleYomi = null;
		ArrayList<Node> trackPhoneticTitles = GNDOM.childNodesNamed(e, "TITLE_PHONETIC");
		for (Node trackPhoneticTitle : trackPhoneticTitles) {
			String ds = GNDOM.attributeValue(trackPhoneticTitle, "DATASOURCE");
			if (ds.equals("aim-yomi")) {
				trackTitleYomi = GNDOM.getNodeValue(trackPhoneticTitle);
			}
		}

		// Look for a trackArtist
		String trackArtist = GNDOM.optionalSingleChildNodeValue(e, "ARTIST");
		// try to determine if there's an artist field and inherit the album artist
		// and phonetics
		// if there are none
		String trackArtistYomi = null;
		String trackArtistBetsumei = null;
		// With its own ARTIST, a track reads its own phonetic names; without one it takes the
		// album artist, and its phonetics come from the fallbacks below.
		if (trackArtist != null) {
			ArrayList<Node> trackPhoneticArtistNames = GNDOM.childNodesNamed(e, "ARTIST_PHONETIC");
			for (Node trackPhoneticArtistName : trackPhoneticArtistNames) {
				String ds = GNDOM.attributeValue(trackPhoneticArtistName, "DATASOURCE");
				if (ds.equals("aim-yomi")) {
					trackArtistYomi = GNDOM.getNodeValue(trackPhoneticArtistName);
				}
				else if (ds.equals("aim-betsumei")) {
					trackArtistBetsumei = GNDOM.getNodeValue(trackPhoneticArtistName);
				}
			}
		}
		else {
			trackArtistYomi = null;
			trackArtistBetsumei = null;
			trackArtist = albumArtist;
		}
		// This also runs when the track has its own artist. For example, a track ARTIST with only
		// an aim-yomi phonetic still takes the album's betsumei name.
		if (trackArtistYomi == null) {
			trackArtistYomi = albumArtistYomi;
		}
		if (trackArtistBetsumei == null) {
			trackArtistBetsumei = albumArtistBetsumei;
		}

		// Process URLs
		String trackURLartistBiography = null;
		String trackURLartistImage = null;

		Iterator<Node> trackLevelURLs = GNDOM.childNodesNamed(e, "URL").iterator();
		// Both start at the album values and are replaced by the first track-level URL of the same
		// TYPE; the review URL is only ever album-level.
		String artistImageURL = albumURLartistImage;
		String artistBiographyURL = albumURLartistBiography;
		while (trackLevelURLs.hasNext()) {
			Node url = trackLevelURLs.next();

			// Use the first value if multiple exist; a track-level URL
			// replaces the album-level one
			String type = GNDOM.attributeValue(url, "TYPE");
			if (type.equals("ARTIST_BIOGRAPHY") && trackURLartistBiography == null) {
				trackURLartistBiography = artistBiographyURL = GNDOM.getNodeValue(url);
			}
			else if (type.equals("ARTIST_IMAGE") && trackURLartistImage == null) {
				trackURLartistImage = GNDOM.getNodeValue(url);
				artistImageURL = trackURLartistImage;
			}
		}

		GNLinkData[] trackLinks = GNLinkData.parseLinkData(e);

		// Album and track values are passed side by side, and the nulls and the trailing true fill
		// fixed positions of the constructor.
		com.ixdavan.mmid.MobileSDK.GNSearchResponse fr = new com.ixdavan.mmid.MobileSDK.GNSearchResponse(status, albumTitle, albumTitleYomi, albumArtist, albumArtistYomi, albumArtistBetsumei, trackArtist, trackArtistYomi, trackArtistBetsumei, trackTitle, trackGnid, trackTitleYomi, null, albumGnid, albumDate, albumLinks, trackLinks, albumTrackCount, trackNumber, null, albumURLreview, artistBiographyURL, artistImageURL, trackGenres, albumGenres, trackMoods, trackTempos, trackOrigins, albumOrigins, trackEras, albumEras, trackArtistTypes, albumArtistTypes, null, true);

		frl.add(fr);
	}

	/**
	 * Reads the ID, ORD and text of each GENRE child and sorts the result with
	 * GNDescriptorComparator. With no GENRE children it returns a zero-length array, not null,
	 * which the length check in parseAlbum relies on.
	 */
	private GNDescriptor[] parseGenre(Node e) {
		ArrayList<Node> genreNames = GNDOM.childNodesNamed(e, "GENRE");
		ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(genreNames.size());
		for (Node genreName : genreNames) {

			String id = GNDOM.attributeValue(genreName, "ID");

			String value = GNDOM.getNodeValue(genreName);

			String ord = GNDOM.attributeValue(genreName, "ORD");

			GNDescriptor descriptor = new GNDescriptor(id, ord, value);
			descriptors.add(descriptor);

		}

		if (descriptors.size() > 0) {
			// sort genres by their genre level ("ORD"), held in the
			// GNDescriptor ORD field
			Collections.sort(descriptors, new GNDescriptorComparator());
		}
		return descriptors.toArray(new GNDescriptor[descriptors.size()]);
	}

	/**
	 * Follows the same pattern as parseGenre for MOOD children, but with a null ORD and no
	 * sorting, so the moods keep document order.
	 */
	private GNDescriptor[] parseMood(Node e) {
		ArrayList<Node> moodNames = GNDOM.childNodesNamed(e, "MOOD");
		ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(moodNames.size());
		for (Node moodName : moodNames) {

			// get the ID attribute, contains the mood ID
			String id = GNDOM.attributeValue(moodName, "ID");

			// get the value
			String value = GNDOM.getNodeValue(moodName);

			// mood does not have an ORD attribute so set to null
			String ord = null;

			GNDescriptor descriptor = new GNDescriptor(id, ord, value);
			descriptors.add(descriptor);

		}

		return descriptors.toArray(new GNDescriptor[descriptors.size()]);
	}

	/**
	 * Reads TEMPO children in document order, with a null ORD; it returns an empty array when
	 * there are none.
	 */
	private GNDescriptor[] parseTempo(Node e) {
		ArrayList<Node> tempoNames = GNDOM.childNodesNamed(e, "TEMPO");
		ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(tempoNames.size());
		for (Node tempoName : tempoNames) {

			// get the ID attribute, contains the tempo ID
			String id = GNDOM.attributeValue(tempoName, "ID");

			// get the value
			String value = GNDOM.getNodeValue(tempoName);

			// tempo ORD is not read, so set to null
			String ord = null;

			GNDescriptor descriptor = new GNDescriptor(id, ord, value);
			descriptors.add(descriptor);

		}

		return descriptors.toArray(new GNDescriptor[descriptors.size()]);
	}

	/**
	 * Returns an empty array when there is no ARTIST_ORIGIN child, which makes parseTrack fall
	 * back to the album's origins.
	 */
	private GNDescriptor[] parseOrigin(Node e) {
		ArrayList<Node> originNames = GNDOM.childNodesNamed(e, "ARTIST_ORIGIN");
		ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(originNames.size());
		for (Node originName : originNames) {

			// get the ID attribute, contains the origin ID
			String id = GNDOM.attributeValue(originName, "ID");

			// get the value
			String value = GNDOM.getNodeValue(originName);

			// origin ORD is not read, so set to null
			String ord = null;

			GNDescriptor descriptor = new GNDescriptor(id, ord, value);
			descriptors.add(descriptor);

		}

		return descriptors.toArray(new GNDescriptor[descriptors.size()]);
	}

	/**
	 * Returns an empty array when there is no ARTIST_ERA child, which makes parseTrack fall back
	 * to the album's eras.
	 */
	private GNDescriptor[] parseEra(Node e) {
		ArrayList<Node> eraNames = GNDOM.childNodesNamed(e, "ARTIST_ERA");
		ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(eraNames.size());
		for (Node eraName : eraNames) {

			// get the ID attribute, contains the era ID
			String id = GNDOM.attributeValue(eraName, "ID");

			// get the value
			String value = GNDOM.getNodeValue(eraName);

			// era ORD is not read, so set to null
			String ord = null;

			GNDescriptor descriptor = new GNDescriptor(id, ord, value);
			descriptors.add(descriptor);

		}

		return descriptors.toArray(new GNDescriptor[descriptors.size()]);
	}

	/**
	 * Returns an empty array when there is no ARTIST_TYPE child, which makes parseTrack fall back
	 * to the album's artist types.
	 */
	private GNDescriptor[] parseArtistType(Node e) {
		ArrayList<Node> artistTypeNames = GNDOM.childNodesNamed(e, "ARTIST_TYPE");
		ArrayList<GNDescriptor> descriptors = new ArrayList<GNDescriptor>(artistTypeNames.size());
		for (Node artistTypeName : artistTypeNames) {

			// get the ID attribute, contains the artist type ID
			String id = GNDOM.attributeValue(artistTypeName, "ID");

			// get the value
			String value = GNDOM.getNodeValue(artistTypeName);

			// artist type ORD is not read, so set to null
			String ord = null;

			GNDescriptor descriptor = new GNDescriptor(id, ord, value);
			descriptors.add(descriptor);

		}

		return descriptors.toArray(new GNDescriptor[descriptors.size()]);
	}
}
