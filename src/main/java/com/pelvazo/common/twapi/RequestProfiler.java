package com.pelvazo.common.twapi;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;

/**
 * Utility class for logging data about requests to the API.
 * 
 */
public final class RequestProfiler {

    private boolean enabled = false;

    // String buffer used to generate output before it is written to a file
    private StringBuffer beginRequest;

    // time values for calculating the amount of time spent doing various parts
    // of the request
    private long requestStart;
    private long responseReceived;
    private long downloadStart;
    private long responseEnd;
    private long parseStart;
    private long parseEnd;

    private String requestName;

    private ProfileLogWriter logger;

    public RequestProfiler(ProfileLogWriter logger) {
        this.logger = logger;
    }
    public final void beginRequest(String name) {
        beginRequest(name, null);
    }

    /**
     * Should be called before any of the other methods on a profiler instance
     */
    public final void beginRequest(String name, List<NameValuePair> args) {
        // reset the timing values and the start request string
        requestStart = responseReceived = downloadStart = responseEnd = parseStart = parseEnd = 0;
        this.requestName = name;
        beginRequest = new StringBuffer();
        beginRequest.append("================================================================\n");
        beginRequest.append("BEGIN API REQUEST:       ").append(name).append("\n");
        StringBuffer timeLine = beginRequest.append("TIME:                    ");
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        format.setCalendar(now);
        timeLine.append(format.format(now.getTime()).toString()).append("\n");

        // if there are args on the uri, print a line for that argument
        if (args != null) {
            beginRequest.append("POST VARS:               ");
            for (NameValuePair arg : args) {
                beginRequest.append(arg.getName()).append("=").append(arg.getValue()).append("&");
            }
            beginRequest.append('\n');
        }
        enabled = true;

    }

    /**
     * Should be called when the request is completely finished (even if it was an error)
     */
    public final void endRequest() {
        if (this.enabled) {
            beginRequest.append("END API REQUEST:         ").append(requestName).append("\n");
            beginRequest.append("================================================================\n\n\n");

            logger.write(beginRequest.toString());
        }
    }

    public final void markRequestStart() {
        if (this.enabled) {
            requestStart = System.currentTimeMillis();
        }
    }

    public final void markResponseReceived() {
        if (this.enabled) {
            responseReceived = System.currentTimeMillis();
        }
    }

    public final void markDownloadStart() {
        if (this.enabled) {
            downloadStart = System.currentTimeMillis();
        }
    }

    public final void logResponse(byte[] response) {
        if (this.enabled) {
            responseEnd = System.currentTimeMillis();
            // difference between start of request and when the response headers are read
            long responseTime = responseReceived == 0 ? 0 : responseReceived - requestStart;
            // difference between the response headers being read and the response body being read
            long downloadTime = responseEnd - downloadStart;
            // difference between the parse start and parse end
            long parseTime = parseEnd == 0 || parseStart == 0 ? -1 : parseEnd - parseStart;
            long totalTimeSpentWorking = responseTime + downloadTime
                    + (parseTime == -1 ? 0 : parseTime);

            String responseString = null;
            if (response != null)
                responseString = new String(response);

            // set up lines explaining the amount of time spent in each phase of the request
            beginRequest.append("PERFORMANCE:\n");
            // print the response time
            beginRequest.append("  - RESPONSE TIME:       ");
            if (responseTime == 0) {
                beginRequest.append("N/A\n");
            }
            else {
                beginRequest.append(responseTime).append("ms\n");
            }
            // print the download time
            beginRequest.append("  - DOWNLOAD TIME:       ").append(downloadTime).append("ms\n");
            // print the parse time
            if (parseTime == -1)
                beginRequest.append("  - PARSE TIME:          N/A\n");
            else
                beginRequest.append("  - PARSE TIME:          ").append(parseTime).append("ms\n");
            // print the total time spent working
            beginRequest.append("  - TOTAL WORK TIME:     ").append(totalTimeSpentWorking).append(
                    "ms\n");

            // display the response given by the server or note that it was not available
            if (responseString == null) {
                beginRequest.append("RESPONSE:                UNAVAILABLE\n");
            }
            else {
                beginRequest.append("RESPONSE:                \n").append(responseString).append(
                        "\n");
            }
        }
    }

    public final void markParseStart() {
        if (this.enabled) {
            parseStart = System.currentTimeMillis();
        }
    }
    public final void markParseEnd() {
        if (this.enabled) {
            parseEnd = System
                    .currentTimeMillis();
        }
    }
}
