/*
 * Defines the result types that the search engine, the search task, adapters and the suggestion
 * provider pass around. AbsItem is the common base, with an abstract id and Parcelable and
 * Serializable support. AbsDbItem adds a stored id and title, which Artist, Album, Playlist and
 * Song extend with their own fields; RadioStation carries only a URL. Parceling is layered: each
 * writeToParcel calls its superclass first and each Parcel constructor calls super first.
 * Base-class fields therefore travel first, and every reader must read in exactly the order its
 * writer wrote.
 */
package com.pelvazo.common.media.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Holds no state of its own; it only groups the nested item types.
 */
public class MediaSearchItems 
{
	////////////////////////////////////////////////////////////////////////////////////
	// abstract class AbsItem 
	abstract public static class AbsItem implements Parcelable, Serializable 
	{
		private static final long serialVersionUID = -123449130023250067L;

		public AbsItem () {}
		/**
		 * Reads nothing, matching writeToParcel below, which writes nothing. A subclass's data
		 * therefore starts at the parcel's current position.
		 */
		public AbsItem (Parcel parcel) {}
		
		public abstract int getId(); 
		
		/**
		 * Returns 0, so no item reports special contents such as file descriptors.
		 */
		public int describeContents () { return 0; }
		public void writeToParcel (Parcel dest, int flags) {}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// abstract class AbsDbItem
	abstract public static class AbsDbItem extends AbsItem implements Serializable 
	{
		private static final long serialVersionUID = 631480808477467737L;

		//Members
		
		private int 	mId = 0;
		private String	mTitle = null;
		
		//Methods
		
		public AbsDbItem (int id, String title) 
		{ 
			mId = id; 
			mTitle = title; 
		}
		
		/**
		 * Reads the id and then the title, the same two values and order that writeToParcel below
		 * writes.
		 */
		public AbsDbItem (Parcel parcel)
		{
			super(parcel);
			mId = parcel.readInt ();
			mTitle = parcel.readString ();
		}
		
		public void writeToParcel (Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			
			dest.writeInt(mId);
			dest.writeString (mTitle);
		}
		
		/**
		 * Final, so the id that subclasses parcel here cannot be replaced by an override.
		 */
		public final int getId() { return mId; }
		public final String getTitle() { return mTitle; }
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Artist: holds artist data
	public static class Artist extends AbsDbItem implements Serializable 
	{
		private static final long serialVersionUID = -2472225315752796723L;

		//Members
		
		public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>()
				{
					public Artist createFromParcel(Parcel in)
					{
						return new Artist(in);
					}
		
					public Artist[] newArray(int size)
					{
						return new Artist[size];
					}
				};
				
		private int mNumberOfAlbums = 0;
		private int mNumberOfSongs = 0;
	
		//Methods

		public Artist (int id, String title, int numberOfAlbums, int numberOfSongs)
		{
			super (id, title);
			mNumberOfAlbums = numberOfAlbums;
			mNumberOfSongs = numberOfSongs;
		}
		
		public Artist (Parcel parcel)
		{
			// After the id and title, reads the album count and then the song count, mirroring
			// writeToParcel.
			super (parcel);
			mNumberOfAlbums = parcel.readInt();
			mNumberOfSongs = parcel.readInt();
		}
		
		public final int getNumberOfAlbums() { return mNumberOfAlbums; }
		public final int getNumberOfSongs() { return mNumberOfSongs; }
		
		public void writeToParcel (Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);

			dest.writeInt(mNumberOfAlbums);
			dest.writeInt(mNumberOfSongs);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Album: holds album data
	public static class Album extends AbsDbItem implements Serializable 
	{
		private static final long serialVersionUID = 5799574461783978716L;

		//Members
		
		public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>()
				{
					public Album createFromParcel(Parcel in)
					{
						return new Album(in);
					}
		
					public Album[] newArray(int size)
					{
						return new Album[size];
					}
				};
				
		private String mArtist = null;
		private int mNumberOfSongs = 0;

		//Methods

		public Album (int id, String title, String artist, int numberOfSongs)
		{
			super (id, title);
			mArtist = artist;
			mNumberOfSongs = numberOfSongs;
		}
		
		public Album (Parcel parcel)
		{
			// After the id and title, reads the artist and then the song count, mirroring
			// writeToParcel.
			super (parcel);
			mArtist = parcel.readString();
			mNumberOfSongs = parcel.readInt();
		}
		
		public final String getArtist() { return mArtist; }
		public final int getNumberOfSongs() { return mNumberOfSongs; }
		
		public void writeToParcel (Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			
			dest.writeString(mArtist);
			dest.writeInt(mNumberOfSongs);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Playlist: holds playlist data
	public static class Playlist extends AbsDbItem implements Serializable
	{
		private static final long serialVersionUID = 1461769936224376462L;

		//Members
		
		public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>()
				{
					public Playlist createFromParcel(Parcel in)
					{
						return new Playlist(in);
					}
		
					public Playlist[] newArray(int size)
					{
						return new Playlist[size];
					}
				};
				
		
		/**
		 * The constructor passes the name to super as the title and also keeps it here. A parcel
		 * therefore carries it twice, once as the title and once in this field, and both reads
		 * must stay in step.
		 */
		private String mPlaylistName = null;
		private int mNumberOfSongs = 0;
		
		//Methods

		public Playlist (int id, String playlistName, int numberOfSongs)
		{
			super (id, playlistName);
			mPlaylistName = playlistName;
			mNumberOfSongs = numberOfSongs;
		}
		
		public Playlist (Parcel parcel)
		{
			super (parcel);
			mPlaylistName = parcel.readString();
			mNumberOfSongs = parcel.readInt();
		}
		
		public final String getName() { return mPlaylistName; }
		public final int getNumberOfSongs() { return mNumberOfSongs; }
		
		public void writeToParcel (Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			
			dest.writeString(mPlaylistName);
			dest.writeInt(mNumberOfSongs);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Song: holds song data
	public static class Song extends AbsDbItem implements Serializable 
	{
		private static final long serialVersionUID = -198364744910337356L;

		//Members
		
		public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>()
				{
					public Song createFromParcel(Parcel in)
					{
						return new Song(in);
					}
		
					public Song[] newArray(int size)
					{
						return new Song[size];
					}
				};
				
		private String mArtist = null;
		private String mAlbum = null;
		private int mDuration = 0;
		private int mAlbumId = 0;
	
		//Methods
		
		public Song (int id, String title, String artist, String album, int albumId, int duration)
		{
			super (id, title);
			mArtist = artist;
			mAlbum = album;
			// The constructor takes albumId before duration, but both parcel methods use the order
			// duration then albumId.
			mAlbumId = albumId;
			mDuration = duration;
		}
		
		/**
		 * Reads artist, album, duration and album id, the same order writeToParcel writes them.
		 */
		public Song (Parcel parcel)
		{
			super (parcel);
			mArtist = parcel.readString();
			mAlbum = parcel.readString();
			mDuration = parcel.readInt();
			mAlbumId = parcel.readInt();
		}
		
		public final String getArtist() { return mArtist; }
		public final String getAlbum() { return mAlbum; }
		/**
		 * The suggestion provider keys its album-art lookups by this value.
		 */
		public int getAlbumId () { return mAlbumId; }
		public final int getDuration() { return mDuration; }
		
		/**
		 * Writes artist, album, duration and album id, in the order the parcel constructor reads them.
		 */
		public void writeToParcel (Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			
			dest.writeString(mArtist);
			dest.writeString(mAlbum);
			dest.writeInt(mDuration);
			dest.writeInt(mAlbumId);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// RadioStation: holds Shoutcast data
	public static class RadioStation extends AbsItem implements Serializable 
	{
		private static final long serialVersionUID = 1515513259477504576L;

		//Members
		
		public static final Parcelable.Creator<RadioStation> CREATOR = new Parcelable.Creator<RadioStation>()
				{
					public RadioStation createFromParcel(Parcel in)
					{
						return new RadioStation(in);
					}
		
					public RadioStation[] newArray(int size)
					{
						return new RadioStation[size];
					}
				};
				
		/**
		 * Stations have no id or title fields, so this URL is their only data.
		 */
		private String mUrl = null;

		//Methods

		public RadioStation (Parcel parcel)
		{
			// The super constructor reads nothing, so the URL is the first value in the parcel.
			super (parcel);
			mUrl = parcel.readString();
		}
		
		public RadioStation (String url)
		{
			mUrl = url;
		}

		public int getId ()
		{ 
			// Every station reports id 0, so ids cannot tell stations apart.
			return 0; 
		}
		
		public void writeToParcel (Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			
			dest.writeString(mUrl);
		}

		public final String getUrl() { return mUrl; }
	}
}
