/*
 * Starts a personal message update by creating an UpdatePersonalMessageTask, storing it as the
 * fragment's profile request and executing it with the dialog's personal_message field.
 */
package com.pelvazo.lyricplayer.android.profile;

import com.pelvazo.lyricplayer.android.common.dialog.MultiFieldDialog;

/** helper for editing the personal message */
final class EditPersonalMessageRunnable implements Runnable {

    EditPersonalMessageRunnable(EditProfileFragment parentFragment, MultiFieldDialog dialog) {
        this.dialog = dialog;
        this.fragment = parentFragment;
    }

    @Override
    public void run() {
        fragment.profileRequest = new UpdatePersonalMessageTask(this.fragment, fragment
                .getHelper().getSessionKey());
        // The empty second value means no fallback, which lets the task re-authenticate and retry
        // on codes 1008 or 1028.
        fragment.profileRequest.execute(new String[]{dialog.getFieldValue("personal_message"), ""});
    }

    final EditProfileFragment fragment;
    private final MultiFieldDialog dialog;
}
