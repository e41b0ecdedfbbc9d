// Stand-in for the Gigya socialize SDK's Base64 helper (com.gigya.socialize; no registry serves
// this API): standard Base64 with no line breaks, by android.util.Base64.
package com.gigya.socialize;

import android.util.Base64;

public class Base64Codec {
    public static String encode(byte[] data) { return Base64.encodeToString(data, Base64.NO_WRAP); }

    public static byte[] decode(String text) { return Base64.decode(text, Base64.DEFAULT); }
}
