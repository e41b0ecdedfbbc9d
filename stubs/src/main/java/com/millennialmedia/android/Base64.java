// Stand-in for the Millennial Media ad SDK (com.millennialmedia.android, not served by any
// registry): its Base64 decoder, over the platform's.
package com.millennialmedia.android;

class Base64 {
    static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
