/*
 * Lists each bundled font with its raw resource id, the file name used for it, an integer size
 * offset and a version number, all fixed per constant in public final fields.
 */
package com.pelvazo.lyricplayer.android.lyricart;

import com.pelvazo.lyricplayer.library.R;

public enum Font
{
	BEBAS_NEUE(R.raw.lyricart_font_bebas_neue,
			"bebas_neue.otf",
			5,
			1),
	COMIC_ZINE(R.raw.lyricart_font_comic_zine,
			"comic_zine.otf",
			5, // offset
			1), // version
	JOURNAL(R.raw.lyricart_font_journal,
			"journal.ttf",
			5,
			1),
	HEAVY_WEIGHT(R.raw.lyricart_font_heavy_weight,
			"heavy_weight.ttf",
			9,
			1),
	HVD_PEACE(R.raw.lyricart_font_hvd_peace,
			"hvd_peace.ttf",
			12,
			1),
	SOFIA_PRO_LIGHT(R.raw.lyricart_font_sofia_pro_light,
			"sofia_pro_light.ttf",
			0,
			1),
	BLACKOUT_SUNRISE(R.raw.lyricart_font_blackout_sunrise,
			"blackout_sunrise.ttf",
			20,
			1),
	OSTRICH_ROUNDED(R.raw.lyricart_font_ostrich_rounded,
			"ostrich_rounded.ttf",
			10,
			1),
	IMPACT_LABEL_REVERSED(R.raw.lyricart_font_impact_label_reversed,
			"impact_label_reversed.ttf",
			4,
			1);

	/**
	 * The fields are read directly, since there are no getters.
	 */
	public final int mResId;
	public final String mFileName;
	public final int mSizeOffset;
	public final int mVersion;

	Font(int resId,
			String fileName,
			int sizeOffset,
			int version)
	{
		mResId = resId;
		mFileName = fileName;
		mSizeOffset = sizeOffset;
		mVersion = version;
	}
}
