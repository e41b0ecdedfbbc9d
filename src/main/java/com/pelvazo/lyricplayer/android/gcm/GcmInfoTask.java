/*
 * Fetches from the API server, on a background thread, the sender address that GCM registration
 * needs. doInBackground builds a signed URL for getApiMethod, streams the response and parses it
 * with SAX. SenderElementListener writes the text of response/sender into senderAddress, which
 * becomes the task's result. Any failure is logged and leaves the result empty. An empty result is
 * also reported to analytics with the exception message, if there was one.
 */
package com.pelvazo.lyricplayer.android.gcm;

import android.sax.RootElement;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Task to retrieve the pelvazo service sender address used to register with GCM.
 * <p>
 * See {@link GcmRegistrationService} for integration examples. <br>
 * See {@link GcmInfoTaskCallback} for code example with a callback.
 */
public class GcmInfoTask extends ApiTask {
    /**
     * Package-private so SenderElementListener can set it; with several sender elements the last
     * one wins.
     */
    String senderAddress;
    private PelvaZoAnalytics analytics;

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchSenderAddress();
    }

    /**
     * Construct a task that gets the GCM sender address according to the session.
     * 
     * @see UserSession2
     */
    public GcmInfoTask(UserSession2 sess, PelvaZoAnalytics analytics) {
        super(sess);
        this.analytics = analytics;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Private
    // ////////////////////////////////////////////////////////////////////////////////

    private String fetchSenderAddress() {
        SecureUrl req = buildDefaultRequest();

        Exception ex = null;
        InputStream ins = null;
        try {
            String url = req.buildSignedUrl();
            Log.debug("PelvaZo", "||| Getting gcm info: " + url);

            ins = HttpUtils.openStream(url, getApiConfig().getUserAgent());
            // XMLReaderFactory reads this property to choose the SAX driver, so it must be set
            // before createXMLReader.
            System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

            final RootElement root = new RootElement("response");
            root.getChild("sender").setEndTextElementListener(new SenderElementListener(this));
            final XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setContentHandler(root.getContentHandler());
            // The listener fills senderAddress as the sender element closes during parsing.
            xr.parse(new InputSource(ins));

        } catch (Exception e) {
            // Kept only to put its message into the analytics event below.
            ex = e;
            Log.verboseTaggedWithThrowable("PelvaZo", "Could not get gcm info.", e);

        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }

        // Covers both a thrown exception and a reply without a sender element; the returned value
        // may be null.
        if (TextUtils.isEmpty(senderAddress)) {
            String description = "GcmGetInfoTask:: result=empty, exception=["
                    + (ex != null ? ex.getLocalizedMessage() : null) + "]";
            analytics.trackBackgroundEvent("GCM", "GCM Error", description);
        }
        return senderAddress;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Overriden methods
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    protected final String getApiMethod() {
        return ApiUrls.c2dmInfoUrl;
    }

}
