/*
 * Downloads a playlist from a URI with an HTTP GET on the shared client and hands the response
 * stream to the owning IntentHandler to parse. Any exception, from the request or from parsing, is
 * logged and shown to the user as a long toast built on the owner's activity. The stream is closed
 * afterwards whether or not the request succeeded.
 */
package com.pelvazo.lyricplayer.android.common;

import android.net.Uri;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.lyricplayer.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class RemotePlaylistLoader implements Runnable {
 
        final IntentHandler owner;
	    private final Uri uri;

        RemotePlaylistLoader(IntentHandler owner, Uri uri) {
                this.owner = owner;
                this.uri = uri;
        }

        @Override
        public final void run() {
                InputStream istream = null;
                try {
                        final HttpGet req = HttpUtils.createGet(uri.toString(), null);
                        HttpResponse resp = HttpUtils.getSharedClient().execute(req);
                        istream = resp.getEntity().getContent();
                        IntentHandler.processStreamPls(owner, istream);
                } catch (Exception e) {
                        Log.errorWithThrowable("error parsing remote playlist", e);
						Toast.makeText(owner.mainActivity, R.string.error_playing_stream, Toast.LENGTH_LONG)
							.show();
                } finally {
                        // istream stays null if the request fails before the entity is read,
                        // leaving nothing to close; an error while closing is only logged.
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
