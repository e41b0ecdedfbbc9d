/*
 * Asks yes or no before deleting an item, carrying the item's ID in the arguments so that it comes
 * back in the result bundle.
 */
package com.pelvazo.lyricplayer.android.common;

import android.os.Bundle;

import com.pelvazo.lyricplayer.library.R;

public class DialogConfirmRemoveSongsFromStorage extends DialogConfirmation {
    private static final String KEY_BASE = DialogConfirmRemoveSongsFromStorage.class.getName();
    private static final String KEY_ITEM_ID = KEY_BASE + ".item_id";
    
    public static int getResultId(Bundle result) {
        // A null bundle, or one without the key, yields 0.
        return (result != null) ? result.getInt(KEY_ITEM_ID) : 0;
    }

    /**
     * Sets yes/no arguments together with an item ID.
     * 
     * @param id specifies additional ID which is returned with the result
     */
    public void setArgumentsForId(int id) {
        Bundle userData = new Bundle();
        userData.putInt(KEY_ITEM_ID, id);
        super.setArgumentsForYesNo (userData, 0, 0, true);
    }

    @Override
    protected CharSequence getTitleText() {
        // No title resource is set, so the title comes from the plural string for a count of one.
        return getResources().getQuantityString(R.plurals.N_delete_items, 1);
    }
}
