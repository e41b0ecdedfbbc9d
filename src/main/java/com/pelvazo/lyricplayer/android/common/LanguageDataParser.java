package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Turns a language-list XML document into Language objects.
 */
public class LanguageDataParser {

  public LanguageDataParser() {
  }

  /**
   * Returns null on null input or any parse failure, and an empty list when no language elements
   * exist.
   */
  public ArrayList<Language> parse(String xml) {
    ArrayList<Language> lyrics;

    if (xml == null) {
      return null;
    }
    
    lyrics = new ArrayList<Language>();

    Document doc;
    try {
      
      //get the factory
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // do not resolve external entities
      try {
        // External entity resolution is turned off where the parser allows it. Parsers without
        // these features throw, and that is ignored.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException e) {
        // feature not supported by this parser
      }
      dbf.setExpandEntityReferences(false);
      //Using factory get an instance of document builder
      DocumentBuilder db = dbf.newDocumentBuilder();
      //parse using builder to get DOM representation of the XML file
      ByteArrayInputStream stream;
      try {
        // The input is trimmed first because XML text before the declaration makes parsing fail.
        stream = new ByteArrayInputStream(xml.trim().getBytes("UTF-8"));
      } catch(UnsupportedEncodingException e) {
        return null;
      }
      doc = db.parse(stream);
    } catch (IOException ioe) {
      Log.e("LyricPlayer", "IOException Parsing Languages From XML: ", ioe);
      return null;
    } catch (ParserConfigurationException pce) {
      Log.e("LyricPlayer", "ParserConfigurationException Parsing Languages From XML: ", pce);
      return null;
    } catch (SAXException se) {
      Log.e("LyricPlayer", "SAXException Parsing Languages From XML: ", se);
      return null;
    }
    
    // Pull elements from doc and stuff them into lyrics  
    int linenum = doc.getElementsByTagName("language").getLength();

    //go through each line and get info
    for(int s=0; s<linenum; s++) {
      // The node list is looked up again on each iteration. The tag name must match the one
      // counted above.
      Element line = (Element)doc.getElementsByTagName("language").item(s);
      String langDesc = "", langCode;
      if (line.hasChildNodes() && line.getChildNodes().getLength() > 0) { 
        // Only the first child node becomes the description. Without children the description
        // stays empty.
        langDesc = line.getChildNodes().item(0).getNodeValue();
      }
      // getAttribute returns an empty string when code is missing.
      langCode = line.getAttribute("code");
      lyrics.add(new Language(langDesc, langCode));
    }
    return lyrics;
  }

}
