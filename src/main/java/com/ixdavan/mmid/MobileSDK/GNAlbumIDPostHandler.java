/*
 * Builds an AlbumID web-service request from configuration and the group of file attributes, sends
 * it as a blocking post, and turns the XML reply into search data on a shared
 * GNAlbumIDSearchResult. formatXML produces the request body. doPost hands that body and this
 * handler to FpxWebService. postResult receives the body, HTTP status and error text, maps
 * failures to error codes, and otherwise parses the DOM. Parsing first reads FILERESULT nodes,
 * which record file errors, final no-matches and fingerprinted files left to query again, and then
 * turns each TRACK of each ALBUM into one response. The status field set during parsing is copied
 * into every response built afterwards.
 */
package com.ixdavan.mmid.MobileSDK;

import java.net.HttpURLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Node;

/**
 * Post handler for AlbumID requests sent to the web service.
 */

class GNAlbumIDPostHandler implements GNPostHandler {
	/**
	 * Supplies request settings and the debug log; parseAlbum reads it again to decide whether
	 * album URL entries are used.
	 */
	protected GNConfig config;
	/**
	 * Raw response body; null until postResult stores it, which it does even for failing HTTP
	 * statuses.
	 */
	protected String resultData;
	/**
	 * Stays -1 until a response is recorded, so -1 means nothing has arrived yet.
	 */
	protected int httpStatusCode;
	protected GNSearchResultReady resultReady;
	/**
	 * Result object that collects error codes, no-match identifiers, file errors and responses.
	 * Responses already on it are kept and appended, so it accumulates across posts that share it.
	 */
	protected GNAlbumIDSearchResult result;
	private FPXCallback callback;
	/**
	 * Created lazily on the first FILERESULT NO_MATCH whose file carries fingerprint data. Until
	 * then it is null, and so is the value getNo_MatchResponses returns.
	 */
	protected ArrayList<GNAlbumIdAttributes> albumId_NoMatchFiles;
	/**
	 * The files this request describes. Entry 0 supplies the identifier for a whole-response
	 * NO_MATCH and, when the group has one file, for matched tracks.
	 */
	private ArrayList<GNAlbumIdAttributes> albumIdGroupattributes;
	boolean doAlbumFingerPrintQueryFlag; //whether AlbumID performs an album fingerprint query
	/**
	 * Response status other than NO_MATCH or ERROR; it is set before albums are parsed because
	 * parseTrack copies it into each response.
	 */
	private String status;
	
	/**
	 * Only stores its arguments; nothing is sent until formatXML and doPost are called.
	 */
	public GNAlbumIDPostHandler(GNConfig config, GNSearchResultReady resultReady, GNAlbumIDSearchResult result, FPXCallback callback
			,ArrayList<GNAlbumIdAttributes> albumIdGroupattributes,boolean doAlbumFingerPrintQueryFlag) {
		this.config = config;
		this.resultData = null;
		this.httpStatusCode = -1;
		this.resultReady = resultReady;
		this.result = result;
		this.callback = callback;
		this.albumIdGroupattributes = albumIdGroupattributes;
		this.doAlbumFingerPrintQueryFlag = doAlbumFingerPrintQueryFlag;
	}
	/**
	 * May return null when no fingerprinted file came back as NO_MATCH.
	 */
	ArrayList<GNAlbumIdAttributes> getNo_MatchResponses(){
		return albumId_NoMatchFiles;
	}

	String getResultData() {
		return resultData;
	}

	@Override
	public void doPost(String postData) {
		boolean forgroundPost = true;
		FpxWebService fxs = new FpxWebService(postData, forgroundPost, config, this, callback);
		int timeout = 60;
		fxs.setTimerAndWebservicesBlockingPost(timeout);
		fxs.webservicesBlockingPost();
		fxs.cancelTimer();

	}

	@Override
	public String formatXML() {
		/*
		 * Set query parameters based on selections made by the user.
		 */
		String clientid = config.getProperty("clientId");
		// The user id alone is read through getProtectedProperty; every other setting here comes
		// from plain or boolean properties.
		String userid = config.getProtectedProperty("userId");
		String language = config.getProperty("content.lang");
		String version = config.getProperty("version");
		String country = config.getProperty("content.country");

		boolean coverart = config.getBooleanProperty("content.coverArt");
		String coverartSizepref = config.getProperty("content.coverart.sizepreference");
		String preferredsource = config.getProperty("content.link.preferredsource");
		boolean genrecoverart = config
				.getBooleanProperty("content.coverart.genrecoverart");
		// Checked here because result is handed to GNAlbumIDQuery below.
		GNAssert.Assert(result != null, "result is null");
		boolean bio = config.getBooleanProperty("Content.contributor.biography");
		boolean review = config.getBooleanProperty("Content.review");
		boolean artistimage = config.getBooleanProperty("Content.contributor.images");

		// For Mood, Tempo, Genre, Origin, Era, Artist Type
		boolean mood = config.getBooleanProperty("content.mood");
		boolean tempo = config.getBooleanProperty("content.tempo");
		boolean origin = config.getBooleanProperty("content.origin");
		boolean era = config.getBooleanProperty("content.era");
		boolean artistType = config.getBooleanProperty("content.artisttype");
		String moodHierarchyLevel = config.getProperty("content.mood.level");
		String genreHierarchyLevel = config.getProperty("content.genre.level");
		String tempoHierarchyLevel = config.getProperty("content.tempo.level");
		String originHierarchyLevel = config.getProperty("content.origin.level");
		String eraHierarchyLevel = config.getProperty("content.era.level");
		String artistTypeHierarchyLevel = config.getProperty("content.artisttype.level");
		boolean twelvetonesmfmf = config
				.getBooleanProperty("content.link.twelvetonesmfmf");

		// Arguments are positional, and the hierarchy-level strings are interleaved with the
		// boolean switches, so any change must follow the GNAlbumIDQuery constructor order
		// exactly.
		GNAlbumIDQuery albumIDquerybody = new GNAlbumIDQuery(doAlbumFingerPrintQueryFlag,
				albumIdGroupattributes, config, result,
				true, coverart, coverartSizepref, preferredsource, genrecoverart, bio,
				review, artistimage, mood, tempo, moodHierarchyLevel,
				genreHierarchyLevel, tempoHierarchyLevel, origin, era, artistType,
				twelvetonesmfmf, originHierarchyLevel, eraHierarchyLevel,
				artistTypeHierarchyLevel);
		// Wraps the query body with client, user, version, language and country into the full
		// request string that doPost sends.
		String fxs = GNQuery.formatRequestQuery(clientid, userid, version, language,
				albumIDquerybody, country);
		return fxs;

	}

	@Override
	public void postResult(String resultData, int httpStatusCode, String error) {
		config.appendToDebugLog("Web Service response received:"+ new Timestamp(System.currentTimeMillis()));
		this.resultData = resultData;
		this.httpStatusCode = httpStatusCode;
		// A 408 maps to WSNetworkFailure, unlike other non-200 codes.
		if (this.httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) { // timeout
			result.setErrCode(GNResult.WSNetworkFailure);
			result.setErrMessage("webservices http status: " + this.httpStatusCode + " : " + error);
		} else if (this.httpStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			// A 500 gets code 5004 and the bare error text, with no status prefix.
			result.setErrCode(5004);
			result.setErrMessage(error);

		} else if (this.httpStatusCode != HttpURLConnection.HTTP_OK) {
			result.setErrCode(GNResult.WSFailure);
			result.setErrMessage("webservices http status: " + this.httpStatusCode + " : " + error);

		} else {
			config.appendToDebugLog("Web Service response 200 OK:"+ new Timestamp(System.currentTimeMillis()));
			// A 200 reply is expected to carry a body.
			GNAssert.Assert(resultData != null, "resultData is null");
			/*
			 * web service has returned data to be parsed
			 */
			Node xml = GNDOM.parseDOM(this.resultData);
			// Unparseable XML ends processing with WSInvalidDataFormatFailure, and no responses
			// are added.
			if (xml == null) {
				result.setErrCode(GNResult.WSInvalidDataFormatFailure);
				result.setErrMessage("webservices xml can't be parsed");
			} else {
				
				parseResponses(xml);

			}

		}

	}
	
	/**
	 * Protected hook between DOM parsing and AlbumID parsing; here it only forwards.
	 */
	protected void parseResponses(Node xml) {
		parseAlbumIDResponses(xml);

	}

	/**
	 * Parse the GNAlbumIDSearchResponses in the result xml
	 * @param xml - The response in the form of XML
	 */
	

	private void parseAlbumIDResponses(Node xml) {
		// The array holds status, message and member node at indexes 0, 1 and 2; the casts depend
		// on that order.
		Object[] memberobjectarray = GNDOM.parseResponse(xml);
		String responsestatus = (String) memberobjectarray[0];
		String responsemessage = (String) memberobjectarray[1];
		Node member = (Node) memberobjectarray[2];
		
		// A whole-response NO_MATCH records only the first file's identifier with status code
		// 9004, and no album or file results are read.
		if (responsestatus.equals("NO_MATCH")) {
			ArrayList<String> noMatch = result.getNoMatchResponses();
			noMatch.add(albumIdGroupattributes.get(0).getIdentifier());			
			result.setNoMatchResponses(noMatch);
			result.setStatusCode(9004);
		} else if (responsestatus.equals("ERROR")) {
			result.setErrMessage("webservices error: " + responsemessage);
			result.setErrCode(GNResult.WSFailure);
		} else {
			status = responsestatus;
			ArrayList<GNAlbumIDSearchResponse> GNMAlbumIDSearchResponselist = new ArrayList<GNAlbumIDSearchResponse>();
			/*
			 * We go through all the <FILERESULT>s
			 * then go through the <ALBUM>s
			 */
			ArrayList<Node> albums = GNDOM.childNodesNamed(member, "ALBUM");
			// File results are handled before albums. They write to the result's error and
			// no-match lists, never to the response list.
			for(Node FileResultName : GNDOM.childNodesNamed(member, "FILERESULT")){
				parseFileResultsNodes(FileResultName);
			}
			for (Node albumNode : albums) {
				parseAlbum(albumNode, GNMAlbumIDSearchResponselist);
			}
			
			// Earlier responses on the result are placed after this reply's, so the new matches
			// come first in the array.
			GNAlbumIDSearchResponse[] oldResponsestatus = result.getResponses();
			for(GNAlbumIDSearchResponse t : oldResponsestatus){
				GNMAlbumIDSearchResponselist.add(t);
			}

			GNAlbumIDSearchResponse[] GNAlbumIDSearchResponseArray = GNMAlbumIDSearchResponselist
					.toArray(new GNAlbumIDSearchResponse[GNMAlbumIDSearchResponselist.size()]);

			result.setResponses(GNAlbumIDSearchResponseArray);			
			
			
		}
	}

	/**
	 * Parses a <FILERESULT> node, recording errors and unmatched files
	 * @param FileResultName - node that corresponds to a <FILERESULT> tag in result xml
	 */
	private void parseFileResultsNodes(Node FileResultName) {
		// ERROR adds a GNAlbumIDFileError; NO_MATCH either records a final no-match or queues the
		// file for a fingerprint query; any other status is ignored.
		String idAttribute = GNDOM.attributeValue(FileResultName, "IDENT");		
		String statusattribute = GNDOM.attributeValue(FileResultName,"STATUS");		
		if (statusattribute.equals("ERROR")){	
			String errMsg = GNDOM.optionalSingleChildNodeValue(FileResultName, "FILERESULT");
			// File errors are always created with an empty error code.
			String errCode = "";
			GNAlbumIDFileError resonse = new GNAlbumIDFileError(errMsg,errCode, idAttribute);
			ArrayList<GNAlbumIDFileError> error = result.getErrorResponses();
			error.add(resonse);
			result.setErrorResponses(error);
		}else if(statusattribute.equals("NO_MATCH")){
			// The loop breaks only after queueing a fingerprinted file. Entries with empty
			// fingerprint data do not stop it, so two entries both identified "a" with empty
			// fingerprints add "a" twice.
			for(GNAlbumIdAttributes attribute : albumIdGroupattributes){
				if(attribute.getIdentifier().equals(idAttribute)){
					if(attribute.getFingerprintData().equals("")){
						ArrayList<String> noMatch = result.getNoMatchResponses();
						noMatch.add(idAttribute);
						result.setNoMatchResponses(noMatch);
					}else{
						// add the fingerprint file to be queried next
						if(albumId_NoMatchFiles == null){
							albumId_NoMatchFiles = new ArrayList<GNAlbumIdAttributes>();
						}
						albumId_NoMatchFiles.add(attribute);
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Parsing the <ALBUM> node into GNAlbumIDSearchResponses, one per track
	 * 
	 * @param album
	 *            Node that should correspond to a <ALBUM> in the XML response
	 * @param response
	 *            List the parsed responses are added to
	 **/
	private void parseAlbum(Node album, ArrayList<GNAlbumIDSearchResponse> response) {
		// Album-level descriptors are parsed once and passed to every track as fallbacks and album
		// values.
		GNDescriptor[] genrearray = parseGenre(album);
		GNDescriptor[] originarray = parseOrigin(album);
		GNDescriptor[] eraarray = parseEra(album);
		GNDescriptor[] artisttypearray = parseArtistType(album);

		// GN_ID, ARTIST, TITLE and TRACK_COUNT go through singleChildNodeValue, while DATE and
		// GENRE use the optional lookup.
		String gnid = GNDOM.singleChildNodeValue(album, "GN_ID");
		String artist = GNDOM.singleChildNodeValue(album, "ARTIST");
		String title = GNDOM.singleChildNodeValue(album, "TITLE");
		String date = GNDOM.optionalSingleChildNodeValue(album, "DATE");
		String genreid = null;
		String fileIdentifierFingerPrint = null;
		ArrayList<Node> matchedTrack_Num_Album = GNDOM.childNodesNamed(album,"MATCHED_TRACK_NUM");
		
		// List of all the file idents and their respective track numbers
		ArrayList<GNMatchedTrackData> matchedTrack_Num_Data_List = new ArrayList<GNMatchedTrackData>();
		for (Node matchedTrackNumNode : matchedTrack_Num_Album) {
			// With a one-file group, only the first pair takes that file's identifier; afterwards
			// fileIdentifierFingerPrint is non-null, so later pairs use their own IDENT. For
			// example, nodes for tracks 3 and 5 give (group ident, "3") and (IDENT of second node,
			// "5").
			if (albumIdGroupattributes.size() == 1 && fileIdentifierFingerPrint==null) {
				fileIdentifierFingerPrint = albumIdGroupattributes.get(0).getIdentifier();
			} else {
				fileIdentifierFingerPrint = GNDOM.attributeValue(matchedTrackNumNode, "IDENT");
			}
			String match = GNDOM.getNodeValue(matchedTrackNumNode);
			matchedTrack_Num_Data_List.add(new GNMatchedTrackData(fileIdentifierFingerPrint,match));
		}		

		// Collection of GN Descriptors
		String genre = GNDOM.optionalSingleChildNodeValue(album, "GENRE");
		// genreid stays null when the album has no GENRE element.
		if (genre != null) {
			// The album genre ID is taken from the first GENRE element;
			// all the genres can be found in the TRACK element.
			Node genreNode = GNDOM.singleChildNodeNamed(album, "GENRE");
			genreid = GNDOM.attributeValue(genreNode, "ID");
		}
		String trackcount = GNDOM.singleChildNodeValue(album, "TRACK_COUNT");

		GNLinkData[] linkData = GNLinkData.parseLinkData(album);
		
		String albumbio = null;
		String albumreview = null;
		String albumartistimage = null;
		GNCoverArt coverart = null;
		
		// Cover art, biography, image and review URLs are read only when content.coverArt is on.
		// Later cover-art entries overwrite earlier ones, the first biography and image are kept,
		// and the last review is kept.
		if (config.getBooleanProperty("content.coverArt")) {
			for (Node urlNode : GNDOM.childNodesNamed(album, "URL")) {
				String url = GNDOM.getNodeValue(urlNode);
				String type = GNDOM.attributeValue(urlNode, "TYPE");
				if (type.equals("GENRE_COVERART") || type.equals("COVERART")) {
					coverart = new GNCoverArt(url);
					
				} else if (type.equals("ARTIST_BIOGRAPHY") && albumbio == null) {
					albumbio = url;
				} else if (type.equals("ARTIST_IMAGE") && albumartistimage == null) {
					albumartistimage = url;
				} else if (type.equals("REVIEW")) {
					albumreview = url;
				}
				@SuppressWarnings("unused")
				String size = GNDOM.attributeValue(urlNode, "SIZE");
			}
		}

		// Each parsed TRACK drops the matched-track entry it used. A later track
		// therefore cannot match an entry already consumed by an earlier one.
		for (Node trackNode : GNDOM.childNodesNamed(album, "TRACK")) {
			// Artist yomi, artist betsumei and album title yomi are passed as null, so a track
			// without its own phonetics ends up with null for them.
			parseTrack(trackNode, response, gnid, artist, null, null, title, null // albumTitleYomi
					, date, genre, genreid, linkData, trackcount, coverart, albumreview, albumbio,
					albumartistimage, genrearray, matchedTrack_Num_Data_List, originarray, eraarray,
					artisttypearray);
		}
	}

	/**
	 * Parsing the <TRACK> node into a GNAlbumIDSearchResponse that is added to the response list
	 **/
	
	private void parseTrack(Node trackNode, ArrayList<GNAlbumIDSearchResponse> response, String albumgnid,
			String artistName, String ArtistYomi, String ArtistBetsumei, String AlbumTitle, String AlbumTitleYomi, String date,
			String AlbumGenreName, String AlbumGenreID, GNLinkData[] albumLinkDatatArray,
			String trackCount, GNCoverArt coverart, String albumreview, String albumbio,
			String albumartistimage, GNDescriptor[] albumgenrearray,
			ArrayList<GNMatchedTrackData> matchedTrack_Num_Data_List, GNDescriptor[] albumoriginarray,
			GNDescriptor[] albumeraarray, GNDescriptor[] albumartistypearray) {
		// Collection of GN Descriptors
		GNDescriptor[] genrearray = parseGenre(trackNode);
		// Genre, mood and tempo come only from the track and have no album fallback, unlike
		// origin, era and artist type below.
		GNDescriptor[] moodarray = parseMood(trackNode);
		GNDescriptor[] temboarray = parseTempo(trackNode);
		// It is possible to have no Track origin, era or artist type;
		// then the Album values will be used.
		GNDescriptor[] originarray = parseOrigin(trackNode);

		// An empty track origin is replaced by the album array, so the response then holds the
		// album values in both its track and album origin slots.
		if (originarray.length == 0 || originarray == null) {
			originarray = albumoriginarray;
		}
				
		GNDescriptor[] eraarray = parseEra(trackNode);
		if (eraarray.length == 0 || eraarray == null) {
			eraarray = albumeraarray;
		}
		GNDescriptor[] artisttypearray = parseArtistType(trackNode);
		if (artisttypearray.length == 0 || artisttypearray == null) {
			artisttypearray = albumartistypearray;
		}
		String trackNum = GNDOM.singleChildNodeValue(trackNode, "TRACK_NUM");

		// The file identifier is the first remaining matched pair whose track number string equals
		// TRACK_NUM. For example, with pairs (a,"3") and (b,"3"), the first track 3 gets a, the
		// second gets b, and a third gets null.
		String trackFileIdentifier = null;
		ArrayList<GNMatchedTrackData> match = new ArrayList<GNMatchedTrackData>();
		for (GNMatchedTrackData x : matchedTrack_Num_Data_List) {
			if (x.getTrackNumber().equals(trackNum)) 
				match.add(x);
		}
		if (match.size() > 0 ) {
			trackFileIdentifier = match.get(0).getFileIdent();
			// The MatchedTrackList is shortened because this entry has
			// already been sent to search results.
			matchedTrack_Num_Data_List.remove(match.get(0));
		}
		
		String AlbumTrackTitle = GNDOM.singleChildNodeValue(trackNode, "TITLE");
		String trackgnid = GNDOM.singleChildNodeValue(trackNode, "GN_ID");
		String titleYomi = null;
		// If several aim-yomi entries exist, the last one wins.
		for (Node titlePhoneticNode : GNDOM.childNodesNamed(trackNode, "TITLE_PHONETIC")) {
			String datasource = GNDOM.attributeValue(titlePhoneticNode, "DATASOURCE");
			if (datasource.equals("aim-yomi")) {
				titleYomi = GNDOM.getNodeValue(titlePhoneticNode);
			}
		}

		// With a track ARTIST, phonetics are read from the track; otherwise the album artist name
		// is used and the phonetics fall back to the null parameters.
		String ArtistName = GNDOM.optionalSingleChildNodeValue(trackNode, "ARTIST");
		String artistyomi = null;
		String artistBetsumei = null;
		if (ArtistName != null) {
			for (Node artistPhoneticNode : GNDOM.childNodesNamed(trackNode, "ARTIST_PHONETIC")) {
				String datasource = GNDOM.attributeValue(artistPhoneticNode, "DATASOURCE");
				if (datasource.equals("aim-yomi")) {
					artistyomi = GNDOM.getNodeValue(artistPhoneticNode);
				} else if (datasource.equals("aim-betsumei")) {
					artistBetsumei = GNDOM.getNodeValue(artistPhoneticNode);
				}
			}
		} else {
			ArtistName = artistName;
		}
		if (artistyomi == null) {
			artistyomi = ArtistYomi;
		}
		if (artistBetsumei == null) {
			artistBetsumei = ArtistBetsumei;
		}
		String trackBio = null;
		String trackArtistImage = null;
		String trackReview = null;
		GNTwelveToneSMFMF twelvetone = null;

		// Track URLs replace the album biography, image and review only in this call's local
		// copies, so sibling tracks still get the album values. These URLs are read whatever
		// content.coverArt is, and only the first 12TONESMFMF entry is kept.
		for (Node urlNode : GNDOM.childNodesNamed(trackNode, "URL")) {
			String type = GNDOM.attributeValue(urlNode, "TYPE");
			if (type.equals("ARTIST_BIOGRAPHY") && (trackBio == null)) {
				trackBio = GNDOM.getNodeValue(urlNode);
				albumbio = trackBio;
			} else if (type.equals("ARTIST_IMAGE") && (trackArtistImage == null)) {
				trackArtistImage = GNDOM.getNodeValue(urlNode);
				albumartistimage = trackArtistImage;
				
			} else if (type.equals("REVIEW")) {
				trackReview = GNDOM.getNodeValue(urlNode);
				albumreview = trackReview;
			} else if (type.equals("12TONESMFMF") && twelvetone == null) {
				String url = GNDOM.getNodeValue(urlNode);
				twelvetone = new GNTwelveToneSMFMF(url);
			}
		}

		GNLinkData[] linkDataArray = GNLinkData.parseLinkData(trackNode);

		// If the response constructor throws, the trace is printed and only this track is skipped;
		// parseAlbum goes on with the remaining tracks.
		try {
			// Arguments are positional. The album artist is passed as artistName and the track or
			// fallback artist as ArtistName, and the shared status field leads.
			GNAlbumIDSearchResponse GNMAlbumIDSearchResponse = new GNAlbumIDSearchResponse(status, AlbumTitle, AlbumTitleYomi, artistName,
					ArtistYomi, ArtistBetsumei, ArtistName, artistyomi, artistBetsumei, AlbumTrackTitle,
					trackgnid, titleYomi, coverart, albumgnid, date, AlbumGenreName, AlbumGenreID,
					albumLinkDatatArray, linkDataArray, trackCount, trackNum, null // ArtistLPName
					, albumreview, albumbio, albumartistimage, genrearray, albumgenrearray, moodarray,
					temboarray, originarray, albumoriginarray, eraarray, albumeraarray,
					artisttypearray, albumartistypearray, trackFileIdentifier, twelvetone, false);

			response.add(GNMAlbumIDSearchResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parsing the GENRE descriptors in to their respective array elements
	 * @param node - An xml node. Should contain <GENRE> nodes as its children
	 * @return GNDescriptor array containing the genre descriptors.
	 **/
	
	private GNDescriptor[] parseGenre(Node node) {
		// Genre is the only descriptor kind with an ORD order and sorting by
		// GNDescriptorComparator; the others keep document order and pass a null order.
		ArrayList<Node> genres = GNDOM.childNodesNamed(node, "GENRE");
		ArrayList<GNDescriptor> GNDescriptorlist = new ArrayList<GNDescriptor>(genres
				.size());
		for (Node GENRE : genres) {
			String GENREID = GNDOM.attributeValue(GENRE, "ID");
			String GENREName = GNDOM.getNodeValue(GENRE);
			String order = GNDOM.attributeValue(GENRE, "ORD");
			GNDescriptor GNDescriptor = new GNDescriptor(GENREID, order, GENREName);
			GNDescriptorlist.add(GNDescriptor);

		}
		// An empty list skips sorting, and an empty array is returned.
		if (GNDescriptorlist.size() > 0) {
			Collections.sort(GNDescriptorlist, new GNDescriptorComparator());
		}
		GNDescriptor[] GenreArray = GNDescriptorlist
				.toArray(new GNDescriptor[GNDescriptorlist.size()]);
		return GenreArray;
	}
	
	/**
	 * Returns an empty array, never null, when the node has no MOOD children.
	 */
	private GNDescriptor[] parseMood(Node node) {
		ArrayList<Node> moods = GNDOM.childNodesNamed(node, "MOOD");
		ArrayList<GNDescriptor> GNDescriptorList = new ArrayList<GNDescriptor>(
				moods.size());
		for (Node mood : moods) {
			String MOODID = GNDOM.attributeValue(mood, "ID");
			String MOODName = GNDOM.getNodeValue(mood);
			GNDescriptor descriptor = new GNDescriptor(MOODID, null, MOODName);
			GNDescriptorList.add(descriptor);
		}
		GNDescriptor[] MoodArray = GNDescriptorList
				.toArray(new GNDescriptor[GNDescriptorList.size()]);
		return MoodArray;
	}

	/**
	 * Same pattern as mood, reading TEMPO children in document order.
	 */
	private GNDescriptor[] parseTempo(Node node) {
		ArrayList<Node> tempos = GNDOM.childNodesNamed(node, "TEMPO");
		ArrayList<GNDescriptor> GNDescriptorList = new ArrayList<GNDescriptor>(
				tempos.size());
		for (Node tempo : tempos) {
			String TEMPOID = GNDOM.attributeValue(tempo, "ID");
			String TEMPOName = GNDOM.getNodeValue(tempo);
			GNDescriptor descriptor = new GNDescriptor(TEMPOID, null, TEMPOName);
			GNDescriptorList.add(descriptor);
		}
		GNDescriptor[] TempoArray = GNDescriptorList
				.toArray(new GNDescriptor[GNDescriptorList.size()]);
		return TempoArray;
	}

	private GNDescriptor[] parseOrigin(Node node) {
		// Origin descriptors come from ARTIST_ORIGIN children, both on albums and on tracks.
		ArrayList<Node> origins = GNDOM.childNodesNamed(node, "ARTIST_ORIGIN");
		ArrayList<GNDescriptor> GNDescriptorList = new ArrayList<GNDescriptor>(
				origins.size());
		for (Node origin : origins) {
			String ORIGINID = GNDOM.attributeValue(origin, "ID");
			String ORIGINName = GNDOM.getNodeValue(origin);
			GNDescriptor descriptor = new GNDescriptor(ORIGINID, null, ORIGINName);
			GNDescriptorList.add(descriptor);
		}
		GNDescriptor[] OriginArray = GNDescriptorList
				.toArray(new GNDescriptor[GNDescriptorList.size()]);
		return OriginArray;
	}

	private GNDescriptor[] parseEra(Node node) {
		// Era descriptors come from ARTIST_ERA children; an empty result makes parseTrack use the
		// album array.
		ArrayList<Node> eras = GNDOM.childNodesNamed(node, "ARTIST_ERA");
		ArrayList<GNDescriptor> GNDescriptorList = new ArrayList<GNDescriptor>(
				eras.size());
		for (Node era : eras) {
			String ERAID = GNDOM.attributeValue(era, "ID");
			String ERAName = GNDOM.getNodeValue(era);
			GNDescriptor descriptor = new GNDescriptor(ERAID, null, ERAName);
			GNDescriptorList.add(descriptor);
		}

		GNDescriptor[] EraArray = GNDescriptorList
				.toArray(new GNDescriptor[GNDescriptorList.size()]);
		return EraArray;
	}

	private GNDescriptor[] parseArtistType(Node node) {
		// Artist-type descriptors come from ARTIST_TYPE children; an empty result on a track
		// likewise falls back to the album array.
		ArrayList<Node> types = GNDOM.childNodesNamed(node, "ARTIST_TYPE");
		ArrayList<GNDescriptor> GNDescriptorList = new ArrayList<GNDescriptor>(
				types.size());
		for (Node type : types) {
			String TYPEID = GNDOM.attributeValue(type, "ID");
			String TYPEName = GNDOM.getNodeValue(type);
			GNDescriptor descriptor = new GNDescriptor(TYPEID, null, TYPEName);
			GNDescriptorList.add(descriptor);
		}

		GNDescriptor[] TypeArray = GNDescriptorList
				.toArray(new GNDescriptor[GNDescriptorList.size()]);
		return TypeArray;
	}

}
