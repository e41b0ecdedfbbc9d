/*
 * Turns the service's mapPoints XML into Blip objects with android.sax listeners that parse()
 * builds afresh on each call. The text listeners of the child elements store values in instance
 * fields. The mapPoint start listener clears those fields, and its end listener builds a location
 * string and a Friend, then appends a Blip to the blips list. All per-point state lives in
 * instance fields, so one instance must not parse on two threads at once. The public fields still
 * hold the last point's values after parse returns.
 */
package com.pelvazo.common.community.maps;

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
 * SAX parser for the service's mapPoints XML. Per-point values live in fields that are reset
 * at the start of each mapPoint, so a missing tag leaves its value empty.
 */
public class MusicBlipParser
{
    private static final String NAMESPACE     = "";

    /**
     * Replaced at the start of every parse, and returned as an array.
     */
    private ArrayList<Blip>     blips;
    /**
     * Decimal degrees as given in the text; converted to microdegrees when the point ends.
     */
    private double              latitude;
    private double              longitude;

    // a snapshot of the current object's primitive state
    public String               title;
    public String               artist;
    public String               youTubeUrl;
    /**
     * Not read from the XML; the mapPoint end listener builds it from city, region and country.
     */
    public String               location;
    public String               handle;
    public String               uuid;
    public String               thumbnail;
    public String               country;
    public String               region;
    public String               city;

    /**
     * Well-formed XML without mapPoint elements yields an empty array. Malformed or empty input
     * ends in a RuntimeException.
     */
    public Blip[] parse(String xmlData)
    {
        
        blips = new ArrayList<Blip>();

        // Sets a process-wide system property naming the xmlpull SAX2 driver that
        // XMLReaderFactory.createXMLReader reads below. Any other user of XMLReaderFactory in the
        // process sees it too.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        // The root must be named mapPoints in the empty namespace, and points count only as its
        // direct children. Elements that have no listener are ignored.
        RootElement root = new RootElement(NAMESPACE, "mapPoints");
        Element mapPoint = root.getChild(NAMESPACE, "mapPoint");

        Element lat = mapPoint.getChild("lat");
        Element lng = mapPoint.getChild("long");
        Element title = mapPoint.getChild("title");
        Element artist = mapPoint.getChild("artist");
        Element youtube = mapPoint.getChild("youtube");
        Element country = mapPoint.getChild("country");
        Element region = mapPoint.getChild("region");
        Element city = mapPoint.getChild("city");
        Element uuid = mapPoint.getChild("uuid");
        Element handle = mapPoint.getChild("handle");
        Element thumbnail = mapPoint.getChild("thumbnail");

        lat.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                // Non-numeric text makes parseDouble throw NumberFormatException. It propagates
                // out of reader.parse and is wrapped in the RuntimeException below.
                latitude = Double.parseDouble(body);
            }
        });

        lng.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                longitude = Double.parseDouble(body);
            }
        });

        title.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                MusicBlipParser.this.title = body;
            }
        });

        artist.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                MusicBlipParser.this.artist = body;
            }
        });

        youtube.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                youTubeUrl = body;
            }
        });

        country.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                MusicBlipParser.this.country = body;
            }
        });

        region.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                MusicBlipParser.this.region = body;
            }
        });

        city.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                MusicBlipParser.this.city = body;
            }
        });

        uuid.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                MusicBlipParser.this.uuid = body;
            }
        });

        handle.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                MusicBlipParser.this.handle = body;
            }
        });

        thumbnail.setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                MusicBlipParser.this.thumbnail = body;
            }
        });

        mapPoint.setStartElementListener(new StartElementListener()
        {
            public void start(Attributes attributes)
            {
                // Clearing here keeps a tag missing from one point from inheriting the previous
                // point's value.
                latitude = 0;
                longitude = 0;
                MusicBlipParser.this.title = null;
                MusicBlipParser.this.artist = null;
                MusicBlipParser.this.youTubeUrl = null;
                MusicBlipParser.this.location = null;
                MusicBlipParser.this.handle = null;
                MusicBlipParser.this.uuid = null;
                MusicBlipParser.this.thumbnail = null;
                MusicBlipParser.this.country = null;
                MusicBlipParser.this.region = null;
                MusicBlipParser.this.city = null;
            }
        });

        mapPoint.setEndElementListener(new EndElementListener()
        {
            public void end()
            {
                // a numeric region is left out of the location
                try
                {
                    // Region "12", city "Lyon", country "France" gives "Lyon,\nFrance". Region
                    // "Ontario", city "Toronto", country "Canada" gives "Toronto,
                    // Ontario\nCanada". A missing region also takes the second branch, since
                    // parseInt(null) throws NumberFormatException.
                    Integer.parseInt(MusicBlipParser.this.region);
                    MusicBlipParser.this.location = MusicBlipParser.this.city + ",\n"
                            + MusicBlipParser.this.country;
                } catch (NumberFormatException nfe)
                {
                    MusicBlipParser.this.location = MusicBlipParser.this.city + ", "
                            + MusicBlipParser.this.region + "\n" + MusicBlipParser.this.country;
                }

                // The handle, uuid and thumbnail fields stay null when their tags are absent.
                Friend friend = new Friend();
                friend.handle = MusicBlipParser.this.handle;
                friend.uuid = MusicBlipParser.this.uuid;
                friend.thumbnail_url = MusicBlipParser.this.thumbnail;
                
                // create the item to add
                Blip blip = new Blip(new GeoPoint((int) (latitude * 1E6),
                        (int) (longitude * 1E6)), MusicBlipParser.this.title, MusicBlipParser.this.artist,
                        location, youTubeUrl, friend);

                blips.add(blip);
            }
        });

        // A failed parse is reported to the caller as a RuntimeException.
        try
        {
            // The reader is chosen by the driver property set at the top of parse.
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(new StringReader(xmlData)));
        } catch (Exception e1)
        {
            throw new RuntimeException("Sax Parsing Exception", e1);
        }
        
        return blips.toArray(new Blip[0]);
    }
}
