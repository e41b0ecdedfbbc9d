/*
 * Receives the reply to a user-id request for a LoginSocialDialog. It writes the id, or null on
 * failure, into the dialog's shared operation state, and it tells the dialog that loading has
 * stopped when the request completes.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.TextHolder;

final class SocialUserCallback implements NetworkDataCallback {
  final LoginSocialDialog dialog;

  SocialUserCallback(LoginSocialDialog dialog) {
    this.dialog = dialog;
  }

  public final void onSuccess(Object response, String loader) {
    // The response must be a TextHolder; any other type throws ClassCastException.
    TextHolder holder = (TextHolder)response;
    dialog.operation.setUid(holder.getValue());
  }

  public final void onNotModified() {
  }

  public final void onError(NetworkDataError netErr, int errCode) {
    // The error code is kept alongside the null uid, so the failure reason is still there after
    // this callback returns.
    dialog.operation.errorCode = errCode;
    dialog.operation.setUid((String)null);
  }

  public final void onComplete() {
    LoginSocialDialog.notifyStopped(dialog);
  }
}
