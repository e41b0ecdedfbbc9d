/*
 * A song that several listeners played, holding the shared artist, title and new flag plus the
 * list of those listeners. In a Parcel the base class writes its fields first and this class
 * appends the listener list; the Parcel constructor reads them back in that same order.
 * SongCollisionParser fills one instance from a "collision" element. It takes the new flag from
 * the element's attribute and artist and title from child text. Each "user" element under
 * "listeners" is parsed by SongInboxListenerParser and appended.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SongInboxCollision extends SongInboxSongAbs implements Parcelable {
	
	public ArrayList<SongInboxListener> listeners;
	
	public SongInboxCollision() {
		listeners = new ArrayList<SongInboxListener>();
	}
	
	/**
	 * The given list is stored as the field itself, not copied. A null list is allowed, and
	 * getPlayCount then reports 0.
	 */
	public SongInboxCollision(boolean isNew, String artist, String title, ArrayList<SongInboxListener> listeners) {
		this.isNew = isNew; 
		this.artist = artist;
		this.title = title;
		this.listeners = listeners;
	}
	
	/**
	 * The play count is the number of listeners, so a collision with three parsed users reports 3.
	 */
	public int getPlayCount() {
		return listeners != null ? listeners.size() : 0;
	}

	/**
	 * The listener list is recreated before readList fills it, matching the order in which
	 * writeToParcel wrote it after the base fields.
	 */
	public SongInboxCollision(Parcel in) {
		super(in);
		listeners = new ArrayList<SongInboxListener>();
		in.readList(listeners, SongInboxListener.class.getClassLoader());
	}

	@Override
    public int describeContents() {
	    return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(listeners);
    }
	
    public static final Parcelable.Creator<SongInboxCollision> CREATOR = new Parcelable.Creator<SongInboxCollision>() {
        public SongInboxCollision createFromParcel(Parcel in) {
            return new SongInboxCollision(in);
        }

        public SongInboxCollision[] newArray(int size) {
            return new SongInboxCollision[size];
        }
    };

	
	public static class SongCollisionParser extends ApiXmlResponseParser<SongInboxCollision> {
	
		@Override
		protected SongInboxCollision createResultInstance(Attributes a) {
			SongInboxCollision result = new SongInboxCollision();
			// Boolean.valueOf gives true only for "true" in any letter case. A missing attribute
			// (null) or any other text yields false.
			result.isNew = Boolean.valueOf(a.getValue("new"));
			return result;
		}

		/* (non-Javadoc)
		 * @see com.pelvazo.common.discover.ApiXmlResponseParser#appendElementsTo(android.sax.Element)
		 */
		@Override
		public void appendElementsTo(Element elCollision) {
			super.appendElementsTo(elCollision);
			// artist, title
			elCollision.getChild(getNamespace(), "artist").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					getResult().artist = body;
				}
			});
			elCollision.getChild(getNamespace(), "title").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					getResult().title = body;
				}
			});
			
			// listeners
			Element elListeners = elCollision.getChild(getNamespace(), "listeners");
			// The listener parser is attached under listeners/user and reports each finished user
			// through the result listener below.
			SongInboxListener.SongInboxListenerParser listenerParser = new SongInboxListener.SongInboxListenerParser();
			listenerParser.appendElementsTo(elListeners.getChild(getNamespace(), "user"));
			listenerParser.setResultListener(new ResultListener<SongInboxListener>() {
				@Override
				public void onInstanceParsed(SongInboxListener instance) {
					// When the result came from createResultInstance, the no-argument constructor
					// already created the list, so there is always a list to add to.
					getResult().listeners.add(instance);
				}
			});
		}
	}
	
}
