/*
 * Finds the user's home streaming server by asking a central service twice, once for the
 * ip_address attribute and once for streaming_port. Both requests are keyed by the user's email.
 * It then builds URLs against that host and port and fetches HomeServerResults listings from them.
 * init must succeed before buildPath or getResults give a usable host; isReady makes a successful
 * init run only once.
 */
package com.pelvazo.lyricplayer.android.radio.personal;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.HandshakeFailedException;
import com.pelvazo.common.exception.MissingCredentialsException;
import com.pelvazo.lyricplayer.android.common.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class HomeServerSession
{
    private static final String CENTRAL_SERVER = "http://attributes.example/services/userAttributeXML.php?type=get";

    private static final String NAMESPACE = ""; // empty namespace

    /**
     * Set only after both lookups succeed, so a failed init is tried again on the next call.
     */
    private boolean isReady = false;
    private Context mCtx;

    private User mUser;

    private String mServer;
    private int mPort;

    public HomeServerSession(Context ctx)
    {
	mCtx = ctx;
    }

    public void init() throws CommunicationException, HandshakeFailedException, MissingCredentialsException
    {
	if (!isReady)
	{
	    mUser = User.getInstance(mCtx);
	    // Null or empty email or password aborts before any network traffic.
	    if (mUser.getEmail() == null || mUser.getPassword() == null || mUser.getEmail().length() <= 0 || mUser.getPassword().length() <= 0)
	    {
		throw new MissingCredentialsException();
	    }

	    // The IP is fetched first, then the port; an exception from either leaves isReady false.
	    parseIP();
	    parsePort();

	    isReady = true;
	    Log.d("PelvaZo", "Found home server: " + buildPath("/"));
	}
    }


    private void parseIP() throws CommunicationException, HandshakeFailedException
    {
	// Reset so that a value from an earlier attempt is not taken as this attempt's answer.
	mServer = null;

	System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
	RootElement root = new RootElement(NAMESPACE, "result");
	Element ip_ele = root.getChild(NAMESPACE, "ip_address");
	ip_ele.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		mServer = body;
	    }
	});

	try {
	    // The email is URL-encoded as UTF-8, so "a+b@x" is sent as "a%2Bb%40x".
	    URL url = new URL(CENTRAL_SERVER + "&email=" + 
		    URLEncoder.encode(mUser.getEmail(), "UTF-8") + "&" + "attribute=ip_address");
	    URLConnection conn = url.openConnection();
	    conn.setReadTimeout(15000);
	    conn.setConnectTimeout(10000);

	    XMLReader reader = XMLReaderFactory.createXMLReader();
	    reader.setContentHandler(root.getContentHandler());
	    InputStream in = conn.getInputStream();
	    try {
		reader.parse(new InputSource( in ));
	    } finally {
		try { in.close(); } catch (IOException ignored) { }
	    }

	    // A reply without an ip_address element and malformed XML both count as a handshake
	    // failure; network errors become CommunicationException.
	    if (mServer == null)
		throw new HandshakeFailedException("Could not fetch IP");	    
	} catch (SAXException e) {
	    throw new HandshakeFailedException("Could not fetch IP");
	} catch (IOException e) {
	    throw new CommunicationException("IOException: " + e.getMessage());
	}
    }

    private void parsePort() throws CommunicationException, HandshakeFailedException
    {
	// -1 marks "not found". An unparseable port leaves it at -1, and the check below rejects any
	// value ≤ 0.
	mPort = -1;

	System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
	RootElement root = new RootElement(NAMESPACE, "result");
	Element ip_ele = root.getChild(NAMESPACE, "streaming_port");
	ip_ele.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		try {
		    mPort = Integer.parseInt(body);
		} catch (Exception e) {
		    Log.e("PelvaZo", "Could not parse port: " + body + ", " + e.getMessage());
		}
	    }
	});

	try {
	    URL url = new URL(CENTRAL_SERVER + "&email=" + 
		    URLEncoder.encode(mUser.getEmail(), "UTF-8") + "&" + "attribute=streaming_port");
	    URLConnection conn = url.openConnection();
	    conn.setReadTimeout(15000);
	    conn.setConnectTimeout(10000);

	    XMLReader reader = XMLReaderFactory.createXMLReader();
	    reader.setContentHandler(root.getContentHandler());
	    InputStream in = conn.getInputStream();
	    try {
		reader.parse(new InputSource( in ));
	    } finally {
		try { in.close(); } catch (IOException ignored) { }
	    }

	    if (mPort <= 0)
		throw new HandshakeFailedException("Could not fetch port");	    
	} catch (SAXException e) {
	    throw new HandshakeFailedException("Could not fetch IP");
	} catch (IOException e) {
	    throw new CommunicationException("IOException: " + e.getMessage());
	}
    }


    /**
     * Fetching is synchronous: the download and parse run on the calling thread.
     */
    public HomeServerResults getResults(String rel_path) throws CommunicationException
    {
	HomeServerResults res = new HomeServerResults(buildPath(rel_path));
	res.fetchResults();

	return res;
    }

    public String buildPath(String rel_path)
    {
	// Absolute URLs, meaning anything starting with "http", pass through unchanged.
	if (rel_path.startsWith("http"))
	{
	    return rel_path;
	}

	String tmp = rel_path;
	if (!tmp.startsWith("/"))
	{
	    tmp = "/" + tmp;
	}

	return "http://" + mServer + ":" + mPort + tmp;
    }
}
