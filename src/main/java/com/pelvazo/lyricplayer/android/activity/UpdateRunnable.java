/*
 * Wraps the owner's processAfterLoginFragment call in a Runnable so it can be posted and run later.
 */
package com.pelvazo.lyricplayer.android.activity;

final class UpdateRunnable implements Runnable {
    final LoginHelper owner;

    UpdateRunnable(LoginHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.processAfterLoginFragment();
    }
}
