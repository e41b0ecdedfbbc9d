/*
 * Background task that requests the start URL with automatic redirects turned off, reads each 3xx
 * Location header itself, and publishes a State after every hop. It stops at the first response
 * that is not successful, has no next URL, matches the end pattern, repeats a visited URL or
 * reaches the hop limit, and it returns the last State. setEndPattern must be called before
 * execution; otherwise the loop never runs and the returned State still holds the start URL with a
 * faked 200.
 */
package com.pelvazo.common.http;

import android.text.TextUtils;

import com.pelvazo.common.concurrent.AbsAsyncTask;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;

/**
 * Background task that follows redirects until we reach a given url pattern
 */
public class FollowRedirectsTask extends AbsAsyncTask<String, FollowRedirectsTask.State, FollowRedirectsTask.State> {

    private static final int DEFAULT_MAX_REDIRECTS = 20;

    private Pattern mEndPattern;
    private String mUserAgent;
    private int mMaxRedirects = DEFAULT_MAX_REDIRECTS;
    /**
     * Filled only with Location targets, never with the start URL, so a chain that returns to the
     * start is flagged only when a later target repeats.
     */
    private Set<String> mVisitedUrls = new HashSet<String>();

    public FollowRedirectsTask(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setEndPattern(String stopPattern, int flags) {
        mEndPattern = Pattern.compile(stopPattern, flags);
    }

    public void setMaxRedirects(int maxRedirects) {
        mMaxRedirects = maxRedirects;
    }

    @Override
    protected State doInBackground(String... params) {
        State ret = new State();
        ret.nextUrl = params[0];
        ret.statusCode = HttpStatus.SC_OK; // fake a successful first step so the loop starts
        int follows = 0;
        // With the default limit of 20, a chain of 25 redirects stops after 20 requests and
        // returns the 20th State, whose nextUrl is the next hop that was not requested.
        while (shouldContinue(ret, follows)) {
            ret = followUrl(ret.nextUrl);
            follows++;
            publishProgress(ret);
        }
        return ret;
    }

    private boolean shouldContinue(State nextStep, int follows) {
        return (nextStep != null) // make Java (or at least Eclipse) happy
                && (nextStep.isSuccessful()) // redirect errors are not successful
                && (follows < mMaxRedirects) // oops, got into an infinite chain?
                && (mEndPattern != null) // the client class forgot to implement the terminator
                && (nextStep.nextUrl != null) // a non-redirect response has nowhere else to go
                && (!mEndPattern.matcher(nextStep.nextUrl).matches()); // finally, are we there yet?
    }

    /**
     * Follows the next hop on the redirects chain, returning the return URL and if there was any error.
     * 
     * @param url the url to load
     * 
     * @return the transient State of the following operation
     */
    private State followUrl(String url) {
        State ret = new State();
        if (TextUtils.isEmpty(url)) {
            ret.exception = new Exception("URL for this step is blank");
        } else {
            HttpClient httpClient = HttpUtils.getThreadSafeClient();
            // Redirect following is turned off on the client's parameters, so the raw 3xx response
            // reaches this code instead of being followed internally.
            HttpClientParams.setRedirecting(httpClient.getParams(), false);
            HttpGet getReq = HttpUtils.getGet(url, mUserAgent);
            try {
                HttpResponse resp = httpClient.execute(getReq);
                ret.statusCode = resp.getStatusLine().getStatusCode();
                // Only statuses from 300 to 399 set nextUrl; any other status leaves it null,
                // which ends the loop, and a 4xx or 5xx status also fails isSuccessful.
                if (ret.statusCode >= HttpStatus.SC_MULTIPLE_CHOICES && ret.statusCode < HttpStatus.SC_BAD_REQUEST) {
                    // hurray, a redirect. The Next Hop is set in the "Location" header
                    String next = resp.getFirstHeader("Location").getValue();
                    ret.nextUrl = next;
                    if (!mVisitedUrls.add(next)) {
                        ret.isInLoop = true;
                    }
                }
            } catch (Exception httpE) {
                ret.exception = httpE;
            } finally {
                // the client is this step's own, so its connection is closed with it
                httpClient.getConnectionManager().shutdown();
            }
        }
        return ret;
    }


    /**
     * Transient state of this task
     */
    public static class State {
        public String nextUrl;
        public int statusCode;
        public boolean isInLoop = false;
        public Exception exception;

        /**
         * Counts 200 to 399 as success, so a 3xx hop keeps the loop going, while a repeated URL or
         * a stored exception always fails the step.
         */
        public boolean isSuccessful() {
            return (statusCode >= HttpStatus.SC_OK) && (statusCode < HttpStatus.SC_BAD_REQUEST) && (!isInLoop)
                    && (exception == null);
        }


        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("[");
            sb.append("[nextUrl : ").append(nextUrl).append("]");
            sb.append("[status : ").append(statusCode).append("]");
            sb.append("[in loop : ").append(isInLoop).append("]");
            sb.append("[exception ").append(exception).append("]");
            sb.append("[isSuccessful : ").append(isSuccessful()).append("]").append("]");
            return sb.toString();
        }
    }
}
