/*
 * A message dialog for questions, showing the system info icon and no preset title.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;

public class QuestionDialog extends MessageDialog
{
    public QuestionDialog(Context pContext)
    {
        super(pContext);
        setIcon(android.R.drawable.ic_dialog_info);
    }
}
