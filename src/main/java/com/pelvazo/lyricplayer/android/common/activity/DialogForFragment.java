/*
 * Dialog tied to an AbsDialogFragment: dismiss() does nothing, and cancel() asks the fragment's
 * screen navigator to go back with byUser set to true, so only dismissFromFragment() actually
 * closes the window.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvazo.common.Log;

public class DialogForFragment extends Dialog implements DialogForFragmentController {
    /**
     * Set through setFragment and cleared by dismissFromFragment; cancel throws while it is null.
     */
    private AbsDialogFragment mFragment;

    public DialogForFragment(Context context) {
        super(context);
    }

    public DialogForFragment(Context context, int theme) {
        super(context, theme);
    }

    public DialogForFragment(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        Log.d("DialogForFragment::dismiss");
        // nop: the dialog is closed only through dismissFromFragment()
    }

    @Override
    public void cancel() {
        Log.d("DialogForFragment::cancel");
        dismissFragment(true);
    }

    @Override
    public void setFragment(AbsDialogFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void dismissFromFragment() {
        // Calls Dialog.dismiss directly because the override above ignores dismissal requests.
        super.dismiss();
        mFragment = null;
    }

    private void dismissFragment(boolean byUser) {
        if (mFragment == null) {
            throw new IllegalStateException("AlertDialogForFragment::dismissFragment no Fragment");
        }
        // goBack receives the fragment and whether the user caused the close.
        mFragment.getScreenNavigator().goBack(mFragment, byUser);
    }
}
