/*
 * Builds the XML QUERY element for an album search from values fixed at construction. formatXML
 * HTML-encodes the artist, album and track text, then appends option fragments from the private
 * helpers. Each helper returns either a complete OPTION block or an empty string, so formatXML can
 * concatenate all of them unconditionally. The cover-art options are added only when the search
 * mode is SINGLE_BEST.
 */
package com.ixdavan.mmid.MobileSDK;

import android.text.TextUtils;

class GNAlbumSearchQuery extends GNQuery
{
	private String artist;
	private String album;
	private String track;

	/**
	 * Mode text for the MODE element; when it is empty, formatXML leaves out both the MODE element
	 * and the cover-art options.
	 */
	private String searchCmdMode;

	private String coverArtSizePreference;
	private String preferredLinkSource;
  	private String genreLevel;


  	private boolean inlineCoverArtEnabled;
	private boolean fallbackGenreCoverEnabled;
	private boolean linkExtendedEnabled;
	private boolean artistBiographyExtendedEnabled;
	private boolean reviewExtendedEnabled;
	private boolean artistImageExtendedEnabled;

	
	GNAlbumSearchQuery(String artist, String album, String track, boolean inlineCoverArtEnabled, String coverArtSizePreference, boolean fallbackGenreCoverEnabled, boolean linkExtendedEnabled, boolean artistBiographyExtendedEnabled, boolean reviewExtendedEnabled, boolean artistImageExtendedEnabled, String preferredLinkSource, String genreLevel)
	{
		this.artist 						= artist;
		this.album 							= album;
		this.track 							= track;
		this.inlineCoverArtEnabled 			= inlineCoverArtEnabled;
		this.coverArtSizePreference 		= coverArtSizePreference;
		this.fallbackGenreCoverEnabled 		= fallbackGenreCoverEnabled;
		this.linkExtendedEnabled 			= linkExtendedEnabled;
		this.artistBiographyExtendedEnabled = artistBiographyExtendedEnabled;
		this.reviewExtendedEnabled 			= reviewExtendedEnabled;
		this.artistImageExtendedEnabled 	= artistImageExtendedEnabled;
		this.preferredLinkSource 			= preferredLinkSource;
		this.genreLevel 					= genreLevel;

		// Starts empty, so formatXML emits no MODE element and no cover options unless this value
		// is changed.
		this.searchCmdMode					= "";
	}


	String formatXML()
	{

		String coverFormat = "";
		String coverSize = "";
		String genreCover = "";

		// The cover format, cover size and genre-cover fallback options only apply in SINGLE_BEST
		// mode; in any other mode they stay empty strings.
		if (this.searchCmdMode.equals("SINGLE_BEST"))
		{
			coverFormat = coverFormatXML();
			coverSize = coverSizeXML();
			genreCover = genreCoverXML();
		}


		// A null field becomes an empty TEXT element rather than the literal "null". htmlEncode
		// escapes characters such as & and < so user text cannot break the XML structure.
		String albumArtist = (this.artist == null) ? "" : TextUtils.htmlEncode(this.artist);
		String albumTitle = (this.album == null) ? "" : TextUtils.htmlEncode(this.album);
		String albumTrack = (this.track == null) ? "" : TextUtils.htmlEncode(this.track);

		// Element order is fixed: MODE, the three TEXT elements, the cover options,
		// SELECT_EXTENDED, SELECT_DETAIL, then PREFER_XID.
		String query =  "  <QUERY CMD=\"ALBUM_SEARCH\">\n" + 
						(this.searchCmdMode.length() > 0 ? "    <MODE>" + this.searchCmdMode + "</MODE>\n" : "") +
					    "    <TEXT TYPE=\"ARTIST\">" + albumArtist + "</TEXT>" + "\n" +
						"    <TEXT TYPE=\"ALBUM_TITLE\">" + albumTitle + "</TEXT>" + "\n" +
						"    <TEXT TYPE=\"TRACK_TITLE\">" + albumTrack + "</TEXT>" + "\n" +
						coverFormat +
						coverSize +
						genreCover +
						formatSelectExtendedXML() +
						formatSelectDetailXML() + 
						preferredLinkSourceXML() + 
						"  </QUERY>" + "\n";
		return query;
	}

	private String coverFormatXML()
	{
		return this.inlineCoverArtEnabled ? 
													"<OPTION>\n" +
													"<PARAMETER>COVER_FORMAT</PARAMETER>\n" + 
													"<VALUE>DATA</VALUE>\n" +
													"</OPTION>\n" : "";
	}

	private String coverSizeXML()
	{
		// A null size preference omits the COVER_SIZE option entirely.
		return this.coverArtSizePreference != null ? 
													"<OPTION>\n" + 
													"  <PARAMETER>COVER_SIZE</PARAMETER>\n" +
													"  <VALUE>" + this.coverArtSizePreference + "</VALUE>\n" +
													"</OPTION>\n" : "";
	}

	private String genreCoverXML()
	{
		return this.fallbackGenreCoverEnabled ? 
													"<OPTION>\n" + 
													"<PARAMETER>FALLBACK_GENRECOVER</PARAMETER>\n" + 
													"<VALUE>YES</VALUE>\n" + 
													"</OPTION>\n" : "";
	}

	/**
	 * Joins the enabled extended sections into one comma-separated value in a fixed order. For
	 * example, link and review enabled with the others off gives "LINK,REVIEW". With no flags set
	 * the list is empty and no option is emitted.
	 */
	private String formatSelectExtendedXML()
	{
		String selectExtended = "";

		if (this.linkExtendedEnabled)
		{
			if ("".length() > 0)
				selectExtended += ",LINK";
			else
				selectExtended = "LINK";
		}

		// Each later token is prefixed with a comma only when the list already holds something, so
		// there is no leading comma.
		if (this.artistBiographyExtendedEnabled)
		{
			if (selectExtended.length() > 0)
				selectExtended += ",ARTIST_BIOGRAPHY";
			else
				selectExtended = "ARTIST_BIOGRAPHY";	
		}

		if (this.reviewExtendedEnabled)
		{
			if (selectExtended.length() > 0)
				selectExtended += ",REVIEW";
			else
				selectExtended = "REVIEW";	
		}

		if (this.artistImageExtendedEnabled)
		{
			if (selectExtended.length() > 0)
				selectExtended += ",ARTIST_IMAGE";
			else
				selectExtended = "ARTIST_IMAGE";
		}

		return ((selectExtended.length() > 0) ? 
													"<OPTION>\n" + 
													"<PARAMETER>SELECT_EXTENDED</PARAMETER>\n" + 
													"<VALUE>" + selectExtended + "</VALUE>\n" + 
													"</OPTION>\n" : "");
	}

	private String formatSelectDetailXML()
	{
		String selectDetail = "";


		// genreLevel must be non-null because length() is called on it. Only the exact value
		// "EXTENDED" produces GENRE:3LEVEL; any other value, including empty, omits the option.
		if ((this.genreLevel.length() > 0) && (this.genreLevel.equals("EXTENDED")))
			selectDetail = "GENRE:3LEVEL";

		return ((selectDetail.length() > 0) ? 
													"<OPTION>\n" + 
													"<PARAMETER>SELECT_DETAIL</PARAMETER>\n" + 
													"<VALUE>" + selectDetail + "</VALUE>\n" + 
													"</OPTION>\n" : "");
	}


	private String preferredLinkSourceXML()
	{
		// A null link source omits the PREFER_XID option.
		return this.preferredLinkSource != null ?	"<OPTION>\n" + 
													"  <PARAMETER>PREFER_XID</PARAMETER>\n" +
													"  <VALUE>" + this.preferredLinkSource + "</VALUE>\n" +
													"</OPTION>\n" : "";

	}
}
