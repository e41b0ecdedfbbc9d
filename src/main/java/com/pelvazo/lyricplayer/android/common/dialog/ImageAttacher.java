package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelvazo.lyricplayer.library.R;

public final class ImageAttacher {

    /**
     * Opens a 3rd-party app (such as "wallpaper manager") to attach the given image file to an application.
     * If there is only one choice of such application, that app is started; if there are multiple 
     * such app choices on the user's phone, then a chooser dialog is popped up so the user has a chance 
     * to select the appropriate app. If there are zero such apps on the phone, then the user receives 
     * a notification of that fact.
     * @param context Activity under which to start the app's process
     * @param imageFile full path to the image to attach/
     */
    public static void setAs(Activity context, String imageFile) {
        final Intent intent = createSetAsIntent(imageFile);
        try {
            // The chooser wraps the intent so the system lists every matching app and shows the
            // picker even when only one matches; an ActivityNotFoundException lands in the catch
            // below.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.set_art_as)));
        }
        catch (ActivityNotFoundException e) { // there is no suitable app on this device
            // The toast shows the exception's own message, so the text comes from the platform,
            // not from app resources.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /////// Private Constants ///////
    /** mime type to use for the intent */
    private static final String MIME_TYPE = "image/*";

    /**
     * Returns Intent that'd launch an app capable of attaching the given image to an application.
     * @param imageFile full path to the image to attach.
     * @return Intent launching user-selectable app that will allow the user to select an application to
     * attach the image to.
     */
    private static Intent createSetAsIntent(String imageFile) {
        final Uri fileUri = Uri.parse("file://" + imageFile);
        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(fileUri, MIME_TYPE);
        // The MIME type goes out twice, once as the intent type and once as a "mimeType" extra,
        // for receivers that read either one.
        intent.putExtra("mimeType", MIME_TYPE);
        intent.putExtra("FROMTUNEWIKI", true);
        return intent;
    }
}
