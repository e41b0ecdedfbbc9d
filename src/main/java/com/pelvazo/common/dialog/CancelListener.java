/*
 * Adapts a Runnable to the dialog cancel event, running it on every cancel, and also holds the
 * DialogBuilder that created it.
 */
package com.pelvazo.common.dialog;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

  final DialogBuilder builder;

  private final Runnable callback;

  CancelListener(DialogBuilder builder, Runnable callback) {
    this.builder = builder;
    this.callback = callback;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.callback.run();
  }
}
