/*
 * An alert-styled message dialog, titled either with the standard error string or with a
 * caller-supplied title; both constructors set the same alert icon.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;

import com.pelvazo.lyricplayer.android.R;

public class ErrorDialog extends MessageDialog
{
    public ErrorDialog(Context pContext)
    {
        super(pContext);
        setTitle(R.string.error);
        setIcon(android.R.drawable.ic_dialog_alert);
    }
    
    public ErrorDialog(Context pContext, String title)
    {
        super(pContext);
        setTitle(title);
        setIcon(android.R.drawable.ic_dialog_alert);
    }
}
