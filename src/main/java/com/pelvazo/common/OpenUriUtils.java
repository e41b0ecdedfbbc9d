/*
 * Opens a link a user tapped: app links (pelvazo://...) and web links go to whatever handles them.
 */
package com.pelvazo.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class OpenUriUtils {

    public static void openUri(View view, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("OpenUriUtils: nothing opens " + uri);
        }
    }
}
