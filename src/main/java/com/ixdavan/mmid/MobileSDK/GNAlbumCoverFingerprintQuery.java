/*
 * Holds the options for an album-fingerprint query and renders them as a QUERY element with CMD
 * ALBUM_FINGERPRINT. formatXML writes a MODE, the fingerprint element's own XML, then OPTION
 * blocks in a fixed order: COVER_SIZE, FALLBACK_GENRECOVER, SELECT_EXTENDED, SELECT_DETAIL,
 * PREFER_XID and RETURN_MATCHED_POSITION. Each helper returns an empty string when its option is
 * off, so a disabled option leaves no trace in the text. The constructor sets all state and
 * formatXML only reads it, so calling formatXML again gives the same text.
 */
package com.ixdavan.mmid.MobileSDK;

// This is the internal type representing an album cover fingerprint element
// of a query.
class GNAlbumCoverFingerprintQuery extends GNQuery 
{
	private GNFingerprintQueryElement fingerprint;
	private boolean inlineCoverArtEnabled;
	private String coverArtSizePreference;
	private boolean fallbackGenreCoverEnabled;
	private boolean linkExtendedEnabled;
	private String preferredLinkSource;
	private boolean artistBiographyExtendedEnabled;
	private boolean reviewExtendedEnabled;
	private boolean artistImageExtendedEnabled;
	/**
	 * Name kept as declared; the post handler fills it with its isPhilips flag.
	 */
	private boolean retunMatchedPositionEnabled;
	private boolean isSingleBestMatch;
	private String moodLevel;
	private String genreLevel;
	private String tempoLevel;
	private boolean moodFlag;
	private boolean tempoFlag;
	private boolean originFlag;
	private boolean eraFlag;
	private boolean artistTypeFlag;
	private String originLevel; 
	private String eraLevel;
	private String artistTypeLevel;
	private boolean twelveToneEnabled;
	
	/**
	 * The null check on fingerprint is a Java assert, which only runs when assertions are enabled
	 * in the JVM.
	 */
	GNAlbumCoverFingerprintQuery(GNFingerprintQueryElement fingerprint,
		boolean inlineCoverArtEnabled, String coverArtSizePreference, boolean fallbackGenreCoverEnabled, 
		boolean linkExtendedEnabled,
		boolean artistBiographyExtendedEnabled,
		boolean reviewExtendedEnabled,
		boolean artistImageExtendedEnabled,
		boolean retunMatchedPositionEnabled,
		String preferredLinkSource,
		String genreLevel, String moodLevel, String tempoLevel,
		boolean isSingleBestMatch, boolean moodFlag, boolean tempoFlag,
		boolean originFlag, boolean eraFlag, boolean artistTypeFlag,
		boolean twelveToneEnabled,
		String originLevel, String eraLevel, String artistTypeLevel)
	{
		assert fingerprint != null;
		this.fingerprint = fingerprint;
		this.inlineCoverArtEnabled = inlineCoverArtEnabled;
		this.coverArtSizePreference = coverArtSizePreference;
		this.fallbackGenreCoverEnabled = fallbackGenreCoverEnabled;
		this.linkExtendedEnabled = linkExtendedEnabled;
		this.preferredLinkSource = preferredLinkSource;
		this.artistBiographyExtendedEnabled = artistBiographyExtendedEnabled;
		this.reviewExtendedEnabled = reviewExtendedEnabled;
		this.artistImageExtendedEnabled = artistImageExtendedEnabled;
		this.retunMatchedPositionEnabled = retunMatchedPositionEnabled;
		this.isSingleBestMatch = isSingleBestMatch;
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
		this.twelveToneEnabled = twelveToneEnabled;
	}
	
	String formatXML() 
	{
		// Determine Mode
		String mode = "";
		// Single best with cover art gives SINGLE_BEST_COVER and single best alone gives
		// SINGLE_BEST; when single best is off, MODE is sent empty whatever the cover setting.
		if (isSingleBestMatch && inlineCoverArtEnabled)
		{
			mode = "SINGLE_BEST_COVER";
		}
		else if (isSingleBestMatch)
		{
			mode = "SINGLE_BEST";
		}
		
		// Option blocks come in this fixed sequence after the fingerprint XML; disabled ones add
		// nothing.
		return "\n<QUERY CMD=\"ALBUM_FINGERPRINT\">\n" +
			"<MODE>" + mode + "</MODE>" +
			fingerprint.formatXML() + coverSizeXML() + genreCoverXML() + formatSelectExtendedXML() + formatSelectDetailXML() + 
			preferredLinkSourceXML() + formatReturnMatachedPositionXML()+
			"</QUERY>\n";
	}


	// set RETURN_MATCHED_POSITION if enabled
	private String formatReturnMatachedPositionXML() 
	{
		return (retunMatchedPositionEnabled) ? 
			"<OPTION>\n" +
			"<PARAMETER>RETURN_MATCHED_POSITION</PARAMETER>\n" +
			"<VALUE>YES</VALUE>\n" +
			"</OPTION>\n"
			: "";
	}

	// set COVER_FORMAT to DATA for single best cover queries
	private String coverFormatXML() 
	{
		return (inlineCoverArtEnabled && isSingleBestMatch) ? 
			"<OPTION>\n" +
			"<PARAMETER>COVER_FORMAT</PARAMETER>\n" +
			"<VALUE>DATA</VALUE>\n" +
			"</OPTION>\n" : 
			"";
	}

	// set COVER_SIZE if given
	private String coverSizeXML() 
	{
		// A null preference omits the option; any other value, even an empty one, is inserted as
		// given.
		return (coverArtSizePreference != null) ? 
			"<OPTION>\n  <PARAMETER>COVER_SIZE</PARAMETER>\n  <VALUE>" + coverArtSizePreference + "</VALUE>\n</OPTION>\n" : 
			"";
	}
    
    // set  FALLBACK_GENRECOVER if given
	private String genreCoverXML() 
	{
		// Sent only as YES; when disabled the option is left out rather than sent as NO.
		return (fallbackGenreCoverEnabled) ? 
			"<OPTION>\n" +
			"<PARAMETER>FALLBACK_GENRECOVER</PARAMETER>\n" +
			"<VALUE>YES</VALUE>\n" +
			"</OPTION>\n" : 
			"";
	}

	// build the SELECT_EXTENDED option from the enabled extensions
	private String formatSelectExtendedXML() 
	{
		// Builds a comma-joined list in a fixed order, each step adding a comma only when the list
		// is non-empty; e.g. link, mood and era enabled gives "LINK,MOOD,ARTIST_OET".
		String selectExtendedValue = "";
		// COVER is requested only together with single best, matching the SINGLE_BEST_COVER mode.
		if (inlineCoverArtEnabled && isSingleBestMatch)
		{
			if (selectExtendedValue.length() > 0)
			{
				selectExtendedValue += ",COVER";
			}
			else
			{
				selectExtendedValue = "COVER";
			}
		}
		
		if (linkExtendedEnabled)
		{
			if (selectExtendedValue.length() > 0)
			{
				selectExtendedValue += ",LINK";
			}
			else
			{
				selectExtendedValue = "LINK";
			}
		}
		if (artistBiographyExtendedEnabled)
		{
			if (selectExtendedValue.length() > 0)
			{
				selectExtendedValue += ",ARTIST_BIOGRAPHY";
			}
			else
			{
				selectExtendedValue = "ARTIST_BIOGRAPHY";
			}
		}
		if (reviewExtendedEnabled)
		{
			if (selectExtendedValue.length() > 0)
			{
				selectExtendedValue += ",REVIEW";
			}
			else
			{
				selectExtendedValue = "REVIEW";
			}
		}
		if (artistImageExtendedEnabled)
		{
			if (selectExtendedValue.length() > 0)
			{
				selectExtendedValue += ",ARTIST_IMAGE";
			}
			else
			{
				selectExtendedValue = "ARTIST_IMAGE";
			}
		}
		if (moodFlag)
		{
			if (selectExtendedValue.length() > 0)
			{
				selectExtendedValue += ",MOOD";
			}
			else
			{
				selectExtendedValue = "MOOD";
			}
		}
		if (tempoFlag)
		{
			if (selectExtendedValue.length() > 0)
			{
				selectExtendedValue += ",TEMPO";
			}
			else
			{
				selectExtendedValue = "TEMPO";
			}
		}
		// Any one of the origin, era or artist-type flags adds a single ARTIST_OET entry, never
		// more than one.
		if (originFlag || eraFlag || artistTypeFlag)
		{
			if (selectExtendedValue.length() > 0)
			{
				selectExtendedValue += ",ARTIST_OET";
			}
			else
			{
				selectExtendedValue = "ARTIST_OET";
			}
		}
		if (twelveToneEnabled){
			if (selectExtendedValue.length() > 0)
			{
				selectExtendedValue += ",12TONESMFMF";
			}
			else
			{
				selectExtendedValue = "12TONESMFMF";
			}
		}
		return selectExtendedValue.length() > 0 ? 
			"<OPTION>\n<PARAMETER>SELECT_EXTENDED</PARAMETER>\n<VALUE>" + selectExtendedValue + "</VALUE>\n</OPTION>\n" : 
			"";
	}
	
	private String formatSelectDetailXML() 
	{
		// Only the value "EXTENDED" adds an entry, and any other level adds nothing; the level
		// strings must be non-null because length() is called on them. E.g. genre EXTENDED plus
		// mood enabled at EXTENDED gives "GENRE:3LEVEL,MOOD:2LEVEL".
		String selectDetailValue = "";
		// Genre detail does not depend on any flag, unlike mood and tempo, which also need their
		// flags.
		if (genreLevel.length()>0)
		{
			if (genreLevel.equals("EXTENDED"))
			{
				selectDetailValue = "GENRE:3LEVEL";
			}
		}
		if (moodFlag && moodLevel.length()>0)
		{
			if (moodLevel.equals("EXTENDED"))
			{
				if (selectDetailValue.length()>0)
				{
					selectDetailValue += ",MOOD:2LEVEL";
				}
				else
				{
					selectDetailValue = "MOOD:2LEVEL";
				}
			}
		}
		if (tempoFlag && tempoLevel.length()>0)
		{
			if (tempoLevel.equals("EXTENDED"))
			{
				if (selectDetailValue.length()>0)
				{
					selectDetailValue += ",TEMPO:3LEVEL";
				}
				else
				{
					selectDetailValue = "TEMPO:3LEVEL";
				}
			}
		}
		// When any of the three flags is set, each of the origin, era and type levels is checked
		// on its own, so era EXTENDED with only originFlag set still adds ARTIST_ERA:2LEVEL.
		if (originFlag || eraFlag || artistTypeFlag)
		{
			if (originLevel.length()>0)
			{
				if (originLevel.equals("EXTENDED"))
				{
					if (selectDetailValue.length()>0)
					{
						selectDetailValue += ",ARTIST_ORIGIN:4LEVEL";
					}
					else
					{
						selectDetailValue = "ARTIST_ORIGIN:4LEVEL";
					}
				}
			}
			if (eraLevel.length()>0)
			{
				if (eraLevel.equals("EXTENDED"))
				{
					if (selectDetailValue.length()>0)
					{
						selectDetailValue += ",ARTIST_ERA:2LEVEL";
					}
					else
					{
						selectDetailValue = "ARTIST_ERA:2LEVEL";
					}
				}
			}
			if (artistTypeLevel.length()>0)
			{
				if (artistTypeLevel.equals("EXTENDED"))
				{
					if (selectDetailValue.length()>0)
					{
						selectDetailValue += ",ARTIST_TYPE:2LEVEL";
					}
					else
					{
						selectDetailValue = "ARTIST_TYPE:2LEVEL";
					}
				}
			}
		}
		return selectDetailValue.length() > 0 ? 
			"<OPTION>\n<PARAMETER>SELECT_DETAIL</PARAMETER>\n<VALUE>" + selectDetailValue + "</VALUE>\n</OPTION>\n" : 
			"";
	}

	// set PREFER_XID if given
	private String preferredLinkSourceXML() 
	{
		// A null source omits PREFER_XID; a non-null value is inserted as given.
		return (preferredLinkSource != null) ? 
			"<OPTION>\n  <PARAMETER>PREFER_XID</PARAMETER>\n  <VALUE>" + preferredLinkSource + "</VALUE>\n</OPTION>\n" : 
			"";
	}
}
