/*
 * Holds the outcome of one song identification search: a status code, the matched songs, a search
 * id, a time and a recording path. It can be flattened two ways, as an Android Parcel and through
 * Java Externalizable. Both forms write the same fields in the same order and must be read back in
 * that order. The three custom_message fields are carried by neither form, so they are not kept
 * across either round trip.
 */
package com.pelvazo.common.partner.songid;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.FreezerE;
import com.pelvazo.common.model.SongInfo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SearchResults implements Parcelable, Externalizable {

    /**
     * Values stored in status; the class itself never sets status, it only copies it through both
     * serialized forms.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_COMPLETED = 2;

    
    public int status;
    /**
     * Null when there are no matches, because both read paths leave it null for a zero-length
     * array; an empty array written out therefore reads back as null.
     */
    public SongInfo[] results;
    public String custom_message_url;
    public String custom_message;
    public String custom_message_title;
    public String search_uid;
    public long search_time;
    public String recording_path;
    
    
	/**
	 * Returns 0 because nothing written to the Parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order status, search_uid, search_time, recording_path, results must match the reads in
	 * the Parcel constructor exactly, or every later field is read from the wrong position.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(status);
		parcel.writeString(search_uid);
		parcel.writeLong(search_time);
		parcel.writeString(recording_path);
		parcel.writeParcelableArray(results, 0);
    }

	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel, and it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<SearchResults> CREATOR = new Parcelable.Creator<SearchResults>() {
		public SearchResults createFromParcel(Parcel in) {
			return new SearchResults(in);
		}

		public SearchResults[] newArray(int size) {
			return new SearchResults[size];
		}
	};
	
	/**
	 * The public no-argument constructor is what Externalizable needs to create an instance before
	 * calling readExternal.
	 */
	public SearchResults() {}
	public SearchResults(Parcel in) {
		// WARNING: When manipulating this object, make sure it stays in sync with the Externalizable methods
		status = in.readInt();
		search_uid = in.readString();
		search_time = in.readLong();
		recording_path = in.readString();
		// The SongInfo class loader is passed so the unparcelled array elements can be created as
		// SongInfo, which the cast in the loop relies on.
		Parcelable[] songs = in.readParcelableArray(SongInfo.class.getClassLoader());
		// A null or empty array leaves results null instead of creating a zero-length array.
		if (songs != null && songs.length > 0) {
            results = new SongInfo[songs.length];
            for (int i = 0; i < songs.length; i++) {
            	results[i] = (SongInfo)songs[i];
            }
        }
	}


	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException 
	{
		// WARNING: When manipulating this object, make sure it stays in sync with the Parcelable methods
		status = in.readInt();
		search_uid = FreezerE.readExternalString(in);
		search_time = in.readLong();
		recording_path = FreezerE.readExternalString(in);
		// The count written by writeExternal comes first; with 3 it reads three SongInfo records
		// back to back, each filled in by its own readExternal.
		int len = in.readInt();
		if (len > 0){
			results = new SongInfo[len];
			for (int i = 0; i < results.length; i++) {
				results[i] = new SongInfo();
				results[i].readExternal(in);
			}
		}
	}


	@Override
	public void writeExternal(ObjectOutput out) throws IOException 
	{
		// WARNING: When manipulating this object, make sure it stays in sync with the Parcelable methods
		out.writeInt(status);
		FreezerE.writeExternalString(out, search_uid);
		out.writeLong(search_time);
		FreezerE.writeExternalString(out, recording_path);
		// Null and empty results both write a count of 0, so the reader sees the same thing for
		// either case.
		int len = 0;
		if (results != null && results.length > 0){
			len = results.length; 
		}
		out.writeInt(len); // array length
		if (len > 0){ 
			for (int i = 0; i < results.length; i++) {
				results[i].writeExternal(out);
			}			
		}
	}

	 /**
	  * Externalizable streams still record this id, and a stream written under a different id will
	  * not load into this class.
	  */
	 private static final long serialVersionUID = 9076307035904379687L;
}
