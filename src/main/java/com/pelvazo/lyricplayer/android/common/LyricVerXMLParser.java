package com.pelvazo.lyricplayer.android.common;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.io.StringReader;

import org.xml.sax.XMLReader;

public class LyricVerXMLParser {

	private static final String NAMESPACE = "";

	private int lyricVer = 0;

	/**
	 * Returns the number in answer/version, or 0 when it is missing or not an integer.
	 */
	public int parse( String xmlData )
            throws java.io.IOException, org.xml.sax.SAXException   
    {
        // Sets a JVM-wide property so XMLReaderFactory builds the XmlPull SAX2 driver; this
        // affects every later createXMLReader call in the process.
        System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
        // Android provides us a convenient XML parser that is SAX, 
        // we then attach our methods to XML elements that can take us through the XML sequence
        RootElement root = new RootElement(NAMESPACE, "answer");
        
        // we specifically request the version element in the answer
        Element versionEntry = root.getChild("version");
        // and then attach a method that will get called when the text for that field
        // is finished
        versionEntry.setEndTextElementListener
        (
                new EndTextElementListener()
                        {
                                public void end(String body)
                                {
                                        try
                                        {
                                                // Only the last version element is kept if several
                                                // occur.
                                                lyricVer = Integer.parseInt(body);
                                        }
                                        catch (NumberFormatException nfe)
                                        {
                                                // A malformed version is read as 0, which callers
                                                // cannot tell apart from no version.
                                                lyricVer = 0;
                                        }
                                }
                        }
        );
        XMLReader reader = org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
        
        reader.setContentHandler( root.getContentHandler() );
        reader.parse( new org.xml.sax.InputSource ( new StringReader(xmlData) ) );
        
        return lyricVer;
    }
}
