/*
 * Supplies the app's own string resources for the cancel, no, retry, yes and ok button labels that
 * the MessageDialogAbs base asks for; the error, info and question dialogs here extend it to share
 * these labels.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;

import com.pelvazo.common.dialog.MessageDialogAbs;
import com.pelvazo.lyricplayer.android.R;

public class MessageDialog extends MessageDialogAbs
{
    protected MessageDialog(Context pContext)
    {
        super(pContext);
    }

    @Override
    protected int getResIdCancel()
    {
        return R.string.cancel;
    }

    @Override
    protected int getResIdNo()
    {
        return R.string.no;
    }

    @Override
    protected int getResIdRetry()
    {
        return R.string.retry;
    }

    @Override
    protected int getResIdYes()
    {
        return R.string.yes;
    }

    @Override
    protected int getResOk()
    {
        return R.string.ok;
    }
}
