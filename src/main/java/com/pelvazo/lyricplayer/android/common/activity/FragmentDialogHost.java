/*
 * Contract for dialogs shown by AbsDialogFragment: attach the fragment, and close the dialog.
 */
package com.pelvazo.lyricplayer.android.common.activity;

public interface FragmentDialogHost 
{
	void setFragment(AbsDialogFragment frag);
	void dismissDialog();
}
