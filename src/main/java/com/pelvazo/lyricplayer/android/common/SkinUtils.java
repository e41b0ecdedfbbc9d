/*
 * Applies the theme chosen in the selected_skin preference, which holds an index into THEMES
 * stored as a string.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvazo.lyricplayer.android.R;

/**
 * A few helper methods to manage the active skin.
 */
public class SkinUtils {
  public static final int THEME_BLACK = 0;
  public static final int THEME_BLUE = 1;
  public static final int THEME_GOLD = 2;  
  
  private static int THEMES[] = new int[] { R.style.Theme_twBlack, R.style.Theme_twBlue, R.style.Theme_twDefault };

  public static void setupSkin(Activity act) {
    // Needs to run before the activity inflates its views for the theme to take effect.
    act.setTheme(THEMES[getActiveTheme(act)]);
  }

  public static int getActiveTheme(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
    int selectedSkin = Integer.valueOf(prefs.getString("selected_skin", "0"));
    // An index outside THEMES, such as "5" with three themes, falls back to 0 and that value is
    // written back, so the preference is valid next time.
    if(selectedSkin < 0 || selectedSkin >= THEMES.length) {
      selectedSkin = THEME_BLACK;
      prefs.edit().putString("selected_skin", String.valueOf(THEME_BLACK)).commit();
    }
    return selectedSkin;
  }

}
