/*
 * A fluent wrapper that configures a BaseAlertDialog in place and returns itself from each setter,
 * so calls chain up to show. Button labels are read from string resources, and each non-null
 * Runnable is wrapped in a listener that runs it.
 */
package com.pelvazo.common.dialog;

import android.content.DialogInterface;

public class DialogBuilder {

  BaseAlertDialog dialog;

  public DialogBuilder(BaseAlertDialog dialog_) {
    this.dialog = dialog_;
  }

  public final DialogBuilder setTitleResource(int resource_id) {
    dialog.setTitle(resource_id);
    return this;
  }

  public final DialogBuilder setMessageResource(int resource_id) {
    return setMessage(dialog.getContext().getString(resource_id));
  }

  public final DialogBuilder setMessage(String message) {
    // Null is ignored rather than clearing a message that is already set.
    if (message != null) {
      dialog.setMessage(message);
    }
    return this;
  }

  public final DialogBuilder setCancelListener(final Runnable callback) {
    // The dialog is made cancelable even when no callback is given; only the listener is skipped.
    dialog.setCancelable(true);
    if (callback != null) {
      dialog.setOnCancelListener(new CancelListener(this, callback));
    }
    return this;
  }

  public final DialogBuilder setNegativeButton(int resource_id, Runnable callback) {
    return setButton(DialogInterface.BUTTON_NEGATIVE,
      dialog.getContext().getResources().getString(resource_id), callback);
  }

  public final DialogBuilder setPositiveButton(int resource_id, Runnable callback) {
    return setButton(DialogInterface.BUTTON_POSITIVE,
      dialog.getContext().getResources().getString(resource_id), callback);
  }

  private DialogBuilder setButton(int which, String text, Runnable callback) {
    dialog.setButton(which, text,
        (callback == null) ? (DialogInterface.OnClickListener) null : new ClickListener(this, callback));
    return this;
  }

  public final void show() {
    dialog.show();
  }
}
