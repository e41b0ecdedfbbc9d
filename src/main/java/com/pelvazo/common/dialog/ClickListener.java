/*
 * Adapts a Runnable to a dialog button click; the Runnable runs on every click whichever button
 * fired, and the creating DialogBuilder is held alongside it.
 */
package com.pelvazo.common.dialog;

import android.content.DialogInterface;

final class ClickListener implements DialogInterface.OnClickListener {
  final DialogBuilder builder;
  private final Runnable callback;

  ClickListener(DialogBuilder builder, Runnable callback) {
    this.builder = builder;
    this.callback = callback;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    callback.run();
  }
}
