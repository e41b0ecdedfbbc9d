/*
 * Progress dialog with the same fragment-driven closing as DialogForFragment: dismiss() is
 * ignored, cancel() routes to the fragment's navigator, and only dismissFromFragment() closes the
 * window.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.ProgressDialog;
import android.content.Context;

import com.pelvazo.common.Log;

public class ProgressDialogForFragment extends ProgressDialog implements DialogForFragmentController {
    /**
     * Null until setFragment and again after dismissFromFragment; cancel throws while it is null.
     */
    private AbsDialogFragment mFragment;

    public ProgressDialogForFragment(Context context) {
        super(context);
    }

    public ProgressDialogForFragment(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        Log.d("ProgressDialogForFragment::dismiss");
        // nop: the dialog is closed only through dismissFromFragment()
    }

    @Override
    public void cancel() {
        Log.d("ProgressDialogForFragment::cancel");
        dismissFragment(true);
    }

    @Override
    public void setFragment(AbsDialogFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void dismissFromFragment() {
        // Bypasses the ignoring override so the dialog really closes.
        super.dismiss();
        mFragment = null;
    }

    private void dismissFragment(boolean byUser) {
        if (mFragment == null) {
            throw new IllegalStateException("AlertDialogForFragment::dismissFragment no Fragment");
        }
        mFragment.getScreenNavigator().goBack(mFragment, byUser);
    }
}
