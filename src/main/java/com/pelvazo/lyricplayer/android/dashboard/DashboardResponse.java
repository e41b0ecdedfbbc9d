/*
 * Holds the parsed dashboard result: the user's location, fan and songbox counts, nearby users,
 * recent playbacks and the games update time. DashboardXmlParser creates a new instance on every
 * parse and fills in whichever elements are present. Any element that is absent keeps the default
 * set here. Every class is Serializable, so the whole object graph can be stored or passed as a
 * single value.
 */
package com.pelvazo.lyricplayer.android.dashboard;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class DashboardResponse implements Serializable {
    /**
     * Sentinel meaning no games update time was received. The parser also writes -1 when the
     * games_update text is not a valid long.
     */
    public static final long GAMES_UPDATE_DEFAULT = -1;
    private static final long serialVersionUID = -2765421731569083947L;
    public NearbyUsers nearbyUsers = new NearbyUsers();
    public boolean success = false;
    public boolean userVerified = false;
    public UserInfo userInfo = new UserInfo();
    public long fansCount = 0;
    /**
     * Kept as a String rather than a number. The parser replaces empty or missing text with "0".
     */
    public String songboxNewCount = "0";
    public RecentPlaybacks recentPlaybacks = new RecentPlaybacks();
    public long gamesUpdateTime = GAMES_UPDATE_DEFAULT;
    /**
     * Set when the object is constructed, so it records when the parse began, not a time taken
     * from the response.
     */
    public long time = System.currentTimeMillis();

    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = -5762301156599623505L;
        public String city;
        public String country;
        public String region;

        public String toString() {
            return " city:" + this.city + " region:" + this.region + " country:" + this.country;
        }
    }

    public static class NearbyUsers implements Serializable {
        private static final long serialVersionUID = -5799903633427858355L;
        public int count = 0;
        public int zoom = 0;
    }

    /**
     * A named ArrayList subtype, so the list of songs carries its own serialVersionUID inside the
     * serialized graph.
     */
    public static class RecentPlaybacks extends ArrayList<RecentSong> {
        private static final long serialVersionUID = 5319641043267691932L;
    }

    /**
     * One entry of playbacks_recent. The parser fills the text fields, coordinates and userUUID.
     * The avatar bitmap and the try counter are left for other code to set.
     */
    public static class RecentSong implements Serializable {
        /**
         * Upper limit meant to go with avatarDownloadTryCount. That counter starts at 0 and the
         * parser never changes it.
         */
        public static final int MAX_AVATAR_DOWNLOAD_COUNT = 3;
        private static final long serialVersionUID = -8956811567073165451L;
        public String album;
        public String artist;
        public String avatarUrl;
        public transient Bitmap avatarImage = null;
        public int avatarDownloadTryCount = 0;
        public String city;
        public String country;
        public String deviceId;
        public float latitude;
        public float longitude;
        public String region;
        public String title;
        public String userName;
        public String userUUID;
    }

    /**
     * Leaves out recent playbacks and the fan and songbox counts, so the log output stays short.
     */
    public String toString() {
        return "userInfo:" + this.userInfo + "\n nearbyUsersCount:" + this.nearbyUsers.count + "\n gamesUpdateTime:" + this.gamesUpdateTime + "\n success:" + this.success;
    }
}
