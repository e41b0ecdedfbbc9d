/*
 * An info-styled message dialog, titled with the standard info string or a given title, and
 * showing the system info icon in both cases.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;

import com.pelvazo.lyricplayer.android.R;

public class InfoDialog extends MessageDialog
{
    public InfoDialog(Context pContext)
    {
        super(pContext);
        setTitle(R.string.info);
        setIcon(android.R.drawable.ic_dialog_info);
    }
    
    public InfoDialog(Context pContext, String title)
    {
        super(pContext);
        setTitle(title);
        setIcon(android.R.drawable.ic_dialog_info);
    }
}
