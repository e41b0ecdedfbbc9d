/*
 * Adds fragment-aware menu handling for MainTabbedActivity. Menu creation, preparation and item
 * selection go to the screen navigator's current fragment when it implements the matching
 * Menu*Fragment interface. Creation also binds the finished menu for search and refresh handling,
 * then notifies the activity.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.a.f;
import com.actionbarsherlock.a.j;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.activity.MainMenuHandler;
import com.pelvazo.lyricplayer.android.fragments.FragmentMarker;

public final class MainActionBarHelper extends ActionBarHelper {

    private MainTabbedActivity activity;

    public MainActionBarHelper(MainTabbedActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void refreshForFragment(boolean resumed, boolean changing) {
        if (!resumed && changing) {
            // Only when the screen is changing and not resumed: the title is hidden for
            // FragmentMarker fragments and shown otherwise. onStop runs in every case.
            setTitleVisible(!(this.activity.getScreenNavigator().getCurrentFragment() instanceof FragmentMarker));
        }
        onStop();
    }

    public boolean createFragmentMenu(f menu) {
        MainMenuHandler handler = activity.getIntentDispatcher();
        // The intent dispatcher is enabled only while the fragment builds its items, and disabled
        // before the menu is bound.
        handler.enable();

        Fragment f = activity.getScreenNavigator().getCurrentFragment();
        if (f instanceof MenuCreatingFragment) {
            ((MenuCreatingFragment)f).createMenu(menu, getMenuInflater());
        }
        handler.disable();

        // Bound after the fragment has added its items, so a search or refresh entry it supplies
        // is found.
        bindMenu(menu);

        activity.onFragmentMenuCreated();

        return true;
    }

    public boolean prepareFragmentMenu(f menu) {
        Fragment f = activity.getScreenNavigator().getCurrentFragment();
        if (f instanceof MenuPreparingFragment) {
            ((MenuPreparingFragment)f).prepareMenu(menu);
        }
        return true;
    }

    public boolean selectFragmentMenuItem(j item) {
        Fragment f = activity.getScreenNavigator().getCurrentFragment();
        if (f instanceof MenuItemSelectingFragment) {
            return ((MenuItemSelectingFragment)f).a(item);
        } else {
            // Selection is reported as unhandled when the current fragment does not implement
            // MenuItemSelectingFragment.
            return false;
        }
    }

}
