/*
 * Gathers the reply to an ad-free check and, when the request completes, passes it to the login
 * operation state as an ADFREE_CHECKED event.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;

final class CheckAdFreeCallback implements NetworkDataCallback {
  final LoginSocialDialog$OperationState state;
  /**
   * Stays null until onSuccess stores a value, and stays null after an error.
   */
  private Boolean adFreeChecked;

  CheckAdFreeCallback(LoginSocialDialog$OperationState state) {
    this.state = state;
    adFreeChecked = null;
  }

  public final void onSuccess(Object response, String loader) {
    Boolean adFree = (Boolean)response;
    Log.debug("LoginSocialDialog::OperationState::getCheckAdFreeHandler::onDataReady: got: " + adFree);
    adFreeChecked = adFree;
  }

  public final void onError(NetworkDataError netErr, int errCode) {
    Log.debug("LoginSocialDialog::OperationState::getCheckAdFreeHandler::onError: neterr=" + netErr + " code=" + errCode);
  }

  public final void onNotModified() {
  }

  public final void onComplete() {
    // The event and the flag are both set before process() runs, so the state machine sees them
    // together.
    state.event = LoginSocialDialog$OperationState$Event.ADFREE_CHECKED;
    // A missing result and an error both count as not ad-free. For example, null gives false and
    // TRUE gives true.
    state.adFree = adFreeChecked != null && adFreeChecked.booleanValue();
    state.process();
  }
}
