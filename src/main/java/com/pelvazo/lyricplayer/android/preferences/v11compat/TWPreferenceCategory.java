/*
 * Preference group drawn as a category header through its own layout; its children are handled as
 * in TWPreferenceGroup.
 */
package com.pelvazo.lyricplayer.android.preferences.v11compat;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvazo.lyricplayer.library.R;

public class TWPreferenceCategory extends TWPreferenceGroup {
    
    public TWPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pref_category_layout;
    }
}
