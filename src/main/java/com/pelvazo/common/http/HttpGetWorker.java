/*
 * Runs one GET on an executor so the caller can wait for it with a time limit. When the caller
 * names the status codes that count as success (a store's accepted download codes), any other
 * status fails the request with an HttpResponseException; with no codes every response is handed
 * back for the caller to check.
 */
package com.pelvazo.common.http;

import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;

public class HttpGetWorker implements Callable<HttpResponse> {
    private final HttpGet mRequest;
    private final Set<Integer> mAcceptedCodes;
    private final HttpClient mClient;

    public HttpGetWorker(HttpGet request, Set<Integer> acceptedCodes, HttpClient client) {
        mRequest = request;
        mAcceptedCodes = acceptedCodes;
        mClient = client;
    }

    @Override
    public HttpResponse call() throws Exception {
        HttpResponse response = mClient.execute(mRequest);
        int status = response.getStatusLine().getStatusCode();
        if (mAcceptedCodes != null && !mAcceptedCodes.contains(status)) {
            HttpUtils.consume(response);
            throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
        }
        return response;
    }
}
