/*
 * Retries login on the owner, reading the navigator's current fragment and the pending action
 * when it runs, not when it is posted.
 */
package com.pelvazo.lyricplayer.android.activity;

final class LoadRunnable implements Runnable {
    final LoginHelper owner;

    LoadRunnable(LoginHelper paramLoginHelper) {
        this.owner = paramLoginHelper;
    }

    @Override
    public final void run() {
        this.owner.login(this.owner.mActivity.getScreenNavigator().getCurrentFragment(), this.owner.mAfterLoginAction);
    }
}
