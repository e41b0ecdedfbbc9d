/*
 * Runs a prepared POST on a supplied client as a Callable and returns the response only when its
 * status code is accepted. Any other code has its entity drained and becomes an HttpException
 * carrying the reason phrase.
 */
package com.pelvazo.common.http;

import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class HttpPostWorker implements Callable<HttpResponse> {
    private final HttpPost mPost;
    private final Set<Integer> mAcceptStatusCodes;
    private final HttpClient mClient;
    
    public HttpPostWorker(HttpPost post, Set<Integer> acceptStatusCodes, HttpClient client) {
        mPost = post;
        mAcceptStatusCodes = acceptStatusCodes;
        mClient = client;
    }

    @Override
    public HttpResponse call() throws Exception {
        // This writes to the shared client's parameters, so the Expect: 100-continue handshake
        // also stays off for later requests on that client.
        mClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        HttpResponse resp = mClient.execute(mPost);
        final int code = resp.getStatusLine().getStatusCode();
        // Without an accepted set only 200 is accepted
        if (mAcceptStatusCodes == null ? code != HttpStatus.SC_OK
                : !mAcceptStatusCodes.contains(code)) {
            if (resp.getEntity() != null) {
                // Draining the body lets the connection be reused before the exception leaves.
                resp.getEntity().consumeContent();
            }
            throw new HttpException(resp.getStatusLine().getReasonPhrase());
        }
        return resp;
    }
}
