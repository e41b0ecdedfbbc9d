/*
 * Language subclass whose toString returns the name, so an ArrayAdapter row shows the language
 * name instead of the default object string.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import com.pelvazo.common.twapi.model.Language;

class LanguageSelectionActivity$LanguageItem extends Language {
	private static final long serialVersionUID = 1L;
	
	public LanguageSelectionActivity$LanguageItem(final String name, final String code) {
		super(name, code);
	}
		
	@Override
	public String toString() {
		return this.getName();
	}
}
