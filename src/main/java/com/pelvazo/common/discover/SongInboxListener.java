/*
 * Describes one user who played a song: handle, uuid, avatar URL, map coordinates and when the
 * play happened. The Parcel form writes handle, uuid, avatarUrl, latitude, longitude and whenPlayed in that
 * order, and the Parcel constructor reads them back the same way. SongInboxListenerParser fills a
 * fresh instance from the child elements of whatever element it is attached to. It converts the
 * numeric fields with fallbacks, so bad text never stops the parse.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

public class SongInboxListener implements Parcelable {
	
	public String handle;
	public String uuid;

	public String avatarUrl;
	public float latitude;
	public float longitude;
	public long whenPlayed;
	
	public SongInboxListener() { }
	
	/**
	 * The int arguments are widened to the float coordinates and the long whenPlayed; avatarUrl is
	 * left unset.
	 */
	public SongInboxListener(String handle, String uuid, int latitude, int longitude, int whenPlayed) {
		this.handle = handle;
		this.uuid = uuid;
		this.latitude = latitude;
		this.longitude = longitude;
		this.whenPlayed = whenPlayed;
	}

	/**
	 * The read order has to mirror writeToParcel exactly, or the fields shift into the wrong
	 * slots.
	 */
	public SongInboxListener(Parcel in) {
		handle = in.readString();
		uuid = in.readString();
		avatarUrl = in.readString();
		latitude = in.readFloat();
		longitude = in.readFloat();
		whenPlayed = in.readLong();
	}

	@Override
    public int describeContents() {
	    return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(handle);
		dest.writeString(uuid);
		dest.writeString(avatarUrl);
		dest.writeFloat(latitude);
		dest.writeFloat(longitude);
		dest.writeLong(whenPlayed);
    }
	
    public static final Parcelable.Creator<SongInboxListener> CREATOR = new Parcelable.Creator<SongInboxListener>() {
        public SongInboxListener createFromParcel(Parcel in) {
            return new SongInboxListener(in);
        }

        public SongInboxListener[] newArray(int size) {
            return new SongInboxListener[size];
        }
    };

	
	public static class SongInboxListenerParser extends ApiXmlResponseParser<SongInboxListener> {

		@Override
		protected SongInboxListener createResultInstance(Attributes a) {
			return new SongInboxListener();
		}
		
		@Override
		public void appendElementsTo(Element elListener) {
			super.appendElementsTo(elListener);
			// uuid, handle, thumbnail, latitude, longitude, when_played
			prepareOtherTags(elListener);
		}
		
		/**
		 * Each listener writes into getResult, the instance created for the enclosing element
		 * currently being parsed, so the child tags only fill that one listener.
		 */
		private void prepareOtherTags(Element listener) {
			listener.getChild(getNamespace(), "uuid").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					getResult().uuid = body;
				}
			});
			
			listener.getChild(getNamespace(), "handle").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					getResult().handle = body;
				}
			});
			
			listener.getChild(getNamespace(), "thumbnail").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					getResult().avatarUrl = body;
				}
			});
			
			listener.getChild(getNamespace(), "latitude").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// Text that does not parse as a float, such as "n/a", sets the latitude to 0
					// instead of aborting the whole reply.
					try {
						getResult().latitude = Float.parseFloat(body);
					} catch (NumberFormatException e) {
						getResult().latitude = 0;
					}
				}
			});
			
			listener.getChild(getNamespace(), "longitude").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// The same fallback to 0 applies to longitude, so a bad value yields a
					// coordinate of 0 rather than an error.
					try {
						getResult().longitude = Float.parseFloat(body);
					} catch (NumberFormatException e) {
						getResult().longitude = 0;
					}
				}
			});

			listener.getChild(getNamespace(), "when_played").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// a non-numeric when_played falls back to Long.MIN_VALUE
					try {
						// Long.parseLong accepts only a plain integer, so text such as "12.5" or a
						// blank value takes the fallback below.
						getResult().whenPlayed = Long.parseLong(body);
					} catch (NumberFormatException e) {
						Log.w("unable to parse when_played timestamp from [" + body + "]");
						getResult().whenPlayed = Long.MIN_VALUE;
					}
					
				}
			});
		}
		
	}

}
