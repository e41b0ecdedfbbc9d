// Stand-in for the platform Camera app's crop screen (com.android.camera.CropImage, which no
// registry serves; the app subclasses a modified copy). It shows the image of the intent's data and
// crops the largest centred area of the requested aspect (aspectX/aspectY): onSaveClicked() writes
// the crop, scaled to outputX/outputY when given, to the "output" URI in "outputFormat" (JPEG by
// default), or returns it as "data", and finishes with RESULT_OK. Subclasses set the screen up in
// createUI() and name its image view in getCropImageViewId().
package com.android.camera;

import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class CropImage extends Activity {
    private Bitmap mBitmap;
    private Rect mCropRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createUI(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            try {
                mBitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            mBitmap = null;
        }
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mCropRect = cropRect(mBitmap.getWidth(), mBitmap.getHeight(),
                getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));
        View view = getCropImageViewId() == 0 ? null : findViewById(getCropImageViewId());
        ImageView image;
        if (view instanceof ImageView) {
            image = (ImageView) view;
        } else {
            image = new ImageView(this);
            addContentView(image, new android.view.ViewGroup.LayoutParams(-1, -1));
        }
        image.setImageBitmap(Bitmap.createBitmap(mBitmap, mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height()));
    }

    private static Rect cropRect(int width, int height, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) return new Rect(0, 0, width, height);
        int w = width, h = (int) ((long) width * aspectY / aspectX);
        if (h > height) {
            h = height;
            w = (int) ((long) height * aspectX / aspectY);
        }
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    protected void createUI(Bundle savedInstanceState) { }

    protected int getCropImageViewId() { return 0; }

    protected void onSaveClicked() {
        if (mBitmap == null) return;
        Bitmap cropped = Bitmap.createBitmap(mBitmap, mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());
        Intent extras = getIntent();
        int outputX = extras.getIntExtra("outputX", 0), outputY = extras.getIntExtra("outputY", 0);
        if (outputX > 0 && outputY > 0) cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        Uri output = extras.getParcelableExtra("output");
        Intent result = new Intent();
        if (output != null) {
            String format = extras.getStringExtra("outputFormat");
            try {
                OutputStream out = getContentResolver().openOutputStream(output);
                try {
                    cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 90, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            result.setData(output);
        } else {
            result.putExtra("data", cropped);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
