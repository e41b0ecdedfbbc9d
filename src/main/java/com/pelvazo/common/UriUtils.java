package com.pelvazo.common;

import android.net.Uri;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Utilities that process input URI's
 *
 */
public final class UriUtils {

    /**
     * Returns the file paths of a "file" URI: the path, followed by the ';'-separated
     * entries of the fragment, if any.
     * 
     * @param uri
     * @return the paths, or null if the scheme is not "file"
     */
    public static String[] getFilePaths(final Uri uri) {
        String[] paths = null;
        if (!uri.getScheme().equals("file")) {
            // file paths available only if scheme is "file"
            paths = null;
        }
        else {
            String fragment = uri.getFragment();
            if (null == fragment) {
                // single file name, retrieve from path
                paths = new String[] { uri.getPath() };
            } else {
                // multi-file name, retrieve from fragment
                ArrayList<String> filePaths = new ArrayList<String>();
                filePaths.add(uri.getPath());
                StringTokenizer tokens = new StringTokenizer(fragment, ";");
                while (tokens.hasMoreTokens()) {
                    filePaths.add(tokens.nextToken());
                }
                paths = new String[filePaths.size()];
                filePaths.toArray(paths);
            }
        }
        return paths;
    }
    
}
