/*
 * Fetches a profile page from the messages service and turns its XML into a ProfilePage.
 * getProfilePage builds an android.sax element tree rooted at answer and attaches listeners that
 * write into the instance fields. It then requests the URL with the subject as query parameters
 * and parses the response in one pass. Info entries and shout entries collect in lists that become
 * arrays on the page at the end. The convenience getters each delegate to getProfilePage with a
 * fixed type. Results accumulate in the instance, so each parser suits a single fetch.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;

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

public class ProfilePageParser {
    /**
     * An empty namespace means elements are matched by their local name with no namespace.
     */
    private static final String NAMESPACE = "";

    private static final String API_URL = "http://lyrics.example/services/getMessages.php?";

    /**
     * These lists collect entries during parsing and are copied into mProfilePage only after the
     * parse finishes.
     */
    private List<String> mInfoMsg;
    private ProfilePage mProfilePage;
    private List<ShoutwallMessage> mShouts;

    public ProfilePageParser() {
        mProfilePage = new ProfilePage();
        mShouts = new ArrayList<ShoutwallMessage>();
        mInfoMsg = new ArrayList<String>();

    }

    public ProfilePage getArtistPage(String artist) throws CommunicationException {
        return getProfilePage("artist", artist, null, null, null);
    }

    public ProfilePage getAlbumPage(String artist, String album) throws CommunicationException {
        return getProfilePage("album", artist, album, null, null);

    }

    public ProfilePage getSongPage(String artist, String album, String title) throws CommunicationException {
        return getProfilePage("song", artist, album, title, null);
    }

    public ProfilePage getUserPage(String user_uuid) throws CommunicationException {
        return getProfilePage("user", null, null, null, user_uuid);
    }


    /**
     * Returns the filled page, or throws CommunicationException for network or XML failures. Null
     * arguments are handed to appendQueryString as they are.
     */
    public ProfilePage getProfilePage(String type, String artist, String album, String title, String user_uuid) throws CommunicationException {
        // Selects the SAX driver that XMLReaderFactory.createXMLReader loads further down, so this
        // must be set before that call.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        // ====================== DEFINE THE XML ROOT ELEMENTS ========================
        RootElement root = new RootElement(NAMESPACE, "answer");

        // == PROFILE INFO ==

        Element info = root.getChild(NAMESPACE, "info");
        Element handle = info.getChild(NAMESPACE, "handle");
        Element thumb = info.getChild(NAMESPACE, "thumbnail");
        Element info_messages = info.getChild(NAMESPACE, "messages");
        // This matches the path answer/info/messages/info_messages, and each occurrence adds one
        // string in document order.
        Element info_message = info_messages.getChild(NAMESPACE, "info_messages");
        Element play_status = info.getChild(NAMESPACE, "play_status");
        Element now_playing = play_status.getChild(NAMESPACE, "now_playing");
        Element cur_artist = play_status.getChild(NAMESPACE, "artist");
        Element cur_album = play_status.getChild(NAMESPACE, "album");
        Element cur_title = play_status.getChild(NAMESPACE, "title");

        // == SHOUTWALL MESSAGE ==

        Element message = root.getChild(NAMESPACE, "message");
        Element messageId = message.getChild(NAMESPACE, "messageId");
        Element fromUser = message.getChild(NAMESPACE, "fromUser");
        Element message_text = message.getChild(NAMESPACE, "message_text");
        Element message_type = message.getChild(NAMESPACE, "message_type");
        Element message_date = message.getChild(NAMESPACE, "message_date");

        // == FROM USER ==
        Element thumbnail = message.getChild(NAMESPACE, "thumbnail");
        // These handle and thumbnail children sit under message, so they describe the sender. They
        // do not collide with the info handle and thumbnail because android.sax matches by full
        // path.
        Element sender_handle = message.getChild(NAMESPACE, "handle");


        /* EXTRACT DATA FROM EACH ELEMENT (TAG) IN THE XML */

        handle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mProfilePage.handle = body;
            }
        });
        thumb.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mProfilePage.thumbnail_url = body;
            }
        });
        info_message.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mInfoMsg.add(body);
            }
        });
        now_playing.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Only a case-insensitive "true" sets cur_playing; any other text makes it false.
                mProfilePage.cur_playing = body.equalsIgnoreCase("true");
            }
        });
        cur_artist.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mProfilePage.last_artist = body;
            }
        });
        cur_album.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mProfilePage.last_album = body;
            }
        });
        cur_title.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mProfilePage.last_title = body;
            }
        });
        // Each message start appends a blank ShoutwallMessage, and the child listeners below fill
        // the last one in the list. android.sax fires those listeners only inside a message, so
        // the list is never empty when they run.
        message.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mShouts.add(new ShoutwallMessage());
            }
        });
        messageId.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mShouts.get(mShouts.size() - 1).message_id = body;
            }
        });
        fromUser.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // from_user is never null here because the ShoutwallMessage constructor creates
                // it.
                mShouts.get(mShouts.size() - 1).from_user.uuid = body;
            }
        });
        message_text.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mShouts.get(mShouts.size() - 1).message_text = body;
            }
        });
        message_type.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mShouts.get(mShouts.size() - 1).message_type = body;
            }
        });
        message_date.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mShouts.get(mShouts.size() - 1).message_date = body;
            }
        });
        thumbnail.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mShouts.get(mShouts.size() - 1).from_user.thumbnail_url = body;
            }
        });
        sender_handle.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                mShouts.get(mShouts.size() - 1).from_user.handle = body;
            }
        });


        try {
            String api = API_URL;
            // Parameters are added in this order: type, artist, album, song (from title), forUser.
            api = StringUtilsExtended.appendQueryString(api, "type", type);
            api = StringUtilsExtended.appendQueryString(api, "artist", artist);
            api = StringUtilsExtended.appendQueryString(api, "album", album);
            api = StringUtilsExtended.appendQueryString(api, "song", title);
            api = StringUtilsExtended.appendQueryString(api, "forUser", user_uuid);
            URL url = new URL(api);
            Log.v("PelvaZo", "Fetching profile page: " + url.toString());
            URLConnection conn = url.openConnection();
            // The connection waits up to 10 s to connect and up to 15 s for each read. A timeout
            // surfaces as an IOException and so becomes a CommunicationException.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(10000);

            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(root.getContentHandler());
            InputStream in = conn.getInputStream();
            try {
                reader.parse(new InputSource(in));
            } finally {
                // The stream is closed whether parsing succeeds or throws.
                in.close();
            }
            // When no entries were read, the page's array fields are not assigned.
            if (mInfoMsg.size() > 0)
                mProfilePage.info_messages = mInfoMsg.toArray(new String[mInfoMsg.size()]);
            if (mShouts.size() > 0)
                mProfilePage.shout_messages = mShouts.toArray(new ShoutwallMessage[mShouts.size()]);
            return mProfilePage;
        } catch (SAXException e) {
            // Both XML and I/O failures reach callers as CommunicationException.
            throw new CommunicationException("SAXException: ", e);
        } catch (IOException e) {
            throw new CommunicationException("IOException: ", e);
        }
    }
}
