/*
 * Maps a recent playback's deviceId string to a platform by testing regex patterns in a fixed
 * order, and writes the matching platform to the debug log. deviceId must not be null, because
 * Pattern.matches throws on a null input.
 */
package com.pelvazo.lyricplayer.android.dashboard;

import com.pelvazo.common.Log;

import java.util.regex.Pattern;

public class DashboardDeviceIdParser {
    public static void fillImageResoucesById(DashboardResponse.RecentSong song) {
        Log.v("Playback Device id: " + song.deviceId);
        // Exactly four digits starting with 1. The six-digit pattern further down cannot clash
        // with this one because the lengths differ.
        if (Pattern.matches("^1\\d\\d\\d$", song.deviceId)) {
            Log.d("Playback for PC user");
            // "1006" is the only PC id logged as Mac. Every other 1xxx id is logged as Windows.
            if ("1006".equals(song.deviceId)) {
                Log.d("Playback for MAC user");
            } else {
                Log.d("Playback for Windows user");
            }
        } else if (Pattern.matches("^20\\d\\d$", song.deviceId) || "3000".equals(song.deviceId) || Pattern.matches("^91\\d\\d$", song.deviceId)) {
            Log.d("Playback for Android user");
        } else if (Pattern.matches("^40\\d\\d$", song.deviceId)) {
            Log.d("Playback for iPhone/iPad user");
        } else if (Pattern.matches("^5\\d\\d\\d$", song.deviceId)) {
            Log.d("Playback for Nokia/Ovi user");
        } else if ("6000".equals(song.deviceId)) {
            Log.d("Playback for Samsung Bada user");
        } else if ("6100".equals(song.deviceId) || Pattern.matches("^1\\d\\d\\d\\d\\d$", song.deviceId)) {
            Log.d("Playback for Samsung Bada user");
        } else {
            Log.d("Playback for 7* - 8* user");
        }
    }
}
