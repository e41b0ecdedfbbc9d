/*
 * Turns track-change broadcasts from other music players into a Song and hands it to
 * ExternalMusicService. Broadcasts from this app, broadcasts that arrive while PelvaZoMPD is
 * playing, and broadcasts without usable track data are dropped. Artist, album and title are each
 * read from the first key family present, in a fixed priority order.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.service.ExternalMusicService;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

import java.io.Serializable;

public class ExternalMusicReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			final String action = intent.getAction();
			final Bundle extras = intent.getExtras();
			if(extras == null) {
				Log.d("ExternalMusicReceiver::onReceive: no extras");
				return;
			}

			// Called on the extras before any key is read from them.
			AndroidUtils.unparcelBundleSafe(extras);
			
			final String source = extras.getString("source");
			// ignore broadcasts sent by this application
			if(context.getPackageName().equals(source)) {
				return;
			}
			
			Log.d("ExternalMusicReceiver::onReceive: a[" + action + "] extras[" + extras + "]");
			

            // While this app's own player is playing, track info from other players is ignored.
            if(PelvaZoMPD.isPlaying()) {
                Log.d("ExternalMusicReceiver::onReceive: me's playing");
                return;
            }            
			
			Song	song = new Song();
			// Each field takes the first key present in this order: plain key, then the
			// "com.amazon.mp3." key, then the "android.intent.extra." key.
			if(extras.containsKey("artist")) {
				song.artist = extras.getString("artist");
			}
			else
			if(extras.containsKey("com.amazon.mp3.artist")) {
				song.artist = extras.getString("com.amazon.mp3.artist");
			}
            else
            if(extras.containsKey("android.intent.extra.artist")) {
                song.artist = extras.getString("android.intent.extra.artist");
            }            
			
			if(extras.containsKey("album")) {
				song.album = extras.getString("album");
			}
			else
			if(extras.containsKey("com.amazon.mp3.album")) {
				song.album = extras.getString("com.amazon.mp3.album");
			}
            else
            if(extras.containsKey("android.intent.extra.album")) {
                song.album = extras.getString("android.intent.extra.album");
            }
			
			if(extras.containsKey("track")) {
			    // "track" may hold either a plain title string or a nested Bundle with its own
			    // artist and title.
			    if(extras.get("track") instanceof String) {
	                song.title = extras.getString("track");
			    }
			    else
			    if(extras.get("track") instanceof Bundle) {
			        Bundle b = extras.getBundle("track");
			        // The nested bundle's artist replaces any artist picked up above.
			        song.artist = b.getString("artist");
			        song.title = b.getString("title");
			    }
			}
			else
			if(extras.containsKey("com.amazon.mp3.track")) {
                song.title = extras.getString("com.amazon.mp3.track");
            }			
            else
            if(extras.containsKey("android.intent.extra.TITLE")) {
                song.title = extras.getString("android.intent.extra.TITLE");
            }     			
			
			if(song.isEmpty()) {
                Log.d("ExternalMusicReceiver::onReceive: song not detected[" + song + "]");
                return;
            }
			
			// The id is computed with int arithmetic, which wraps silently on overflow; for
			// example, artist "a" (hash 97) and title "b" (hash 98) give 97*50+98 = 4948. A null
			// artist or title makes hashCode throw here, and the catch below logs it.
			song.song_id = song.artist.hashCode()*50 + song.title.hashCode();
            
			Intent i = new Intent(context, ExternalMusicService.class);
			i.putExtra("song", (Serializable) song);
	        context.startService(i);
		}
		catch(Throwable t) {
			Log.e("ExternalMusicReceiver::onReceive: exception caught", t);
		}
	}
}
