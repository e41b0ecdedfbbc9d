/*
 * Describes one internet radio station and builds it from a SAX station element, a database
 * cursor, an MPD status or a Parcel. Each source fills a different subset of the public fields and
 * leaves the rest at their Java defaults.
 */
package com.pelvazo.common.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.media.MPDStatus;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class ShoutCastStation implements Parcelable, Serializable {
	
	/**
	 * Changing the serialized fields without changing this value can break reading back previously
	 * serialized stations.
	 */
	private static final long serialVersionUID = 7886734609532272903L;

	public static final Parcelable.Creator<ShoutCastStation> CREATOR = new Parcelable.Creator<ShoutCastStation>() {
		public ShoutCastStation createFromParcel(Parcel p) {
			return new ShoutCastStation(p);
		}

		public ShoutCastStation[] newArray(int size) {
			return new ShoutCastStation[size];
		};
	};

	public String name;

	public String mimeType;
	
	public String bitrate;
	
	public String genre;
	
	public String stream_url;
	
	public String currentTitle;
	
	public String preset_id;
	
	public String show_id;
	
	public String tune_url;
	
	public int id;
	
	public int listener_count;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The field order here differs from the declaration order, with the current title and tune
		// URL written before the stream URL; the Parcel constructor must read in this same order.
		p.writeString(name);
		p.writeString(mimeType);
		p.writeString(bitrate);
		p.writeString(genre);
		p.writeString(currentTitle);
		p.writeString(tune_url);
		p.writeString(stream_url);
		p.writeString(preset_id);
		p.writeString(show_id);
		
		p.writeInt(id);
		p.writeInt(listener_count);
	}
	
	public ShoutCastStation(Parcel p) {
		name = p.readString();
		mimeType = p.readString();
		bitrate = p.readString();
		genre = p.readString();
		currentTitle = p.readString();
		tune_url = p.readString();
		stream_url = p.readString();
		preset_id = p.readString();
		show_id = p.readString();
		
		id = p.readInt();
		listener_count = p.readInt();
	}
	
	/*
	 * <station name="Station name" mt="mimetype" 
	 * ct="Current Title" 
	 * br="bitrate" lc="148" genre="Rock" id="154531" /> 
	 */
	public ShoutCastStation(Attributes a, String tuneBaseUrl) {
		// getIndex gives -1 for an absent attribute, and getValue then yields null, so optional
		// string attributes simply end up null.
		name = a.getValue(a.getIndex("name"));
		mimeType = a.getValue(a.getIndex("mt"));
		bitrate = a.getValue(a.getIndex("br"));
		genre = a.getValue(a.getIndex("genre"));
		currentTitle = a.getValue(a.getIndex("ct"));
		stream_url = null;
		
		// A missing or non-numeric id or lc value makes Integer.valueOf throw
		// NumberFormatException, which aborts the whole station.
		id = Integer.valueOf(a.getValue(a.getIndex("id")));
		listener_count = Integer.valueOf(a.getValue(a.getIndex("lc")));
		// For id 154531, the tune URL is the base URL followed by "?id=154531".
		tune_url = tuneBaseUrl + "?id=" + id;
	}

	public ShoutCastStation() {
	}

	public ShoutCastStation(Cursor c) {
		name = c.getString(c.getColumnIndex("name"));
		mimeType = c.getString(c.getColumnIndex("mime_type"));
		bitrate = c.getString(c.getColumnIndex("bitrate"));
		genre = c.getString(c.getColumnIndex("genre"));
		tune_url = c.getString(c.getColumnIndex("tune_url"));
		stream_url = null;
		
		// Cursor rows carry no listener count, so -1 marks it as unknown; id stays 0 and the
		// current title stays null.
		listener_count = -1;
	}

	/**
	 * Fills only the name and stream URL from the player's status; every other field keeps its
	 * default.
	 */
	public ShoutCastStation(MPDStatus mpdStatus) {
		name = mpdStatus.radio_station_name;
		stream_url = mpdStatus.stream_url;
	}
	
    @Override
    public String toString() {
		// A null title prints as empty, but a null name still prints as "null".
		return name + ", " + (null==currentTitle ? "" : currentTitle);
	}

}
