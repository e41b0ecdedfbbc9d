/*
 * Holds one video's metadata, stream URLs and playback state, and moves it between processes
 * through Parcelable and into object streams through Externalizable. The two formats order fields
 * differently: the parcel puts seconds after the three URLs, while the external stream puts it
 * right after song_title, so each reader must stay in step with its own writer. getUrl picks a
 * quality's URL with a fallback, which isLocalVideo builds on. Subclasses extend both formats by
 * calling super first and appending their own fields.
 */
package com.pelvazo.common.model;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.common.FreezerE;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Video implements Parcelable, Externalizable
{
  private static final long serialVersionUID = -5914038299606806737L;
  
  /**
   * Values passed to getUrl and isLocalVideo; only QUALITY_HIGH selects hq_url, and any other int
   * selects lq_url.
   */
  public static final int QUALITY_LOW = 0;
  public static final int QUALITY_HIGH = 1;
  
  public static final int C_BRAND_YOUTUBE = 0;
  public static final int C_BRAND_GOTV = 1;

  public String video_id;
  
  public String artist;
  public String song_title;
  public String video_title;
  public String video_description;
  
  public String hq_url;
  public String lq_url;
  public String thumb_url;  
  
  public int seconds;
  
  public int current_position = 0;
  
  public int mylibrary_id = 0; //Saves the MyLibrary server id for this item
  
  /**
   * Stays -1 unless a subclass assigns one of the C_BRAND constants; it is carried through both
   * serialized formats.
   */
  public int brandingType = -1;

	public Video() {}

	public Video(Parcel p) {
		video_id = p.readString();

		video_title = p.readString();

		video_description = p.readString();

		artist = p.readString();
		song_title = p.readString();

		hq_url = p.readString();

		lq_url = p.readString();

		thumb_url = p.readString();
		
		seconds = p.readInt();

		current_position = p.readInt();
		
		mylibrary_id = p.readInt();
		
		brandingType = p.readInt();
	}

	/**
	 * Copies a song's artist, title and duration; video_id and the URLs stay null and brandingType
	 * stays -1 unless a subclass sets them.
	 */
	public Video(Song s) {
		video_title = StringUtils.combineStrings(s.artist, s.title, " - ");
		artist = s.artist;
		song_title = s.title;
		thumb_url = null;
		current_position = 0;
		seconds = s.duration;
	}

	public Video(String artistName, String title) {
		this.artist = artistName;
		this.song_title = title;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeString(video_id);
		p.writeString(video_title);
		p.writeString(video_description);
		p.writeString(artist);
		p.writeString(song_title);
		p.writeString(hq_url);
		p.writeString(lq_url);
		p.writeString(thumb_url);
		p.writeInt(seconds);
		p.writeInt(current_position);
		p.writeInt(mylibrary_id);
		p.writeInt(brandingType);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {

		@Override
		public Video createFromParcel(Parcel in) {
			return new Video(in);
		}

		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}
	};

	/**
	 * Returns hq_url for QUALITY_HIGH and lq_url otherwise, falling back to lq_url when the chosen
	 * URL is null or empty and lq_url is non-null. Example: HIGH with hq_url "" and lq_url "a"
	 * yields "a"; if lq_url is null, the null or empty choice is returned as is.
	 */
	public String getUrl(int qual) {
		String url = (qual == Video.QUALITY_HIGH) ? hq_url : lq_url;
		if ((url == null || url.length() == 0) && lq_url != null) {
			url = lq_url;
			Log.d("PelvaZo", "Falling back to lq URL");
		}
		return url;
	}

	public void invalidateUrl() throws CommunicationException,
			UrlUnavailableException {
	}
	
    public class UrlUnavailableException extends Exception {
        private static final long serialVersionUID = 595303274739292983L;
        public UrlUnavailableException(final String value){
            super(value);
        }
    }

    public String toString()
    {
      // Prefers "artist - song_title" when both parts have characters, then video_title, and
      // otherwise yields an empty string.
      StringBuilder buildTitle = new StringBuilder();
      if (StringUtils.hasChars(artist) && StringUtils.hasChars(song_title))
      {
        buildTitle.append(artist).append(" - ").append(song_title);
      }
      else if (StringUtils.hasChars(video_title))
      {
        buildTitle.append(video_title);
      }
      return (buildTitle.toString());
    }

    public void readExternal(ObjectInput pInput) throws IOException, ClassNotFoundException
    {
      // Each field must be read in the same order and type that writeExternal writes it;
      // subclasses read their extra fields after this returns.
      video_id = FreezerE.readExternalString(pInput);
      video_title = FreezerE.readExternalString(pInput);
      video_description = FreezerE.readExternalString(pInput);
      artist = FreezerE.readExternalString(pInput);
      song_title = FreezerE.readExternalString(pInput);
      seconds = pInput.readInt();
      hq_url = FreezerE.readExternalString(pInput);
      lq_url = FreezerE.readExternalString(pInput);
      thumb_url = FreezerE.readExternalString(pInput);
      current_position = pInput.readInt();
      mylibrary_id = pInput.readInt();
      brandingType = pInput.readInt();
    }

    public void writeExternal(ObjectOutput pOutput) throws IOException
    {
      FreezerE.writeExternalString(pOutput, video_id);
      FreezerE.writeExternalString(pOutput, video_title);
      FreezerE.writeExternalString(pOutput, video_description);
      FreezerE.writeExternalString(pOutput, artist);
      FreezerE.writeExternalString(pOutput, song_title);
      pOutput.writeInt(seconds);
      FreezerE.writeExternalString(pOutput, hq_url);
      FreezerE.writeExternalString(pOutput, lq_url);
      FreezerE.writeExternalString(pOutput, thumb_url);
      pOutput.writeInt(current_position);
      pOutput.writeInt(mylibrary_id);
      pOutput.writeInt(brandingType);
    }
    
    public boolean isLocalVideo(int quality) {
        String url = getUrl(quality);
        // Counts the video as local when its URL for this quality, after getUrl's fallback, is
        // null or empty, or starts with the external storage root path.
        if (TextUtils.isEmpty(url) || url.startsWith(Environment.getExternalStorageDirectory().getPath())) {
            return true;
        }
        return false;
    }
}
