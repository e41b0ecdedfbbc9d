// Stand-in for the Millennial Media ad SDK (com.millennialmedia.android, not served by any
// registry): its ad cache lives in a folder of the app's cache directory.
package com.millennialmedia.android;

import android.content.Context;

import java.io.File;

class AdCache {
    static File getCacheDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "millennialmedia");
        return (dir.isDirectory() || dir.mkdirs()) ? dir : null;
    }
}
