// Stand-in for the Gigya socialize SDK (com.gigya.socialize; no registry serves this API).
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
