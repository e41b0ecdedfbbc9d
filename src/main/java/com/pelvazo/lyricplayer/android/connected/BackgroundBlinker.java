/*
 * Animates the song-id screen's background by swapping in one drawable from
 * SongIdActivity.soundIds every 111 ms on animationView's message queue. start posts the first
 * frame, and each run reposts itself, so a single chain keeps going until stop clears running; the
 * next run then returns without reposting. In landscape each frame is loaded rotated through
 * BitmapUtil, otherwise it is used as is. frameIndex is kept across stop, so a restart continues
 * from the frame where the animation left off.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.pelvazo.common.util.BitmapUtil;

final class BackgroundBlinker implements Runnable {

    final SongIdActivity activity;

	private int frameIndex;
    private boolean running;

    BackgroundBlinker(SongIdActivity activity) {
        this.activity = activity;
        frameIndex = 0;
        running = false;
    }

    public final void stop() {
        running = false;
    }

    public final void start() {

        // If animationView is null, running still becomes true but nothing is posted, and later
        // start calls do nothing until stop is called.
        if(!running) {

            running = true;

            if (activity.animationView != null) {
                activity.animationView.removeCallbacks(this);
                activity.animationView.post(this);
            }
        }
    }

    @TargetApi(16)
	@Override
    public final void run() {

        if (running) {

            Drawable drawable;
            Resources rez = activity.getActivity().getResources();

            if (Configuration.ORIENTATION_LANDSCAPE == rez.getConfiguration().orientation) {
                drawable = BitmapUtil.loadRotatedDrawable(rez, SongIdActivity.soundIds[frameIndex]);
            }
            else {
                drawable = rez.getDrawable(SongIdActivity.soundIds[frameIndex]);
            }

            // update the drawable
            if(Build.VERSION.SDK_INT < 16) {
            	activity.animationView.setBackgroundDrawable(drawable);
            }
            else {
            	activity.animationView.setBackground(drawable);
            }
            activity.animationView.postDelayed(this, 111);

            // frameIndex cycles 0, 1, 2, 3, 4, 0, so soundIds must hold at least five entries. The
            // index is advanced after the current frame has been shown.
            if (4 == frameIndex) {
                frameIndex = 0;
            }
            else {
                ++frameIndex;
            }
        }
    }
}
