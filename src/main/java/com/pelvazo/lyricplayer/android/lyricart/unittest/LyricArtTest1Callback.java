/*
 * Relays a cache lyric request back to LyricArtTest1Dialog: a loaded lyric is stored on the dialog
 * and drawn at once, and onFinish clears the dialog's pending request so a new one can be made.
 */
package com.pelvazo.lyricplayer.android.lyricart.unittest;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.lyricplayer.android.cache.CacheListener;

final class LyricArtTest1Callback implements CacheListener {

    final LyricArtTest1Dialog dialog;

    LyricArtTest1Callback(LyricArtTest1Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess(Object result) {
        // The value is stored before produceArt runs because produceArt reads dialog.mLyrics rather
        // than taking an argument.
        Lyric lyric = (Lyric)result;
        dialog.mLyrics = lyric;
        dialog.produceArt();
    }

    @Override
    public final void onFinish() {
        dialog.mTaskLyrics = null;
    }

    @Override
    public final void onError(NetworkDataError error, int errorCode) {
    }

}
