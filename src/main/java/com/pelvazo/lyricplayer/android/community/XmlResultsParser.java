/*
 * Base parser that turns an XML response string into SearchResults using android.sax element
 * listeners. parse selects the SAX driver and creates fresh root and result elements. It then lets
 * the subclass bind listeners to them through bindListeners, and feeds the string to an XMLReader
 * whose content handler is the root's handler.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.Element;
import android.sax.RootElement;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parser to extract the data from the song search response.
 * This should be subclassed to handle the various types of results.
 */
abstract class XmlResultsParser {
	final SearchThread owner;
	
  SearchResults results;
  protected RootElement root;
  protected Element resultElement;

  public XmlResultsParser(final SearchThread owner, final SearchResults results) {
		this.owner = owner;
    this.results = results;
	}

	public final void parse(final String string) {
    // Sets the process-wide property so that XMLReaderFactory loads this driver class.
    System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
    this.root = new RootElement("", "response");
    this.resultElement = this.root.getChild("", "result");

		// This must follow the element creation above, since subclasses bind their listeners to
		// root and resultElement.
		bindListeners();

    try {
      XMLReader reader = XMLReaderFactory.createXMLReader();
      reader.setContentHandler(this.root.getContentHandler());
      InputSource x = new InputSource(new StringReader(string));
      reader.parse(x);
    } catch(Exception e) {
      throw new RuntimeException("Sax Parsing Exception",e);
    }
	}

	/**
	 * Binds the element listeners before parsing.
	 */	
	protected abstract void bindListeners();
}
