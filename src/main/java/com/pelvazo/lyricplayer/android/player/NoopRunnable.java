/*
 * A Runnable that does nothing and only holds a reference to the now-playing menu.
 */
package com.pelvazo.lyricplayer.android.player;

final class NoopRunnable implements Runnable
{
    final ViewPagerFragmentNowPlayingMenu menu;

    NoopRunnable(ViewPagerFragmentNowPlayingMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public final void run()
    {
    }
}
