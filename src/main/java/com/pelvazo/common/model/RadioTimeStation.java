/*
 * Holds one radio station's fields as public strings plus a numeric id, and builds it from a
 * Parcel, a database Cursor row, a RadioTimeOutline node or SAX XML attributes. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, with the id
 * last. When no positive id is set, getId derives one from show_id, now_playing_id or preset_id.
 * toShoutCastStation copies the shared fields into a ShoutCastStation.
 */
package com.pelvazo.common.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.Log;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class RadioTimeStation implements Parcelable, Serializable
{	
	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable after the class is
	 * recompiled, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -6010088246752356702L;
	public int id =0;
	/**
	 * This default survives only in the no-argument and outline constructors; the others overwrite
	 * it.
	 */
	public String mimeType = "audio/mpeg";
	public String name;
	public String tune_url;
    public String bitrate;
    public String reliability;
    public String genre;
    public String guide_id;
    public String subtext;
    public String formats;
    public String show_id;
    public String item;
    public String image;
    public String current_track;
    public String now_playing_id;
    public String preset_id;
    public String stream_url;

	public RadioTimeStation()
	{
		
	}
	
    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be made to
     * the other, or every later field shifts.
     */
    public RadioTimeStation(Parcel in)
    {
    	this.name = in.readString();
    	this.tune_url = in.readString();
        this.bitrate  = in.readString();
        this.reliability = in.readString();
        this.guide_id = in.readString();
        this.subtext = in.readString();
        this.genre = in.readString();
        this.formats = in.readString();
        this.show_id = in.readString();
        this.item = in.readString();
        this.image = in.readString();
        this.current_track = in.readString();
        this.now_playing_id = in.readString();
        this.preset_id = in.readString();
        this.stream_url = in.readString();
        this.mimeType = in.readString();
        this.id = in.readInt();
    }
	
    public RadioTimeStation(Cursor cursor)
    {
    	// Columns are looked up by name, so the cursor must include every column named here,
    	// including mimeType and id.
    	this.name = cursor.getString(cursor.getColumnIndex("name"));
    	this.tune_url = cursor.getString(cursor.getColumnIndex("tune_url"));
        this.bitrate  = cursor.getString(cursor.getColumnIndex("bitrate"));
        this.reliability = cursor.getString(cursor.getColumnIndex("reliability"));
        this.guide_id = cursor.getString(cursor.getColumnIndex("guide_id"));
        this.subtext = cursor.getString(cursor.getColumnIndex("subtext"));
        this.genre = cursor.getString(cursor.getColumnIndex("genre"));
        this.formats = cursor.getString(cursor.getColumnIndex("formats"));
        this.show_id = cursor.getString(cursor.getColumnIndex("show_id"));
        this.item = cursor.getString(cursor.getColumnIndex("item"));
        this.image = cursor.getString(cursor.getColumnIndex("image"));
        this.current_track = cursor.getString(cursor.getColumnIndex("current_track"));
        this.now_playing_id = cursor.getString(cursor.getColumnIndex("now_playing_id"));
        this.preset_id = cursor.getString(cursor.getColumnIndex("preset_id"));
        // stream_url is not taken from the row, so stations read back from a cursor have none.
        this.stream_url = null;
        this.mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
    }
    
    public RadioTimeStation(RadioTimeOutline outline)
    {
    	// getValue returns "" for missing keys, so fields built here are empty strings rather than
    	// null; the outline's URL key feeds tune_url and genre_id feeds genre.
    	this.name = outline.getValue("text");
    	this.tune_url = outline.getValue("URL");
        this.bitrate  = outline.getValue("bitrate");
        this.reliability = outline.getValue("reliability");
        this.guide_id = outline.getValue("guide_id");
        this.subtext = outline.getValue("subtext");
        this.genre = outline.getValue("genre_id");
        this.formats = outline.getValue("formats");
        this.show_id = outline.getValue("show_id");
        this.item = outline.getValue("item");
        this.image = outline.getValue("image");
        this.current_track = outline.getValue("current_track");
        this.now_playing_id = outline.getValue("now_playing_id");
        this.preset_id = outline.getValue("preset_id");
        this.stream_url = outline.getValue("stream_url");
        // id is still 0 at this point, so getId derives it from the show, now-playing or preset id
        // just copied.
        this.id = this.getId();
    }    
    
    public RadioTimeStation(Attributes atts, String base_url)
    {
    	// getIndex gives -1 for a missing attribute and getValue(-1) gives null, so absent
    	// attributes become null fields.
    	this.name = atts.getValue(atts.getIndex("name"));
    	this.tune_url = atts.getValue(atts.getIndex("tune_url"));
        this.bitrate  = atts.getValue(atts.getIndex("bitrate"));
        this.reliability = atts.getValue(atts.getIndex("reliability"));
        this.guide_id = atts.getValue(atts.getIndex("guide_id"));
        this.subtext = atts.getValue(atts.getIndex("subtext"));
        this.genre = atts.getValue(atts.getIndex("genre"));
        this.formats = atts.getValue(atts.getIndex("formats"));
        this.show_id = atts.getValue(atts.getIndex("show_id"));
        this.item = atts.getValue(atts.getIndex("item"));
        this.image = atts.getValue(atts.getIndex("image"));
        this.current_track = atts.getValue(atts.getIndex("current_track"));
        this.now_playing_id = atts.getValue(atts.getIndex("now_playing_id"));
        this.preset_id = atts.getValue(atts.getIndex("preset_id"));
        this.stream_url = atts.getValue(atts.getIndex("stream_url"));
        this.mimeType = atts.getValue(atts.getIndex("mimeType"));
        String sId = atts.getValue(atts.getIndex("id"));
        try
		{
			// A missing or non-numeric id attribute is logged and id stays 0, which leaves getId
			// to derive it later.
			this.id = Integer.parseInt(sId);
		}
		catch(Exception e)
		{
			Log.e("RT Station","Unable to parse id: " + sId);
		}
    }
    
    public boolean isHeading()
    {
    	// A station with a null or empty tune URL counts as a heading.
    	return (this.tune_url == null || this.tune_url.length() == 0);
    }

    
    
    public int getId()
    {
    	// Follows the same steps as RadioTimeOutline.getId: a positive id is returned as is.
    	// Otherwise the first non-empty value of show_id, now_playing_id and preset_id loses its
    	// first character and the rest is parsed, e.g. "p42" gives 42.
    	if(this.id > 0)
    	{
    		return this.id;
    	}
    	String id = this.show_id;
    	if(id ==null || id.length() == 0)
    	{
    		id = this.now_playing_id;
    	}
    	if(id == null || id.length() == 0)
    	{
    		id = this.preset_id;
    	}
    	// Null fields and one-character values leave id at 0; a parse failure is logged and also
    	// leaves 0, so the next call tries again.
    	if(id != null && id.length() >1)
    	{
    		try
    		{
    			this.id = Integer.parseInt(id.substring(1));
    		}
    		catch(Exception e)
    		{
    			Log.e("RT Station","Unable to parse show id: " + id + " (" + e.getMessage() + ")");
    		}
    	}
    	return this.id;
    }
    
	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public static final Parcelable.Creator<RadioTimeStation> CREATOR = new Creator<RadioTimeStation>()
	{

		@Override
		public RadioTimeStation createFromParcel(Parcel source)
		{
			return new RadioTimeStation(source);
		}

		@Override
		public RadioTimeStation[] newArray(int size)
		{
			return new RadioTimeStation[size];
		}
	};

	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		p.writeString(this.name);
		p.writeString(this.tune_url);
		p.writeString(this.bitrate);
		p.writeString(this.reliability);
		p.writeString(this.guide_id);
		p.writeString(this.subtext);
		p.writeString(this.genre);
		p.writeString(this.formats);
		p.writeString(this.show_id);
		p.writeString(this.item);
		p.writeString(this.image);
		p.writeString(this.current_track);
		p.writeString(this.now_playing_id);
		p.writeString(this.preset_id);
		p.writeString(this.stream_url);
		p.writeString(this.mimeType);
		// Written through getId, so the parcel carries the derived id even when the field was
		// still 0.
		p.writeInt(this.getId());
	}
	
	public String toString()
	{
		return this.name + ", " + (this.subtext == null ? "" : this.subtext);
	}
	
	public ShoutCastStation toShoutCastStation(){
		ShoutCastStation scs = new ShoutCastStation();
		scs.bitrate = this.bitrate;
		// The subtext becomes the ShoutCast current title; listener_count has no source here and
		// is set to 0.
		scs.currentTitle = this.subtext;
		scs.id = this.getId();
		scs.listener_count = 0;
		scs.mimeType = this.mimeType;
		scs.name = this.name;
		scs.stream_url = this.stream_url;
		scs.tune_url = this.tune_url;
		return scs;
	}
}
