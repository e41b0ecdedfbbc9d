/*
 * Builds an authenticated album-fingerprint query from config settings and the fingerprint data
 * held in a GNSearchResult, posts it through FpxWebService with a 60-second timeout, and turns the
 * XML reply into GNSearchResponse objects stored back on that same result. The result object is
 * the shared state: formatXML reads its fingerprint data, while postResult and the parse methods
 * write an error code, a status code or the response array into it. FpxWebService is handed this
 * handler, and postResult is where its reply arrives. Config is read twice, once while building
 * the query and again while parsing, so both phases depend on the same property values.
 */
package com.ixdavan.mmid.MobileSDK;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Node;

class GNAlbumCoverArtPostHandler implements GNPostHandler 
{
	/**
	 * Read when the query is built and again during parsing (content.coverArt, the
	 * single-best-match flag), so a property changed between the post and the reply changes how
	 * the reply is read.
	 */
	protected GNConfig config;
	/**
	 * Raw response body, null until postResult runs.
	 */
	protected String resultData;
	/**
	 * Starts at -1 so that "no reply yet" differs from any real HTTP status.
	 */
	protected int httpStatusCode;
	protected GNSearchResultReady resultReady;
	/**
	 * Shared with the caller: it supplies the fingerprint data and receives error codes, status
	 * codes or responses.
	 */
	protected GNSearchResult result;
	private FPXCallback callback;

	
	// construct a new handler for the given fingerprint query
	GNAlbumCoverArtPostHandler(GNConfig config,GNSearchResultReady resultReady,GNSearchResult result, FPXCallback callback) 
	{
		this.config = config;
		this.resultData = null;
		this.httpStatusCode = -1;
		this.resultReady = resultReady;
		this.result = result;
        this.callback = callback;
	}
	
	// get the current result data
	String getResultData() { return resultData; }
	
	// format the query xml
	public String formatXML()
	{
		String clientId = config.getProperty("clientId");
		String userId = config.getProtectedProperty("userId");
		String lang = config.getProperty("content.lang");
		String version = config.getProperty("version");
		String country = config.getProperty("content.country");

		// Precondition: the result and its fingerprint data must both be set before the query is
		// formatted.
		GNAssert.Assert(result != null, "result is null");
		
		GNAssert.Assert(result.getFingerprintData() != null,"fingerprint XML is null");
		
		String fpString = result.getFingerprintData();
		boolean isPhilips = false;
		GNFingerprintQueryElement fpQelem;
		// The fingerprint text containing "Philips" anywhere picks the stream element and sets
		// isPhilips, which becomes the query's retunMatchedPositionEnabled argument, so only these
		// queries ask for RETURN_MATCHED_POSITION.
		if (fpString.indexOf("Philips") != -1)
		{
			fpQelem = new GNMIDStreamFingerprintQueryElement(fpString);
			isPhilips = true;
		}
		else
		{
			fpQelem = new GNMIDFileFingerprintQueryElement(fpString);
		}
		
		boolean inlineArtistBiography = config.getBooleanProperty("Content.contributor.biography");
		boolean inlineReviewFlag = config.getBooleanProperty("Content.review");
		boolean inlineArtistImage = config.getBooleanProperty("Content.contributor.images");
		boolean inlineCoverArtEnabled = config.getBooleanProperty("content.coverArt");
		String coverArtSizePreference = config.getProperty("content.coverart.sizepreference"); // A String
		
		// preferred link source, sent as PREFER_XID
		String preferredLinkSource = config.getProperty("content.link.preferredsource");

		String genreDetailLevel = config.getProperty("content.genre.level");
		String moodDetailLevel = config.getProperty("content.mood.level");
		String tempoDetailLevel = config.getProperty("content.tempo.level");
		String originDetailLevel = config.getProperty("content.origin.level");
		String eraDetailLevel = config.getProperty("content.era.level");
		String artistTypeDetailLevel = config.getProperty("content.artisttype.level");
		boolean moodFlag = config.getBooleanProperty("content.mood");
		boolean tempoFlag = config.getBooleanProperty("content.tempo");
		boolean originFlag = config.getBooleanProperty("content.origin");
		boolean eraFlag = config.getBooleanProperty("content.era");
		boolean artistTypeFlag = config.getBooleanProperty("content.artisttype");
		boolean genreCoverArt = config.getBooleanProperty("content.coverart.genrecoverart");
		boolean twelveToneEnabled = config.getBooleanProperty("content.link.twelvetonesmfmf");
		
		boolean isSingleBestMatch = config.getBooleanProperty("content.musicid.querypreference.singlebestmatch"); // true: single best result, false: all results
		
		// Arguments are positional and many are adjacent booleans or Strings, so a swap still
		// compiles; the literal true fills linkExtendedEnabled, so LINK is always requested in
		// SELECT_EXTENDED.
		String fpXML = GNQuery.formatAuthQuery(clientId,userId,version,lang,
        		new GNAlbumCoverFingerprintQuery(fpQelem,inlineCoverArtEnabled, coverArtSizePreference, genreCoverArt, true, inlineArtistBiography, inlineReviewFlag, inlineArtistImage, isPhilips, preferredLinkSource,genreDetailLevel,moodDetailLevel,tempoDetailLevel,isSingleBestMatch,moodFlag,tempoFlag,originFlag,eraFlag,artistTypeFlag,twelveToneEnabled,originDetailLevel,eraDetailLevel,artistTypeDetailLevel),country);
		
		return fpXML;
	}

	// do the post
	public void doPost(String xml)
 	{
 		// create the webservices object
		FpxWebService webService =
    		new FpxWebService(xml,true,config,this,callback);
		
		// 60 second timeout
		webService.setTimerAndWebservicesBlockingPost(60);

    	// now wait for the post to complete
    	webService.webservicesBlockingPost();

    	// cancel the timer
    	webService.cancelTimer();
 	}

	// called by the webservices layer when a result is posted
	public void postResult(
		String resultData,int httpStatusCode,String errMessage)
	{
		// Stored before any branch, so getResultData returns the body even when the status is an
		// error.
		this.resultData = resultData;
		this.httpStatusCode = httpStatusCode;
        
		// Checked in this order: 408 gives a network failure, 500 gives code 5004 with errMessage
		// unprefixed, any other non-200 gives WSFailure (e.g. 404 yields "webservices http status:
		// 404 : ..."), and only 200 is parsed.
		if (this.httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
		{
			result.setErrCode(GNResult.WSNetworkFailure);
			result.setErrMessage("webservices http status: " +
				this.httpStatusCode + " : " + errMessage);
		}
		else if (this.httpStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
		{
			result.setErrCode(5004);
			result.setErrMessage(errMessage);
		}
		else if (this.httpStatusCode != HttpURLConnection.HTTP_OK)
		{
			result.setErrCode(GNResult.WSFailure);
			result.setErrMessage("webservices http status: " +
				this.httpStatusCode + " : " + errMessage);
		}
		else
		{
			// parse the response
			GNAssert.Assert(resultData != null,"resultData is null");
			
			// A body that cannot be parsed gives a null node; the result then gets an
			// invalid-format error and no responses.
			Node resultDOM = GNDOM.parseDOM(this.resultData);
			
			if (resultDOM == null)
			{
				result.setErrCode(GNResult.WSInvalidDataFormatFailure);
				result.setErrMessage("webservices xml can't be parsed");
			}
			else
			{
				// parse the response into the result
				parseResponses(resultDOM);

			}
		}
	}

	
	// parse the response
	protected void parseResponses(Node resultDOM)
	{
		// Single protected hook, so a subclass can replace the parsing while keeping the HTTP
		// status handling.
		parseAlbumCovertArtResponses(resultDOM);
	}
	
	// parse the responses for an album cover art request
	protected void parseAlbumCovertArtResponses(Node resultDOM)
	{
		// parseResponse returns status, error message and menu node at indexes 0, 1 and 2; the
		// casts below depend on that order.
		Object[] responseData = GNDOM.parseResponse(resultDOM);
		String status = (String)responseData[0];
		String errMessage = (String)responseData[1];
		Node menuDOM = (Node)responseData[2];
		
		// NO_MATCH sets only a status code and ERROR only an error; any other status falls through
		// to build one response per album.
		if (status.equals("NO_MATCH"))
		{
			result.setStatusCode(GNResult.WSFingerprintSearchNoMatchStatus);
		}
		else if (status.equals("ERROR"))
		{
			result.setErrMessage("webservices error: " + errMessage);
			result.setErrCode(GNResult.WSFailure);
		}
		else
		{
			ArrayList<GNSearchResponse> responseVec = new ArrayList<GNSearchResponse>();

			// Each ALBUM child of the menu becomes one GNSearchResponse, in document order.
			for (Node albumDOM : GNDOM.childNodesNamed(menuDOM,"ALBUM"))
			{
				String albumId = GNDOM.singleChildNodeValue(albumDOM, "GN_ID");
				String artist = GNDOM.singleChildNodeValue(albumDOM, "ARTIST");
				
				GNDescriptor[] genreArray = parseGenre(albumDOM);
				GNDescriptor[] originArray = parseOrigin(albumDOM);
				GNDescriptor[] eraArray = parseEra(albumDOM);
				GNDescriptor[] artistTypeArray = parseArtistType(albumDOM);
				
				
				String albumArtistYomi = null, albumArtistBetsumei = null;
				// A later phonetic node with the same DATASOURCE overwrites an earlier one, and
				// other data sources are ignored.
				for (Node phoneticDOM : GNDOM.childNodesNamed(albumDOM,"ARTIST_PHONETIC")) 
				{
					String dataSource = GNDOM.attributeValue(phoneticDOM,"DATASOURCE");
					if (dataSource.equals("aim-yomi"))
					{
						albumArtistYomi = GNDOM.getNodeValue(phoneticDOM);
					} 
					else if (dataSource.equals("aim-betsumei"))
					{
						albumArtistBetsumei = GNDOM.getNodeValue(phoneticDOM);
					}
				}
				

				String arReviewURL = null, arArtistBioURL = null, arArtImageURL = null; 
				// Kept in a list because the URL nodes are scanned twice: once for links here and
				// once for cover art below.
				ArrayList<Node> urlsDOM = GNDOM.childNodesNamed(albumDOM, "URL");
			    // For each link type only the first URL is kept, because later ones fail the null
			    // check.
			    for (Node urlDOM : urlsDOM)
			    {
			    	String value = GNDOM.getNodeValue(urlDOM);
			    	String aType = GNDOM.attributeValue(urlDOM,"TYPE");
			    	if ((aType.equals("REVIEW")) && (arReviewURL == null))
			    	{
			    		arReviewURL = value;
			    	}
			    	else if ((aType.equals("ARTIST_BIOGRAPHY")) && (arArtistBioURL == null))
			    	{
			    		arArtistBioURL = value;
			    	}
			    	else if ((aType.equals("ARTIST_IMAGE")) && (arArtImageURL == null))
			    	{
			    		arArtImageURL = value;
			    	}
			    }
			    
			    boolean inlineCoverArtEnabled = config.getBooleanProperty("content.coverArt");
				GNCoverArt albumCoverArt = null;
			    // With content.coverArt off, albumCoverArt stays null even if the reply has cover
			    // URLs; when on, the last GENRE_COVERART or COVERART URL wins since each match
			    // reassigns it.
			    if (inlineCoverArtEnabled)
			    {
				    for (Node urlDOM : urlsDOM)
				    {
				    	String value = GNDOM.getNodeValue(urlDOM);
				    	String aType = GNDOM.attributeValue(urlDOM,"TYPE");
				    	if (aType.equals("GENRE_COVERART") || aType.equals("COVERART"))
				    	{
				    		albumCoverArt = new GNCoverArt(value);
				    	}
				    }
			    }
			    String albumTitle = GNDOM.singleChildNodeValue(albumDOM, "TITLE");
					
				String albumTitleYomi = null;
				for (Node phoneticDOM : GNDOM.childNodesNamed(albumDOM,"TITLE_PHONETIC")) 
				{
					String dataSource = GNDOM.attributeValue(phoneticDOM,"DATASOURCE");
					if (dataSource.equals("aim-yomi"))
					{
						albumTitleYomi = GNDOM.getNodeValue(phoneticDOM);
					}
				}
				
				String trackCount = GNDOM.singleChildNodeValue(albumDOM, "TRACK_COUNT");
								
				// get the genre
				String genre = null;
				String genreId = null;
				// Album genre is the first entry after parseGenre's sort, or null with its id when
				// the album has no GENRE nodes.
				if (genreArray.length > 0)
				{
					genre = genreArray[0].getData();
					genreId = genreArray[0].getId();
				}
				
				// get album date (optional)
				String albumDate = GNDOM.optionalSingleChildNodeValue(albumDOM, "DATE");
				
				GNLinkData[] albumLinkData = GNLinkData.parseLinkData(albumDOM);
				// The matched track comes from a single TRACK child; its number, title and GN_ID
				// use the non-optional lookups, while MATCHED_POSITION and ARTIST below use the
				// optional ones.
				Node matchTrackDOM = GNDOM.singleChildNodeNamed(albumDOM, "TRACK");
				String matchTrackNum = GNDOM.singleChildNodeValue(matchTrackDOM, "TRACK_NUM");
				String matchTrackTitle = GNDOM.singleChildNodeValue(matchTrackDOM, "TITLE");
				
				GNDescriptor[] mtGenreArray = parseGenre(matchTrackDOM);
				GNDescriptor[] mtMoodArray = parseMood(matchTrackDOM);
				GNDescriptor[] mtTempoArray = parseTempo(matchTrackDOM);
				GNDescriptor[] mtOriginArray = parseOrigin(matchTrackDOM);
				// Track-level origin, era and artist type fall back to the album-level arrays when
				// the track has none; genre, mood and tempo have no such fallback.
				if (mtOriginArray.length==0||mtOriginArray==null)
				{
					mtOriginArray = originArray;
				}
				GNDescriptor[] mtEraArray = parseEra(matchTrackDOM);
				if (mtEraArray.length==0||mtEraArray==null)
				{
					mtEraArray = eraArray;
				}
				GNDescriptor[] mtArtistTypeArray = parseArtistType(matchTrackDOM);
				if (mtArtistTypeArray.length==0||mtArtistTypeArray==null)
				{
					mtArtistTypeArray = artistTypeArray;
				}
								
				String matchTrackGNId = GNDOM.singleChildNodeValue(matchTrackDOM, "GN_ID");
				
				String trackTitleYomi = null;
				for (Node phoneticDOM : GNDOM.childNodesNamed(matchTrackDOM,"TITLE_PHONETIC")) 
				{
					String dataSource = GNDOM.attributeValue(phoneticDOM,"DATASOURCE");
					if (dataSource.equals("aim-yomi"))
					{
						trackTitleYomi = GNDOM.getNodeValue(phoneticDOM);
					}
				}
				GNTwelveToneSMFMF mtTwelveToneSF = null;

				String matchTrackArtistBiographyURL = null;
				String matchTrackArtistImageURL = null;
			    // The first track-level ARTIST_BIOGRAPHY and ARTIST_IMAGE URLs also replace the
			    // album-level ones found above, so track links win when present; the first
			    // 12TONESMFMF URL builds mtTwelveToneSF.
			    for (Node matchTrackUrlDOM : GNDOM.childNodesNamed(matchTrackDOM, "URL"))
			    {
			    	String toTestAType = GNDOM.attributeValue(matchTrackUrlDOM,"TYPE");

			    	if (toTestAType.equals("ARTIST_BIOGRAPHY") && matchTrackArtistBiographyURL == null)
			    	{
			    		matchTrackArtistBiographyURL = GNDOM.getNodeValue(matchTrackUrlDOM);
			    		arArtistBioURL = matchTrackArtistBiographyURL;
			    	}
			    	else if (toTestAType.equals("ARTIST_IMAGE") && matchTrackArtistImageURL == null)
			    	{
			    		matchTrackArtistImageURL = GNDOM.getNodeValue(matchTrackUrlDOM);
			    		arArtImageURL = matchTrackArtistImageURL;
			    	}
			    	else if (toTestAType.equals("12TONESMFMF") && mtTwelveToneSF == null)
			    	{
			    		mtTwelveToneSF = new GNTwelveToneSMFMF(GNDOM.getNodeValue(matchTrackUrlDOM));
					}
			    }
				
				String matchedPosition = GNDOM.optionalSingleChildNodeValue(matchTrackDOM, "MATCHED_POSITION");

				// get the track artist (if exists)
				String matchTrackArtist = GNDOM.optionalSingleChildNodeValue(matchTrackDOM, "ARTIST");
				String matchTrackArtistYomi = null;
				String matchTrackArtistBetsumei = null;
				// A track with its own ARTIST takes that artist's phonetics; otherwise the album
				// artist is used. Either way, any phonetic still null is then filled from the
				// album, e.g. a track artist with only an aim-yomi node gets its betsumei from the
				// album.
				if (matchTrackArtist != null) 
				{
					for (Node phoneticDOM : GNDOM.childNodesNamed(matchTrackDOM,"ARTIST_PHONETIC")) 
					{
						String dataSource = GNDOM.attributeValue(phoneticDOM,"DATASOURCE");
						if (dataSource.equals("aim-yomi"))
						{
							matchTrackArtistYomi = GNDOM.getNodeValue(phoneticDOM);
						} 
						else if (dataSource.equals("aim-betsumei"))
						{
							matchTrackArtistBetsumei = GNDOM.getNodeValue(phoneticDOM);
						}
					}
				} 
				else 
				{
					matchTrackArtist = artist;
					matchTrackArtistYomi = null;
					matchTrackArtistBetsumei = null;
				}
				if (matchTrackArtistYomi == null) { matchTrackArtistYomi = albumArtistYomi; }
				if (matchTrackArtistBetsumei == null) { matchTrackArtistBetsumei = albumArtistBetsumei; }
				
				// the number of DATA nodes is checked but not acted on
				if (inlineCoverArtEnabled)
				{
					ArrayList<Node> dataDOMs = GNDOM.childNodesNamed(albumDOM, "DATA");
					int numDataNodes = dataDOMs.size();
					if (numDataNodes != 1)
					{
					}
				}
				
				
				// isAlbumMatch is the inverse of the single-best-match setting as read at parse
				// time, not as sent in the query.
				GNLinkData[] matchTrackLinkData = GNLinkData.parseLinkData(matchTrackDOM);
				boolean isSingleBestMatch = config.getBooleanProperty("content.musicid.querypreference.singlebestmatch");
				boolean isAlbumMatch = !isSingleBestMatch;
				// get response with links
				GNSearchResponse response = new GNSearchResponse(status, 
					albumTitle,albumTitleYomi,
					artist,albumArtistYomi,albumArtistBetsumei,
					matchTrackArtist,matchTrackArtistYomi,matchTrackArtistBetsumei,
					matchTrackTitle,matchTrackGNId,trackTitleYomi,
					albumCoverArt,
					albumId,albumDate,albumLinkData,matchTrackLinkData,
					trackCount,matchTrackNum,matchedPosition,arReviewURL,
					arArtistBioURL,arArtImageURL,
					mtGenreArray,genreArray,mtMoodArray,mtTempoArray,
					mtOriginArray, originArray, mtEraArray, eraArray, mtArtistTypeArray, artistTypeArray, mtTwelveToneSF,isAlbumMatch);
				
				responseVec.add(response);
			}// end - for each album
			
			// Set even when no ALBUM nodes exist, giving an empty array rather than leaving
			// earlier responses in place.
			GNSearchResponse[] responseArray = responseVec.toArray(new GNSearchResponse[responseVec.size()]);
			result.setResponses(responseArray);
		}// end - else not NO_MATCH	
	}
	
	/**
	 * Only genres keep the ORD attribute and are sorted with GNDescriptorComparator; the other
	 * descriptor parsers pass a null order and keep document order.
	 */
	private GNDescriptor[] parseGenre(Node parentDOM)
	{
		ArrayList<Node> genresDOM = GNDOM.childNodesNamed(parentDOM, "GENRE");
		ArrayList<GNDescriptor> genreVec = new ArrayList<GNDescriptor>(genresDOM.size());
		for (Node genreDOM : genresDOM) 
		{
			String id = GNDOM.attributeValue(genreDOM,"ID");
			String data = GNDOM.getNodeValue(genreDOM);
			String orderNumber = GNDOM.attributeValue(genreDOM,"ORD");
			genreVec.add(new GNDescriptor(id, orderNumber, data));
		}
		if (genreVec.size()>0)
		{
			Collections.sort(genreVec,new GNDescriptorComparator());
		}
		GNDescriptor[] genreArray = genreVec.toArray(new GNDescriptor[genreVec.size()]);
		return genreArray;
	}
	
	/**
	 * Mood has no album-level fallback; an empty array here reaches the response as is.
	 */
	private GNDescriptor[] parseMood(Node parentDOM)
	{
		ArrayList<Node> moodsDOM = GNDOM.childNodesNamed(parentDOM, "MOOD");
		ArrayList<GNDescriptor> moodsVec = new ArrayList<GNDescriptor>(moodsDOM.size());
		for (Node moodDOM : moodsDOM) 
		{
			String id = GNDOM.attributeValue(moodDOM,"ID");
			String data = GNDOM.getNodeValue(moodDOM);
			moodsVec.add(new GNDescriptor(id, null, data));
		}
		
		GNDescriptor[] moodArray = moodsVec.toArray(new GNDescriptor[moodsVec.size()]);
		return moodArray;
	}
	
	/**
	 * Same pattern as parseMood, reading TEMPO children with no order value.
	 */
	private GNDescriptor[] parseTempo(Node parentDOM)
	{
		ArrayList<Node> tempoDOM = GNDOM.childNodesNamed(parentDOM, "TEMPO");
		ArrayList<GNDescriptor> tempoVec = new ArrayList<GNDescriptor>(tempoDOM.size());
		for (Node tmpDOM : tempoDOM) 
		{
			String id = GNDOM.attributeValue(tmpDOM,"ID");
			String data = GNDOM.getNodeValue(tmpDOM);
			tempoVec.add(new GNDescriptor(id, null, data));
		}
		GNDescriptor[] tempoArray = tempoVec.toArray(new GNDescriptor[tempoVec.size()]);
		return tempoArray;
	}
	
	/**
	 * Reads ARTIST_ORIGIN children; an empty array from a track makes the caller use the album's
	 * origins instead.
	 */
	private GNDescriptor[] parseOrigin(Node parentDOM)
	{
		ArrayList<Node> originDOM = GNDOM.childNodesNamed(parentDOM, "ARTIST_ORIGIN");
		ArrayList<GNDescriptor> originVec = new ArrayList<GNDescriptor>(originDOM.size());
		for (Node orgDOM : originDOM) 
		{
			String id = GNDOM.attributeValue(orgDOM,"ID");
			String data = GNDOM.getNodeValue(orgDOM);
			originVec.add(new GNDescriptor(id, null, data));
		}
		GNDescriptor[] originArray = originVec.toArray(new GNDescriptor[originVec.size()]);
		return originArray;
	}
	
	/**
	 * Reads ARTIST_ERA children; an empty track result falls back to the album's eras in the
	 * caller.
	 */
	private GNDescriptor[] parseEra(Node parentDOM)
	{
		ArrayList<Node> eraDOM = GNDOM.childNodesNamed(parentDOM, "ARTIST_ERA");
		ArrayList<GNDescriptor> eraVec = new ArrayList<GNDescriptor>(eraDOM.size());
		for (Node euDOM : eraDOM) 
		{
			String id = GNDOM.attributeValue(euDOM,"ID");
			String data = GNDOM.getNodeValue(euDOM);
			eraVec.add(new GNDescriptor(id, null, data));
		}
		GNDescriptor[] eraArray = eraVec.toArray(new GNDescriptor[eraVec.size()]);
		return eraArray;
	}
	
	/**
	 * Reads ARTIST_TYPE children; an empty track result falls back to the album's artist types in
	 * the caller.
	 */
	private GNDescriptor[] parseArtistType(Node parentDOM)
	{
		ArrayList<Node> artistTypeDOM = GNDOM.childNodesNamed(parentDOM, "ARTIST_TYPE");
		ArrayList<GNDescriptor> artistTypeVec = new ArrayList<GNDescriptor>(artistTypeDOM.size());
		for (Node atyDOM : artistTypeDOM) 
		{
			String id = GNDOM.attributeValue(atyDOM,"ID");
			String data = GNDOM.getNodeValue(atyDOM);
			artistTypeVec.add(new GNDescriptor(id, null, data));
		}
		GNDescriptor[] artistTypeArray = artistTypeVec.toArray(new GNDescriptor[artistTypeVec.size()]);
		return artistTypeArray;
	}
}
