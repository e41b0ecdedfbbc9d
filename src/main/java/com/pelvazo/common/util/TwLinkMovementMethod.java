/*
 * The movement method of texts with links (user names, hashtags): tapping a link opens it.
 */
package com.pelvazo.common.util;

import android.text.method.LinkMovementMethod;

public class TwLinkMovementMethod extends LinkMovementMethod {
    private static TwLinkMovementMethod sInstance;

    public static TwLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new TwLinkMovementMethod();
        }
        return sInstance;
    }
}
