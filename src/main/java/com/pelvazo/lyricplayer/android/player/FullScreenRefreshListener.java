/*
 * Callback that reloads the full-screen player's state every time it is called, ignoring the value
 * passed in.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class FullScreenRefreshListener implements ValueCallback
{
    final AbsLyricFullScreenActivity activity;

    FullScreenRefreshListener(AbsLyricFullScreenActivity parent)
    {
        this.activity = parent;
    }

    @Override
    public final void accept(Object object)
    {
        this.activity.playerModel.getState().reload();
    }
}
