/*
 * Groups the payload types attached to download jobs; each JobData subclass can be both
 * Java-serialized and passed through an Android Parcel. DescriptionJobData carries a single
 * string, and SongJobData carries artist, album and title. Each subclass's Parcel constructor
 * reads fields in the same order that its writeToParcel writes them. Its static CREATOR wraps that
 * constructor so Android can rebuild instances from a parcel.
 */
package com.pelvazo.lyricplayer.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A wrapper of data which is specific for the different types of download jobs
 */
public final class DownloadJobData
{
	/**
	 * Base job data class
	 * Each implementation of this class will include the data needed to 
	 * perform the relevant download job type
	 */
	public static abstract class JobData implements Serializable, Parcelable
	{
		/**
		 * A fixed id keeps serialized data readable as long as the class's serialized form stays
		 * compatible.
		 */
		private static final long serialVersionUID = 415636218276454058L;

		@Override
		public int describeContents()
		{
			// Zero because no subclass writes file descriptors into the parcel.
			return 0;
		}
	}

	/**
	 * Job data holding a description
	 */
	public static final class DescriptionJobData extends JobData
	{
		private static final long serialVersionUID = 3989062380959588873L;
		
		/** The description */
		private final String mDescription;
		
		/**
		 * Creates a new job data object with the provided description
		 * @param description
		 * 			The description
		 */
		public DescriptionJobData(String description)
		{
			mDescription = description;
		}
		
		/**
		 * Returns the description
		 */
		public String getDescription()
		{
			return mDescription;
		}

		/**
		 * Reads the single string that writeToParcel writes; a null description round-trips as
		 * null.
		 */
		public DescriptionJobData(Parcel in)
		{
			mDescription = in.readString();
		}
		
	    /**
	     * Android finds this field by the exact name CREATOR to unparcel the concrete type.
	     */
	    public static final Parcelable.Creator<DescriptionJobData> CREATOR = new Parcelable.Creator<DescriptionJobData>()
	    {
	    	@Override
	        public DescriptionJobData createFromParcel(Parcel source)
	        {
	            return new DescriptionJobData(source);
	        }
	    	
	    	@Override
	        public DescriptionJobData[] newArray(int size)
	        {
	            return new DescriptionJobData[size];
	        }
	    };
		
	    @Override
	    public void writeToParcel(Parcel dest, int flags)
	    {
	    	dest.writeString(mDescription);
	    }
	}

	/**
	 * A representation of a song
	 */
	public static final class SongJobData extends JobData
	{
		private static final long serialVersionUID = 3310656086895367049L;
		
		/** The artist of the song */
		private String mArtist;
		/** The album of the song */
		private String mAlbum;
		/** The title of the song */
		private String mTitle;
		
		/**
		 * Creates a new empty song job data
		 */
		public SongJobData()
		{
		
		}
		
		/**
		 * Creates a new song job data object by the provided song metadata
		 * @param artist
		 * 			The artist of the song
		 * @param album
		 * 			The album of the song
		 * @param title
		 * 			The title of the song
		 */
		public SongJobData(String artist, String album, String title)
		{
			mArtist = artist;
			mAlbum = album;
			mTitle = title;
		}
		
		/**
		 * Returns the artist of the song for this job
		 */
		public String getArtist()
		{
			return mArtist;
		}
		
		/**
		 * Returns the album of the song for this job
		 */
		public String getAlbum()
		{
			return mAlbum;
		}
		
		/**
		 * Returns the title of the song for this job
		 */
		public String getTitle()
		{
			return mTitle;
		}
		
		/**
		 * Read order artist, album, title must match writeToParcel exactly, or the fields get
		 * swapped.
		 */
		public SongJobData(Parcel in)
		{
			mArtist = in.readString();
			mAlbum = in.readString();
			mTitle = in.readString();
		}
		
	    public static final Parcelable.Creator<SongJobData> CREATOR = new Parcelable.Creator<SongJobData>()
	    {
	    	@Override
	        public SongJobData createFromParcel(Parcel source)
	        {
	            return new SongJobData(source);
	        }
	    	
	    	@Override
	        public SongJobData[] newArray(int size)
	        {
	            return new SongJobData[size];
	        }
	    };
		
		/**
		 * Any field added here must also be read in the Parcel constructor at the same position.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(mArtist);
			dest.writeString(mAlbum);
			dest.writeString(mTitle);
		}
	}
}
