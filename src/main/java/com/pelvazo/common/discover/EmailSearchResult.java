/*
 * Holds one account found by an email search. The nested parser builds it from XML, and it is
 * passed between Android components as a Parcelable. The parser registers one end-text listener
 * per child tag on an element the caller supplies, and each listener stores that tag's text on the
 * parser's current result. The Parcel constructor and writeToParcel must keep the same field
 * order: uuid, email, full name, handle, muse flag, thumbnail. That order differs from the
 * declaration order, so a new field has to go at the same position in both.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelvazo.common.twapi.ApiXmlParser;

public class EmailSearchResult implements Parcelable {
	
	private String mUuid;
	private String mEmail;
	private String mHandle;
	private String mFullName;
	private String mThumbnailUrl;
	
	/**
	 * Set from the "is_muse" tag and carried through the parcel as an int rather than a boolean.
	 */
	private boolean mIsMuse;
	
	public EmailSearchResult() {
		
	}
	
	public String getUuid() {
		return mUuid;
	}
	
	public void setUuid(String uuid) {
		this.mUuid = uuid;
	}
	
	public String getFullName() {
		return mFullName;
	}
	
	public void setFullName(String fullName) {
		this.mFullName = fullName;
	}

	public String getHandle() {
		return mHandle;
	}

	public void setHandle(String handle) {
		this.mHandle = handle;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.mThumbnailUrl = thumbnailUrl;
	}

	// Parcelable implementation
	public static final Parcelable.Creator<EmailSearchResult> CREATOR = new Parcelable.Creator<EmailSearchResult>() {
		public EmailSearchResult createFromParcel(Parcel p) {
			return new EmailSearchResult(p);
		}

		public EmailSearchResult[] newArray(int size) {
			return new EmailSearchResult[size];
		}
	};
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
	 * later value, for example putting the email into mUuid.
	 */
	public EmailSearchResult(Parcel p) {
		mUuid = p.readString();
		mEmail = p.readString();
		mFullName = p.readString();
		mHandle = p.readString();
		// Only 1 maps to true, so the 2 written for false, or any other value, gives false.
		mIsMuse = 1 == p.readInt();
		mThumbnailUrl = p.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mUuid);
		out.writeString(mEmail);
		out.writeString(mFullName);
		out.writeString(mHandle);
		// true is written as 1 and false as 2; the reader checks for 1 alone.
		out.writeInt(mIsMuse ? 1 : 2);
		out.writeString(mThumbnailUrl);
	}
	
	public void setIsMuse(boolean isMuse) {
		this.mIsMuse = isMuse;
	}
	
	public boolean isMuse() {
		return mIsMuse;
	}
	
    /**
     * Fills the result from child tags of the element passed to appendElementsTo, each looked up
     * in the parser's namespace; a tag missing from the XML fires no listener and leaves its field
     * null or false.
     */
    public static class EmailSearchResultParser extends ApiXmlParser<EmailSearchResult> {
        protected EmailSearchResult createResultInstance() {
        	return new EmailSearchResult();
        }

        public void appendElementsTo(Element elLocation) {
        	super.appendElementsTo(elLocation);
        	
            elLocation.getChild(getNamespace(), "uuid")
                .setEndTextElementListener(new EndTextElementListener() {
                        public void end(String body) {
                            getResult().setUuid(body);
                        }
                    });
            // The full name comes from "name_full" here, while the follow-user parser reads
            // "full_name".
            elLocation.getChild(getNamespace(), "name_full")
                    .setEndTextElementListener(new EndTextElementListener() {
                        public void end(String body) {
                            getResult().setFullName(body);
                        }
                    });
            
            elLocation.getChild(getNamespace(), "handle")
	            .setEndTextElementListener(new EndTextElementListener() {
	                    public void end(String body) {
	                        getResult().setHandle(body);
	                    }
	                });
            
            elLocation.getChild(getNamespace(), "email")
	            .setEndTextElementListener(new EndTextElementListener() {
	                    public void end(String body) {
	                        getResult().setEmail(body);
	                    }
	                });

			elLocation.getChild(getNamespace(), "is_muse")
				.setEndTextElementListener(new EndTextElementListener() {
	                public void end(String body) {
	                    // Boolean.parseBoolean yields true only for "true" in any letter case;
	                    // "1", "yes" or an empty body give false.
	                    getResult().setIsMuse(Boolean.parseBoolean(body));
	                }
	            });

			elLocation.getChild(getNamespace(), "thumbnail")
				.setEndTextElementListener(new EndTextElementListener() {
	                public void end(String body) {
	                    getResult().setThumbnailUrl(body);
	                }
	            });
        }
    }	
}
