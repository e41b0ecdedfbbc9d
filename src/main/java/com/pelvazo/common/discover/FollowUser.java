/*
 * Models a user who follows, or is followed by, the current user. It can be copied, sent through
 * Parcels and Java serialization, and built from XML. FollowUserParser maps each child tag of a
 * user element onto a public field. It hands the nested last_play element to a ListenerSong
 * parser, whose result becomes lastPlay. areSame decides identity first by uuid and then by last
 * played song. writeToParcel and the Parcel constructor share one field order, and the three flags
 * travel together as a single boolean array.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.twapi.ApiXmlParser;

import java.io.Serializable;

public class FollowUser implements Parcelable, Serializable {
	
	private static final long serialVersionUID = 1L;

	public String handle;
	public String uuid;
	public String fullName;
	public String avatarURL;
	public int playlistsCount;
	/**
	 * Stays null unless a last_play element was parsed or the parcel carried a song.
	 */
	public ListenerSong lastPlay;
	
	// Is this user a "fan" of the current user.
	public boolean isFan;
	
	// This user is a "muse" of the current user.
	public boolean isMuse;
	
	public boolean isNewFan;
	
	/**
	 * Taken from "follow_date" as a long; 0 when that text is not a number or the tag is absent.
	 */
	public long whenFollowed;
	
	public FollowUser() {
		
	}
    
    /**
     * Copies every field. A non-null lastPlay is replaced by a new ListenerSong built from the
     * source's, so the copy holds its own instance; a null lastPlay stays null.
     */
    public FollowUser(FollowUser f) {
        uuid = f.uuid;
        handle = f.handle;
        fullName = f.fullName;
        avatarURL = f.avatarURL;
        if (f.lastPlay != null) {
            lastPlay = new ListenerSong(f.lastPlay);
        }
        playlistsCount = f.playlistsCount;
        isFan = f.isFan;
        isMuse = f.isMuse;
        whenFollowed = f.whenFollowed;
        isNewFan = f.isNewFan;
    }
	
	// Parcelable implementation
	public static final Parcelable.Creator<FollowUser> CREATOR = new Parcelable.Creator<FollowUser>() {
		public FollowUser createFromParcel(Parcel p) {
			return new FollowUser(p);
		}

		public FollowUser[] newArray(int size) {
			return new FollowUser[size];
		}
	};

	public FollowUser(Parcel p) {
	    handle = p.readString();
	    uuid = p.readString();
	    fullName = p.readString();
	    avatarURL = p.readString();
	    playlistsCount = p.readInt();

	    // The class loader lets the Parcel create the ListenerSong; a null written by
	    // writeParcelable comes back as null.
	    lastPlay = p.readParcelable(ListenerSong.class.getClassLoader());
	    
	    // The array length must equal the three flags written by writeToParcel or the Parcel
	    // rejects the read; the order is isFan, isMuse, isNewFan.
	    boolean[] arr = new boolean[3];
	    p.readBooleanArray(arr);
	    isFan = arr[0];
	    isMuse = arr[1];
	    isNewFan = arr[2];
	    whenFollowed = p.readLong();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(handle);
		out.writeString(uuid);
		out.writeString(fullName);
		out.writeString(avatarURL);
		out.writeInt(playlistsCount);
		out.writeParcelable(lastPlay, flags);
		out.writeBooleanArray(new boolean[] {isFan, isMuse, isNewFan});
		out.writeLong(whenFollowed);
	}
	
	/**
	 * True only when a last play exists and ListenerSong.isEmpty reports it as not empty.
	 */
	public boolean hasSong() {
		return lastPlay != null && !lastPlay.isEmpty();
	}
	
	/**
	 * Either argument null gives false. If l1's uuid is non-empty and StringUtils.compare finds it
	 * equal to l2's, they match at once. Otherwise both must have a song and the songs must
	 * compare as 0. Example: uuids "u1" and "u2" with equal last plays still match, but two users
	 * with empty uuids and no songs never match.
	 */
	public static boolean areSame(FollowUser l2, FollowUser l1) {
		boolean same = false;
		
		if (l1 != null && l2 != null) {
			if (TextUtils.isEmpty(l1.uuid) == false && StringUtils.compare(l2.uuid, l1.uuid) == 0) {
				same = true;
			} else {
				if (l1.hasSong() && l2.hasSong()) {
					int c = l1.lastPlay.compareTo(l2.lastPlay);
					if (c == 0) {
						same = true;
					}
				}
			}
		}
		
		return same;
	}
	
    public static class FollowUserParser extends ApiXmlParser<FollowUser> {
        protected FollowUser createResultInstance() {
        	return new FollowUser();
        }

        public void appendElementsTo(Element elUser) {
        	super.appendElementsTo(elUser);
        	
            elUser.getChild(getNamespace(), "uuid")
                .setEndTextElementListener(new EndTextElementListener() {
                        public void end(String body) {
                            getResult().uuid = body;
                        }
                    });
            
            elUser.getChild(getNamespace(), "handle")
	            .setEndTextElementListener(new EndTextElementListener() {
	                    public void end(String body) {
	                        getResult().handle = body;
	                    }
	                });
            
            elUser.getChild(getNamespace(), "full_name")
	            .setEndTextElementListener(new EndTextElementListener() {
	                    public void end(String body) {
	                        getResult().fullName = body;
	                    }
	                });
            
            elUser.getChild(getNamespace(), "thumbnail")
	            .setEndTextElementListener(new EndTextElementListener() {
	                    public void end(String body) {
	                        getResult().avatarURL = body;
	                    }
	                });
            
            elUser.getChild(getNamespace(), "numPlaylists")
	            .setEndTextElementListener(new EndTextElementListener() {
	                    public void end(String body) {
	                    	// A non-numeric count such as "n/a" is logged and stored as 0 instead
	                    	// of stopping the parse.
	                    	try {
	                    		getResult().playlistsCount = Integer.parseInt(body);
	    					} catch (NumberFormatException nfe) {
	    						Log.e("Unable to parse playlsts count from [" + body + "]");
	    						getResult().playlistsCount = 0;
	    					}
	                    }
	                });
            
            elUser.getChild(getNamespace(), "follow_date")
	            .setEndTextElementListener(new EndTextElementListener() {
	                    public void end(String body) {
	                        try {
		                		getResult().whenFollowed = Long.parseLong(body);
							} catch (NumberFormatException nfe) {
								Log.e("Unable to parse follow date from [" + body + "]");
								getResult().whenFollowed = 0;
							}
	                    }
	                });
            
            elUser.getChild(getNamespace(), "is_following_current_user")
	            .setEndTextElementListener(new EndTextElementListener() {
	                    public void end(String body) {
	                        // Only the exact text "1" sets the flag; "0", "true" or an empty body
	                        // clear it.
	                        getResult().isFan = "1".equals(body);
	                    }
	                });
            
            elUser.getChild(getNamespace(), "is_followed_by_current_user")
	            .setEndTextElementListener(new EndTextElementListener() {
	                    public void end(String body) {
	                        getResult().isMuse = "1".equals(body);
	                    }
	                });
            
            // The song parser registers its listeners under last_play, and its result listener
            // attaches each parsed song to the user currently being built.
            ListenerSong.ListenerSongParser lsp = new ListenerSong.ListenerSongParser();
            Element elLastPlay = elUser.getChild(getNamespace(), "last_play");
            lsp.appendElementsTo(elLastPlay);
            lsp.setResultListener(new ApiXmlResponseParser.ResultListener<ListenerSong>() {
				public void onInstanceParsed(ListenerSong instance) {
					getResult().lastPlay = instance;
				}
			});
        }
    }

}
