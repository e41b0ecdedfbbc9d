/*
 * Fetches friend details for a user id over HTTP and turns the XML reply into Friend objects.
 * getFriends first builds an android.sax tree for users/user/friend_ids/friend and its child
 * elements. The start of each friend element appends a new Friend, and each child's text fills a
 * field of the last Friend in the list. Network and parse errors are rethrown as
 * CommunicationException. The list is an instance field that is never cleared, so repeated calls
 * on one instance return earlier friends as well.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.community.Friend;
import com.pelvazo.common.exception.CommunicationException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class FriendListParser {

    /**
     * The uuid is URL-encoded and appended after "idList=".
     */
    private static final String API_URL = "http://lyrics.pelvazo.com/pelvazo/services/getUserDataXML?getFriendShoutwallInfo=true&idList=";
    		  
    private static final String NAMESPACE = "";
    
    /**
     * Filled by the listeners in getFriends and kept between calls.
     */
    private List<Friend> friends = new ArrayList<Friend>();
    
    public Friend[] getFriends(String uuid) throws CommunicationException {
        // Use the XmlPull SAX driver
        System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver"); 
        
        RootElement root = new RootElement(NAMESPACE, "users");
        Element userElement = root.getChild(NAMESPACE, "user");
        Element friendIdsElement = userElement.getChild(NAMESPACE, "friend_ids");
        Element friendElement = friendIdsElement.getChild(NAMESPACE, "friend");
        Element handle = friendElement.getChild(NAMESPACE, "handle");
        Element thumbnail = friendElement.getChild(NAMESPACE, "thumbnail");
        Element now_playing = friendElement.getChild(NAMESPACE, "now_playing");
        Element artist = friendElement.getChild(NAMESPACE, "artist");
        Element album = friendElement.getChild(NAMESPACE, "album");
        Element title = friendElement.getChild(NAMESPACE, "title");
        
        // The start event of a friend comes before its children's text events, so each get(size-1)
        // below writes to the friend that is currently open.
        friendElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                friends.add(new Friend());
            }
         });
        
        // retrieve the friend handle
        handle.setEndTextElementListener(new EndTextElementListener() {
	      public void end(String body) {
	          friends.get(friends.size()-1).handle = body;
	        }
	      });
        
        // retrieve the friend thumbnail
        thumbnail.setEndTextElementListener(new EndTextElementListener() {
      	      public void end(String body) {
      	          friends.get(friends.size()-1).thumbnail_url = body;
      	        }
      	      });
        
        now_playing.setEndTextElementListener(new EndTextElementListener() {
      	      public void end(String body) {
          	      // The check ignores case: "TRUE" gives true, while "yes" or an empty body gives
          	      // false.
          	      friends.get(friends.size()-1).cur_playing = body.toLowerCase().equals("true");
        	        }
      	      });
        
        artist.setEndTextElementListener(new EndTextElementListener() {
    	    public void end(String body) {
        	  friends.get(friends.size()-1).cur_artist = body;
      	        }
    	      });
        
        album.setEndTextElementListener(new EndTextElementListener() {
    	    public void end(String body) {
        	  friends.get(friends.size()-1).cur_album = body;
      	        }
    	      });

        title.setEndTextElementListener(new EndTextElementListener() {
    	    public void end(String body) {
        	  friends.get(friends.size()-1).cur_title = body;
      	        }
    	      });
        
        
        try {
        	// URLEncoder form encoding, so a space in the uuid becomes "+".
        	String friend_api = API_URL + URLEncoder.encode(uuid,"UTF-8"); 
        	URL feed = new URL(friend_api);
	        Log.v("PelvaZo", "Fetching friend list: " + feed.toString());
	        
	        URLConnection conn = feed.openConnection();
	        // Both timeouts are in milliseconds: 15 s to read, 10 s to connect.
	        conn.setReadTimeout(15000);
	        conn.setConnectTimeout(10000);
	        
	        InputStream in = conn.getInputStream();
	        try {
	            XMLReader reader = XMLReaderFactory.createXMLReader();
	            reader.setContentHandler(root.getContentHandler());
	            reader.parse(new InputSource(in));
	        } finally {
	            in.close();
	        }
	        Log.v("PelvaZo","Fetched " + friends.size() + " friends.");	             
	        
	        // Returns null rather than an empty array when the reply held no friends, so callers
	        // must check for null.
	        return friends.size() > 0 ? friends.toArray(new Friend[friends.size()]) : null; // all done, return result
        } catch (SAXException e) {
			// Malformed XML is reported the same way as a network failure, as
			// CommunicationException.
			throw new CommunicationException("SAXException: ", e);	        
        } catch (IOException e) {
			throw new CommunicationException("IOException: ", e);
        }
	}
}
