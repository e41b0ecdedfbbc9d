/*
 * Holds one radio station's listing data, filled from XML attributes, a database cursor row or a
 * Parcel, and finds the playable stream address by downloading the station's playlist at tune_url.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * routes Android's unparceling to that constructor.
 */
package com.pelvazo.lyricplayer.android.radio.shoutcast;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.exception.CommunicationException;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.Attributes;

public class ShoutCastStation implements Parcelable
{
	public String name;
	public String mimeType;
	public String bitrate;
	public String genre;
	public String currentTitle;
	public String tune_url;
	public int id;
	public int listener_count;

	/** 
	 * This is used for parceling station objects. Do NOT use this explicitly.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		// Six strings and then two ints are written here; the Parcel constructor reads them back
		// in this same order, so adding or reordering a field means changing both places.
		p.writeString(name);
		p.writeString(mimeType);
		p.writeString(bitrate);
		p.writeString(genre);
		p.writeString(currentTitle);
		p.writeString(tune_url);
		p.writeInt(id);
		p.writeInt(listener_count);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}	

	
	/** 
	 * This is used for parceling station objects. Do NOT use this explicitly.
	 */
	public ShoutCastStation(Parcel p)
	{
		name = p.readString();
		mimeType = p.readString();
		bitrate = p.readString();
		genre = p.readString();
		currentTitle = p.readString();
		tune_url = p.readString();
		id = p.readInt();
		listener_count = p.readInt();
	}
	
	public ShoutCastStation(Attributes attributes, String tuneBaseUrl)
	{
		// Attributes.getIndex gives -1 for a missing attribute and getValue(-1) gives null, so any
		// absent string attribute leaves its field null.
		name = attributes.getValue(attributes.getIndex("name"));
		mimeType = attributes.getValue(attributes.getIndex("mt"));
		bitrate = attributes.getValue(attributes.getIndex("br"));
		genre = attributes.getValue(attributes.getIndex("genre"));
		currentTitle = attributes.getValue(attributes.getIndex("ct"));
		// A missing or non-numeric "id" or "lc" reaches Integer.valueOf as null or bad text and
		// throws NumberFormatException.
		id = Integer.valueOf(attributes.getValue(attributes.getIndex("id")));
		listener_count = Integer.valueOf((attributes.getValue(attributes.getIndex("lc"))));
		// The id is appended as a query parameter, so a base of "B" with id 42 gives "B?id=42".
		tune_url = tuneBaseUrl + "?id=" + id;
	}
	
	public ShoutCastStation(Cursor c)
	{
		name = c.getString(c.getColumnIndex("name"));
		mimeType = c.getString(c.getColumnIndex("mime_type"));
		bitrate = c.getString(c.getColumnIndex("bitrate"));
		genre = c.getString(c.getColumnIndex("genre"));
		tune_url = c.getString(c.getColumnIndex("tune_url"));
		// The cursor row carries no count, id or title, so listener_count is set to -1 while id
		// stays 0 and currentTitle stays null.
		listener_count = -1;
	}
	
	public ShoutCastStation()
	{
	}
	
	public String getURL() throws CommunicationException
	{
		try
		{
			Log.d("PelvaZo", "Tuning into: " + tune_url);
			URL url = new URL(tune_url);
        	URLConnection conn = url.openConnection();
        	// Timeouts are in milliseconds: 15 seconds for reads and 10 seconds to connect.
        	conn.setReadTimeout(15 * 1000);
        	conn.setConnectTimeout(10 * 1000);
			
	        InputStream is = conn.getInputStream();
	        String pls = StringUtils.slurp(is);
	        for (String l: pls.split("\n"))
	        {
	        	// The match ignores case, so a playlist line such as "File1=..." qualifies, and
	        	// only the first qualifying line is used.
	        	if (l.toLowerCase().startsWith("file") && l.indexOf("=") >= 0)
	        	{
	        		// Everything after the first "=" is returned, so a stream URL that itself
	        		// contains "=" stays whole.
	        		return l.split("=", 2)[1];
	        	}
	        }
	        
	        return null; //no url
		}
		catch (Exception e)
		{
			// Any failure here, including a malformed URL, a timeout or an I/O error, reaches the
			// caller as a CommunicationException.
			throw new CommunicationException(e);
		}
	}
	
	@Override
	public String toString()
	{
		return name + ", " + (currentTitle == null ? "" : currentTitle);
	}
	
    /** 
	 * This is used for parceling station objects. Do NOT use this explicitly.
	 */
    public static final Parcelable.Creator<ShoutCastStation> CREATOR = new Parcelable.Creator<ShoutCastStation>() 
    {
        public ShoutCastStation createFromParcel(Parcel in) {
            return new ShoutCastStation(in);
        }

        public ShoutCastStation[] newArray(int size) {
            return new ShoutCastStation[size];
        }
    };
}
