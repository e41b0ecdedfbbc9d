/*
 * Song search parser that binds SAX listeners to the title, album, artist, weight, playcount and
 * goodmatch children of each result element. Start listeners capture id attributes and text
 * listeners capture element text into this object's fields. When a result element ends,
 * ResultEndListener copies those fields into a new SongSearchResult. A root start listener reads
 * the total result count to set the request's next-page flag.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.Element;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Parser for the song search results.
 */
final class SongResultsParser extends XmlResultsParser {
  final SearchThread owner2;

	/**
	 * These fields are reset at the start of each result, so a result that lacks a child element
	 * leaves that field at its initial value; the first six start empty and the last three null.
	 */
	protected String title = "";
	protected String album = "";
	protected String artist = "";
	protected String titleId = "";
	protected String albumId = "";
	protected String artistId = "";
  protected String weight;
  protected String playCount;
  protected String goodMatch;

  public SongResultsParser(final SearchThread owner, final SearchResults results) {
		super(owner, results);
		this.owner2 = owner;
	}

  /**
   * Bind listeners to the elements.
   */
  @Override
  public final void bindListeners() {
    Element titleElement = this.resultElement.getChild("title");
    Element albumElement = this.resultElement.getChild("album");
    Element artistElement = this.resultElement.getChild("artist");

    Element goodMatchElement = this.resultElement.getChild("goodmatch");
    Element weightElement = this.resultElement.getChild("weight");
    Element playCountElement = this.resultElement.getChild("playcount");

    // This runs when response starts, before any result, so the next-page flag is set before any
    // result is collected.
    this.root.setStartElementListener(new TotalResultsListener(this));

    this.resultElement.setStartElementListener(new StartElementListener() {
      @Override
      public void start(final Attributes attributes) {
        title = ""; album = ""; artist = ""; titleId = ""; albumId = ""; artistId = "";
        weight = null; playCount = null; goodMatch = null;
      }
    });

    titleElement.setStartElementListener(new TitleStartListener(this));

    titleElement.setEndTextElementListener(new TitleTextListener(this));

    albumElement.setStartElementListener(new AlbumStartListener(this));

    albumElement.setEndTextElementListener(new AlbumTextListener(this));

    artistElement.setStartElementListener(new ArtistStartListener(this));

    artistElement.setEndTextElementListener(new ArtistTextListener(this));

    weightElement.setEndTextElementListener(new WeightListener(this));

    playCountElement.setEndTextElementListener(new PlayCountListener(this));

    goodMatchElement.setEndTextElementListener(new GoodMatchListener(this));

    // The end of result fires after the listeners of all its children, so the fields are complete
    // when they are copied.
    this.resultElement.setEndElementListener(new ResultEndListener(this));

	}

}
