/*
 * An AlertDialog base that consumes the Search key, logging it and reporting it as handled, and
 * passes every other key on to the default handling.
 */
package com.pelvazo.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.pelvazo.common.Log;

public abstract class BaseAlertDialog extends AlertDialog {

  protected BaseAlertDialog(Context context) {
    super(context);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Swallow the Search key.
    boolean result = true;
    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      Log.info("Dialog: onKeyDown search button ignored");
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }
}
