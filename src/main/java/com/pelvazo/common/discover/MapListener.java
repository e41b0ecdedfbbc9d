/*
 * Represents a user on the listener map: the inherited follow-user data plus a location and an
 * avatar URL. It can be built from a ListenerProfileInfo, rebuilt from a Parcel, or filled by the
 * nested SAX parser. For each listener element the parser first creates an empty location and
 * last-played song, then registers text listeners that write child elements straight into the
 * result. It prepares the location's geo point just before handing the finished listener to its
 * result listener. Location, song and user fields are all direct children of the same element.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ListenerProfileInfo;

import org.xml.sax.Attributes;

/**
 * Encapsulates a PelvaZo listener information for Map display.
 *
 */
public class MapListener extends FollowUser {

    /**
     * The parser creates this up front; the no-arg constructor leaves it null.
     */
    private LocationInfo mLocation;
    /**
     * Not written to or read from the Parcel, so a parceled copy has it null.
     */
    private String mAvatarUrl;

    public MapListener() {}

    public LocationInfo getLocation() {
        return mLocation;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    // ********** Parcelable **********

    public MapListener(Parcel in) {
        // Reads the superclass fields first and then the location, matching the order in
        // writeToParcel.
        super(in);
        // Uses LocationInfo's class loader so the nested Parcelable can be resolved.
        mLocation = in.readParcelable(LocationInfo.class.getClassLoader());
    }

    /**
     * Takes the song and location objects as the profile's getters return them, with no copying
     * here; isFan and isMuse are not set.
     */
    public MapListener(ListenerProfileInfo listenerProfileInfo) {
        this.handle = listenerProfileInfo.getUserName();
        this.uuid = listenerProfileInfo.getUuid();
        this.mAvatarUrl = listenerProfileInfo.getThumbnailUrl();
        this.lastPlay = listenerProfileInfo.getRecentSong();
        this.mLocation = listenerProfileInfo.getLocation();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor: superclass fields first, then the
        // location.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mLocation, flags);
    }

    public static final Parcelable.Creator<MapListener> CREATOR = new Parcelable.Creator<MapListener>() {
        public MapListener createFromParcel(Parcel in) {
            return new MapListener(in);
        }

        public MapListener[] newArray(int size) {
            return new MapListener[size];
        }
    };

    /**
     * SAX parser for a MapListener object
     *
     */
    public static class MapListenerParser extends ApiXmlResponseParser<MapListener> {

        public MapListenerParser() {
            super();
        }

        @Override
        protected MapListener createResultInstance(Attributes attrs) {
            // Creating the location and song in advance lets the element listeners below write
            // into them without null checks.
            MapListener result = new MapListener();
            result.mLocation = new LocationInfo();
            result.lastPlay = new ListenerSong();
            return result;
        }


        @Override
        protected void notifyResultListener() {
            // Runs before the base notification, so the location is prepared by the time any
            // result listener receives this listener.
            getResult().getLocation().prepareGeoPoint();
            super.notifyResultListener();
        }


        public void appendElementsTo(Element elListener) {

            super.appendElementsTo(elListener);

            // Location fields are direct children of the listener element, so this alias only
            // names that group; no nested location element is expected.
            Element elLocation = elListener;

            elLocation.getChild(getNamespace(),"country").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().getLocation().country = body;
                }
            });
            elLocation.getChild(getNamespace(),"region").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().getLocation().region = body;
                }
            });
            elLocation.getChild(getNamespace(),"city").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().getLocation().city = body;
                }
            });
            elLocation.getChild(getNamespace(),"lat").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // Missing or malformed coordinates fall back to 0 instead of aborting the
                    // parse; an empty lat body makes parseFloat throw, and 0 is stored.
                    try {
                        getResult().getLocation().mLatitude = Float.parseFloat(body);
                    }
                    catch (Exception e) {
                        getResult().getLocation().mLatitude = 0;
                    }
                }
            });
            elLocation.getChild(getNamespace(),"long").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    try {
                        getResult().getLocation().mLongitude = Float.parseFloat(body);
                    }
                    catch (Exception e) {
                        getResult().getLocation().mLongitude = 0;
                    }
                }
            });

            // The last-played song fields are likewise read from direct children, not from a
            // nested song element.
            Element elLastSong = elListener;

            elLastSong.getChild(getNamespace(), "artist").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    getResult().lastPlay.artist = body;
                }

                @Override
                public void start(Attributes attributes) {
                    // The id comes from the start tag's attribute, and the name comes from the
                    // text at the end tag; album and title follow the same pattern.
                    getResult().lastPlay.artistId = getIdFromAttribute(attributes, "id");
                }
            });
            elLastSong.getChild(getNamespace(), "album").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    getResult().lastPlay.album = body;
                }

                @Override
                public void start(Attributes attributes) {
                    getResult().lastPlay.albumId = getIdFromAttribute(attributes, "id");
                }
            });
            elLastSong.getChild(getNamespace(), "title").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    getResult().lastPlay.title = body;
                }

                @Override
                public void start(Attributes attributes) {
                    getResult().lastPlay.titleId = getIdFromAttribute(attributes, "id");
                }
            });

            elListener.getChild(getNamespace(), "uuid").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().uuid = body;
                }
            });

            elListener.getChild(getNamespace(), "handle").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().handle = body;
                }
            });

            elListener.getChild(getNamespace(),"thumbnail").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResult().mAvatarUrl = body;
                }
            });

            elListener.getChild(getNamespace(),"follower_status").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // follower_status is a bit mask: bit value 1 marks a fan and 2 a muse, so 3
                    // sets both flags and 2 sets only isMuse. Empty or non-digit text leaves both
                    // flags unchanged.
                    if (!TextUtils.isEmpty(body) && TextUtils.isDigitsOnly(body)) {
                        int followerState = Integer.parseInt(body);
                        MapListener dest = getResult();
                        dest.isFan = ((followerState & 1) == 1);
                        dest.isMuse = ((followerState & 2) == 2);
                    }
                }
            });

            elListener.getChild(getNamespace(),"timestamp").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    try {
                        MapListener dest = getResult();
                        // A missing or non-numeric timestamp is logged and stored as 0, so the
                        // parse continues.
                        dest.lastPlay.whenPlayed = Long.parseLong(body);
                    }
                    catch (Exception ex) {
                        Log.e("Unable to parse lastplay ts from [" + body + "]");
                        getResult().lastPlay.whenPlayed = 0;
                    }
                }
            });
        }
    }
}
