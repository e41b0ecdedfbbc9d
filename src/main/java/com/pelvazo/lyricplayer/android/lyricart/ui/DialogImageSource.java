/*
 * Shows a list dialog of image sources and reports the tapped row through the fragment result
 * mechanism. The result starts as cancelled with an empty bundle, so closing without a choice
 * reports RESULT_CANCELED. A click replaces it with RESULT_OK and the row index.
 * getResultImageSource maps that index back to an ImageSource by ordinal.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class DialogImageSource extends AbsDialogFragment implements DialogInterface.OnClickListener {

  // //////////////////////////////////////////////////////////////////////////////////
  // 
  // Constants
  // 
  // //////////////////////////////////////////////////////////////////////////////////  
  private static final String KEY_SOURCE = DialogImageSource.class.getCanonicalName() + ".source";

  // //////////////////////////////////////////////////////////////////////////////////
  // 
  // Supporting  
  // 
  // //////////////////////////////////////////////////////////////////////////////////  

  public static ImageSource getResultImageSource(Bundle results) {
    // The row index is used as an ordinal, so the order of R.array.add_photo_values must match the
    // order of ImageSource. A missing key reads as 0, the first value.
    ImageSource source = ImageSource.values()[results.getInt(KEY_SOURCE)];
    return source;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // default to "no source"
    setResult(Activity.RESULT_CANCELED, new Bundle());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialogForFragment dialog = new AlertDialogForFragment(getContext());
    dialog.setTitle(R.string.pick_a_source);
    dialog.setItems(R.array.add_photo_values, this);
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // No content view is needed because the whole UI comes from onCreateDialog.
    return null;
  }

  @Override
  public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
    return null;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (getDialog() == null) {
      Log.e("DialogImageSource::onClick no Dialog");
    } else {
      Log.v("DialogImageSource::onClick: item=" + which);

      Bundle result = new Bundle();
      // The row index is stored as it is and only gains meaning through getResultImageSource.
      result.putInt(KEY_SOURCE, which);

      setResult(Activity.RESULT_OK, result);
    }
  }
}
