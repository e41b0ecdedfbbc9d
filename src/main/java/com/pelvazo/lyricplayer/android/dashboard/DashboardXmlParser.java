/*
 * Turns a dashboard XML stream into a DashboardResponse using Android's SAX element-listener API.
 * parse() first resets the state and picks the SAX driver, then registers listeners on the element
 * tree, then runs the reader. Each listener writes its element's text or attributes into the
 * response it shares with the others. Recent songs are built in mCurrentRecentSong: it is created
 * when a song starts, filled by that song's child elements, and appended to the list when the song
 * ends. Because this state lives in instance fields, one parser instance must not run two parses
 * at the same time.
 */
package com.pelvazo.lyricplayer.android.dashboard;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class DashboardXmlParser {
    private static final String NAMESPACE = "";
    /**
     * Non-null only between the start and end of a song element. The song's child listeners rely
     * on this, which is why they are registered only under song.
     */
    private DashboardResponse.RecentSong mCurrentRecentSong = null;
    private DashboardResponse mResponse = null;

    /**
     * Must run before createXMLReader. The system property tells XMLReaderFactory which driver
     * class to load, and creating a new response means earlier results never leak into this parse.
     */
    private void reset() {
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        this.mResponse = new DashboardResponse();
    }

    /**
     * Returns the filled response once the stream is fully read. A parse error comes through as
     * SAXException, and a read failure as IOException.
     */
    public DashboardResponse parse(InputStream inputStream) throws IOException, SAXException {
        reset();
        RootElement root = new RootElement(NAMESPACE, "response");
        Element userInfo = root.getChild(NAMESPACE, "user_info");
        userInfo.getChild("city").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mResponse.userInfo.city = body;
            }
        });
        userInfo.getChild("region").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mResponse.userInfo.region = body;
            }
        });
        userInfo.getChild("country").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mResponse.userInfo.country = body;
            }
        });
        // Text that is not numeric, such as "abc", gives a fans count of 0 instead of aborting the
        // parse.
        root.getChild(NAMESPACE, "fans").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    DashboardXmlParser.this.mResponse.fansCount = Long.parseLong(body);
                } catch (NumberFormatException e) {
                    DashboardXmlParser.this.mResponse.fansCount = 0;
                }
            }
        });
        root.getChild(NAMESPACE, "songbox_new").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // An empty or missing body keeps the count at "0", so callers never receive an
                // empty string.
                if (StringUtils.hasChars(body)) {
                    DashboardXmlParser.this.mResponse.songboxNewCount = body;
                } else {
                    DashboardXmlParser.this.mResponse.songboxNewCount = "0";
                }
            }
        });
        Element recent = root.getChild(NAMESPACE, "playbacks_recent");
        Element song = recent.getChild(NAMESPACE, "song");
        // Starts a fresh song for each song element, so the fields of one song never carry over
        // into the next.
        song.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                DashboardXmlParser.this.mCurrentRecentSong = new DashboardResponse.RecentSong();
            }
        });
        // Appends the song in document order, then clears the slot so nothing can write to it
        // after it has been added.
        song.setEndElementListener(new EndElementListener() {
            public void end() {
                DashboardXmlParser.this.mResponse.recentPlaybacks.add(DashboardXmlParser.this.mCurrentRecentSong);
                DashboardXmlParser.this.mCurrentRecentSong = null;
            }
        });
        Element user = song.getChild("user");
        // The user element carries the UUID as an attribute, read when the element starts, and the
        // display name as its body text, read when it ends.
        user.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                DashboardXmlParser.this.mCurrentRecentSong.userUUID = attributes.getValue("uuid");
            }
        });
        user.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mCurrentRecentSong.userName = body;
            }
        });
        song.getChild("thumbnail").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mCurrentRecentSong.avatarUrl = body;
            }
        });
        song.getChild("artist").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mCurrentRecentSong.artist = body;
            }
        });
        song.getChild("album").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mCurrentRecentSong.album = body;
            }
        });
        song.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mCurrentRecentSong.title = body;
            }
        });
        song.getChild("device_id").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mCurrentRecentSong.deviceId = body;
            }
        });
        song.getChild("country").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mCurrentRecentSong.country = body;
            }
        });
        song.getChild("region").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mCurrentRecentSong.region = body;
            }
        });
        song.getChild("city").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                DashboardXmlParser.this.mCurrentRecentSong.city = body;
            }
        });
        song.getChild("latitude").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Catching Exception covers both non-numeric text and a null body, and both give
                // 0.0. For example, "40.7" gives 40.7f and "n/a" gives 0.0f.
                try {
                    DashboardXmlParser.this.mCurrentRecentSong.latitude = Float.parseFloat(body);
                } catch (Exception e) {
                    DashboardXmlParser.this.mCurrentRecentSong.latitude = 0.0f;
                }
            }
        });
        song.getChild("longitude").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    DashboardXmlParser.this.mCurrentRecentSong.longitude = Float.parseFloat(body);
                } catch (Exception e) {
                    DashboardXmlParser.this.mCurrentRecentSong.longitude = 0.0f;
                }
            }
        });
        Element nearbyUsers = root.getChild(NAMESPACE, "users_nearby");
        // Zoom is an attribute of users_nearby. If it is missing, getValue returns null and
        // Integer.parseInt(null) throws NumberFormatException, so the zoom falls back to 12. Bad
        // text such as "x" does the same.
        nearbyUsers.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                try {
                    DashboardXmlParser.this.mResponse.nearbyUsers.zoom = Integer.parseInt(attributes.getValue("zoom"));
                } catch (NumberFormatException e) {
                    DashboardXmlParser.this.mResponse.nearbyUsers.zoom = 12;
                }
            }
        });
        nearbyUsers.getChild(NAMESPACE, "nearby_user_count").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    DashboardXmlParser.this.mResponse.nearbyUsers.count = Integer.parseInt(body);
                } catch (NumberFormatException e) {
                    DashboardXmlParser.this.mResponse.nearbyUsers.count = 0;
                }
            }
        });
        root.getChild("games_update").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    // Bad text gives -1, the same value as DashboardResponse.GAMES_UPDATE_DEFAULT,
                    // so callers can't tell malformed input apart from a missing element.
                    DashboardXmlParser.this.mResponse.gamesUpdateTime = Long.parseLong(body);
                } catch (NumberFormatException e) {
                    DashboardXmlParser.this.mResponse.gamesUpdateTime = -1;
                }
            }
        });
        root.getChild("success").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    // Boolean.parseBoolean gives true only for "true", in any letter case. Any
                    // other text gives false.
                    DashboardXmlParser.this.mResponse.success = Boolean.parseBoolean(body);
                } catch (NumberFormatException e) {
                    DashboardXmlParser.this.mResponse.success = false;
                }
            }
        });
        // Loads the driver named by the property set in reset(). The root's content handler sends
        // each SAX event to the listeners registered above.
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        xmlReader.setContentHandler(root.getContentHandler());
        xmlReader.parse(new InputSource(inputStream));
        return this.mResponse;
    }
}
