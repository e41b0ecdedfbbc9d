/*
 * A single inbox song tied to one user, adding that user to the base class's artist, title and new
 * flag. In a Parcel it is written as the base fields followed by the user as a nested Parcelable.
 * SongInboxSongParser reads the new flag from the element's attribute and artist and title from
 * child text. It hands a nested "user" element to SongInboxListenerParser and stores that listener
 * as mUser.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import org.xml.sax.Attributes;

public class SongInboxSong extends SongInboxSongAbs implements Parcelable {
	
	private SongInboxListener mUser; 

	public SongInboxListener getUser() { return mUser; }
	
	public SongInboxSong() {
		
	}
	
	/**
	 * isNew may be null here; the base writeToParcel writes a null flag as false.
	 */
	public SongInboxSong(Boolean isNew, String artist, String title, SongInboxListener user) {
		this.isNew = isNew;
		this.artist = artist;
		this.title = title;
		this.mUser = user;
	}
	
	public SongInboxSong(Parcel in) {
		super(in);
		// The user is read after the base fields, matching writeToParcel. A null user written out
		// comes back as null.
		mUser = (SongInboxListener)in.readParcelable(SongInboxListener.class.getClassLoader());
	}
	
	@Override
    public int describeContents() {
	    return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(mUser, flags);
    }
	
    public static final Parcelable.Creator<SongInboxSong> CREATOR = new Parcelable.Creator<SongInboxSong>() {
        public SongInboxSong createFromParcel(Parcel in) {
            return new SongInboxSong(in);
        }

        public SongInboxSong[] newArray(int size) {
            return new SongInboxSong[size];
        }
    };
	
	public static class SongInboxSongParser extends ApiXmlResponseParser<SongInboxSong> {
		
		@Override
		protected SongInboxSong createResultInstance(Attributes a) {
			SongInboxSong newSong = new SongInboxSong();
			// A missing or non-"true" new attribute gives false, since Boolean.valueOf returns
			// true only for "true" in any letter case.
			newSong.isNew = Boolean.valueOf(a.getValue("new"));
			return newSong;
		}

		/* (non-Javadoc)
		 * @see com.pelvazo.common.discover.ApiXmlResponseParser#appendElementsTo(android.sax.Element)
		 */
		@Override
		public void appendElementsTo(Element elSong) {
			super.appendElementsTo(elSong);
			// artist, title
			elSong.getChild(getNamespace(), "artist").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					getResult().artist = body;
				}
			});
			elSong.getChild(getNamespace(), "title").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					getResult().title = body;
				}
			});
			
			// user
			
			SongInboxListener.SongInboxListenerParser listenerParser = new SongInboxListener.SongInboxListenerParser();
			listenerParser.appendElementsTo(elSong.getChild(getNamespace(), "user"));
			
			listenerParser.setResultListener(new ResultListener<SongInboxListener>() {
				
				@Override
				public void onInstanceParsed(SongInboxListener instance) {
					// If a song element holds more than one user, each one overwrites mUser and
					// the last one parsed is kept.
					getResult().mUser = instance;
				}
				
			});
		}
		
	}
}
