/*
 * Shows other listeners as map pins around a center point, in one of five modes: plain, one
 * listener's profile, a location, a song or an artist. onCreate chooses the first center and zoom
 * from the launch extras, the persisted preferences or the mode. onResume reloads the parent
 * controller's latest saved state and applies it to the map, and onPause saves the visible center
 * and zoom and cancels any running fetch. When the map calls requestListUpdate, a
 * ListenersFetchTask runs fetchNewListeners and passes the result to onListenersFetched, which may
 * move the mapped profile to the front before the overlay and header are updated. Subclasses must
 * hand over a MusicMapView through setMap before the activity resumes, because onResume and
 * onPause use it without a null check.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.pelvazo.common.GeoMath;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.discover.MapListener;
import com.pelvazo.common.discover.MapListenersList;
import com.pelvazo.common.discover.MapListenersRequest;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.preferences.PreferenceTools;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsMapActivity;
import com.pelvazo.lyricplayer.android.views.maps.MusicMapView;

/**
 * Implements MapListenersActionListener so that a map built by prepareMap sends requestListUpdate
 * here, and ChildActivity so that the parent controller can collect state through
 * onChildSaveInstanceState.
 */
public abstract class AbsListnersMapActivity extends AbsMapActivity implements MusicMapView.MapListenersActionListener, ChildActivity {

    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    protected final static int DIALOG_SYSTEM_LOCATION = 1;
    protected final static int DIALOG_LOCATION_SVC = 2;

    /**
     * Keys for the state bundles that restoreState reads and onChildSaveInstanceState writes.
     */
    public final static String MAP_MODE = "mode";
    public final static String MAP_LISTENER = "listener";
    protected final static String MAP_SONG = "artist";
    protected final static String MAP_LOCATION = "location";
    /**
     * These three keys are used both in state bundles and as preference keys in savePrefs,
     * loadPrefs and clearPersistedMapState.
     */
    public static String MAP_CENTER_LAT = "listeners_map_lat";
    public static String MAP_CENTER_LON = "listeners_map_lon";
    public static String MAP_ZOOM = "listeners_map_zoom";

    public static final int MAP_DEFAULT_ZOOM_WORLD_LEVEL = 2;
    public static final int MAP_DEFAULT_ZOOM_LEVEL = 12;
    /**
     * Also the base of the song and artist start zoom in onCreate, where 5 - 3 gives 2.
     */
    public static final int MAP_VIEW_PROFILE_ZOOM_LEVEL = 5;

    /** map modes */
    public final static int MODE_PLAIN = 1;
    public final static int MODE_SONG = 2;
    public final static int MODE_LISTENER = 3;
    public final static int MODE_LOCATION = 4;
    public final static int MODE_ARTIST = 5;

    // zoom levels for the location-approximation algorithm
    public final static int ZOOM_CITY = 10;
    public final static int ZOOM_REGION = 7;
    public final static int ZOOM_COUNTRY = 5;
    
    /**
     * Static, so it is shared by every instance in the process: only the first onCreate clears the
     * persisted center and zoom.
     */
    private static boolean sFirstMapsThisSession = true;

    private MusicMapView mMap;
    private ListenersFetchTask mTask;
    private int mMapMode;

    // state saved/restored
    private ListenerProfileInfo mMappedProfile;
    private Song mMappedSong;
    private LocationInfo mMappedLocation;
    private GeoPoint mMapCenter;
    private int mMapZoomLevel;

    // ui elements
    private TextView mHeaderText;
    private View mLoadProgressIndicator = null;
    private ViewGroup mFilterView;
    private TextView mFilterText;

    /**
     * Set by pointToMyLocation when no map is attached yet. onResume then prefers it over
     * mMapCenter and pairs it with MAP_DEFAULT_ZOOM_LEVEL.
     */
    private GeoPoint mGotoOnMapSetup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before restoreState so that a launch without an extras bundle stays in plain mode.
        mMapMode = MODE_PLAIN; // default

        if(sFirstMapsThisSession) {
            clearPersistedMapState(this);
            // the first opening of maps in this session starts without a persisted position
            sFirstMapsThisSession = false;
        }
        
        // restore the map state from the bundle received from the intent that opened us, if any
        restoreState(false);
        // Each mode sets mMapCenter and mMapZoomLevel here. onResume later applies them to the
        // map, unless a saved controller state replaces them first.
        switch (mMapMode) {
        case MODE_PLAIN:
            // a plain listeners-map activity is considered sticky
            loadPrefs();
            break;
        case MODE_LISTENER:
            // Listener mode needs a profile with a non-null location point. Without one, it falls
            // back to the persisted or device position, as plain mode does.
            if (!hasListenerLocation()) {
                Log.w("listener location info is null");
                loadPrefs();
                break;
            }
            mMapCenter = mMappedProfile.getLocation().point;
            mMapZoomLevel = MAP_DEFAULT_ZOOM_LEVEL;
            break;
        case MODE_LOCATION:
            // Location mode requires the launch extras to carry a LocationInfo, which is
            // dereferenced here without a check.
            mMapCenter = mMappedLocation.point;
            // ZOOM_COUNTRY + 1 gives 6, one step closer than country level.
            mMapZoomLevel = ZOOM_COUNTRY + 1;
            break;
        case MODE_SONG:
        case MODE_ARTIST:
            // zoom out as far as will hold to capture a maximal number of listeners
            // throughout the world
            mMapCenter = new GeoPoint(0, 0);
            // 5 - 3 gives 2, the same value as MAP_DEFAULT_ZOOM_WORLD_LEVEL, centered at 0,0.
            mMapZoomLevel = MAP_VIEW_PROFILE_ZOOM_LEVEL - 3;
            break;
        default:
            // unsupported mode
            break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Without location consent, the consent dialog is shown. Otherwise the sticky modes reload
        // the persisted position. The fields loaded here reach the map only at the next onResume,
        // although pointToMyLocation may animate the map directly.
        if(!PreferenceTools.consentedToLocationUpdates(this)) {
            showDialog(DIALOG_LOCATION_SVC);
        }
        else
            if (mMapMode == MODE_PLAIN || (mMapMode == MODE_LISTENER && !hasListenerLocation())) {
                loadPrefs();
            }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder b;
        switch (id) {
            // Offers to open the system location settings. If no activity handles that action, it
            // tries the security settings, and if that also fails it only logs.
            case DIALOG_SYSTEM_LOCATION:
                b = new AlertDialog.Builder(this);
                b.setMessage(R.string.location_service_body_center)
                 .setTitle(R.string.location_service_title)
                 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialogInterface, int i) {
                         Intent launch = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                         try {
                             AbsListnersMapActivity.this.startActivity(launch);
                         } catch (ActivityNotFoundException e) {
                             // fall back to the security settings
                             Log.v("Could not launch location settings.  Trying security settings...");
                             launch = new Intent("android.settings.SECURITY_SETTINGS");
                             try {
                                 AbsListnersMapActivity.this.startActivity(launch);
                             } catch (ActivityNotFoundException e1) {
                                 // nothing else to try
                                 Log.v("Could not launch security settings.");
                             }
                         }
                     }
                 })
                 .setNegativeButton(R.string.no, null);
                return b.create();
            // The consent dialog is built by prepareLocationRequestDialog, so subclasses can
            // replace it.
            case DIALOG_LOCATION_SVC:
                return prepareLocationRequestDialog();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * True only when the profile, its location and its point are all non-null. This guards both
     * listener mode in onCreate and the profile blending after a fetch.
     */
    protected boolean hasListenerLocation() {
        return mMappedProfile != null && mMappedProfile.getLocation() != null
                && mMappedProfile.getLocation().point != null;
    }

    /**
     * Hooks up the map navigation buttons passed in by subclasses. Any of them may be null.
     */
    protected void setNavigationButtons(View zoomIn, View zoomOut, View myLocation) {

        // The click listeners read mMap when clicked, so they need setMap to have run by then, not
        // when the buttons are wired.
        if (zoomIn != null) {
            zoomIn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mMap.getController().zoomIn();
                }
            });
        }
        if (zoomOut != null) {
            zoomOut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mMap.getController().zoomOut();
                }
            });
        }
        if (myLocation != null) {
            myLocation.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The result is ignored, since pointToMyLocation shows its own dialog or toast
                    // when it cannot center.
                    if (!pointToMyLocation()) {
                        // TODO: feedback that you can't see your position (because
                        // location services are disabled)
                    }
                }
            });
        }
    }

    protected void setProgressIndicator(View indicator) {
        mLoadProgressIndicator = indicator;
    }

    protected void setHeaderTextView(TextView textView) {
        mHeaderText = textView;
    }

    protected void setHeaderText(String titleText) {
        if (mHeaderText != null) {
            mHeaderText.setText(titleText);
        }
    }

    /**
     * A non-null widget must contain views with ids text and cancel; the cancel view is used
     * without a null check. Pressing cancel returns to plain mode through displayAll.
     */
    protected void setFilterView(ViewGroup widget) {
        mFilterView = widget;
        if (mFilterView == null) {
            mFilterText = null;
        } else {
            mFilterText = (TextView)mFilterView.findViewById(R.id.text);

            View cancel = mFilterView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    displayAll();
                }
            });
        }
    }

    /**
     * A null or empty text hides the filter widget, and any other text shows it. Nothing happens
     * when no filter view was set.
     */
    protected void setFilterText(String text) {
        if (mFilterText != null) {
            if (TextUtils.isEmpty(text)) {
                mFilterView.setVisibility(View.GONE);
            } else {
                mFilterView.setVisibility(View.VISIBLE);
                mFilterText.setText(text);
            }
        }
    }

    /**
     * Writes the live map center and zoom rather than mMapCenter and mMapZoomLevel, so panning and
     * zooming done by the user survive a tab switch.
     */
    public void onChildSaveInstanceState(Bundle outState) {
        outState.putInt(MAP_MODE, mMapMode);
        outState.putSerializable(MAP_LISTENER, mMappedProfile);
        outState.putParcelable(MAP_SONG, mMappedSong);
        outState.putParcelable(MAP_LOCATION, mMappedLocation);
        GeoPoint point = mMap.getMapCenter();
        outState.putInt(MAP_CENTER_LAT, point.getLatitudeE6());
        outState.putInt(MAP_CENTER_LON, point.getLongitudeE6());
        outState.putInt(MAP_ZOOM, mMap.getZoomLevel());
    }

    /**
     * No object is retained across configuration changes; the state travels only through the
     * bundle.
     */
    public Object onChildRetainObject() {
        return null;
    }

    /**
     * With resume true, it reads the state the parent controller last kept for this tab. With
     * resume false, it reads the extras this tab was opened with. The parent must be an
     * ActivityController, or the cast fails.
     */
    protected Bundle restoreState(boolean resume) {
        Bundle bundle;
        if (resume) {
            bundle = ((ActivityController)getParent()).getMostRecentState(getActivityTag());
        } else {
            bundle = ((ActivityController)getParent()).getExtras(getActivityTag());
        }
        // A null bundle leaves every field unchanged. When a bundle is found, missing keys read as
        // 0 or null, so a bundle without a center gives 0,0 and zoom 0.
        if (bundle == null) {
            bundle = null;
        } else {
            mMapMode = bundle.getInt(MAP_MODE);
            mMappedProfile = (ListenerProfileInfo)bundle.getSerializable(MAP_LISTENER);
            mMappedSong = bundle.getParcelable(MAP_SONG);
            mMappedLocation = bundle.getParcelable(MAP_LOCATION);

            final int lat = bundle.getInt(MAP_CENTER_LAT);
            final int lon = bundle.getInt(MAP_CENTER_LON);
            mMapCenter = new GeoPoint(lat, lon);
            mMapZoomLevel = bundle.getInt(MAP_ZOOM);
        }
        return bundle;
    }

    // Tab state switchers

    @Override
    protected void onPause() {
        // Stops location callbacks, map auto update and the my-location overlay while the tab is
        // hidden. onResume turns the last two back on.
        super.onPause();

        PreferenceTools.unregisterLocationChangeListener(this);
        mMap.disableAutoUpdate();
        mMap.disableMyLoactionOverlay();

        // Persists the visible position, so a later loadPrefs in plain mode returns to where the
        // user left the map.
        savePrefs(mMap.getMapCenter(), mMap.getZoomLevel());

        // Cancelling here keeps the task from reporting results after the tab is paused, and
        // clearing the field lets requestListUpdate start a fresh task.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    @Override
    protected void onResume() {
        // When the controller holds a saved state, it overrides the center and zoom worked out in
        // onCreate.
        super.onResume();

        // retrieve the context for ourselves in the shared parent activity controller
        restoreState(true);

        fillTitle();
        fillFilter();

        mMap.enableAutoUpdate();
        mMap.enableMyLocationOverlay();

        MapController controller = mMap.getController();

        // A pending device position wins over the stored center, always at zoom 12.
        if (mGotoOnMapSetup != null) {
            Log.d("PelvaZo", "MAPS: onResume, centering on: " + mGotoOnMapSetup.getLatitudeE6()
                    + ", " + mGotoOnMapSetup.getLongitudeE6());
            controller.setCenter(mGotoOnMapSetup);
            controller.setZoom(MAP_DEFAULT_ZOOM_LEVEL);
        } else {
            Log.d("PelvaZo", "MAPS: onResume, centering on: " + mMapCenter.getLatitudeE6()
                    + ", " + mMapCenter.getLongitudeE6());
            controller.setCenter(mMapCenter);
            controller.setZoom(mMapZoomLevel);
        }

        mMap.refresh();
    }

    /**
     * Plain and location titles depend on the listener count and are set in updateOverlayItems.
     * The other modes format a string from the mapped profile or song, which must then be
     * non-null.
     */
    private void fillTitle() {
        switch (mMapMode) {
            case MODE_PLAIN:
                // set in updateOverlayItems
                break;
            case MODE_LISTENER:
                String format = getResources().getString(R.string.listeners_map_title_for_user);
                setHeaderText(String.format(format, mMappedProfile.getUserName()));
                break;
            case MODE_LOCATION: // set in updateOverlayItems
                break;
            case MODE_SONG:
                format = getResources().getString(R.string.listeners_map_title_for_song);
                // Title and artist are passed to StringUtils.combineStrings with the separator "
                // by ".
                setHeaderText(String.format(format, StringUtils.combineStrings(mMappedSong.title,
                        mMappedSong.artist, " by ")));
                break;
            case MODE_ARTIST:
                format = getResources().getString(R.string.listeners_map_title_for_artist);
                setHeaderText(String.format(format, mMappedSong.artist));
                break;
        }
    }

    /**
     * Only song mode shows a filter, which the user can cancel back to plain mode. Every other
     * mode, artist included, hides it.
     */
    private void fillFilter() {
        switch (mMapMode) {
            case MODE_SONG:
                setFilterText(StringUtils.combineStrings(mMappedSong.title, mMappedSong.artist,
                        " by "));
                break;
            default:
                setFilterText(null);
                break;
        }
    }

    // persistent navigation state methods

    private void savePrefs(GeoPoint point, int zoom) {
        // Mode 0 is Context.MODE_PRIVATE. The same preferences file also holds the location
        // consent flag written by the consent dialog.
        SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(MAP_CENTER_LAT, point.getLatitudeE6());
        editor.putInt(MAP_CENTER_LON, point.getLongitudeE6());
        editor.putInt(MAP_ZOOM, zoom);
        // commit writes synchronously, so the position is stored before the pause finishes.
        editor.commit();
        Log.d("PelvaZo",
                "MAPS: Persisting point: " + point.getLatitudeE6() + ", " + point.getLongitudeE6());
    }

    /**
     * Tries three sources in order: the persisted point, then the device position if the user has
     * consented, and finally 0,0 at zoom 0.
     */
    private void loadPrefs() {
        SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);

        if (settings.contains(MAP_CENTER_LAT) && settings.contains(MAP_CENTER_LON)) {
            // contains was checked first, so the MAX_VALUE defaults are not reached on this path.
            final int lat = settings.getInt(MAP_CENTER_LAT, Integer.MAX_VALUE);
            final int lon = settings.getInt(MAP_CENTER_LON, Integer.MAX_VALUE);
            // A stored latitude or longitude of exactly 0 counts as no stored point, so the code
            // moves on to the device position.
            if (lat != (int)0.0 && lon != (int)0.0) {
                Log.d("PelvaZo", "MAPS: Loaded point: " + lat + ", " + lon);
                mMapCenter = new GeoPoint(lat, lon);
                mMapZoomLevel = settings.getInt(MAP_ZOOM, MAP_DEFAULT_ZOOM_LEVEL);
                return;
            }
        }

        // pointToMyLocation animates the map or sets mGotoOnMapSetup, but it never sets
        // mMapCenter. Only the zoom is taken here, defaulting to 12.
        if(PreferenceTools.consentedToLocationUpdates(this)) {
            pointToMyLocation();
            mMapZoomLevel = settings.getInt(MAP_ZOOM, MAP_DEFAULT_ZOOM_LEVEL);
        }
        // Reached only when neither onCreate nor an earlier load gave a center. It shows the whole
        // world at zoom 0.
        if (mMapCenter == null) {
            mMapCenter = new GeoPoint(0, 0);
            mMapZoomLevel = 0;
        }
    }

    /**
     * Static so that callers without an instance can reset the position. After this, loadPrefs
     * falls through to the device location.
     */
    public static void clearPersistedMapState(Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove(MAP_CENTER_LAT);
        editor.remove(MAP_CENTER_LON);
        editor.remove(MAP_ZOOM);
        editor.commit();
    }

    /**
     * Builds the dialog asking the user for consent to use their location.
     */
    protected Dialog prepareLocationRequestDialog() {
        // Both buttons store the answer under consent_to_location before dismissing. Only yes goes
        // on to try centering on the user.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.location_request);
        b.setMessage(R.string.location_request_body);
        b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor e = getSharedPreferences(
                        "PelvaZoPrefsFile", 0).edit();
                e.putBoolean("consent_to_location", false);
                e.commit();
                dismissDialog(DIALOG_LOCATION_SVC);
            }
        });
        b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor e = getSharedPreferences(
                        "PelvaZoPrefsFile", 0).edit();
                e.putBoolean("consent_to_location", true);
                e.commit();
                pointToMyLocation();
                dismissDialog(DIALOG_LOCATION_SVC);
            }
        });

        return b.create();
    }

    /**
     * Tells the map to point to your current location.
     * @return true if it successfully points to the current user's location.
     */
    protected boolean pointToMyLocation() {
        // With a saved device point, it centers on it, or defers until a map is attached, and
        // returns true. Without one, it returns false on every path. In plain mode it registers
        // for location changes and then shows a provider, consent or waiting prompt.
        Log.d("PelvaZo:MAPS", "MAPS: pointToMyLocation() called");
        boolean success = false;
        GeoPoint saved = PreferenceTools.readLastSavedGeoPoint(this, true);
        if (saved != null) {
            success = true;
            MapView map = getMap();
            if (map == null) {
                mGotoOnMapSetup = saved;
            } else {
                map.getController().animateTo(saved);
            }
        } else {
            // Other modes keep their own center, so they get no prompt and no location listener.
            if (MODE_PLAIN != getMapMode()) { return false; }

            // The listener stays registered until onPause unregisters it. On each change it
            // repeats the saved-point lookup and also resets the zoom to 12.
            PreferenceTools.registerLocationChangeListener(this,
                    new PreferenceTools.LocationChangedListener() {

                        public void onLocationChanged() {

                            GeoPoint saved = PreferenceTools.readLastSavedGeoPoint(
                                    AbsListnersMapActivity.this, true);
                            if (saved != null) {
                                MapView map = AbsListnersMapActivity.this.getMap();
                                if (map == null) {
                                    mGotoOnMapSetup = saved;
                                } else {
                                    map.getController().animateTo(saved);
                                    map.getController().setZoom(MAP_DEFAULT_ZOOM_LEVEL);
                                }
                            }
                        }
                    });

            // Determine if we can get a proper location...
            int messageResourceId = R.string.waiting_location;
            // With consent, the system dialog is shown only when both the network and GPS
            // providers are disabled. Otherwise a waiting toast is shown.
            if (PreferenceTools.consentedToLocationUpdates(this)) {
                LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                // make sure we have at least one location provider
                if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showDialog(DIALOG_SYSTEM_LOCATION);
                    return success;
                }

                // if reached here, show a toast saying the requesting your location!
                Toast.makeText(this, messageResourceId, Toast.LENGTH_LONG).show();
            } else {
                // Without consent, the user is asked first. A yes calls this method again from the
                // dialog.
                showDialog(DIALOG_LOCATION_SVC);
            }
        }
        return success;
    }

    /**
     * Builds a listeners map view configured for this activity.
     */
    protected MusicMapView prepareMap() {
        // Builds the map with the key from resources and the API credentials from the app config.
        // The two pin drawables are passed for followers and for plain listeners.
        String mapKey = this.getString(R.string.map_api_key);
        Drawable saMarkerFans = getResources().getDrawable(R.drawable.icon_map_pin_muse_follower);
        Drawable saMarkerListeners = getResources().getDrawable(R.drawable.icon_map_pin_listener);

        MusicMapView map = new MusicMapView(this, mapKey, User.getInstance(this), AbsAppConfigSettings
                .getInstance().getApiKey(), AbsAppConfigSettings.getInstance().getApiSecret(),
                R.drawable.empty_transparent);

        map.setListenersDisplayParams(saMarkerFans, saMarkerListeners);
        // Built-in zoom controls are off; the views passed to setNavigationButtons take their
        // place.
        map.setBuiltInZoomControls(false);
        // Registers this activity as the map's action listener, so requestListUpdate and
        // onBlipDeactivated are called here.
        map.setBlipActionListener(this);

        return map;
    }

    /**
     * Allows the subclass to define where the map is actually located in its layout.
     */
    protected void setMap(MusicMapView map) {
        // prepareMap does not store its result, so subclasses must pass the map here themselves.
        mMap = map;
    }

    /**
     * MapActivity requires this; no route is ever drawn.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    private void showProgressIndicator() {
        if (mLoadProgressIndicator != null) {
            mLoadProgressIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressIndicator() {
        if (mLoadProgressIndicator != null) {
            mLoadProgressIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a reference to the map view.
     */
    public MusicMapView getMap() {
        return mMap;
    }

    // MapListenersActionListener

    public void onBlipDeactivated(MusicMapView sender, FollowUser user, boolean activatingNext) {
    }

    /**
     * A previous task is cancelled so that only the newest request updates the overlay. This
     * method always reports true.
     */
    public boolean requestListUpdate(MusicMapView sender) {
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new ListenersFetchTask(this);
        mTask.execute();
        return true;
    }

    // Listeners fetch

    private void beforeListenersFetch() {
        showProgressIndicator();
    }

    /**
     * Called with the fetch result. The progress view is hidden before the overlay changes.
     */
    private void onListenersFetched(MapListenersList result) {
        // on safe exit, no progress indicator
        hideProgressIndicator();

        // the mapped profile, if it has a location, is displayed as well
        if (hasListenerLocation()) {
            // The returned listener is not needed here; the list itself is changed in place.
            blendMappedProfileIn(mMappedProfile, result);
        }
        updateOverlayItems(result);
    }

    /**
     * inserts the mappedProfile at this first index of this list based on uuid
     *
     * @param mappedProfile
     * @param listenerList
     * @return If the item was found in the list, it returns the found item. Otherwise it returns
     *         the mapped profile.
     */
    private MapListener blendMappedProfileIn(ListenerProfileInfo mappedProfile,
            MapListenersList listenerList) {
        // Matches on uuid. For example, with list A, B, C and a profile whose uuid is B's, the
        // result is B, A, C. With no match, a listener built from the profile is prepended, giving
        // P, A, B, C.
        MapListener ui = null;
        String profileKey = mappedProfile.getUuid();
        for (MapListener item : listenerList) {
            if (StringUtils.compare(profileKey, item.uuid) == 0) {
                // found him! move this guy to the top
                ui = item;
                break;
            }
        }
        // if not found in the fetched list, a listener is built from the profile
        if (ui == null) {
            ui = new MapListener(mappedProfile);
        } else {
            listenerList.remove(ui);
        }
        listenerList.add(0, ui);
        return ui;
    }

    /**
     * A cancelled or failed fetch passes null, which clears the pins and sets the header count to
     * the visible count after clearing.
     */
    private void onListenersFetchCancelled() {
        hideProgressIndicator();
        // clear out the overlay!
        updateOverlayItems(null);
    }

    private void onListenersFetchError(Throwable e) {
        hideProgressIndicator();

        Log.e("Error while fetching maps listeners!", e);

        // clear out the overlay!
        updateOverlayItems(null);
    }

    /**
     * The visible count is read after the new list is set, so the header matches what is on
     * screen. For example, a count of 1 picks the singular plural form.
     */
    private void updateOverlayItems(MapListenersList listeners) {
        getMap().setMapListeners(listeners);
        int listenersCount = getMap().getVisibleListenersCount();

        // take an action related to the mode displayed
        switch (mMapMode) {
            case MODE_PLAIN:
            case MODE_LOCATION:
                String format = getResources().getQuantityString(R.plurals.N_listeners_nearby,
                        listenersCount);

                setHeaderText(String.format(format, listenersCount));
                break;
        }
    }

    /**
     * Fetches the list of listeners around the map center. The request depends on the map mode:
     * <ul>
     * <li>if {@link #MODE_LOCATION}, the request is centered on the mapped location
     * <li>if {@link #MODE_SONG}, the song is added as a filter
     * <li>if {@link #MODE_ARTIST}, the artist is added as a filter
     * </ul>
     *
     * @return the list of close listeners
     * @throws CommunicationException an issue in the communication with the server
     */
    private MapListenersList fetchNewListeners() throws CommunicationException, Exception {
        // Runs through ListenersFetchTask.doInBackground and reads the live map center, zoom and
        // spans. The zoom is only logged.
        GeoPoint centerPoint = getMap().getMapCenter();
        int zoom = getMap().getZoomLevel();
        MapListenersRequest request = new MapListenersRequest(User.getInstance(this),
                AbsAppConfigSettings.getInstance().getApiKey(), AbsAppConfigSettings.getInstance()
                .getApiSecret());

        switch (mMapMode) {
            case MODE_PLAIN:
                // no special details
                break;
            case MODE_LOCATION:
                // in location mode, the request is centered on the mapped location
                centerPoint = mMappedLocation.point;
                break;
            case MODE_SONG:
                // add the song as filtering parameters for the listeners
                request.setArtist(mMappedSong.artist);
                request.setTitle(mMappedSong.title);
                break;
            case MODE_ARTIST:
                request.setArtist(mMappedSong.artist);
                break;
        }

        // The corner half a latitude span and half a longitude span away from the center, so its
        // distance is half the visible diagonal.
        GeoPoint leftEdge = new GeoPoint(centerPoint.getLatitudeE6() - getMap().getLatitudeSpan()
                / 2, centerPoint.getLongitudeE6() - getMap().getLongitudeSpan() / 2);

        float radius_factor = 0.65f;

        // Distances below 3000, in the unit returned by GeoMath.getDistance, are scaled to 65%.
        // For example, 2000 becomes 1300, while 5000 stays as it is.
        double radius = GeoMath.getDistance(leftEdge, centerPoint);
        // radii below 3000 are shrunk by the factor
        if (radius < 3000) {
            radius *= radius_factor;
        }

        Log.d("requesting " + zoom + " " + centerPoint.getLatitudeE6() + "/"
                + centerPoint.getLongitudeE6());

        return request.getListeners(centerPoint, radius);
    }

    // override to resolve activity tag to pass into state objects
    protected abstract String getActivityTag();

    /**
     * Switches to location mode and clears the current pins. The zoom is taken from the location's
     * most precise field, or the current zoom if it has none, and the center is left unchanged.
     */
    protected void displayLocationListeners(LocationInfo location) {
        mMapMode = MODE_LOCATION;
        mMappedLocation = location;
        fillTitle();
        fillFilter();

        getMap().getListenersOverlay().setListeners(null, false);
        getMap().getController().setZoom(guessLocationZoom(mMappedLocation, getMap()
                .getZoomLevel()));

        getMap().refresh();
    }

    /**
     * Song mode starts from the world view at zoom 2, centered at 0,0, to catch listeners
     * everywhere.
     */
    protected void displaySongListeners(Song song) {
        mMapMode = MODE_SONG;
        mMappedSong = song;
        fillTitle();
        fillFilter();

        getMap().getListenersOverlay().setListeners(null, false);
        getMap().getController().setZoom(MAP_DEFAULT_ZOOM_WORLD_LEVEL);
        getMap().getController().setCenter(new GeoPoint(0, 0));

        getMap().refresh();
    }

    /**
     * Returns to plain mode and keeps the current center and zoom; only the title, filter and pins
     * are reset.
     */
    protected void displayAll() {
        mMapMode = MODE_PLAIN;
        fillTitle();
        fillFilter();

        getMap().getListenersOverlay().setListeners(null, false);

        getMap().refresh();
    }

    /**
     * Static, so it holds the activity only through mActivity. Each callback forwards to one of
     * the activity's private fetch handlers.
     */
    private static class ListenersFetchTask extends UserTask<Void, Void, MapListenersList> {

        private AbsListnersMapActivity mActivity;

        public ListenersFetchTask(AbsListnersMapActivity owner) {
            mActivity = owner;
        }

        @Override
        protected MapListenersList doInBackground(Void... params) throws Exception {
            return mActivity.fetchNewListeners();
        }

        @Override
        protected void onPreExecute() {
            mActivity.beforeListenersFetch();
        };

        @Override
        protected void onResults(MapListenersList result) {
            mActivity.onListenersFetched(result);
        };

        @Override
        protected void onError(Throwable e, Void... params) {
            mActivity.onListenersFetchError(e);
        };

        protected void onCancelled() {
            mActivity.onListenersFetchCancelled();
        };
    }

    /**
     * Guesses a zoom level for a location from the most precise field it has: city, then region,
     * then country.
     *
     * @param location
     * @param defaultZoom the zoom returned when none of these fields is set
     * @return the zoom level that best describes that location
     */
    public static int guessLocationZoom(LocationInfo location, int defaultZoom) {
        // For example, an empty city with region set gives 7. A location with only country set
        // gives 5, and one with none of the three gives defaultZoom.
        return !TextUtils.isEmpty(location.city) ? ZOOM_CITY
                : (!TextUtils.isEmpty(location.region) ? ZOOM_REGION
                        : (!TextUtils.isEmpty(location.country) ? ZOOM_COUNTRY : defaultZoom));
    }

    /*--------------------- Protected methods ------------------*/

    protected ListenerProfileInfo getMappedProfile() {
        return mMappedProfile;
    }

    /**
     * pointToMyLocation uses this to allow location prompts only in plain mode.
     */
    protected int getMapMode() {
        return mMapMode;
    }
}
