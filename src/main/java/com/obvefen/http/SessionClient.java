/*
 * Contract for a client with start and stop calls, configurable retries and shared cookies, whose
 * requests take caching and timeout options and a RequestListener.
 */
package com.obvefen.http;

import org.apache.http.client.CookieStore;

public interface SessionClient {
    public void start();

    public void setRetryLimit(int limit);

    public void sendRequest(String path, String method, String body, RequestListener requestListener, boolean useCache,
                            int timeOut);

    public void stop();

    public CookieStore getCookieStore();

    public void setCookieStore(CookieStore cookieStore);
}
