/*
 * Reads the integer in the answer/version element of a response with an android.sax listener and
 * returns it. The listener writes into the instance field lyricVer, which parse returns once the
 * SAX pass ends.
 */
package com.pelvazo.common.server;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class LyricVerXMLParser {
    
    private static final String NAMESPACE  = "";    
    
    /**
     * parse does not reset this field, so a document with no version element returns the value
     * left by the previous call, or 0 on a new instance.
     */
    private int lyricVer = 0;
    
    public int parse(String xmlData) throws IOException, SAXException
    {
        
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        
        RootElement root   = new RootElement(NAMESPACE, "answer");
        // Only a version element directly under answer is matched; one nested deeper is ignored.
        Element versionEntry = root.getChild("version");
        
        versionEntry.setEndTextElementListener
        (
                new EndTextElementListener() 
                {
                    public void end(String body) 
                    {
                        try
                        {
                            // Integer.parseInt rejects non-digit text such as "2a" or "", and the
                            // catch maps that to 0.
                            lyricVer = Integer.parseInt(body);
                        }
                        catch(NumberFormatException e)
                        {
                            lyricVer = 0;
                        }
                    }
                }
        );
 
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        xmlReader.setContentHandler(root.getContentHandler());          
        xmlReader.parse(new InputSource(new StringReader(xmlData)));
        return lyricVer;
    }
}
