/*
 * Holds the six text tag values of one track, all as strings, so track number and year need no
 * parsing.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

public class ID3TagInfo
{
    /** Album */
    private String mAlbum;
    
    /** Artist */
    private String mArtist;
    
    /** Genre */
    private String mGenre;
    
    /** Song Title */
    private String mTitle;
    
    /** Track # */
    private String mTrackNo;
	
	/** Year */
	private String mYear;

    public ID3TagInfo() { }
   
	/**
	 * Each setter stores its own String copy of a non-null argument and keeps null as null, so a
	 * getter returns null for any tag never set or set to null.
	 */
	public void setArtist(String aArtist) { 
		mArtist = (aArtist != null) ? new String(aArtist) : null;
	}
	
	public void setGenre(String aGenre) {
		mGenre = (aGenre != null) ? new String(aGenre) : null;
	}
	
	public void setTitle(String aTitle) {
		mTitle = (aTitle != null) ? new String(aTitle) : null;
	}
	
	public void setTrackNo(String aTrackNo) {
		mTrackNo = (aTrackNo != null) ? new String(aTrackNo) : null;
	}
	
	public void setAlbum(String aAlbum) {
		mAlbum = (aAlbum != null) ? new String(aAlbum) : null;
	}
	
	public void setYear(String aYear) {
		mYear = (aYear != null) ? new String(aYear) : null;
	}
	
	/**
	 * The getters are final, so subclasses cannot change how stored values are read.
	 */
	public final String getArtist() { return mArtist; }
	public final String getGenre() { return mGenre; }
	public final String getTitle() { return mTitle; }
	public final String getTrackNo() { return mTrackNo; }
	public final String getAlbum() { return mAlbum; }
	public final String getYear() { return mYear; }
}
