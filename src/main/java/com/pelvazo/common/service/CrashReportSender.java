/*
 * Posts one crash report as a URL-encoded form to the submit-error URL on its own thread, then
 * always signals the service's handler so the service stops. The body joins three fields: errMsg
 * holds the trace, device holds getDeviceInfo, and subject holds the caller's summary with an
 * "[android-error] (version) " prefix. Any exception from encoding, connecting, writing or reading
 * is logged with the trace and subject instead of being rethrown.
 */
package com.pelvazo.common.service;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiUrls;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Uploads a crash report in a background thread.
 */
final class CrashReportSender extends Thread {

    final AbsCrashReportService service;

    private final String debugString;
    private final String subject;

    CrashReportSender(AbsCrashReportService service, String debugString, String subject) {
        super();
        this.service = service;
        this.debugString = debugString;
        this.subject = subject;
    }

    @Override
    public final void run() {
        super.run();
        OutputStreamWriter wr = null;
        BufferedReader rd = null;
        try {
            String data = URLEncoder.encode("errMsg", "UTF-8")
                    + "=" + URLEncoder.encode(debugString, "UTF-8");
            data += "&" + URLEncoder.encode("device", "UTF-8")
                    + "=" + URLEncoder.encode(service.getDeviceInfo(), "UTF-8");
            // With version v and summary s the value encoded is "[android-error] (v) s"; a null
            // summary becomes the text "null".
            data += "&" + URLEncoder.encode("subject", "UTF-8")
                    + "=" + URLEncoder.encode("[android-error] (" + service.getAppVersion() + ") " + subject, "UTF-8");
            // Create http request to send to server with exception data
            final URL url = new URL(ApiUrls.submitErrorUrl);
            URLConnection conn = url.openConnection();
            // Both limits are 15 seconds, bounding how long the thread can wait before the finally
            // block stops the service.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Enabling output makes the connection send the written body, which for an HTTP URL
            // turns the request into a POST.
            conn.setDoOutput(true);
            wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            // read the response
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            // The response is read and discarded; opening the input stream completes the exchange
            // and surfaces HTTP failures as exceptions caught below.
            while ((line = rd.readLine()) != null) {
                // no op
            }
            wr.close();
            rd.close();
            Log.verboseTagged("PelvaZo", "Error log sent to server");
        } catch (final Exception e) {
            Log.verboseTagged("PelvaZo", "Could not send error log: " + e.getMessage());
            Log.verboseTagged("Pelvazo", debugString);
            Log.verboseTagged("Pelvazo", subject);
        } finally {
            closeQuietly(wr);
            closeQuietly(rd);
            // tell the CrashReportService it can die.
            service.handler.sendEmptyMessage(0);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
