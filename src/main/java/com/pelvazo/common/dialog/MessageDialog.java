/*
 * Builds message and confirmation dialogs with DialogBuilder, using string resource ids that
 * subclasses supply. The static helpers choose which ids label the buttons, attach Runnable
 * callbacks, and make cancelling run the negative or cancel callback. show is wrapped so that an
 * invalid window token only logs a warning instead of throwing.
 */
package com.pelvazo.common.dialog;

import android.content.Context;
import android.view.WindowManager;

import com.pelvazo.common.Log;

public abstract class MessageDialog extends BaseAlertDialog {

  protected MessageDialog(Context context) {
    super(context);
  }

  protected abstract int getNegativeButtonId();

  protected abstract int getPositiveButtonId();

  protected abstract int getNegativeButtonAltId();

  protected abstract int getPositiveButtonAltId();

  protected abstract int getOkButtonId();

  public static void showWithActions(MessageDialog dialog, String msg, Runnable positiveCallback,
      Runnable negativeCallback) {
    new DialogBuilder(dialog).setMessage(msg).setCancelListener(negativeCallback)
        .setNegativeButton(dialog.getNegativeButtonId(), negativeCallback)
        .setPositiveButton(dialog.getPositiveButtonId(), positiveCallback).show();
  }

  public static void showConfirm(MessageDialog dialog, Runnable confirmCallback,
      Runnable cancelCallback) {
    // A null message leaves the dialog's current message in place, so the confirm dialog shows
    // whatever text it already holds. The Alt ids label its buttons.
    new DialogBuilder(dialog).setMessage((String) null).setCancelListener(cancelCallback)
        .setNegativeButton(dialog.getNegativeButtonAltId(), cancelCallback)
        .setPositiveButton(dialog.getPositiveButtonAltId(), confirmCallback).show();
  }

  public static void showMessage(MessageDialog dialog, String msg) {
    // With null callbacks the OK button only dismisses the dialog, and cancelling runs nothing.
    showMessageWithOk(dialog, msg, null, null);
  }

  public static void showMessageWithCancel(MessageDialog dialog, String msg, Runnable callback) {
    // The callback is bound to the OK button and runs as well when the dialog is cancelled.
    showMessageWithOk(dialog, msg, callback, callback);
  }

  public static void showMessageWithOk(MessageDialog dialog, String msg, Runnable okCallback,
      Runnable cancelCallback) {
    new DialogBuilder(dialog).setMessage(msg).setCancelListener(cancelCallback)
        .setPositiveButton(dialog.getOkButtonId(), okCallback).show();
  }

  @Override
  public void show() {
    /*
     * If you open this dialog on Context from which activity is already finished you will get
     * BadTokenException. Catch this situation and generate only warning message instead if
     * exception.
     */
    try {
      super.show();
    } catch (WindowManager.BadTokenException bte) {
      Log.warningTaggedWithThrowable("", "Can not show dialog. Activity is probably no longer active", bte);
    }
  }

}
