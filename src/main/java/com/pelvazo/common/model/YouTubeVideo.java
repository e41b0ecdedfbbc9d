/*
 * Specialises Video for YouTube: it adds a star rating and a view count, tags itself with
 * C_BRAND_YOUTUBE, and never reports itself as local. Both serialized formats append stars and
 * then views after everything Video writes, so super must be called first on both the read and the
 * write side.
 */
package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public class YouTubeVideo extends Video implements Parcelable, Serializable
{
  private static final long serialVersionUID = 6369948792530165919L;
  
  public float stars;
  public int views;
  
  public YouTubeVideo() {
    super();
    brandingType = Video.C_BRAND_YOUTUBE;
  }
  
  public YouTubeVideo(String artistName, String title)
  {
    super(artistName, title);
    brandingType = Video.C_BRAND_YOUTUBE;
  }
  
  public YouTubeVideo(Song s)
  {
    super(s);
    video_id = s.path.replace("youtube://", "");
    stars = 0.0f;
    views = 0;
    brandingType = Video.C_BRAND_YOUTUBE;
  }
  
  /**
   * brandingType is not set here because the Video parcel constructor already reads it from the
   * parcel.
   */
  public YouTubeVideo(Parcel p) {
    super(p);
    stars = p.readFloat();
    views = p.readInt();
  }

	public void writeToParcel(Parcel p, int flags) {
		super.writeToParcel(p, flags);
		p.writeFloat(stars);
		p.writeInt(views);
	}

	public static final Parcelable.Creator<YouTubeVideo> CREATOR = new Parcelable.Creator<YouTubeVideo>() {

		@Override
		public YouTubeVideo createFromParcel(Parcel in) {
			return new YouTubeVideo(in);
		}

		@Override
		public YouTubeVideo[] newArray(int size) {
			return new YouTubeVideo[size];
		}
	};
	
    public void readExternal(ObjectInput pInput) throws IOException, ClassNotFoundException
    {
      super.readExternal(pInput);
      stars = pInput.readFloat();
      views = pInput.readInt();
    }

    public void writeExternal(ObjectOutput pOutput) throws IOException
    {
      super.writeExternal(pOutput);
      pOutput.writeFloat(stars);
      pOutput.writeInt(views);
    }

    /**
     * Overrides the URL check so YouTube items count as remote whatever their URLs hold.
     */
    public boolean isLocalVideo(int quality) {
        return false;
    }
}
