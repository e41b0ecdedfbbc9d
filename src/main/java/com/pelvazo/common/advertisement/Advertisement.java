/*
 * Holds the data for one ad, filled in through its public fields, and does its network calls.
 * loadBitmap downloads and decodes the image on the calling thread, while loadPixel and
 * registerClick each start a new thread, return at once and report failures only to the log. The
 * click thread reads the interval fields and the user when it runs, not when registerClick is
 * called. toString lists every field on its own line for logging.
 */
package com.pelvazo.common.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.PelvaZoUser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Advertisement
{
    /**
     * Fixed at construction and sent as the ad parameter of a click report.
     */
    public final String provider;

    public String url;
    public Bitmap img_bitmap;
    public String img_url;
    public String[] pixel_urls;
    public String text;
    public boolean shown = false;
    public String keywords;
    public String channels;
    public String latitude;
    public String longitude;
    public String postalCode;
    public String gender;
    public String birthDate;
    public String initial_ad_delay;
    public String ad_interval;
    public String between_ad_interval;

    /**
     * Base of the click report; parameters are added in order by StringUtils.appendQueryString.
     */
    private static final String CLICK_URL = "http://lyrics.music-service.example/services/adClicked.php?";

    /**
     * Given at construction and sent with every click report, even when no song is given.
     */
    private final String mDeviceId;
    private final PelvaZoUser mUser;

    /**
     * Reused by every toString call instead of a new builder.
     */
    private StringBuilder sb = new StringBuilder();

    public Advertisement(String provider, String deviceId, PelvaZoUser user) {
        this.provider = provider;
        mDeviceId = deviceId;
        mUser = user;
    }

    /**
     * Reports a click on this ad to the click-tracking service
     */
    public void registerClick(final Song song, final boolean lyrics_displayed, final Context ctx, final String deviceId)
    {
        // All work runs on this thread; any exception, including one from a null user or a bad
        // address, is caught and logged, so the caller never sees a failure.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    String api = CLICK_URL;
                    // Without a song, artist, title, album and the per-call device are left out;
                    // the other parameters are still sent.
                    if (song != null) {
                        api = StringUtils.appendQueryString(api, "artist", song.artist);
                        api = StringUtils.appendQueryString(api, "title", song.title);
                        api = StringUtils.appendQueryString(api, "album", song.album);
                        // Verizon devices report a fixed device code instead of the given device id
                        if (AndroidUtils.isOnVerizon(ctx)) {
                            api = StringUtils.appendQueryString(api, "device", "3000");
                        } else {
                            api = StringUtils.appendQueryString(api, "device", deviceId);
                        }
                    }

                    String userId;
                    // A verified user is identified by email, any other by the temporary id.
                    if (mUser.isVerified()) userId = mUser.getEmail();
                    else userId = mUser.getTemporaryId();
                    api = StringUtils.appendQueryString(api, "userId", userId);
                    api = StringUtils.appendQueryString(api, "lyrics", lyrics_displayed ? "true" : "false");
                    api = StringUtils.appendQueryString(api, "ad", provider);
                    api = StringUtils.appendQueryString(api, "device", mDeviceId);
                    // These fields are read when the thread runs, so values set after
                    // registerClick but before this point are the ones sent.
                    api = StringUtils.appendQueryString(api, "initialDelay", initial_ad_delay);
                    api = StringUtils.appendQueryString(api, "interval", ad_interval);
                    api = StringUtils.appendQueryString(api, "betweenInterval", between_ad_interval);

                    URL url = new URL(api);
                    // Opening the stream is enough to send the request. The response is never read;
                    // the stream is closed at once.
                    url.openConnection().getInputStream().close();
                    Log.d("LyricsApp", "Registered click: " + api);
                }
                catch (Exception e) {
                    Log.e("LyricsApp", "Couldn't send click", e);
                }
            }
        };
        t.start();
    }

    public void loadBitmap()
    {
        // A null or empty image address leaves img_bitmap unchanged.
        if (img_url != null && img_url.length() > 0) {
            try {
                URL dlUrl = new URL(img_url);
                URLConnection conn = dlUrl.openConnection();
                // Timeouts are in milliseconds: ten seconds to connect, fifteen to read, and the
                // calling thread blocks for that long at most.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                InputStream in = conn.getInputStream();
                try {
                    // BitmapFactory.decodeStream returns null for data it cannot decode, which
                    // then replaces any earlier bitmap; a network failure leaves the earlier
                    // bitmap in place.
                    img_bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // Closed even when decoding throws.
                    in.close();
                }
            }
            catch (Exception e) {
                Log.d("LyricsApp", "Could not fetch image: " + img_url);
            }
        }
    }

    // Fetches every tracking pixel in the background, discarding the content
    public void loadPixel()
    {
        if (pixel_urls != null && pixel_urls.length > 0) {
            // Holding the array in a local means a later reassignment of pixel_urls does not
            // change which addresses this thread fetches.
            final String[] px_urls = pixel_urls;
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Each address is tried on its own; a failing one is logged and the loop goes
                    // on to the next.
                    for (String px_url : px_urls) {
                        try {
                            URL url = new URL(px_url);
                            URLConnection conn = url.openConnection();
                            conn.setReadTimeout(15000);
                            conn.setConnectTimeout(10000);
                            StringUtils.slurp(conn.getInputStream());
                        }
                        catch (Exception e) {
                            Log.e("LyricsApp", "Could not slurp pixel: " + px_url, e);
                        }
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Each field is written after a CRLF and tab as a label then its value; null string fields
     * print as null.
     */
    @Override
    public String toString() {
        sb.delete(0, sb.length()); // Clear the buffer before each use
        sb.append("\r\n\t");
        sb.append("Provider: ");
        sb.append(provider);
        sb.append("\r\n\t");
        sb.append("Url: ");
        sb.append(url);
        sb.append("\r\n\t");
        sb.append("Img Url: ");
        sb.append(img_url);
        sb.append("\r\n\t");
        sb.append("Text: ");
        sb.append(text);
        sb.append("\r\n\t");
        sb.append("Shown: ");
        sb.append(shown);
        sb.append("\r\n\t");
        sb.append("Pixel Urls: ");
        sb.append(pixel_urls);
        sb.append("\r\n\t");
        sb.append("Keywords: ");
        sb.append(keywords);
        sb.append("\r\n\t");
        sb.append("Channels: ");
        sb.append(channels);
        sb.append("\r\n\t");
        sb.append("Latitude: ");
        sb.append(latitude);
        sb.append("\r\n\t");
        sb.append("Longitude: ");
        sb.append(longitude);
        sb.append("\r\n\t");
        sb.append("Postal Code: ");
        sb.append(postalCode);
        sb.append("\r\n\t");
        sb.append("Gender: ");
        sb.append(gender);
        sb.append("\r\n\t");
        sb.append("Birth Date: ");
        sb.append(birthDate);
        sb.append("\r\n\t");
        sb.append("Initial Ad Delay: ");
        sb.append(initial_ad_delay);
        sb.append("\r\n\t");
        sb.append("Ad Interval: ");
        sb.append(ad_interval);
        sb.append("\r\n\t");
        sb.append("Between Ad Interval: ");
        sb.append(between_ad_interval);
        sb.append("\r\n\t");
        sb.append("Device ID: ");
        sb.append(mDeviceId);
        sb.append("\r\n\t");
        sb.append("PelvaZoUser: ");
        sb.append(mUser.toString());
        return sb.toString();
    }
}
