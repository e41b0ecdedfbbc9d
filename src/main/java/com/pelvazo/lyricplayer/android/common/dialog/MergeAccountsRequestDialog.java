/*
 * Confirmation dialog warning that two accounts are about to be merged. It shows the current
 * user's UUID as the source and a second UUID from its arguments as the destination.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;

public class MergeAccountsRequestDialog extends DialogConfirmation {

    @Override
    protected String getTitleText() {
        return "Merge Warning" ;
    }

    @Override
    protected String getMessageText() {
        // The source UUID comes from the hosting activity's current user and the destination from
        // the arguments written by setArguments, so setArguments must be called before the dialog
        // is shown.
        return "You're about to merge the the accounts with the following UUIDS : source UUID (this user will be removed) + " + 
               getFragmentActivity().getUser_2().getUuid() + " destination UUID (this user will be linked to this twitter/fb account) " +
               getArguments().getString(KEY_SECOND_UUID) + "\n You can check the user data at www.lyricsite.example/profile/[uuid].aspx for each UUID";
    }
    
    /////////////////////////////////////////////////////////////
    // Helper Methods for Opening Dialog
    /////////////////////////////////////////////////////////////

    public void setArguments(String secondUuid) {
        Log.v("MergeAccountsRequestDialog::showFor: second UUID=" + secondUuid);
        
        final Bundle userData = new Bundle();
        userData.putString( KEY_SECOND_UUID, secondUuid );
        // Passes 0 for the icon, title and message ids that NetworkErrorDialog fills with
        // resources, while this class supplies its texts through the overrides above.
        super.setArguments(userData,
                0, 0, 0,
                TEXT_BTN_OK, TEXT_BTN_CANCEL, false, false);
    }

    /**
     * Prefixing the key with the class name keeps it apart from other keys in the same bundle.
     */
    private static final String KEY_SECOND_UUID = MergeAccountsRequestDialog.class.getName() + ".secondUuid";
}
