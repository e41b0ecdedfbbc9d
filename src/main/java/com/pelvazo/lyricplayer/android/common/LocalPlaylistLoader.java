/*
 * Reads a playlist file named by a file: URI and hands the stream to the owning IntentHandler to
 * parse, like RemotePlaylistLoader does for http: URIs. A read error is logged and shown as a
 * long toast on the owner's activity.
 */
package com.pelvazo.lyricplayer.android.common;

import android.net.Uri;
import android.widget.Toast;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class LocalPlaylistLoader implements Runnable {

        final IntentHandler owner;
        private final Uri uri;

        LocalPlaylistLoader(IntentHandler owner, Uri uri) {
                this.owner = owner;
                this.uri = uri;
        }

        @Override
        public final void run() {
                InputStream istream = null;
                try {
                        istream = new FileInputStream(uri.getPath());
                        IntentHandler.processStreamPls(owner, istream);
                } catch (Exception e) {
                        Log.errorWithThrowable("error parsing local playlist", e);
                        Toast.makeText(owner.mainActivity, R.string.error_playing_stream, Toast.LENGTH_LONG)
                                .show();
                } finally {
                        if (istream != null) {
                                try {
                                        istream.close();
                                } catch (IOException e) {
                                        Log.errorWithThrowable("error closing stream", e);
                                }
                        }
                }
        }
}
