/*
 * Player variant with no equalizer: hasEqualizer always reports false.
 */
package com.pelvazo.common.media;

public class MediaPlayerEclair
extends AbsSafeMediaPlayer
{
	@Override
	public boolean hasEqualizer()
	{
		return false;
	}
}
