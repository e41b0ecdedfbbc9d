/*
 * Lets the user pick an image from the gallery or the camera, optionally crops it, and then either
 * returns it to the caller or opens the lyric art composer. onResume drives a small state machine:
 * it shows the source chooser (or opens the gallery directly when there is no camera), retries a
 * pending crop, or completes. The chooser's answer arrives in onFragmentResult, which launches the
 * gallery or camera activity. Their results, and the crop's, arrive in onActivityResult, which
 * records the image URI and then either starts the crop or calls complete. The state, the chosen
 * URI and the camera and crop target URIs are saved across recreation, so a result that lands
 * after a restart still finds them.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.util.BitmapUtil;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.photo_crop.CropImageCamera;
import com.pelvazo.lyricplayer.android.photo_crop.CropImageGallery3D;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Dialog fragment for getting an image from the gallery or camera - it can
 * also crop said image.
 * 
 * result: URI for the new image (as string), or the decoded bitmap if
 * requested; optionally goes on to the composer instead.
 * 
 */
public class DialogGetImage extends AbsDialogFragment implements FragmentResultHandler {

  // //////////////////////////////////////////////////////////////////////////////////
  // 
  // Inner classes
  // 
  // //////////////////////////////////////////////////////////////////////////////////

  /**
   * State
   */
  private static enum State {
    /**
     * Ordinals are written to saved state and read back with values(), so reordering these values
     * changes how a saved state is restored. Ordinal 0 (INITIAL) is also what is written when no
     * state exists.
     */
    INITIAL, 
    IMAGE_SOURCE, 
    IMAGE, 
    CROP, 
    LOADING_IMAGE, 
    DONE
  }

  // //////////////////////////////////////////////////////////////////////////////////
  // 
  // Constants, data
  // 
  // //////////////////////////////////////////////////////////////////////////////////

  // Arguments and results
  private static final String KEY_GOTO_POST = DialogGetImage.class.getCanonicalName()
      + ".goto_post";
  private static final String KEY_RETURN_IMAGE = DialogGetImage.class.getCanonicalName()
      + ".return_image";
  private static final String KEY_SONG = DialogGetImage.class.getCanonicalName() + ".song";
  private static final String KEY_CROP = DialogGetImage.class.getCanonicalName() + ".crop";
  /**
   * Serves both as the result key read by getResultImageUri and as the saved-state key for mUri.
   */
  private static final String KEY_URI = DialogGetImage.class.getCanonicalName() + ".uri";
  private static final String KEY_IMAGE = DialogGetImage.class.getCanonicalName() + ".image";

  // saved state
  private static final String KEY_STATE = DialogGetImage.class.getCanonicalName() + ".state";
  private static final String KEY_IMAGE_CAMERA_URI = DialogGetImage.class.getCanonicalName()
      + ".image_camera_uri";
  private static final String KEY_IMAGE_CROP_URI = DialogGetImage.class.getCanonicalName()
      + ".image_crop_uri";

  // requests
  private static final int REQUEST_IMAGE_SOURCE = 1;
  /**
   * These codes are matched only in onActivityResult, while REQUEST_IMAGE_SOURCE is matched only
   * in onFragmentResult, so sharing the value 1 does not mix them up here.
   */
  private static final int ACTIVITY_REQUEST_GALLERY = 1;
  private static final int ACTIVITY_REQUEST_CAMERA = 2;
  private static final int ACTIVITY_REQUEST_CROP = 3;

  private boolean mGoToPost;
  /**
   * Current step of the flow; onResume and onActivityResult branch on it.
   */
  private State mState;
  private boolean mCrop;
  private ContextSong mSong;
  /**
   * URI string of the chosen image. If it is null or empty at completion, the caller gets
   * RESULT_CANCELED.
   */
  private String mUri;
  /**
   * File URI handed to the camera as its output. Once a crop has produced its own file, this file
   * is deleted and the field cleared.
   */
  private String mImageCameraUri;
  /**
   * File URI the crop activity writes to; it becomes mUri after a successful crop.
   */
  private String mImageCropUri;
  private boolean mReturnImage;
  /**
   * Decoded only when mReturnImage is set. It is not saved in instance state.
   */
  private Bitmap mImage;

  // //////////////////////////////////////////////////////////////////////////////////
  // 
  // Supporting methods
  // 
  // //////////////////////////////////////////////////////////////////////////////////

  /**
   * Set the arguments for the fragment.
   * 
   * @param crop
   */
  public void setArguments(final boolean crop) {
    // Delegates with no song, no composer step and no bitmap result.
    setArguments(null, false, crop, false);
  }

  /**
   * Set the arguments for the fragment.
   * 
   * @param crop
   * @param returnImage
   */
  public void setArguments(final boolean crop, final boolean returnImage) {
    setArguments(null, false, crop, returnImage);
  }

  /**
   * Set the arguments for the fragment.
   * 
   * @param song song for which to upload the image
   * @param goToPost go on to the composer
   * @param crop crop the image once we're done getting it
   * @param returnImage return the image through bundle
   */
  public void setArguments(final ContextSong song, final boolean goToPost, final boolean crop,
      final boolean returnImage) {

    Bundle args = new Bundle();
    args.putBoolean(KEY_GOTO_POST, goToPost);
    args.putSerializable(KEY_SONG, song);
    args.putBoolean(KEY_CROP, crop);
    args.putBoolean(KEY_RETURN_IMAGE, returnImage);
    setArguments(args);
  }

  /**
   * @return NULL is result unknown, otherwise - URI for the uploaded image
   */
  public static String getResultImageUri(Bundle results) {
    String out = null;

    if (null != results) {
      out = results.getString(KEY_URI);
    }

    return out;
  }

  /**
   * @return NULL is result unknown, otherwise - Bitmap
   */
  public static Bitmap getResultImage(Bundle results) {
    Bitmap out = null;

    if (results != null) {
      out = (Bitmap) results.getParcelable(KEY_IMAGE);
    }

    return out;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    mGoToPost = args.getBoolean(KEY_GOTO_POST);
    // Bitmap return is forced off when going to the composer, because complete() then passes only
    // the URI onward.
    mReturnImage = !mGoToPost && args.getBoolean(KEY_RETURN_IMAGE);
    mSong = (ContextSong) args.getSerializable(KEY_SONG);
    mState = State.INITIAL;
    mUri = null;
    mImageCameraUri = null;
    mImageCropUri = null;

    if (savedInstanceState != null) {
      // Restores by ordinal, mirroring onSaveInstanceState.
      mState = State.values()[savedInstanceState.getInt(KEY_STATE)];
      mUri = savedInstanceState.getString(KEY_URI);
      mImageCameraUri = savedInstanceState.getString(KEY_IMAGE_CAMERA_URI);
      mImageCropUri = savedInstanceState.getString(KEY_IMAGE_CROP_URI);

      // On recreation, mCrop comes from saved state, not from the arguments.
      mCrop = savedInstanceState.getBoolean(KEY_CROP);
    } else {
      mCrop = args.getBoolean(KEY_CROP);
    }

    setStyle(STYLE_NO_FRAME, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View out = inflater.inflate(R.layout.lyricart_getimage, container, false);
    return out;
  }

  @Override
  public void onResume() {
    super.onResume();

    // INITIAL is handled once. Every branch either moves to IMAGE_SOURCE or IMAGE, or ends in
    // DONE.
    if (mState == State.INITIAL) {
      if ((getApplicationContext().getPackageManager()
          .hasSystemFeature(PackageManager.FEATURE_CAMERA))) {
        mState = State.IMAGE_SOURCE;
        getScreenNavigator().showForResult(
            new DialogImageSource(), this, REQUEST_IMAGE_SOURCE);
      } else {
        Log.d("DialogGetImage::onResume: no camera");
        // Without a camera feature, the source chooser is skipped and the gallery is opened
        // directly.
        if (!startGettingImageUi(ImageSource.GALLERY)) {
          Log.d("DialogGetImage::onResume: startGettingImageUi failed");
          mState = State.DONE;
        }
      }
    }
    // startCropUi sets CROP even when it cannot launch because the fragment is not resumed, so the
    // crop is retried here. If it fails again, the flow completes as cancelled.
    if (mState == State.CROP) {
      if (!startCropUi()) {
        mState = State.DONE;
      }
    }
    // Covers the failures above and a complete() that was deferred because it ran while not
    // resumed.
    if (mState == State.DONE) {
      Log.d("DialogGetImage::onResume: completed");
      complete();
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Writes ordinal 0 (INITIAL) if no state was set yet.
    outState.putInt(KEY_STATE, (mState != null) ? mState.ordinal() : 0);
    outState.putString(KEY_URI, mUri);
    outState.putString(KEY_IMAGE_CAMERA_URI, mImageCameraUri);
    outState.putString(KEY_IMAGE_CROP_URI, mImageCropUri);

    outState.putBoolean(KEY_CROP, mCrop);
  }

  @Override
  public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
    return null;
  }

  /**
   * 
   * {@inheritDoc}
   * 
   * @see FragmentResultHandler#onFragmentResult(int, int,
   *      android.os.Bundle)
   */
  public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
    Log.d("DialogGetImage::onFragmentResult: code=" + resultCode);
    // Any outcome other than a successfully launched gallery or camera ends the dialog at once.
    boolean completed = true;

    switch (requestCode) {
    case REQUEST_IMAGE_SOURCE:
      // image source selection
      if (resultCode != Activity.RESULT_OK) {
        Log.d("DialogGetImage::onFragmentResult: image source selection canceled");
      } else if (resultData == null) {
        Log.d("DialogGetImage::onFragmentResult: image source: no result data");
      } else {
        // got it
        ImageSource source = DialogImageSource.getResultImageSource(resultData);
        if (source == null) {
          Log.d("DialogGetImage::onFragmentResult: image source: no source");
        } else if (!startGettingImageUi(source)) {
          Log.d("DialogGetImage::onFragmentResult: startGettingImageUi failed");
        } else {
          completed = false;
        }

      }
      break;
    }

    if (completed) {
      complete();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("DialogGetImage::onActivityResult: req=" + requestCode + " code=" + resultCode);
    boolean consumed = true;

    switch (requestCode) {
    case ACTIVITY_REQUEST_GALLERY:
      Log.d("DialogGetImage::onActivityResult: gallery responded code=" + resultCode);
      // Only RESULT_CANCELED counts as a cancel. Any other code that carries a data URI is
      // accepted.
      if (resultCode == Activity.RESULT_CANCELED) {
        Log.d("DialogGetImage::onActivityResult: gallery canceled");
      } else if (data == null) {
        Log.d("DialogGetImage::onActivityResult: no data");
      } else {
        Uri resultUri = data.getData();
        if (resultUri == null) {
          Log.d("DialogGetImage::onActivityResult: no URI");
        } else {
          mUri = resultUri.toString();
          Log.d("DialogGetImage::onActivityResult: uri[" + mUri + "]");
        }
      }
      break;
    case ACTIVITY_REQUEST_CAMERA:
      Log.d("DialogGetImage::onActivityResult: camera responded code=" + resultCode);
      if (resultCode == Activity.RESULT_CANCELED) {
        Log.d("DialogGetImage::onActivityResult: camera canceled");
      } else if (TextUtils.isEmpty(mImageCameraUri)) {
        Log.d("DialogGetImage::onActivityResult: lost URI");
      } else {
        mUri = mImageCameraUri;
      }
      break;
    case ACTIVITY_REQUEST_CROP:
      Log.d("DialogGetImage::onActivityResult: crop responded code=" + resultCode);
      // The crop is the final step whatever its outcome. Setting DONE stops the shared code below
      // from starting another crop.
      mState = State.DONE;
      if (resultCode == Activity.RESULT_CANCELED) {
        Log.d("DialogGetImage::onActivityResult: crop canceled");
        // Cancelling the crop discards the whole pick, not just the crop.
        mUri = null;
      } else if (TextUtils.isEmpty(mImageCropUri)) {
        Log.d("DialogGetImage::onActivityResult: lost URI");
      } else {
        // clean up the original image
        if (mImageCameraUri != null) {
          Uri uri = Uri.parse(mImageCameraUri);
          File f = new File(uri.getPath());
          f.delete();
          mImageCameraUri = null;
        }
        mUri = mImageCropUri;

        if (mReturnImage) {
          try {
            // The crop output is a local file, so it is decoded by path. A decode failure clears
            // mUri, which turns the result into a cancel.
            mImage = BitmapUtil.decode565(Uri.parse(mUri).getPath());
          } catch (Throwable e) {
            Log.e("DialogGetImage::onActivityResult: crop - decode565 failed", e);
            mUri = null;
          }
        }
      }
      break;
    default:
      consumed = false;
    }

    if (consumed) {
      // A crop follows only a successful pick, and only when cropping was requested and the crop
      // has not already run. If startCropUi fails, the state stays CROP, so the next onResume
      // retries the crop and completes if that fails.
      if (mCrop && (mState != State.DONE) && !TextUtils.isEmpty(mUri)) {
        startCropUi();
      } else {
        // Decodes gallery or camera results that skip cropping. A non-null mImage means the crop
        // branch has already decoded it.
        if (mReturnImage && (mImage == null) && !TextUtils.isEmpty(mUri)) {
          mImage = decodeImage(mUri);
          if (mImage == null) {
            mUri = null;
          }
        }
        complete();
      }
    } else {
      // Request codes not handled above go to the base class.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Starts the crop UI for the current image.
   */
  private boolean startCropUi() {
    // CROP is set before the resumed check so that onResume can retry a launch deferred here.
    mState = State.CROP;

    boolean out = false;
    // don't do anything until we're resumed
    if (isResumed()) {
      if (!AndroidUtils.hasStorage(true)) {
        Log.d("DialogGetImage::startCropUi: no storage mounted");
        Toast.makeText(getContext(), R.string.no_music_to_paly_card_error, Toast.LENGTH_LONG)
            .show();
      } else {
        LyricArt composer = new LyricArt();
        // Allocates a fresh file as the crop target. An empty name aborts the crop and returns
        // false.
        String fileName = composer.allocateImageFileName();
        if (TextUtils.isEmpty(fileName)) {
          Log.d("DialogGetImage::startCropUi: allocateImageFileName failed");
        } else {
          Uri uri = Uri.fromFile(new File(fileName));
          mImageCropUri = uri.toString();
          Intent intent;
          // API levels below 10 use CropImageCamera, and later ones use CropImageGallery3D.
          if (AndroidUtils.getAPINumber() < 10) {
            intent = new Intent(getContext(), CropImageCamera.class);
          } else {
            intent = new Intent(getContext(), CropImageGallery3D.class);
          }
          intent.setDataAndType(Uri.parse(mUri), "image/*");
          // These extras ask for a square 1:1 crop without face detection, written as JPEG to the
          // allocated file.
          intent.putExtra("aspectX", 1);
          intent.putExtra("aspectY", 1);
          intent.putExtra("noFaceDetection", true);
          intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
          intent.putExtra("output", uri);
          intent.setAction("com.android.camera.action.CROP");

          try {
            // Catches a missing or failing activity, so the caller sees false and can complete
            // instead.
            startActivityForResult(intent, ACTIVITY_REQUEST_CROP);
            out = true;
          } catch (Exception eNfe) {
            Log.e("DialogGetImage::startCropUi: UI failed", eNfe);
          }
        }
      }
    }

    return out;
  }

  /**
   * File URIs are decoded by path through BitmapUtil.decode565. Other schemes, such as content
   * URIs, are opened through the content resolver and decoded in RGB_565. Any Throwable, including
   * out-of-memory errors, yields null.
   */
  private Bitmap decodeImage(String uriString) {
    Uri uri = Uri.parse(uriString);
    InputStream in = null;
    try {
      if ("file".equals(uri.getScheme())) {
        return BitmapUtil.decode565(uri.getPath());
      }
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inPreferredConfig = Bitmap.Config.RGB_565;
      in = getContext().getContentResolver().openInputStream(uri);
      return BitmapFactory.decodeStream(in, null, opts);
    } catch (Throwable e) {
      Log.e("DialogGetImage::decodeImage: decode failed", e);
      return null;
    } finally {
      // Closes the stream on every path. The file branch never opens one, so in stays null there.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Log.e("DialogGetImage::decodeImage: close failed", e);
        }
      }
    }
  }

  /**
   * Returns true only when an activity was launched, and in that case moves the state to IMAGE.
   */
  private boolean startGettingImageUi(ImageSource src) {
    Log.d("DialogGetImage::startGettingImageUi: src=" + src);

    boolean out = false;
    Intent intent = null;
    int request = 0;

    if (src == null) {
      Log.d("DialogGetImage::startGettingImageUi: no source");
    } else {
      if (!AndroidUtils.hasStorage(true)) {
        Log.d("DialogGetImage::startGettingImageUi: no storage mounted");
        Toast.makeText(getContext(), R.string.no_music_to_paly_card_error, Toast.LENGTH_LONG)
            .show();
      } else {
        // Cleared first so that a gallery pick never leaves a stale camera file for the crop
        // branch to delete.
        mImageCameraUri = null;
        switch (src) {
        case GALLERY:
          request = ACTIVITY_REQUEST_GALLERY;
          intent = new Intent();
          intent.setType("image/*");
          intent.setAction(Intent.ACTION_GET_CONTENT);
          break;
        case CAMERA:
          request = ACTIVITY_REQUEST_CAMERA;
          intent = new Intent();
          intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
          LyricArt composer = new LyricArt();
          String fileName = composer.allocateImageFileName();
          if (TextUtils.isEmpty(fileName)) {
            Log.d("DialogGetImage::startGettingImageUi: allocateImageFileName failed");
            intent = null;
          } else {
            Uri uri = Uri.fromFile(new File(fileName));
            // Saved before launch because the camera returns no URI of its own and this fragment
            // may be recreated meanwhile.
            mImageCameraUri = uri.toString();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
          }
          break;
        }

        // intent is null here when the camera file could not be allocated, so nothing is launched
        // and false is returned.
        if (intent != null) {
          try {
            startActivityForResult(intent, request);
            mState = State.IMAGE;
            out = true;
          } catch (Exception eNfe) {
            Log.e("DialogGetImage::startGettingImageUi: starting [" + src + "] UI failed", eNfe);
          }
        }
      }
    }

    return out;
  }

  private void complete() {
    // DONE is set first, so if the fragment is not resumed now, onResume finishes the flow later.
    mState = State.DONE;

    if (isResumed()) {
      // An empty URI covers cancels and every failure path above.
      if (TextUtils.isEmpty(mUri)) {
        setResult(Activity.RESULT_CANCELED);
        this.goBack();
      } else if (!mGoToPost) {
        // go back
        Bundle result = new Bundle();
        // Only one of the two goes into the result, chosen by mReturnImage, so callers must use
        // the matching static getter.
        if (!mReturnImage) {
          result.putString(KEY_URI, mUri);
        } else {
          result.putParcelable(KEY_IMAGE, mImage);
        }
        setResult(Activity.RESULT_OK, result);
        this.goBack();
      } else {
        // - go forward
        // hide ourselves first
        this.goBack();
        // set up the composer
        LyricArt art = new LyricArt();
        // The composer is given the song from the arguments and the original URI. This dialog is
        // dismissed before the composer is shown.
        art.setSong(mSong);
        art.setImageOriginalUri(mUri);
        // go play
        LyricArtComposer.showFor(getScreenNavigator(), null, 0, art, true);
      }
    }
  }
}
