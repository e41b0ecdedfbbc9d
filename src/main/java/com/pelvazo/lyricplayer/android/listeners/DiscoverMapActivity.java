/*
 * Shows the listeners map screen inside a tab and lets other screens open it in one of several
 * modes, each passed as a Bundle under the "listeners_maps" tag. onCreate wires the layout's views
 * into the base map activity and inserts the map view beneath them. In the single-listener mode,
 * onResume places that one listener on the map and can open its popup. The tab menu offers finding
 * more muses or picking a country. A pending muses search is tracked in mLookingForMuses, saved
 * with the child state, and carried on in onActivityResult.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.UserSession;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.discover.MapListener;
import com.pelvazo.common.discover.MapListenersList;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.TabChildBeforeMenuCreationHandler;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.preferences.UserLoginActivity;
import com.pelvazo.lyricplayer.android.tips.TipsList;
import com.pelvazo.lyricplayer.android.views.maps.MusicMapView;

import java.util.ArrayList;

public class DiscoverMapActivity extends AbsListenerMapActivitywPopup implements TabChildBeforeMenuCreationHandler {

    public static final String SCREEN_CODE = "5";

    /**
     * Saved state key for a pending muses search.
     */
    private static final String KEY_LOOK_FOR_MUSES = "look_for_muses";

    // menu items constants
    private final static int MENU_SEARCH_COUNTRY = 3;
    private final static int MENU_FIND_MUSES = 4;

    // dialog IDs
    private static final int DIALOG_LOCATION_SVC = 4;

    /**
     * True between starting a muses search and either its cancellation or its handling in
     * onActivityResult. It is saved under KEY_LOOK_FOR_MUSES with the child state.
     */
    private boolean mLookingForMuses;

    /**
     * Set once in onCreate. A mapped profile at creation means onResume opens that listener's
     * popup.
     */
    private boolean mDisplayPopup;

    /**
     * Handles taps on the menu items registered in onBeforeMenuCreation. MENU_FIND_MUSES starts
     * the search, and every other id, MENU_SEARCH_COUNTRY included, opens CountryListActivity for
     * the map destination.
     */
    private SmpTabbedActivity.ActivityMenuItemClickListener mDiscoverDialogHandler = new SmpTabbedActivity.ActivityMenuItemClickListener() {
        @Override
        public void onMenuItemSelected(long id) {
            switch ((int)id) {
                case MENU_FIND_MUSES:
                    ListenersTool.findMoreMuses(DiscoverMapActivity.this, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mLookingForMuses = false;
                        }
                    });
                    // Set after the call, while the cancel listener above clears it if the user
                    // backs out of the dialog.
                    mLookingForMuses = true;
                    break;
                default:
                    CountryListActivity.showFor((ActivityController)DiscoverMapActivity.this.getParent(), CountryListActivity.DEST_MAPS);
                    break;
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listeners_map_activity);

        setProgressIndicator(findViewById(R.id.progress));

        final View myLocationView = findViewById(R.id.btn_mylocation);
        setNavigationButtons(findViewById(R.id.zoom_in), findViewById(R.id.zoom_out), myLocationView);

        setHeaderTextView((TextView)findViewById(R.id.header_text));

        setFilterView((ViewGroup) findViewById(R.id.filter));

        // The overridden setMap below looks up maps_layout, so it must run after setContentView.
        setMap(prepareMap());

        mDisplayPopup = getMappedProfile() != null;

        // Counts a visit under this screen's code.
        UserSession.incScreenUsage(this, SCREEN_CODE);
    }

    @Override
    protected TipsList prepareTipsList() {
        // If the base class gives no list, one is created for this screen's code. Any exception
        // during the upgrade discards the list, and null is returned.
        TipsList tipList = super.prepareTipsList();

        if(null == tipList) {
            tipList = new TipsList(getCodeName());
        }

        try {
            if(tipList.needsUpgrade(this)) {
                tipList.upgrade(this, new String[] {
                        null,
                        "21"
                });
            }
        }catch (final Exception e) {
            Log.e("Coul not properly prepare tips for screen [" + getCodeName() + "]", e);
            tipList = null;
        }

        return tipList;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 3 is the value the single-listener showFor stores under "mode". The map then gets a
        // one-entry listener list built from the mapped profile, replacing any listeners it had.
        if(3 == getMapMode() && hasListenerLocation()) {
            final ListenerProfileInfo profile = getMappedProfile();
            final MapListener listener = new MapListener(profile);
            MapListenersList mapList = new MapListenersList();
            mapList.add(listener);
            getMap().setMapListeners(mapList);

            if(mDisplayPopup) {
                getMap().activateMapListener(listener);
            }

            // Redraws the map after its listeners were replaced.
            getMap().invalidate();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The tip check runs after the whole resume chain has completed.
        showNextScreenTipIfNeeded();
    }

    @Override
    protected void setMap(MusicMapView map) {
        super.setMap(map);

        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.maps_layout);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 makes the map the first child of maps_layout, so every other child of that
        // RelativeLayout is drawn above it.
        mainLayout.addView(map, 0, params);
    }

    /**
     * Enter Listeners map activity showing location of specific listener in his country.
     */
    public static void showFor(ActivityController aParent, ListenerProfileInfo aListener) {
        // Each showFor builds a Bundle whose "mode" selects what the map shows, plus the data for
        // that mode. Every variant targets the "listeners_maps" tag that getActivityTag returns.
        Bundle args = new Bundle();
        args.putInt("mode", MODE_LISTENER);
        args.putSerializable("listener", aListener);

        aParent.setCurActivity("listeners_maps", args, false);
    }

    /**
     * Enter Listeners map activity showing locations of listeners connected to specific
     * listener.
     *
     * @param aSong if not null show muses for specific song
     */
    public static void showFor(ActivityController aParent, Song aSong, ListenerProfileInfo aListener) {
        Bundle args = new Bundle();
        args.putInt("mode", MODE_SONG);
        args.putParcelable("artist", aSong);
        args.putSerializable("listener", aListener);

        aParent.setCurActivity("listeners_maps", args, false);
    }

    /**
     * Enter Listeners map activity showing locations of listeners connected to specific
     * listener.
     *
     * @param aSong if not null show muses for specific song
     */
    public static void showFor(SmpTabbedActivity aParent, Song aSong, ListenerProfileInfo aListener) {
        // Uses the same arguments as the ActivityController overload, but switches the parent's
        // minor section instead of setting the current activity.
        Bundle args = new Bundle();
        args.putInt("mode", MODE_SONG);
        args.putParcelable("artist", aSong);
        args.putSerializable("listener", aListener);

        aParent.switchMinorSection("listeners_maps", args, false);
    }

    /**
     * Enter Listeners map activity showing locations of listeners connected to specific
     * listener.
     *
     * @param aSong if not null show muses for specific song
     */
    public static void showInCurTabFor(SmpTabbedActivity aParent, Song aSong, ListenerProfileInfo aListener) {
        Bundle args = new Bundle();
        args.putInt("mode", MODE_SONG);
        args.putParcelable("artist", aSong);
        args.putSerializable("listener", aListener);

        // Uses the same arguments again, but calls setCurActivity on the SmpTabbedActivity rather
        // than switchMinorSection.
        aParent.setCurActivity("listeners_maps", args, false);
    }

    /**
     * Enter Listeners map activity showing locations of listeners in specified location.
     */
    public static void showFor(ActivityController aParent, LocationInfo aLocation) {
        Bundle args = new Bundle();
        args.putInt("mode", MODE_LOCATION);
        // CountryListActivity calls this only once the LocationInfo has a point.
        args.putParcelable("location", aLocation);

        aParent.setCurActivity("listeners_maps", args, false);

    }

    /**
     * Enter Listeners map activity showing locations of listeners for specific artist.
     */
    public static void showFor(ActivityController aParent, String aArtist) {
        // A bare Song with only the artist set lets this mode reuse the "artist" Parcelable key
        // used by mode 2.
        Song s = new Song();
        s.artist = aArtist;

        Bundle args = new Bundle();
        args.putInt("mode", MODE_ARTIST);
        args.putParcelable("artist", s);

        aParent.setCurActivity("listeners_maps", args, false);

    }

    @Override
    protected String getActivityTag() {
        return "listeners_maps";
    }

    @Override
    public void onBeforeMenuCreation() {
        // The items are passed to setActivityMenuItems in the order added; their ids are what
        // mDiscoverDialogHandler switches on.
        final ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        items.add(new PopupMenuItem(MENU_FIND_MUSES, R.string.find_more_muses));
        items.add(new PopupMenuItem(MENU_SEARCH_COUNTRY, R.string.discover_music_by_country));
        ((SmpTabbedActivity)getParent()).setActivityMenuItems(items, mDiscoverDialogHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request and result code, and only while a search is pending, restart the muses
        // search, this time without a cancel listener. The flag is cleared afterwards so the
        // restart happens once.
        if (121 == requestCode
                && UserLoginActivity.RESULT_SUCCESS == resultCode
                && mLookingForMuses){
            ListenersTool.findMoreMuses(this, null);
            mLookingForMuses = false;
        }
    }


    @Override
    public void onChildSaveInstanceState(Bundle aSavedInstance) {
        super.onChildSaveInstanceState(aSavedInstance);
        // Stored next to the base class state so restoreState can read it back.
        aSavedInstance.putBoolean(KEY_LOOK_FOR_MUSES, mLookingForMuses);
    }

    @Override
    protected Bundle restoreState(boolean aCleanLaunch) {
        Bundle args = super.restoreState(aCleanLaunch);

        // The flag is restored only on a clean launch with saved arguments; otherwise the current
        // value is kept.
        if(aCleanLaunch && null != args) {
            mLookingForMuses = args.getBoolean(KEY_LOOK_FOR_MUSES);
        }

        return args;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the social-network selection dialog is built here, by ListenersTool; every other id
        // goes to the base class.
        return R.id.dialog_select_social_network == id ? ListenersTool.createFindMusesDialog(this)
                : super.onCreateDialog(id);
    }

    @Override
    protected String getCodeName() {
        // The same code is used for the screen usage count and the tips list.
        return SCREEN_CODE;
    }
}
