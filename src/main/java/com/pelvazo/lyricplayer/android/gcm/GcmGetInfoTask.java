/*
 * Asks the server for the GCM sender id in the background and returns it, or null when none was
 * found. doRequest builds the request URL from getBaseUrl via getUrlBuilder, streams the HTTP
 * response and parses it as XML, keeping the text of the response/sender element in mResult. A
 * failure anywhere in fetching or parsing is logged and caught rather than thrown. An empty result
 * is then reported to analytics.
 */
package com.pelvazo.lyricplayer.android.gcm;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Get the GCM (C2DM) info.
 * Only the GCM sender id is read from the response.
 */
public class GcmGetInfoTask extends ApiTask<Void, Void, String> {
    
    private PelvaZoAnalytics mAnalytics;
    private String mResult;
    
    public GcmGetInfoTask(PelvaZoProtocol protocol, PelvaZoAnalytics analytics) {
        super(protocol);
        mAnalytics = analytics;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        return doRequest();
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_GET_C2DM_INFO;
    }

    private String doRequest() {
        SecureUrlBuilder builder = getUrlBuilder();
        
        InputStream is = null;
        Exception exception = null;
        try {
            String url = builder.getSecureUrl();
            Log.d("PelvaZo", "||| Getting gcm info: " + url);
            
            is = HttpUtils.getHttpStream(url, getProtocol().getUserAgent());
            
            // XMLReaderFactory.createXMLReader reads this JVM-wide property to choose the SAX
            // driver class, so it must be set before that call.
            System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");

            RootElement root = new RootElement("response");
            Element captchaElement = root.getChild("sender");
            captchaElement.setEndTextElementListener(new EndTextElementListener(){
                public void end(String body) {
                    // If the response holds several sender elements, each overwrites the last, so
                    // the final one wins.
                    mResult = body;
                }
            });
            XMLReader parser = XMLReaderFactory.createXMLReader();
            parser.setContentHandler(root.getContentHandler());
            parser.parse(new InputSource(is));
        } catch (Exception e) {
            Log.e("PelvaZo", "Could not get gcm info.", e);
            exception = e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        // This covers both a caught exception and a response that parsed but had no non-empty
        // sender text, since isEmpty is true for null and "".
        if (TextUtils.isEmpty(mResult)) {
            // Log the empty result.
            String exceptionMsg = (exception == null ? null : exception.getLocalizedMessage());
            String error = "GcmGetInfoTask:: result=empty, exception=["+ exceptionMsg +"]";
            mAnalytics.logBackgroundEvent("GCM", "GCM Error", error, 0L);
        }
        // Callers can get null here, for example after a network error or a response without a
        // sender element.
        return mResult;
    }

}
