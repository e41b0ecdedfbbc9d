/*
 * Starts the crop activity with the extras its callers pass: a 300 by 200 blue PNG as data, a 1:1
 * aspect, JPEG output and an output file Uri. Saving from the options menu must finish with
 * RESULT_OK and write a 200 by 200 image. A second instance built from the same intent and
 * cancelled from the menu must finish with RESULT_CANCELED.
 */
package com.pelvazo.lyricplayer.android.photo_crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;

import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** The crop screen, started the way the lyric art and profile screens start it, crops a photo to a square. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageCameraTest {

    /** The options menu as the platform builds it: the screen fills it through the action bar helper. */
    private static Menu menuOf(Activity activity) {
        // RoboMenu holds the items the activity adds, so findItem can reach R.id.save and
        // R.id.cancel only after onCreateOptionsMenu has run on it.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void saveWritesTheSquareCropToTheOutputAndCancelReturnsNothing() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, "wide.png");
        // The flat colour doesn't matter to the check; only the size of the written result is
        // checked.
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File cropped = new File(dir, "crop.jpg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageCamera.class);
        intent.setDataAndType(Uri.fromFile(photo), "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The crop is written to this file Uri, and the result is decoded from that path below.
        intent.putExtra("output", Uri.fromFile(cropped));

        CropImageCamera crop = Robolectric.buildActivity(CropImageCamera.class, intent).setup().get();
        // The menu item is handed straight to onOptionsItemSelected, as a tap on Save would
        // deliver it.
        crop.onOptionsItemSelected(menuOf(crop).findItem(R.id.save));

        ShadowActivity shadow = Shadows.shadowOf(crop);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap result = BitmapFactory.decodeFile(cropped.getPath());
        // The largest square inside 300 by 200 is 200 on a side, the shorter edge, so 200 by 200
        // means the crop spans the full height.
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());

        // The same intent is reused for a fresh activity, and only its cancel result and finishing
        // are checked.
        CropImageCamera cancelled = Robolectric.buildActivity(CropImageCamera.class, intent).setup().get();
        cancelled.onOptionsItemSelected(menuOf(cancelled).findItem(R.id.cancel));
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }
}
