// Stand-in for the platform Gallery app's crop screen (com.android.gallery3d.app.CropImage, which no
// registry serves; the app subclasses a modified copy). It takes the same intent extras and does
// the same crop as the Camera app's one, com.android.camera.CropImage.
package com.android.gallery3d.app;

public class CropImage extends com.android.camera.CropImage {
}
