/*
 * Reads an XML account-creation reply whose root element is response. The root's success attribute
 * sets the boolean result and the error code, and the root's text becomes the response message.
 * parse fills the fields through two SAX listeners, and the getters then return what parse left
 * there.
 */
package com.pelvazo.lyricplayer.android.parsers;

import android.content.Context;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.R;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class CreateAccountResultParser {
	private final Context mContext;
	private boolean mResult = false;
	/**
	 * Stays null until the end of the root element has been reached during parse.
	 */
	private String mResponseMessage; 
	/**
	 * Keeps "no reply" when no response start tag is ever seen, for example on an empty stream or
	 * a stream that fails before the root element.
	 */
	private String mErrorCode = "no reply";
	
	public CreateAccountResultParser(Context context) {
        mContext = context;

        // Makes XMLReaderFactory.createXMLReader in parse build the XmlPull SAX2 driver. The
        // property is process-wide, so every other caller of that factory gets the same driver.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
	}

	public boolean parse(InputStream response) {
		RootElement responseNode = new RootElement("response");
		responseNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				final String success = attributes.getValue("success");
	            if("true".equals(success)) {
	        		mResult = true;
	        		mErrorCode = null;
	            } else {
	        		// When the attribute is absent, getValue returns null and the code becomes
	        		// "success=null"; a value such as "false" gives "success=false".
	        		mErrorCode = "success=" + success;
	            }
			}
		});		
		

		responseNode.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mResponseMessage = body;
			}
		});		

        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(responseNode.getContentHandler());

            reader.parse(new InputSource(response));
        } catch (Exception e) {
        	Log.e(mContext.getString(R.string.app_name), "exception parsing response", e);
        }
		return mResult;
	}
	
	/** Null after a reply that says success; else what went wrong (the reply's success value). */
	public String getErrorCode() {
		return mErrorCode;
	}

	public String getResponseMessage() {
		return mResponseMessage;
	}
}
