/*
 * Wraps the ActionBarSherlock object built on the activity, together with its ActionBar, and forwards lifecycle,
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

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import android.widget.SearchView;
import com.pelvazo.lyricplayer.R;

public class ActionBarHelper {
    private ActionBarSherlock sherlock;
    private ActionBar actionBar;
    /**
     * Set only by bindMenu and null until then; every reader checks for null before using it.
     */
    com.actionbarsherlock.view.Menu menu;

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

        sherlock = ActionBarSherlock.wrap(activity);
        sherlock.ensureActionBar();

        actionBar = sherlock.getActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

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
        actionBar.setBackgroundDrawable(actionBarBackground);
    }

    /** Bind the menu and attach custom behavior. */
    public void bindMenu(com.actionbarsherlock.view.Menu m) {
        this.menu = m;
        // If the menu gives null for the search id, none of the search behavior below is attached.
        // On this platform the bar is the native one, so the search item's view is the platform
        // SearchView (ActionBarSherlock's own SearchView needs its library resources).
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView)searchItem.getActionView();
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
            searchItem.setOnActionExpandListener(new ActionBarMenuListener(this));
        }
    }

    private View progressView;
    /**
     * Does nothing until bindMenu has supplied a menu, or when the menu has no refresh entry. Only
     * the first spinning call inflates the progress layout; later calls reuse the same view.
     */
    public void setRefreshAnimating(boolean spinning) {
        if (menu != null) {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            if (refreshItem != null) {
                if (spinning) {
                    if (progressView == null) {
                        LayoutInflater inflater = (LayoutInflater)actionBar.getThemedContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        progressView = inflater
                                .inflate(R.layout.actionbar_indeterminate_progress, null);
                    }
                    refreshItem.setActionView(progressView);
                } else {
                    refreshItem.setActionView((View)null);
                }
            }
        }
    }

    public void setupActionBar() {
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void restoreState(Bundle savedInstanceState) {
        sherlock.dispatchPostCreate(savedInstanceState);
    }

    public void onStop() {
        sherlock.dispatchStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        sherlock.dispatchSaveInstanceState(outState);
    }

    public void setTitleVisible(boolean visible) {
        // Recorded before the bar changes, so isActionBarEnabled reflects what was requested.
        enabled = visible;
        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    public void setNavigationMode(int mode) {
        actionBar.setNavigationMode(mode);
    }

    /**
     * Whether the action bar is currently visible
     */
    public boolean isActionBarEnabled() {
        // True only when the bar reports true and the title was not hidden through
        // setTitleVisible.
        return actionBar.isShowing() && enabled;
    }

    public void collapseSearch() {
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            if (searchItem != null) {
                searchItem.collapseActionView();
            }
        }
    }

    // shows again the menu items hidden while the search view was open
    void restoreHiddenMenuItems() {
        if (hiddenMenuItems != null) {
            com.actionbarsherlock.view.Menu m = menu;
            if (m != null) {
                // Math.min guards against the menu having changed size since the items were
                // hidden; indices past either length are skipped.
                int count = Math.min(hiddenMenuItems.length, m.size());
                for (int ii = 0; ii < count; ii++) {
                    if (hiddenMenuItems[ii]) {
                        m.getItem(ii).setVisible(true);
                    }
                }
            }
            // Cleared even when there is no menu, so a later call never applies old flags.
            hiddenMenuItems = null;
        }
    }

    public void invalidateMenu() {
        sherlock.dispatchInvalidateOptionsMenu();
    }

    public void onResume() {
        sherlock.dispatchPostResume();
    }

    public void onPause() {
        sherlock.dispatchPause();
    }

    public void dismissPopups() {
        sherlock.dispatchCloseOptionsMenu();
    }

    public void onDestroyActionBar() {
        sherlock.dispatchDestroy();
    }

    public MenuInflater getMenuInflater() {
        return sherlock.getMenuInflater();
    }

    public boolean hasHomeUp() {
        return (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    public boolean hasSplitBar() {
        // No split uiOptions are ever set on this bar (ActionBarSherlock 4.4 has no getter).
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return sherlock.dispatchKeyEvent(event);
    }

    public void applyConfiguration(Configuration config) {
        sherlock.dispatchConfigurationChanged(config);
    }

    public void setTitle(CharSequence title) {
        sherlock.setTitle(title);
    }

    public boolean performOptionsAction(int id) {
        return menu != null && menu.performIdentifierAction(id, 0);
    }

    public boolean dispatchOptionsItemSelected(android.view.MenuItem item) {
        return sherlock.dispatchOptionsItemSelected(item);
    }

    public boolean createOptionsMenu(Menu menu) {

        // menuPreparing is true while the delegated create runs; a nested call during that time
        // returns false instead of recursing.
        if (!menuPreparing) {
            menuPreparing = true;
            boolean created = sherlock.dispatchCreateOptionsMenu(menu);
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
            boolean prepared = sherlock.dispatchPrepareOptionsMenu(menu);
            optionsMenuCreating = false;
            return prepared;
        }

        return false;

    }

    public boolean onMenuOpened(int featureId, android.view.Menu m) { return sherlock.dispatchMenuOpened(featureId, m); }
    public void onPanelClosed(int featureId, android.view.Menu m) { sherlock.dispatchPanelClosed(featureId, m); }
    public boolean openOptionsMenu() { return sherlock.dispatchOpenOptionsMenu(); }
    public boolean closeOptionsMenu() { return sherlock.dispatchCloseOptionsMenu(); }
    public void onRestoreInstanceState(Bundle state) { sherlock.dispatchRestoreInstanceState(state); }
}
