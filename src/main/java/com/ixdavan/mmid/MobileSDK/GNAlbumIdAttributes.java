package com.ixdavan.mmid.MobileSDK;

/**
 * GNAlbumIdAttributes is a container for data associated with a single item to be passed into a search.
 */
public class GNAlbumIdAttributes {

	private String albumTitle;
	private String trackTitle;
	private String artist;

	private String filePath;

	private String fingerprintData;
	private String identifier;
	private String gnId;
	private String trackNumber;
	private String errorMsg;
	private String genre;

	/**
	 * Every field starts as "", so the getters return non-null values until a setter stores null.
	 */
	public GNAlbumIdAttributes(){
		setAlbumTitle("");
		setArtist("");
		setFilePath("");
		setFingerprintData("");
		setIdentifier("");
		setGnId("");
		setTrackNumber("");
		setTrackTitle("");
		setErrorMsg("");
		setGenre("");
	}

	/**
	 * The file name is used as both the path and the identifier.
	 */
	public GNAlbumIdAttributes(String fileName){
		setAlbumTitle("");
		setTrackTitle("");
		setArtist("");
		setFilePath(fileName);
		setIdentifier(fileName);
		setGnId("");
		setFingerprintData("");
		setTrackNumber("");
		setErrorMsg("");
		setGenre("");
	}

	/**
	 * Gets genre.
	 *
	 * @return the genre
	 */
	public String getGenre()
	{
		return genre;
	}

	/**
	 * Sets genre.
	 *
	 * @param genre the genre
	 */
	public void setGenre(String genre) 
	{
		this.genre = genre;
	}

	/**
	 * Gets identifier for the file.
	 *
	 * @return the identifier
	 */
	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * Sets identifier for the file.
	 *
	 * @param identifier the identifier for the file
	 */
	public void setIdentifier(String identifier) 
	{
		this.identifier = identifier;
	}

	/**
	 * Gets gnid from attribute.
	 *
	 * @return the gn id
	 */
	public String getGnId() {
		return gnId;
	}

	/**
	 * Sets gn id.
	 *
	 * @param gnId the gn id number
	 */
	public void setGnId(String gnId) {
		this.gnId = gnId;
	}

	/**
	 * Read by the query builder to explain why a file produced no query data.
	 */
	String getErrorMsg()
	{
		return errorMsg;
	}

	void setErrorMsg(String message) 
	{
		this.errorMsg = message;
	}

	/**
	 * Gets track number.
	 *
	 * @return the track number
	 */
	public String getTrackNumber() 
	{
		return trackNumber;
	}

	/**
	 * Sets track number.
	 *
	 * @param trackNumber the track number
	 */
	public void setTrackNumber(String trackNumber) 
	{
		this.trackNumber = trackNumber;
	}

	/**
	 * Gets album title.
	 *
	 * @return the album title
	 */
	public String getAlbumTitle() 
	{
		// A null album title is replaced with "" and stored. The grouping and query code call
		// equals and equalsIgnoreCase on the result.
		if(albumTitle == null){
			albumTitle = "";
			return albumTitle;
		}
		else{
			return albumTitle;
		}
	}

	/**
	 * Sets album title.
	 *
	 * @param albumName the album title
	 */
	public void setAlbumTitle(String albumName) 
	{
		this.albumTitle = albumName;
	}

	/**
	 * Gets track title.
	 *
	 * @return the track title
	 */
	public String getTrackTitle() 
	{
		// Unlike album title and artist, this can return null if null was set.
		return trackTitle;
	}

	/**
	 * Sets track title.
	 *
	 * @param trackTitle the track title
	 */
	public void setTrackTitle(String trackTitle) 
	{
		this.trackTitle = trackTitle;
	}

	/**
	 * Gets artist.
	 *
	 * @return the artist
	 */
	public String getArtist() 
	{
		// A null artist is replaced with "" and stored, because grouping calls equalsIgnoreCase on
		// it.
		if(artist == null){
			artist = "";
			return artist;
		}
		else{
			return artist;
		}
	}

	/**
	 * Sets artist.
	 *
	 * @param artist the artist
	 */
	public void setArtist(String artist) 
	{
		this.artist = artist;
	}

	/**
	 * Gets file path.
	 *
	 * @return the file path
	 */
	public String getFilePath() 
	{
		return filePath;
	}

	/**
	 * Sets file path.
	 *
	 * @param filePath the file path
	 */
	public void setFilePath(String filePath) 
	{
		this.filePath = filePath;
	}

	/**
	 * Gets fingerprint data for the file.
	 *
	 * @return the fingerprint data
	 */
	public String getFingerprintData() 
	{
		return fingerprintData;
	}

	/**
	 * Sets fingerprint data; null is stored as an empty string.
	 *
	 * @param fingerprintData the fingerprint data
	 */
	public void setFingerprintData(String fingerprintData) 
	{
		// Fingerprint data is never stored as null; the query builder calls equals on it.
		if(fingerprintData == null){
			this.fingerprintData = "";
		}
		else{
			this.fingerprintData = fingerprintData;
		}
	}
}
