/*
 * Tracks how a user-merge request turns out for a LoginSocialDialog. When the request finishes, it
 * moves the dialog's state machine to the next state and runs it.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;

final class MergeUsersCallback implements NetworkDataCallback {
  final LoginSocialDialog dialog;
  /**
   * Set only by onError. onComplete reads it to choose the next state, so success needs no
   * response data.
   */
  private boolean mergeFailed;

  MergeUsersCallback(LoginSocialDialog dialog) {
    this.dialog = dialog;
    mergeFailed = false;
  }

  public final void onSuccess(Object response, String loader) {
    Log.debug("LoginSocialDialog::processState[MergeUsers]::onDataReady: ");
  }

  public final void onNotModified() {
  }

  public final void onError(NetworkDataError netErr, int errCode) {
    Log.verbose("LoginSocialDialog::processState[MergeUsers]::onError: err=" + netErr + " code=" + errCode);
    mergeFailed = true;
  }

  public final void onComplete() {
    LoginSocialDialog.notifyMergeStopped(dialog);
    // A failure leads to FAILED_MERGING_USERS and anything else to WILL_SET_UID_TO_GIGYA. The
    // state is set before processState so that processState acts on the new value.
    dialog.state = mergeFailed?LoginSocialDialog$State.FAILED_MERGING_USERS:LoginSocialDialog$State.WILL_SET_UID_TO_GIGYA;
    Log.debug("LoginSocialDialog::processState[MergeUsers]::onStopLoad: succ=" + !mergeFailed);
    dialog.processState();
  }
}
