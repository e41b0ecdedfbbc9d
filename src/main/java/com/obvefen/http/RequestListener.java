/*
 * Callback base for request outcomes; both hooks do nothing unless a subclass overrides them.
 */
package com.obvefen.http;

import java.util.List;
import java.util.Map;

public abstract class RequestListener {

    public void onError(String data, Throwable e, int statusCode, Map<String, List<String>> headers) {
    }

    ;

    public void onComplete() {
    }

    ;
}
