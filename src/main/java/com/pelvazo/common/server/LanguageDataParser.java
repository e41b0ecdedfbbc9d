/*
 * Turns a language list document into Language objects with a DOM parser. Each language element,
 * at any depth, gives one Language whose description is the value of its first child node and
 * whose code is its code attribute. A null input or any parse error returns null, while a valid
 * document with no language elements returns an empty list.
 */
package com.pelvazo.common.server;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Language;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LanguageDataParser {

	/**
	 * Callers rely on null meaning failure and on an empty list being a valid answer.
	 */
	public ArrayList<Language> parse(String xmlData) {
    	ArrayList<Language> languages = null;
    	if (xmlData == null) return languages;
    	languages = new ArrayList<Language>();
        
        Document dom = null;
    	try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // never resolve external entities from the server response
            db.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Whatever external entity the document names, the parser gets an empty input
                    // in its place, so entity references expand to nothing.
                    return new InputSource(new StringReader(""));
                }
            });

            ByteArrayInputStream inputStream;
            try
            {
                // Trimming removes whitespace before the XML declaration, where the parser would
                // reject it.
                inputStream = new ByteArrayInputStream(xmlData.trim().getBytes("UTF-8"));  
            }
            catch (UnsupportedEncodingException e1)
            {
                // Whoopsie, should NEVER get this.
                return null;
            }
            
     
            dom = db.parse(inputStream);
        }
        catch (IOException ioe) { 
            Log.e("PelvaZo", "IOException Parsing Languages From XML: ", ioe);
            return null; 
        }catch (ParserConfigurationException pce) {
            Log.e("PelvaZo", "ParserConfigurationException Parsing Languages From XML: ", pce);
            return null; 
        }catch (SAXException se) {
            Log.e("PelvaZo", "SAXException Parsing Languages From XML: ", se);
            return null; 
        }
        
       // get the total number of language entries
       int lineCount = dom.getElementsByTagName("language").getLength();
    
       // The list follows document order; the element list is looked up again on each pass, and
       // the item index picks the i-th language element.
       for (int i = 0; i < lineCount; i++){
          Element lang = (Element)dom.getElementsByTagName("language").item(i);
          
          String langDesc = "";
          // For <language code="es">Spanish</language> the first child is the text node, which
          // gives "Spanish". If the first child is an element, getNodeValue gives null; an empty
          // element keeps "".
          if (lang.hasChildNodes()){
        	  if (lang.getChildNodes().getLength() > 0){
        		  Node tempNode = lang.getChildNodes().item(0);
        		  langDesc = tempNode.getNodeValue();
        	  }
          }
          
          // DOM getAttribute returns an empty string when the attribute is missing, so the code is
          // never null.
          String langCode = lang.getAttribute("code");
          languages.add(new Language(langDesc, langCode));
       }

       return languages;
    }
}
