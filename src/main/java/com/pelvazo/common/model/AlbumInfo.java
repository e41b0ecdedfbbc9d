/*
 * Carries album data (artist, album, ids, art URLs, price, track count, song list) and an optional
 * cached cover bitmap. It can move through a Parcel or through Java serialization. The Parcel
 * constructor reads fields in the exact order writeToParcel writes them, so the two must change
 * together.
 */
package com.pelvazo.common.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AlbumInfo implements Parcelable, Serializable
{
	private static final long serialVersionUID = -7136310955998439706L;
	
	public String artist;
	public String artist_id;
	public String album;
	public String album_id;
	public String album_art_url;
	public String album_art_thumb_url;
	public String price;
	public int tracks_num;
	
	public SongInfo[] songs;
	
	/**
	 * Transient, so Java serialization leaves the bitmap out. writeToParcel still writes it.
	 */
	public transient Bitmap cached_album_art;
	
	@Override
	public String toString()
	{
		// Joins five fields with colons. Null fields appear as "null".
		return album_id + ":" + album + ":" + price + ":" + album_art_url + ":" + album_art_thumb_url;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(artist);
		out.writeString(artist_id);
		out.writeString(album);
		out.writeString(album_id);
		out.writeString(album_art_url);
		out.writeString(album_art_thumb_url);
		out.writeString(price);
		out.writeInt(tracks_num);
		
		out.writeParcelableArray(songs, 0);
		out.writeParcelable(cached_album_art, 0);
	}
	
	public AlbumInfo()
	{}
	
	public AlbumInfo(Parcel in)
	{
		artist = in.readString();
		artist_id = in.readString();
		album = in.readString();
		album_id = in.readString();
		album_art_url = in.readString();
		album_art_thumb_url = in.readString();
		price = in.readString();
		tracks_num = in.readInt();
		
		// An empty or absent parcel array leaves songs null rather than a zero-length array. The
		// elements are cast one by one, because readParcelableArray returns Parcelable[].
		Parcelable[] songs_arr = in.readParcelableArray(getClass().getClassLoader());
		if(songs_arr != null && songs_arr.length > 0)
		{
			songs = new SongInfo[songs_arr.length];
			for(int i=0; i< songs.length; i++)
			{
				songs[i] = (SongInfo) songs_arr[i]; 
			}
		}
		
		cached_album_art = in.readParcelable(null);
	}

    public static final Parcelable.Creator<AlbumInfo> CREATOR
			= new Parcelable.Creator<AlbumInfo>() {
		public AlbumInfo createFromParcel(Parcel in) {
	    	return new AlbumInfo(in);
		}
    	
		public AlbumInfo[] newArray(int size) {
			return new AlbumInfo[size];
		}
    };
    
}
