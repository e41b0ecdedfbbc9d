/*
 * Stamps a logo bitmap into the bottom-right corner of an image file and writes the result back
 * over the same path as PNG. The constructor turns the host's memory class into a byte budget, and
 * generateWatermark downsamples by a power of two to fit it. It then decodes logo and photo with
 * shared options, draws, compresses and recycles everything in a finally block. On completion the
 * fragment is asked to share the image unless the task was cancelled.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.task.AsyncTaskBase;
import com.pelvazo.lyricplayer.R;

import java.io.FileOutputStream;
import java.io.IOException;

final class WatermarkTask extends AsyncTaskBase {
    private PostResultFragment fragment;
    private String path;
    private Resources resources;
    private int maxSz;

    public WatermarkTask(PostResultFragment outerInst, String path) {
        this.fragment = outerInst;
        this.path = path;
        this.resources = fragment.getResources();
        ActivityManager am = (ActivityManager)fragment.getHostActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Memory class is in megabytes, so this is bytes: 32 gives 4 MB after the eighth, while 64
        // or more hits the 6 MB cap.
        int memClass = am.getMemoryClass() * 1024 * 1024;
        // An eighth of the memory class, capped at 6 MB
        this.maxSz = Math.min(memClass / 8, 6 * 1024 * 1024);
    }

    /**
     * @return a task result to be handled by onPostExecute, if desired
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private TaskResult<Void> generateWatermark() {
        Log.info("PostResultFragment::TaskGenerateWatermark::doInBackground: started watermarking...");
        BitmapFactory.Options o = null;
        Bitmap shared = null, wm = null, dst = null;
        FileOutputStream file = null;
        // Stays null for success, including every early exit; only a caught exception replaces it
        // with a failed TaskResult.
        TaskResult<Void> result = null;
        try {
            if (path == null) {
                Log.debug("PostResultFragment::TaskGenerateWatermark::doInBackground: null path");
                return result; //success
            }
            o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inDither = true;
            if (android.os.Build.VERSION.SDK_INT >= 10) {
                o.inPreferQualityOverSpeed = true;
            }

            // Get bounds
            o.inSampleSize = 1;
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            double pixels = 4f * o.outWidth * o.outHeight;
            // The sample size divides both sides, so memory drops by its square, hence the halved
            // log2. E.g. 4000x3000 is 48,000,000 bytes against 6,291,456: ratio 7.6, log2 2.93,
            // halved 1.47, ceiling 2, sample size 4, giving 1000x750 at 3,000,000 bytes.
            if (pixels > maxSz) {
                //Scale by power of 2
                o.inSampleSize = 1 << (int)Math.ceil(Math.log(pixels / (double)maxSz) / Math.log(2f) / 2f);
                // A sample size above the shorter side would shrink that side below one pixel, so
                // the image is left as it is.
                if (o.inSampleSize > Math.min(o.outWidth, o.outHeight)) {
                    Log.error("PostResultFragment::TaskGenerateWatermark::doInBackground: too narrow image (" + o.outWidth + "," + o.outHeight + ") path["+path+"]");
                    return result; //success
                }
            }

            o.inJustDecodeBounds = false;
            // The logo shares these options, so it shrinks by the same sample size as the photo;
            // inMutable is still unset here, so only the photo decodes mutable.
            wm = BitmapFactory.decodeResource(resources, R.drawable.tw_logo_wm, o);

            // Get the actual bitmap
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                o.inMutable = true;
                shared = BitmapFactory.decodeFile(path, o);
                dst = shared;
            } else {
                shared = BitmapFactory.decodeFile(path, o);
                // Without inMutable the decoded photo is immutable and a Canvas cannot draw into
                // it, so a blank bitmap of equal size and config becomes the target and the photo
                // is copied in below.
                dst = Bitmap.createBitmap(shared.getWidth(), shared.getHeight(), shared.getConfig());
            }
            if (shared == null) {
                Log.error("PostResultFragment::TaskGenerateWatermark::doInBackground: original bitmap could not be decoded!");
                return result; //success
            }
            if (wm.getWidth() > shared.getWidth() || wm.getHeight() > shared.getHeight()) {
                Log.error("PostResultFragment::TaskGenerateWatermark::doInBackground: width or height is too small for overlay");
            } else {
                // Keeps a 7-pixel margin; a 1000x750 photo with a 200x50 logo gives x 793, y 693.
                float x = shared.getWidth() - wm.getWidth() - 7;
                float y = shared.getHeight() - wm.getHeight() - 7;

                // Draw watermark on top of original image
                Canvas cnv = new Canvas(dst);

                if (shared != dst) {
                    cnv.drawBitmap(shared, new Matrix(), null);
                }
                cnv.drawBitmap(wm, x, y, null);

                // Save modified image
                file = new FileOutputStream(path);
                if (!(dst.compress(Bitmap.CompressFormat.PNG, 0, file))) {
                    Log.verbose("PostResultFragment::TaskGenerateWatermark::doInBackground: compress failed["+path+"]");
                }
            }
        } catch(Exception e) {
            Log.verboseWithThrowable("PostResultFragment::TaskGenerateWatermark::doInBackground: failed", e);
            result = new TaskResult<Void>(e);
        } finally {
            if (file != null) {
                try {file.close();} catch (IOException e) {}
            }
            if (wm != null) {
                wm.recycle();
            }
            if (shared != null) {
                shared.recycle();
            }
            // dst is a separate bitmap only in the pre-Honeycomb copy case; otherwise it is the
            // same object as shared, which is already recycled.
            if (dst != shared && dst != null) {
                dst.recycle();
            }
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return generateWatermark();
    }


    @Override
    protected final void onPostExecute(Object result) {
        Log.info("PostResultFragment::TaskGenerateWatermark::onPostExecute: finished watermarking");

        if (!isCancelled()) {
            fragment.shareImageIfReady();
        }
        fragment = null;
        resources = null;
    }

}
