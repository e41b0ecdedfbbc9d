/*
 * Network callback that remembers the last ad-free value it receives. When loading stops, it
 * writes the outcome into the shared LoginSocialDialog.OperationState and notifies that state's
 * listener.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;

/**
 * Collects the ad-free check result and reports it to the owning operation state when loading stops.
 */
class LoginSocialDialogOperationStateClosure implements NetworkDataHandler<Boolean> {

    final LoginSocialDialog.OperationState operationState;
    LoginSocialDialogOperationStateClosure(LoginSocialDialog.OperationState operationState) {
        this.operationState = operationState;
        mGotAdFree = null;
    }
    
    public void onDataReady( Boolean adFree, String etag ) {
        Log.d("LoginSocialDialog::OperationState::getCheckAdFreeHandler::onDataReady: got: " + adFree);
        mGotAdFree = adFree;
    }

    /**
     * Errors are only logged, and the stored value stays null, so a following onStopLoad reports
     * not ad-free.
     */
    public void onError( NetworkDataError error, int httpCode ) {
        Log.d("LoginSocialDialog::OperationState::getCheckAdFreeHandler::onError: neterr=" + error + " code="
                + httpCode);
    }

    public void onDataNotModified() {
    }

    /**
     * A null value, as when onDataReady never ran, counts as not ad-free, while the ADFREE_CHECKED
     * event still fires.
     */
    public void onStopLoad() {
        operationState.mEvent = LoginSocialDialog.OperationState.Event.ADFREE_CHECKED;
        operationState.mAdFree = mGotAdFree != null && mGotAdFree.booleanValue();
        operationState.notifyListener();
    }

    private Boolean mGotAdFree;

}
