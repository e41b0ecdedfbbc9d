package com.pelvazo.lyricplayer.android.community.maps;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.community.Friend;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parses the XML coming back from the server into a struct with all information
 * needed to display the annotation.
 */
public class MusicBlipParser {
    private static final String NAMESPACE = "";

    // Values of the map point currently being parsed
    public String title;
    public String youTubeUrl;
    public String artist;
    public String location;
    public String city;
    public String region;
    public String country;
    public String uuid;
    public String handle;
    public String thumbnail;
    
    // internal variables used to build the map point position
    private double latitude;
    private double longitude;

    private ArrayList<Blip> blips;

    /**
     * Each call starts a fresh list, and the field values are cleared at the start of each
     * mapPoint, so a mapPoint missing a child gets null for it.
     */
    public Blip[] parse(String xmlData) {
        blips = new ArrayList<Blip>();

        // Selects the xmlpull SAX2 driver process-wide before XMLReaderFactory is asked for a
        // reader below.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        RootElement root = new RootElement(NAMESPACE, "mapPoints");
        Element mapPoint = root.getChild(NAMESPACE, "mapPoint");
        Element latitudeE = mapPoint.getChild("lat");
        Element longitudeE = mapPoint.getChild("long");
        Element titleE = mapPoint.getChild("title");
        Element artistE = mapPoint.getChild("artist");
        Element urlE = mapPoint.getChild("youtube");
        Element countryE = mapPoint.getChild("country");
        Element regionE = mapPoint.getChild("region");
        Element cityE = mapPoint.getChild("city");
        Element uuidE = mapPoint.getChild("uuid");
        Element handleE = mapPoint.getChild("handle");
        Element thumbnailE = mapPoint.getChild("thumbnail");

        latitudeE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // A non-numeric lat body throws NumberFormatException out of the parse, which the
                // catch below wraps in a RuntimeException for the caller.
                latitude = Double.parseDouble(body);
            }
        });
        
        longitudeE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                longitude = Double.parseDouble(body);
            }
        });

        titleE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                title = body;
            }
        });

        artistE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                artist = body;
            }
        });

        urlE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                youTubeUrl = body;
            }
        });

        countryE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                country = body;
            }
        });

        regionE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                region = body;
            }
        });
        
        cityE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                city = body;
            }
        });
        
        uuidE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                uuid = body;
            }
        });
        
        handleE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                handle = body;
            }
        });
        
        thumbnailE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                thumbnail = body;
            }
        });
        
        mapPoint.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                title = youTubeUrl = artist = location = city = region = country = uuid = handle = thumbnail = null;
                latitude = longitude = 0;
            }
        });

        mapPoint.setEndElementListener(new EndElementListener() {
            public void end() {
                try {
                    // A numeric region code is left out of the location
                    Integer.parseInt(region); 
                    location = city + ",\n" + country;
                } catch (NumberFormatException ne) {
                    // Otherwise the region name is shown after the city
                    location = city + ", " + region + "\n" + country;

                }
                
                Friend friend = new Friend();
                friend.handle = handle;
                friend.uuid = uuid;
                friend.thumbnail_url = thumbnail;

                // GeoPoint takes microdegrees, so 40.7128 becomes 40712800; the cast truncates
                // toward zero.
                blips.add(new Blip(new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6)), 
                                   title,
                                   artist, 
                                   location,
                                   youTubeUrl,
                                   friend)
                          );
                          
            }
        });

        try {
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            xmlReader.setContentHandler(root.getContentHandler());
            xmlReader.parse(new InputSource(new StringReader(xmlData)));
        } catch (Exception e) {
            // A failed parse is reported to the caller as a RuntimeException.
            throw new RuntimeException("Sax Parsing Exception", e);
        }

        return blips.toArray(new Blip[0]);
    }

}
