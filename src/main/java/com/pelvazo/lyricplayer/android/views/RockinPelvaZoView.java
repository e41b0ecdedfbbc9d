/*
 * The rocking head of the song ID animation, as SongIdAnimTestActivity (its only user) shows it.
 * The head's art is not in the first commit: the view is a plain one-colour placeholder that rocks
 * from side to side while it is attached to a window.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class RockinPelvaZoView extends View {

	private static final float ROCK_DEGREES = 15f;
	private static final long ROCK_DURATION_MS = 400;

	public RockinPelvaZoView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		RotateAnimation rock = new RotateAnimation(-ROCK_DEGREES, ROCK_DEGREES,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		rock.setDuration(ROCK_DURATION_MS);
		rock.setRepeatCount(Animation.INFINITE);
		rock.setRepeatMode(Animation.REVERSE);
		startAnimation(rock);
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAnimation();
		super.onDetachedFromWindow();
	}
}
