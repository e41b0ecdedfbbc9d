/*
 * Runs one GET on an executor so the caller can wait for it with a time limit. The response is
 * handed back whatever its status: the caller checks it (a store's accepted download codes, a
 * repurchase answer).
 */
package com.pelvazo.common.http;

import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpGetWorker implements Callable<HttpResponse> {
    private final HttpGet mRequest;
    private final HttpClient mClient;

    public HttpGetWorker(HttpGet request, Set<Integer> acceptedCodes, HttpClient client) {
        mRequest = request;
        mClient = client;
    }

    @Override
    public HttpResponse call() throws Exception {
        return mClient.execute(mRequest);
    }
}
