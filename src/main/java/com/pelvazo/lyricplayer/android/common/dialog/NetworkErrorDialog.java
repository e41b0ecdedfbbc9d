/*
 * Communication-error dialog with two ways to open it: a single OK button, or Retry and Cancel
 * buttons with caller data carried in the arguments.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.os.Bundle;

import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.library.R;

public class NetworkErrorDialog extends DialogConfirmation {

    /////////////////////////////////////////////////////////////
    // Helper Methods for Opening Dialog
    /////////////////////////////////////////////////////////////

    public void setArgumentsForOk() {
        super.setArgumentsForOk(null, TEXT_TITLE_APP, R.string.communications_error, true);
    }

    /**
     * The caller's bundle goes to the base arguments along with the alert icon and the Retry and
     * Cancel labels.
     */
    public void setArgumentsForRetryCancel(Bundle userData) {
        super.setArguments(userData, ICON_ALERT, TEXT_TITLE_APP, R.string.communications_error,
                TEXT_BTN_RETRY, TEXT_BTN_CANCEL, false, false);
    }

}
