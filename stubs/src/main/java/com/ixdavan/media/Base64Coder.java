// Stand-in for the song-ID SDK's Base64 helper (com.ixdavan.media, not in the first commit and not
// served by any registry): standard Base64 with no line breaks, by android.util.Base64.
package com.ixdavan.media;

import android.util.Base64;

public class Base64Coder {
    public static char[] encode(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
    }

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
