/*
 * Holds one songbox reply: a list of collisions and a list of single songs, each item with its own
 * new flag. getAllSongs merges the two lists, and the count methods sum over both. In a Parcel it
 * is written as the collision list and then the song list, and read back in that order.
 * SongInboxParser builds it from XML. It attaches the collision parser under collisions/collision
 * and the song parser under songs/song, and appends each finished item to the result's lists.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SongInboxContent implements Parcelable {
	private ArrayList<SongInboxCollision> mCollisions = new ArrayList<SongInboxCollision>();
	private ArrayList<SongInboxSong> mSongs;
	
	
	// collection access & build
	
	public ArrayList<SongInboxSongAbs> getAllSongs() {
		// A new list is built on each call, so changing it leaves the stored lists alone, though
		// the items are shared. Collisions come first: 2 collisions and 3 songs give c1, c2, s1,
		// s2, s3.
		ArrayList<SongInboxSongAbs> result = new ArrayList<SongInboxSongAbs>();
		result.addAll(mCollisions);
		result.addAll(mSongs);
		return result;
	}
	
	/**
	 * These getters return the live lists, so adding to them changes this content.
	 */
	public ArrayList<SongInboxCollision> getCollisions() { return mCollisions; }
	
	public ArrayList<SongInboxSong> getSongs() { return mSongs; }

	public SongInboxContent() {
		mSongs = new ArrayList<SongInboxSong>();
	}

	public void addCollision(SongInboxCollision collision) {
		mCollisions.add(collision);
	}
	
	public void addSong(SongInboxSong song) {
		mSongs.add(song);
	}
	
	public int getSongsCount() {
		return mCollisions.size() + mSongs.size();
	}
	
	/**
	 * The loop unboxes each item's isNew, so every item needs it set; the parsers and the Parcel
	 * constructors always set it.
	 */
	public int getNewItemsCount() {
		int result = 0;
		
		for (SongInboxCollision c : mCollisions)
			if (c.isNew)
				result += 1;
		for (SongInboxSong s : mSongs)
			if (s.isNew)
				result += 1;
		
		return result;
	}
	
	/**
	 * The caller's list is stored itself, so the caller's later edits show up here too.
	 */
	public void setCollisions(ArrayList<SongInboxCollision> newCollisions) {
		mCollisions = newCollisions;
	}
	
	public void setSongs(ArrayList<SongInboxSong> newSongs) {
		mSongs = newSongs;
	}
	
	
	// parcel serialization

	public SongInboxContent(Parcel in) {
		// mCollisions already exists from its field initializer, so readList fills it directly.
		// The reads must follow the write order: collisions first, then songs.
		in.readList(mCollisions, SongInboxCollision.class.getClassLoader());
		mSongs = new ArrayList<SongInboxSong>();
		in.readList(mSongs, SongInboxSong.class.getClassLoader());
	}

	@Override
    public int describeContents() {
	    return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(mCollisions);
		dest.writeList(mSongs);
    }
	
    public static final Parcelable.Creator<SongInboxContent> CREATOR = new Parcelable.Creator<SongInboxContent>() {
        public SongInboxContent createFromParcel(Parcel in) {
            return new SongInboxContent(in);
        }

        public SongInboxContent[] newArray(int size) {
            return new SongInboxContent[size];
        }
    };
    
	
	// parser for collisions and songs
	
	public static class SongInboxParser extends ApiXmlResponseParser<SongInboxContent> {
		
		
		@Override
		protected SongInboxContent createResultInstance(Attributes a) {
			return new SongInboxContent();
		}
		

		@Override
		public RootElement getRootElement() {
			String namespace = getNamespace();
			
			// "root"
			RootElement root = super.getRootElement();
			
			// collision list
			Element elCollisionList = root.getChild(namespace , "collisions");

			// collision
			SongInboxCollision.SongCollisionParser collisionParser = new SongInboxCollision.SongCollisionParser();
			collisionParser.appendElementsTo(elCollisionList.getChild(namespace, "collision"));
			collisionParser.setResultListener(new ResultListener<SongInboxCollision>() {

				@Override
				public void onInstanceParsed(SongInboxCollision instance) {
					// The result may be a container that SongInboxRequest handed in for reuse, in
					// which case new collisions are appended after the ones it already held.
					getResult().mCollisions.add(instance);
				}
				
			});

			// song list
			Element elSongList = root.getChild(namespace , "songs");

			// song
			SongInboxSong.SongInboxSongParser songParser = new SongInboxSong.SongInboxSongParser();
			songParser.appendElementsTo(elSongList.getChild(namespace, "song"));
			songParser.setResultListener(new ResultListener<SongInboxSong>() {

				@Override
				public void onInstanceParsed(SongInboxSong instance) {
					// make sure that we got user element, otherwise it's useless
					if (instance.getUser() != null)
						getResult().mSongs.add(instance);
				}
				
			});
			
			return root;
		}
	}
	
	
}
