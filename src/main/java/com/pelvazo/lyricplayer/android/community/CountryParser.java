/*
 * Parses a country list from an XML stream and adds each country to a CountryAdapter as soon as
 * its element closes. The android.sax listeners save the code, name and flag_url text of the
 * current country into fields. The end of each country element builds a Country from those fields.
 * The fields keep their values between countries, so a country that lacks a child element takes
 * that value from the one before it.
 */
package com.pelvazo.lyricplayer.android.community;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.CountryAdapter;
import com.pelvazo.lyricplayer.android.common.model.Country;

import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class CountryParser {
	
    private final Context mContext;
    private final CountryAdapter mAdapter;
    
    private static final String NAMESPACE = "";
    
    /**
     * Scratch values for the country being parsed; the text listeners write them and the country
     * end listener reads them.
     */
    private String mCountryCode;
    private String mCountryName;
    private String mFlagUrl;
    
    public CountryParser(Context context, CountryAdapter adapter)
    {
    	mContext = context;
    	mAdapter = adapter;
    }
	
	/**
	 * Parse errors are logged and not rethrown, so countries added before a failure stay in the
	 * adapter.
	 */
	public void parse(InputStream instream) {
	    // Use the XmlPull SAX driver
	    System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver"); 

	    // Only the path countries/country/{code,name,flag_url} is matched; other elements are
	    // ignored.
	    RootElement root = new RootElement(NAMESPACE, "countries");
	    Element itemElement = root.getChild(NAMESPACE, "country");
	    Element countryCodeElement = itemElement.getChild(NAMESPACE, "code");
	    Element countryNameElement = itemElement.getChild(NAMESPACE, "name");
	    Element flagUrlElement = itemElement.getChild(NAMESPACE, "flag_url");
	    
	    // retrieve the flag url
	    flagUrlElement.setEndTextElementListener(new EndTextElementListener() {
	        public void end(String body) {
	          mFlagUrl = body;
	        }
	      });
	    
	    // retrieve the country id
	    countryCodeElement.setEndTextElementListener(new EndTextElementListener() {
	        public void end(String body) {
	          mCountryCode = body;
	        }
	      });
	    
	    // retrieve the country name
	    countryNameElement.setEndTextElementListener(new EndTextElementListener() {
	        public void end(String body) {
	          mCountryName = body;
	        }
	      });
	    
	    // when we get to the end of the country, create the country item and add it
	    itemElement.setEndElementListener(new EndElementListener() {
	    	public void end() {
	    		Country country = new Country(mCountryCode, mCountryName, mFlagUrl);
	    		// Each closed country element adds one item, in document order.
	    		mAdapter.addItem(country);
	    	}
	    });

	    try {
	    	XMLReader xr = XMLReaderFactory.createXMLReader();
	    	xr.setContentHandler(root.getContentHandler());
	    	xr.parse(new InputSource(instream));
	    } catch (Exception e) {
	    	Log.e(mContext.getString(R.string.app_name), "Failure parsing country feed", e);
	    }
	}
}
