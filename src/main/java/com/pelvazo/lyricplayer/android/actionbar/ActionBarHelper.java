/*
 * Wraps an a_2 object built on the activity, together with its ActionBar, and forwards lifecycle,
 * menu, key, configuration and title calls to it, so the activity works through one object. The
 * constructor gives the bar a rectangle background shaded by ActionBarGradientFactory. bindMenu
 * keeps the menu for later use by setRefreshing, collapseSearch and the search listeners. While
 * search is open, ActionBarMenuListener records in hiddenMenuItems which items it hid, and
 * restoreHiddenMenuItems shows them again. Two flags stop createOptionsMenu and prepareOptionsMenu
 * from running inside themselves.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.actionbarsherlock.a.f;
import com.actionbarsherlock.a.g;
import com.actionbarsherlock.a.j;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.a_2;
import com.actionbarsherlock.widget.SearchView;
import com.pelvazo.lyricplayer.R;

public class ActionBarHelper {
    private a_2 sherlock;
    private ActionBar actionBar;
    /**
     * Set only by bindMenu and null until then; every reader checks for null before using it.
     */
    f menu;

    private Activity activity;
    /**
     * Flags by item index which items were hidden when search opened; null means there is nothing
     * to restore.
     */
    boolean[] hiddenMenuItems;
    private boolean menuPreparing;
    private boolean optionsMenuCreating;
    /**
     * Last value given to setTitleVisible; isActionBarEnabled combines it with the bar's own
     * state.
     */
    private boolean enabled = true;

    public ActionBarHelper(Activity activity) {
        this.activity = activity;

        sherlock = new a_2(activity);
        sherlock.n();

        actionBar = sherlock.a();

        actionBar.c();
        actionBar.a();

        final Resources resources = activity.getResources();
        final int colorStart = resources.getColor(R.color.actionbar_pri);
        final int colorEnd = resources.getColor(R.color.actionbar_sec);

        ShapeDrawable actionBarBackground = new ShapeDrawable();
        actionBarBackground.setShape(new RectShape());
        // The start color goes on the paint, and the shader from ActionBarGradientFactory is built
        // for the drawable's actual size.
        actionBarBackground.getPaint().setColor(colorStart);
        // Arguments are passed as end color first, then start color, matching the factory
        // constructor's parameter order.
        actionBarBackground.setShaderFactory(new ActionBarGradientFactory(this, colorEnd, colorStart));
        actionBar.a(actionBarBackground);
    }

    /** Bind the menu and attach custom behavior. */
    public void bindMenu(f m) {
        this.menu = m;
        // If the menu gives null for the search id, none of the search behavior below is attached.
        j searchItem = menu.b(R.id.menu_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView)searchItem.g();
            searchView.setQueryHint(activity.getText(R.string.media_search_dialog_hint));
            SearchManager sm = (SearchManager)activity.getSystemService(Context.SEARCH_SERVICE);
            // Suggestions and submission use the searchable configuration declared for this
            // activity's own component.
            searchView.setSearchableInfo(sm.getSearchableInfo(activity.getComponentName()));
            searchView.setOnSuggestionListener(new SearchSuggestionListener(this, searchItem));
            searchView.setOnQueryTextListener(new SearchQueryListener(this, searchItem));
            searchView.setSubmitButtonEnabled(true);

            // close the actionbar when user presses outside of it
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this, searchItem));

            // hide non-search menu items when query view is open
            // restore when it is dismissed
            searchItem.a(new ActionBarMenuListener(this));
        }
    }

    private View progressView;
    /**
     * Does nothing until bindMenu has supplied a menu, or when the menu has no refresh entry. Only
     * the first spinning call inflates the progress layout; later calls reuse the same view.
     */
    public void setRefreshing(boolean spinning) {
        if (menu != null) {
            j refreshItem = menu.b(R.id.menu_refresh);
            if (refreshItem != null) {
                if (spinning) {
                    if (progressView == null) {
                        LayoutInflater inflater = (LayoutInflater)actionBar.g()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        progressView = inflater
                                .inflate(R.layout.actionbar_indeterminate_progress, null);
                    }
                    refreshItem.a(progressView);
                } else {
                    refreshItem.a((View)null);
                }
            }
        }
    }

    public void setupActionBar() {
        actionBar.b();
        actionBar.a(true);
    }

    public void restoreState(Bundle savedInstanceState) {
        sherlock.a(savedInstanceState);
    }

    public void onStop() {
        sherlock.e();
    }

    public void onSaveInstanceState(Bundle outState) {
        sherlock.b(outState);
    }

    public void setTitleVisible(boolean visible) {
        // Recorded before the bar changes, so isActionBarEnabled reflects what was requested.
        enabled = visible;
        if (visible) {
            actionBar.d();
        } else {
            actionBar.e();
        }
    }

    public void setNavigationMode(int mode) {
        sherlock.b(mode);
    }

    /**
     * Whether the action bar is currently visible
     */
    public boolean isActionBarEnabled() {
        // True only when the bar reports true and the title was not hidden through
        // setTitleVisible.
        return actionBar.f() && enabled;
    }

    public void collapseSearch() {
        if (menu != null) {
            menu.d(R.id.menu_search);
        }
    }

    // shows again the menu items hidden while the search view was open
    void restoreHiddenMenuItems() {
        if (hiddenMenuItems != null) {
            f m = menu;
            if (m != null) {
                // Math.min guards against the menu having changed size since the items were
                // hidden; indices past either length are skipped.
                int count = Math.min(hiddenMenuItems.length, m.d());
                for (int ii = 0; ii < count; ii++) {
                    if (hiddenMenuItems[ii]) {
                        m.c(ii).d(true);
                    }
                }
            }
            // Cleared even when there is no menu, so a later call never applies old flags.
            hiddenMenuItems = null;
        }
    }

    public void invalidateMenu() {
        sherlock.h();
    }

    public void onResume() {
        sherlock.d();
    }

    public void onPause() {
        sherlock.c();
    }

    public void dismissPopups() {
        sherlock.i();
    }

    public void onDestroyActionBar() {
        sherlock.b();
    }

    public g getMenuInflater() {
        return sherlock.j();
    }

    public boolean hasHomeUp() {
        return sherlock.f();
    }

    public boolean hasSplitBar() {
        return sherlock.g();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return sherlock.a(event);
    }

    public void applyConfiguration(Configuration config) {
        sherlock.a(config);
    }

    public void setTitle(CharSequence title) {
        sherlock.a(title);
    }

    public boolean performOptionsAction(int id) {
        return sherlock.a(id);
    }

    public boolean createOptionsMenu(Menu menu) {

        // menuPreparing is true while the delegated create runs; a nested call during that time
        // returns false instead of recursing.
        if (!menuPreparing) {
            menuPreparing = true;
            boolean created = sherlock.a(menu);
            menuPreparing = false;
            return created;
        }

        return false;
    }

    public boolean prepareOptionsMenu(Menu menu) {

        // The same guard for preparation: optionsMenuCreating blocks a nested prepare call while
        // the outer one runs.
        if (!optionsMenuCreating) {
            optionsMenuCreating = true;
            boolean prepared = sherlock.b(menu);
            optionsMenuCreating = false;
            return prepared;
        }

        return false;

    }

}
