/*
 * Reads the XML reply to a sharing request into fields that the listener classes in this package
 * fill in while the SAX parse runs. parse hangs listeners on a response root and then runs an
 * XMLReader over the stream. The response start sets success, and the twobble and error starts
 * copy their id and code attributes. Each twitter or facebook start records the current provider,
 * so the shared gigya listener knows which provider a code belongs to. Callers read the getters
 * after parse returns true. Nothing is cleared between calls, so a second parse on the same
 * instance adds to the results of the first.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public final class SharingResultParser {
	
	/**
	 * The binary success attribute of the response of a sharing action request.
	 */
	boolean success;
	
	/**
	 * The code returned in the error node, if present.
	 */
	String errorCode;
	
	/**
	 * The twobble id returned from a share request.
	 */
	String twobbleId;
	
	/**
	 * The gigya codes of the providers <code>twitter</code> and <code>facebook</code>,
	 * keyed by provider.
	 */
	Map<String, TwapiTrackInfo> providerResults;
	
	/**
	 * Names of providers whose node carried auth="false" or whose gigya code marked them
	 * unauthorized; a provider listed here gets no entry in providerResults.
	 */
	ArrayList<String> unauthorizedProviders;
	
	private final String facebookName = "facebook";
	private final String twitterName = "twitter";
	
	/**
	 * Name of the provider node that started most recently; the gigya listener keys its result by
	 * it, and it is never reset after that node ends.
	 */
	String currentProvider;
	
	public static final String NODE_RESPONSE = "response"; 
	static final String ATTR_SUCCESS = "success";
	
	public static final String NODE_ERROR = "error";
	static final String ATTR_ERROR_CODE = "code";
	
	public static final String NODE_TWOBBLE = "twobble";
	static final String ATTR_TWOBBLE_ID = "id";
	
	public final String getErrorCode() {
		return errorCode;
	}
	
    public SharingResultParser() {
    	// XMLReaderFactory.createXMLReader reads this system property to choose its driver class;
    	// the property is JVM-wide, so it also affects every later factory call in the process.
    	System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
    	providerResults = new HashMap<String, TwapiTrackInfo>();
    	unauthorizedProviders = new ArrayList<String>();
    }
    
    /**
     * Returns false only when creating the reader or parsing throws; a reply with a false success
     * attribute still returns true, so callers must check the parsed fields as well.
     */
    public final boolean parse(InputStream input) {
    	Log.debug("Setting up nodes...");
    	final RootElement root = new RootElement("", NODE_RESPONSE);
    	root.setStartElementListener(new ResponseStartListener(this));
    	root.getChild(NODE_TWOBBLE).setStartElementListener(new TwobbleIdListener(this));
    	root.getChild(NODE_ERROR).setStartElementListener(new ErrorCodeListener(this));
    	
    	final Element twitter = root.getChild(twitterName);
    	twitter.setStartElementListener(new TwitterStartListener(this));
    	
    	final Element facebook = root.getChild(facebookName);
    	facebook.setStartElementListener(new FacebookStartListener(this));
    	
    	// create text listener for gigya node
    	GigyaTextListener gigyaTextListener = new GigyaTextListener(this);
    	// One listener instance serves both providers and tells them apart only through
    	// currentProvider, which the enclosing provider's start listener sets before its gigya
    	// child starts.
    	twitter.getChild("gigya").setTextElementListener(gigyaTextListener);
    	facebook.getChild("gigya").setTextElementListener(gigyaTextListener);
    	
    	// parse
    	try {
    		XMLReader xmlReader = XMLReaderFactory.createXMLReader();
	    	xmlReader.setContentHandler(root.getContentHandler());
	    	
			// The listeners run synchronously inside this call, so every field is filled by the
			// time it returns.
			xmlReader.parse(new InputSource(input));	        
		} catch (Exception e) {
			Log.verboseWithThrowable("While parsing sharing result: ", e);
			return false;
		} finally {
		   try {
			input.close();
		} catch (IOException e) {
			// do nothing
		}
		}
    	
    	return true;
    }

    public final String getTwobbleId() {
        return twobbleId;
    }

    public final Map<String, TwapiTrackInfo> getProviderResults() {
        return providerResults;
    }
    
    public final ArrayList<String> getUnauthorizedProviders() {
        return unauthorizedProviders;
    }
}
