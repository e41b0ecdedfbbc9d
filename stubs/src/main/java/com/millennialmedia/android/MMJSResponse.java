// Stand-in for the Millennial Media ad SDK (com.millennialmedia.android, not served by any
// registry): the answer of a JavaScript bridge call, result 1 for success, with a value or bytes.
package com.millennialmedia.android;

class MMJSResponse {
    int result;
    Object response;
    byte[] dataResponse;

    static MMJSResponse responseWithSuccess() {
        MMJSResponse out = new MMJSResponse();
        out.result = 1;
        return out;
    }
}
