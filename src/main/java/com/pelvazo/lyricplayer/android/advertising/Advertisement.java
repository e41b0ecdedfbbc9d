/*
 * Holds one ad's fields, filled in by the caller, and performs the ad's network calls.
 * registerClick builds a query string from the song, the user id, the lyrics flag and the
 * provider, then requests it on a new thread. loadPixel requests every pixel URL in turn on one
 * new background thread. loadBitmap instead downloads and decodes img_url on the calling thread
 * into img_bitmap. Failures in all three are only logged.
 */
package com.pelvazo.lyricplayer.android.advertising;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.Song;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.common.User;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Advertisement {
	private static final String CLICK_URL = "http://lyrics.songsite.example/lyricsite/services/adClicked.php?";

	public boolean shown = false;
	public final String provider;

	public String[] pixel_urls;

	public String text;

	public String url;  // Link

	public String img_url;
	public Bitmap img_bitmap;

	public String keywords;
	public String channels;

	public Advertisement(String p) {
		provider = p;
	}

	/**
	 * Returns at once because the request runs on its own thread, so the caller never sees a
	 * failure. A null song leaves out the artist, title and album parameters.
	 */
	public void registerClick(final Song s, final boolean lyrics_displayed, final Context ctx) {
		Thread t = new Thread() {
			public void run() {
				try {
					String api = CLICK_URL;
					if (s != null) {
						api = StringUtils.appendQueryString(api, "artist", s.artist);
						api = StringUtils.appendQueryString(api, "title", s.title);
						api = StringUtils.appendQueryString(api, "album", s.album);
					}

					// Get the user class to see if we are verified, if so then
					// lets send up the verified ID
					User u = User.getInstance(ctx);
					// Verified users are reported by email. Everyone else is reported by the
					// temporary id.
					String userId = u.isVerified() ? u.getEmail() : u.getTemporaryId();
					api = StringUtils.appendQueryString(api, "userId", userId);

					// Inform the server if the lyrics were currently displayed
					api = StringUtils.appendQueryString(api, "lyrics", lyrics_displayed ? "true" : "false");

					api = StringUtils.appendQueryString(api, "ad", provider);

					api = StringUtils.appendQueryString(api, "device", "2002");

					URL url = new URL(api);
					// The response body is read and discarded; reading it is what completes the
					// request. The stream is closed after it.
					InputStream response = url.openConnection().getInputStream();
					try {
						StringUtils.slurp(response);
					} finally {
						response.close();
					}

					Log.d("PelvaZo", "Registered click: " + api);
				} catch (Exception e) {
					Log.e("PelvaZo", "Couldn't send click", e);
				}
			}
		};
		t.start();
	}

	/**
	 * Blocks the calling thread for up to the 10 s connect and 15 s read timeouts. A null or empty
	 * img_url, or a failed fetch, leaves img_bitmap as it was. BitmapFactory.decodeStream yields
	 * null for data it cannot decode.
	 */
	public void loadBitmap() {
		if (img_url != null && img_url.length() > 0) {
			try {
				URL dlUrl = new URL(Advertisement.this.img_url);
				URLConnection conn = dlUrl.openConnection();
				conn.setReadTimeout(15000 /*milliseconds*/);
				conn.setConnectTimeout(10000 /*milliseconds*/);	
				InputStream is = conn.getInputStream();
				try {
					img_bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				Log.d("PelvaZo", "Could not fetch image: " + img_url);
			}
		}
	}

	public void loadPixel() {
		// The array reference is captured now, so reassigning pixel_urls later does not change
		// what the thread loops over.
		final String[] px_urls = pixel_urls;
		if (px_urls != null && px_urls.length > 0) {
			Thread t = new Thread() {
				public void run() {
					super.run();
					// Requests run one after another, and one failure is logged without stopping
					// the rest.
					for (String px_url: px_urls) {
						try {
							URL url = new URL(px_url);
							URLConnection conn = url.openConnection();
							conn.setReadTimeout(15000 /*milliseconds*/);
							conn.setConnectTimeout(10000 /*milliseconds*/);	
							InputStream is = conn.getInputStream();
							StringUtils.slurp(is);
							Log.d("PelvaZo", "Loaded pixel: " + px_url);
						} catch (Exception e) {
							Log.e("PelvaZo", "Could not slurp pixel: " + px_url, e);
						}
					}
				}
			};
			t.start();
		}

	}
}
