/*
 * Downloads an XML listing from the URL given at construction and turns each result element into a
 * ResultEntry. fetchResults registers android.sax listeners: the root's start clears the list and
 * records its type attribute. Each result's start creates a fresh entry, the end-text listeners of
 * its children fill the fields, and the result's end appends it. After parsing, the list is copied
 * into an array that get and getCount read, so fetchResults must run before get.
 */
package com.pelvazo.lyricplayer.android.radio.personal;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class HomeServerResults
{
    private static final String NAMESPACE = ""; // empty namespace
    private String mType;
    private List<ResultEntry> mResponses = new ArrayList<ResultEntry>();
    private ResultEntry[] mRespArr;
    /**
     * Entry being filled while the parser is inside one result element; the field listeners write
     * into it.
     */
    private ResultEntry mTmpResult;

    private String mPath;


    public HomeServerResults(String path) {
	mPath = path;
    }


    public void fetchResults() throws CommunicationException
    {
	// Names the XmlPull SAX2 driver so that XMLReaderFactory.createXMLReader below can instantiate
	// a reader.
	System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
	RootElement root = new RootElement(NAMESPACE, "results");
	Element resultEle = root.getChild(NAMESPACE, "result");
	Element displayNameEle = resultEle.getChild(NAMESPACE, "displayName");
	Element artistEle = resultEle.getChild(NAMESPACE, "artist");
	Element albumEle = resultEle.getChild(NAMESPACE, "album");
	Element titleEle = resultEle.getChild(NAMESPACE, "title");
	Element durationEle = resultEle.getChild(NAMESPACE, "duration");
	Element linkEle = resultEle.getChild(NAMESPACE, "link");


	root.setStartElementListener(new StartElementListener() {
	    @Override
	    public void start(Attributes attributes) {
		mResponses.clear();
		mType = attributes.getValue(null, "type");
	    }
	});


	resultEle.setElementListener(new ElementListener() {
	    @Override
	    public void start(Attributes attributes) {
		mTmpResult = new ResultEntry();
	    }
	    @Override
	    public void end() {
		// The entry is appended only at the result's closing tag, after all of its child fields
		// have been set.
		mResponses.add(mTmpResult);	            	
	    }
	});
	displayNameEle.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		mTmpResult.displayName = body;
	    }
	});
	artistEle.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		mTmpResult.artist = body;
	    }
	});
	albumEle.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		mTmpResult.album = body;
	    }
	});
	titleEle.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		mTmpResult.title = body;
	    }
	});
	durationEle.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		try {
		    // A non-numeric duration is logged and the field keeps its default, so "abc" yields 0.
		    mTmpResult.duration = Integer.parseInt(body);
		} catch (NumberFormatException e) {
		    Log.e("PelvaZo", "Could not parse duration: " + body, e);
		}
	    }
	});
	linkEle.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		mTmpResult.path = body;
	    }
	});


	try {
	    URL url = new URL(mPath);

	    URLConnection conn = url.openConnection();
	    // Timeouts are in milliseconds: 10 s to connect and 15 s between reads.
	    conn.setReadTimeout(15000);
	    conn.setConnectTimeout(10000);

	    XMLReader reader = XMLReaderFactory.createXMLReader();
	    reader.setContentHandler(root.getContentHandler());
	    InputStream in = conn.getInputStream();
	    try {
		reader.parse(new InputSource( in ));
	    } finally {
		// Closing in finally releases the stream even when parsing throws; errors from close
		// itself are ignored.
		try { in.close(); } catch (IOException ignored) { }
	    }

	    // When no result was parsed, no array is built, so getCount reports 0.
	    if (mResponses.size() > 0)
	    {
		mRespArr = mResponses.toArray(new ResultEntry[mResponses.size()]);
		mResponses = null; //free up resources
	    }
	} catch (SAXException e) {
	    // Both parse and network failures reach callers as CommunicationException, carrying only
	    // the message text.
	    throw new CommunicationException("SAXException: " + e.getMessage());
	} catch (IOException e) {
	    throw new CommunicationException("IOException: " + e.getMessage());
	}

	Log.d("PelvaZo", "Fetched " + getCount() + " results from " + mPath);
    }


    public String getPath() {
	return mPath;
    }

    public String getType() {
	return mType;
    }
    public void setType(String type) {
	mType = type;
    }

    public ResultEntry get(int i)
    {
	// i must lie in 0..getCount()-1.
	return mRespArr[i];
    }

    public int getCount()
    {
	// no array is built when the server returned no results
	return mRespArr == null ? 0 : mRespArr.length;
    }
}
