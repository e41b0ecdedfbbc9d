/*
 * Dialog click handler that exits the full-screen lyric activity for every button, since which is
 * never checked.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener
{
    final AbsLyricFullScreenActivity activity;

    ExitDialogClickListener(AbsLyricFullScreenActivity parent)
    {
        this.activity = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.exit();
    }
}
