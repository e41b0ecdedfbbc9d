/*
 * Extends SwitchActivityConfig with an optional minor section that stays null until set;
 * setSection returns this so calls can be chained.
 */
package com.pelvazo.lyricplayer.android;

import com.pelvazo.common.model.SwitchActivityConfig;

public class SwitchMinorConfig extends SwitchActivityConfig {

	private TabConfiguration.MinorSection mSection = null;

	public SwitchActivityConfig setSection(TabConfiguration.MinorSection section) {
		mSection = section;
		return this;
	}

	public TabConfiguration.MinorSection getSection() {
		return mSection;
	}

}
