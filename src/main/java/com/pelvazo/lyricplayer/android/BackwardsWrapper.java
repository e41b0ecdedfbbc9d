/*
 * Static helpers that the activity and widget code call into. One rebuilds the home screen widget
 * from a player status, and one places a bitmap into a widget's album art view. The third turns an
 * incoming live folder URI into a playback request on MainActivity. The URI is matched against the
 * provider's URI matcher to pick the kind of media, and its last path segment supplies the numeric
 * id passed to the start method.
 */
package com.pelvazo.lyricplayer.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.Playlist;
import com.pelvazo.common.legacy.SQLDataHelper;
import com.pelvazo.lyricplayer.android.livefolder.PelvaZoProvider;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastStation;
import com.pelvazo.lyricplayer.android.receiver.LyricWidgetProvider;
import com.pelvazo.lyricplayer.android.service.MPDStatus;

public class BackwardsWrapper {
    public static void updateWidget(Context ctx, MPDStatus status) {
        // A fresh provider instance is created on each call only to run its widget update logic
        // with the given context and status.
        LyricWidgetProvider p = new LyricWidgetProvider();
        p.updateWidget(ctx, status);
    }
    
    public static void addAlbumArt(RemoteViews views, Bitmap b) {
        // RemoteViews applies this by calling setImageBitmap on the img_album view when the remote
        // layout is rendered.
        views.setBitmap(R.id.img_album, "setImageBitmap", b);
    }
    
    public static void handleLiveFolderUrl(MainActivity act, Uri data) {
        if(data != null) {
            int msgCode = PelvaZoProvider.URI_MATCHER.match(data);
            Log.d("PelvaZo", "Handling incoming URI: " + data.toString());
            int uriId;
            
            // get id from last path parameter of uri
            try {
                uriId = Integer.parseInt(data.getLastPathSegment());
            } catch (Exception e) {
                // A last segment that is missing or not an integer ends handling without starting
                // anything.
                return;
            }
            
            // call apporiate method to start playing
            switch(msgCode) {
                // The id goes into a different argument slot depending on the matched code; codes
                // not listed here do nothing.
                case 8:
                    act.startPlayingMusic(uriId, 0, 0, false, null, 0, 0);
                    break;
                case 9:
                    act.startPlayingMusic(0, uriId, 0, false, null, 0, 0);
                    break;
                case 10:
                    act.startPlayingMusic(0, 0, 0, false, null, -1, uriId);
                    break;
                case 13:
                    act.startPlayingMusic(0, 0, uriId, false, null, -1, uriId);
                    break;
                case 14:
                    // Builds a generated playlist from getSongsByType(4) and plays it as video;
                    // the cursor is closed right after Playlist.create, so the playlist has to be
                    // built from it before that point.
                    SQLDataHelper db = act.getDB();
                    Cursor c = db.getSongsByType(4);
                    Playlist pl = Playlist.create(act, c, "TW_GENERATED", 1);
                    c.close();
                    act.startPlayingVideo(pl.getId(), -1, uriId);
                    break;
                case 11:
                case 12:
                    // Both codes resolve the id to a stored station and hand it to the ShoutCast
                    // player.
                    ShoutCastStation s = ShoutCastData.getStationById(act, uriId);
                    act.startPlayingShoutCast(s);
                    break;
            }
        }
    }
}
