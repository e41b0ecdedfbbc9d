package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pelvazo.lyricplayer.android.community.maps.ConditionSequence;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.community.maps.Blip;
import com.pelvazo.common.community.maps.BlipFetchStrategy;
import com.pelvazo.common.community.maps.BlipsFetchCache;
import com.pelvazo.common.community.maps.CachingFetchBilpsTask;
import com.pelvazo.common.community.maps.FetchBlipsTask;
import com.pelvazo.common.community.maps.FetchBlipsTaskParams;

import java.lang.reflect.Constructor;

/**
 * Commonly used (in PelvaZo) MapView. Optimized for showing music blips.
 */
public class MusicMapView extends MapView implements FetchBlipsTask.FetchBlipsResultsListener {
    /**
     * Optional callback interface for giving feedback on async operations.
     */
    public interface Listener {
        /**
         * Call for when the Map has errors.
         * 
         * @param e - Exception that occurred.
         */
        public void onError(Exception e);
        
        /**
         * Call for when the Map starts or finishes a background fetch.
         * 
         * @param isInProgress
         */
        public void onProgress(boolean isInProgress);
    }
    
    /**
     * Initial Params required to create a MusicMapView. InitParams are not meant to be changed after MapView creation.
     */
    public static class InitParams {
        private String mApiKey = null;
        private String mBalloonClass = null;
        private int mMarkerResId = -1;
        
        /**
         * Constructor for setting the fields of a MusicMapView.InitParams.
         * @param apiKey - The API key to use for Google Maps.
         * @param balloonClass - The C.N. of a class that displays balloon UI. The class must be a View
         * with a (Context) constructor and must implement MapBalloon.
         * @param markerResId - The resource ID of an image to use for the default marker icon. This ID is
         * also saved with the state of the MapView.
         */
        public InitParams(String apiKey, String balloonClass, int markerResId) {
            mApiKey = apiKey;
            mBalloonClass = balloonClass;
            mMarkerResId = markerResId;
        }

        private InitParams(State svs) {
            this(svs.mApiKey, svs.mBalloonClass, svs.mMarkerResId);
        }
    }
    
    /**
     * Default constants for setting up an initial MapView viewport.
     */
    public static class MapParams {
        public double mLatitude =  40.71648;
        public double mLongitude = -73.97568;
        public int mZoomLevel = DEFAULT_ZOOM_LEVEL;
        public String mSongArtist = null;
        public String mSongTitle = null;
        
        public MapParams() {
        }
        
        public MapParams(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        public MapParams(double latitude, double longitude, int zoomLevel) {
            this(latitude, longitude);
            mZoomLevel = zoomLevel;
        }    

        public MapParams(double latitude, double longitude, int zoomLevel, String songArtist, String songTitle) {
            this(latitude, longitude, zoomLevel);
            mSongArtist = songArtist;
            mSongTitle = songTitle;
        }   
        
        private MapParams(State svs) {
            this(svs.mLatitude, svs.mLongitude, svs.mZoomLevel, svs.mSongArtist, svs.mSongTitle);
        }
    }
    
    /**
     * OverlayItem that contains a Blip.
     */
    public static class BlipOverlayItem extends OverlayItem {
        private Blip mBlip = null;
        
        public BlipOverlayItem(Blip blip) {
            super(blip.point, blip.title, blip.artist);
            mBlip = blip;
        }

        public Blip getBlip() {
            return mBlip;
        }        
    }
    
    /**
     * ItemizedOverlay that manages all Blips.
     */
    private class MapOverlay extends ItemizedOverlay<BlipOverlayItem> {
        public MapOverlay() {
            // the marker is bound at its center
            super(ItemizedOverlay.boundCenter(mMarker));
            
            // this is required when calling super()
            populate();
        }

        protected boolean onTap(int index) {
            BlipOverlayItem item = getItem(index);
            if (item != null) {
                // set focus and balloon
                showOverlayItem(item);
            }
            return true;
        }
        
        @Override
        protected BlipOverlayItem createItem(int i) {
            // Items are built on demand from mBlips, so mBlips must not be swapped without
            // refresh() running afterwards.
            return new BlipOverlayItem(mBlips[i]);
        }
        
        public int size() {
            return (mBlips == null ? 0 : mBlips.length);
        }
        
        public void refresh() {
            // The last focused index is reset so an index from the old blip array never points
            // into the new one.
            setLastFocusedIndex(-1);
            populate();
        }
    }
    
    /**
     * Interface for the balloon view that MusicMapView shows over a tapped blip.
     */
    public interface MapBalloon {
        public void setActionListener(MapBalloonActionListener listener);
        public void setShowLocationInfo(boolean showLoc);
        public void updateContent(Blip blip);
        public int getPivotOffsetX();
        public int getPivotOffsetY();
    }
    
    /**
     * Interface for registering on MapBalloon events.
     */
    public interface MapBalloonActionListener {
        public static final int ACTION_CLOSE = 0;
        public static final int ACTION_VIDEO = 1;
        public static final int ACTION_WORLD = 2;
        public static final int ACTION_SHOUT = 3;
        public static final int ACTION_NEARBY = 4;
        
        public void onAction(int code, Object o);
    }
    
    /**
     * Parcelable data container that save/restores the state of a MusicMapView.
     */
    public static class State implements Parcelable {
        public String mBalloonClass = null;
        public int mMarkerResId = -1;
        public String mApiKey = null;
        public double mLatitude = 0.0;
        public double mLongitude = 0.0;
        public int mZoomLevel = 0;
        public String mSongArtist = null;
        public String mSongTitle = null;
        public Parcelable mLegacyState = null;
        
        public State(Parcel in) {
            mBalloonClass = in.readString();
            mMarkerResId = in.readInt();
            mApiKey = in.readString();

            mLatitude = in.readDouble();
            mLongitude = in.readDouble();
            mZoomLevel = in.readInt();
            mSongArtist = in.readString();
            // Fields are read back in exactly the order writeToParcel writes them; adding,
            // removing or reordering a field in one place without the other shifts every later
            // read.
            mSongTitle = in.readString();
            
            // The null class loader makes the framework loader unpack the nested MapView state,
            // which holds framework types only.
            mLegacyState = in.readParcelable(null);
        }
        
        public State(MusicMapView mapView, Parcelable legacyState) {
            mBalloonClass = mapView.mInitParams.mBalloonClass;
            mMarkerResId = mapView.mInitParams.mMarkerResId;
            mApiKey = mapView.mInitParams.mApiKey;
            
            // GeoPoint holds microdegrees, so dividing by 1e6 gives degrees again: 40716480
            // becomes 40.71648.
            mLatitude = mapView.getMapCenter().getLatitudeE6() / 1e6;
            mLongitude = mapView.getMapCenter().getLongitudeE6() / 1e6;
            mZoomLevel = mapView.getZoomLevel();
            mSongArtist = mapView.mMapParams.mSongArtist;
            mSongTitle = mapView.mMapParams.mSongTitle;
            mLegacyState = legacyState;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mBalloonClass);
            dest.writeInt(mMarkerResId);
            dest.writeString(mApiKey);
            
            dest.writeDouble(mLatitude);
            dest.writeDouble(mLongitude);
            dest.writeInt(mZoomLevel);
            dest.writeString(mSongArtist);
            dest.writeString(mSongTitle);
            
            // The superclass state is written last so onRestoreInstanceState can hand it back to
            // MapView unchanged.
            dest.writeParcelable(mLegacyState, flags);
        }
        
        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
    
    /**
     * Default location when MapParams are not specified.
     */
    private static final double DEFAULT_LATITUDE = 40.71648;
    
    /**
     * Default location when MapParams are not specified.
     */
    private static final double DEFAULT_LONGITUDE = -73.97568;
    
    /**
     * Default zoom level to set.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 10;
    
    /**
     * Delay before starting auto-update checks. 
     */
    private static final int ENABLE_UPDATE_DELAY =  1400;

    /**
     * Interval between discovery checks.
     */
    private static final int REQUERY_CHECK_FREQ = 400;
    
    /**
     * Fallback zoom level passed to the fetch task.
     */
    private static final int RADIUS_FALLBACK_ZOOMLEVEL = 11;    
    
    private final Handler mHandler = new Handler();
    private boolean mUpdateEnabled = false;
    private Blip[] mBlips = null;
    private MapOverlay mOverlay = null;
    private FetchBlipsTask mFetchBlipsTask = null;
    private FetchBlipsTaskParams.ArtistTitleParams mFetchBlipsTaskParams = null;
    private InitParams mInitParams = null;
    private MapParams mMapParams = null;
    private Drawable mMarker = null;
    private BlipFetchStrategy mFetchStrategy = null;
    private BlipOverlayItem mCurrentItem = null;
    private MapBalloon mBalloon = null;
    private Listener mListener = null;

    /**
     * Constructor needed to set up required fields and refresh state of MapView
     * @param context - Parent app context.
     * @param initParams - Init parameters for MapView.
     * @param mapParams - Initial map parameters for MapView.
     */
    public MusicMapView(Context context, InitParams initParams, MapParams mapParams) {
        super(context, initParams.mApiKey);
        
        mInitParams = initParams;
        
        setClickable(true);
        setEnabled(true);
        displayZoomControls(true);
        setBackgroundDrawable(null);
        
        // The marker is loaded before the overlay is created, because MapOverlay reads mMarker in
        // its constructor.
        mMarker = getResources().getDrawable(initParams.mMarkerResId);
        mFetchStrategy = new BlipFetchStrategy(REQUERY_CHECK_FREQ);
        mOverlay = new MapOverlay();
        
        // A balloon class that cannot be found, has no (Context) constructor or is not a
        // MapBalloon ends here with an AssertionError.
        mBalloon = createMapBalloon(mInitParams.mBalloonClass);
                
        setupFetchStrategy();
        
        getOverlays().add(mOverlay);
        
        // reload needs mFetchStrategy, mBalloon and mOverlay, so it runs last.
        reload(mapParams);
    }
    
    /**
     * Sets optional balloon action listener in order to get callback when the balloon is clicked (eg. video play).
     * @param listener
     */
    public void setBalloonOnClickListener(MapBalloonActionListener listener) {
        mBalloon.setActionListener(listener);
    }
    
    /**
     * Creates an instance of the map balloon that will display the balloon UI.
     * @param balloonClass - C.N. to create.
     * @return a map balloon instance to use.
     */
    private MapBalloon createMapBalloon(String balloonClass) {
        try {
            // instantiate the balloon class by name through its (Context) constructor
            Class<?> clazz = Class.forName(balloonClass);
            Constructor<?> ctor = clazz.getConstructor(Context.class);
            return (MapBalloon) ctor.newInstance(getContext());
        } catch (Exception e) {
            // Any failure to load, construct or cast the balloon class becomes an AssertionError,
            // so a bad class name fails when the view is built.
            throw new AssertionError();
        }        
    }
        
    /**
     * Registers the pan and zoom-out conditions on the fetch strategy.
     */
    public void setupFetchStrategy() {
        // One time conditional instance is shared by the pan and zoom-out checks, so both use the
        // same elapsed-time rule.
        final ConditionSequence.Conditional timeConditional = mFetchStrategy.timeElaspedConditional();
        
        // panning check, gated by the elapsed time
        final ConditionSequence panCheck = mInitPanCheck();
        panCheck.addConditional(timeConditional);

        // zoom-out check, gated by the elapsed time
        final ConditionSequence zoomOutCheck = mInitZoomOutCheck();
        zoomOutCheck.addConditional(timeConditional);
        
        // top-level wrap required in order to pass in variables
        mFetchStrategy.addConditional(new ConditionSequence.Conditional() {
           public boolean eval() {
               return panCheck.all();
           }
        });        
        
        mFetchStrategy.addConditional(new ConditionSequence.Conditional() {
            public boolean eval() {
                return zoomOutCheck.all();
            }
        });        
    }
    
    /**
     * Initializes panning checks.
     * @return panCheck - Return contains only one Conditional.
     */
    private ConditionSequence mInitPanCheck() {
        final ConditionSequence panCheck = new ConditionSequence();
                
        panCheck.addConditional(new ConditionSequence.Conditional() {
            public boolean eval() {
                // we don't want to trigger a point update for animation transitions
                if (mFetchStrategy.centering) {
                    return false;
                }
                
                // the map has been panned if the center moved since the last recorded point
                return !(mFetchStrategy.centerPoint.equals(getMapCenter()));
            }
        });
        
        return panCheck;
    }
    
    /**
     * Initializes zooming (zoom out) check.
     * @return - zoomOutCheck contains only one Conditional.
     */
    private ConditionSequence mInitZoomOutCheck() {
        final ConditionSequence zoomOutCheck = new ConditionSequence();
        
        zoomOutCheck.addConditional(new ConditionSequence.Conditional() {
            public boolean eval() {
                // zoom level unchanged since the last fetch, ignore the rest
                if (mFetchStrategy.lastZoomLevel == getZoomLevel()) return false;
             
                // zoomed out below level 13, always allow an update
                if (getZoomLevel() < 13) return true;
                
                // otherwise compare against the last scroll time
                return System.currentTimeMillis() - mFetchStrategy.lastScrolledTime > REQUERY_CHECK_FREQ;
            }
        });
        
        return zoomOutCheck;
    }
    
    /**
     * Cancel any ongoing network activity on detachment; otherwise, it will try and access invalidated resources.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cleanup runs in this order: stop the update loop, close the balloon while mFetchStrategy
        // and mBalloon still exist, cancel the fetch, then clear the fields.
        super.onDetachedFromWindow();
        // This clears the flag and drops any check already posted.
        disableAutoUpdate();
        closeOverlayItem();
        if (mFetchBlipsTask != null) {
            mFetchBlipsTask.cancel();
            mFetchBlipsTask = null;
        }
        
        getOverlays().remove(mOverlay);
        
        setEnabled(false);
        displayZoomControls(false);     
        mBlips = null;
        mOverlay = null;
        mFetchBlipsTaskParams = null;
        mInitParams = null;
        mMapParams = null;
        mMarker = null;
        mFetchStrategy = null;
        mCurrentItem = null;
        mBalloon = null;
        mListener = null;
    }

    /**
     * Entry-point for enabling auto-update checks which occur on a fixed timeout.
     */
    public void enableAutoUpdate() {
        if (mUpdateEnabled == false) {
            mUpdateEnabled = true;
            // The flag keeps a second call from starting a second update loop. The first check is
            // forced, so a fetch always happens once the delay has passed.
            mHandler.postDelayed(new Runnable() { public void run() { doUpdateCheck(true); } }, ENABLE_UPDATE_DELAY);
        }
    }

    /**
     * Entry-point for disabling auto-update checks.
     */
    public void disableAutoUpdate() {
        if (mUpdateEnabled == true) {
            // Clearing the flag and dropping the posted check ends the loop, so a later enable
            // starts only one.
            mUpdateEnabled = false;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets a listener that is notified periodically on async calls.
     * @param listener
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }
    
    /**
     * Gets the currently focused OverlayItem.
     * @return the currently focused OverlayItem; null if none has focus.
     */
    public BlipOverlayItem getCurrentOverlayItem() {
        return mCurrentItem;
    }
    
    /**
     * Show an overlay item by specifying the location to display as a focused balloon.
     * @param item - Item to show balloon for.
     */
    private void showOverlayItem(final BlipOverlayItem item) {
        // make sure any previous balloons are closed
        closeOverlayItem();
        
        // set the new item to look at
        mCurrentItem = item;
        if (mCurrentItem != null) {            
            // enable animation phase in order to ignore animation updates while scrolling
            mFetchStrategy.centering = true;            
            
            getController().animateTo(mCurrentItem.getPoint(), new Runnable() {
                public void run() {
                    mBalloon.updateContent(item.getBlip());
                    // The balloon is placed at the map center, which is the blip's point once the
                    // animation has finished.
                    addView((View) mBalloon, new MapView.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT,
                            getMapCenter(),
                            mBalloon.getPivotOffsetX(), 
                            mBalloon.getPivotOffsetY(),
                            Gravity.TOP | Gravity.LEFT));
                    
                    // update animation points and release animation phase
                    mFetchStrategy.centerPoint = getMapCenter();
                    mFetchStrategy.centering = false;
                    
                    invalidate();
                }
            });
        }
    }
    
    /**
     * Close the overlay item, set focus to null, and stop any running animation.
     */
    public void closeOverlayItem() {
        mCurrentItem = null;
        // make sure balloon animation is terminated
        getController().stopAnimation(false);
        removeView((View) mBalloon);
        
        // register the current map center so that the pan check starts from here
        mFetchStrategy.centerPoint = getMapCenter();
        
        // the animation phase is over once the overlay item is closed
        mFetchStrategy.centering = false;
    }
    
    /**
     * Shows the localized music info in the balloon.
     */
    public void setShowLocationInfo(boolean showLoc) {
        mBalloon.setShowLocationInfo(showLoc);
    }
    
    /**
     * Updates the map with blips.
     * @param blips - The music blips to show in the map.
     */
    private void updateBlips(Blip[] blips) {
        // clear out the previous item
        closeOverlayItem();
        mBlips = blips;
        
        // show all blips
        mOverlay.refresh();
    }
    
    /**
     * Sets up the map center, zoom level and fetch parameters from the given map parameters.
     * @param mapParams - Map parameters to set.
     */
    public void reload(MapParams mapParams) {
        mMapParams = mapParams;
        
        // clear out any open balloon
        closeOverlayItem();
        
        // set up the new map parameters
        getController().setCenter(new GeoPoint((int)(mMapParams.mLatitude * 1e6), (int)(mMapParams.mLongitude * 1e6)));
        getController().setZoom(mMapParams.mZoomLevel);

        // set up helper params with a fresh fetch cache
        mFetchBlipsTaskParams = new FetchBlipsTaskParams.ArtistTitleParams();
        mFetchBlipsTaskParams.mFallbackZoomLevel = RADIUS_FALLBACK_ZOOMLEVEL;
        mFetchBlipsTaskParams.mMapView = this;
        mFetchBlipsTaskParams.mListener = this;
        // A fresh cache for each reload keeps results for earlier parameters out of the new
        // fetches.
        mFetchBlipsTaskParams.mFetchCache = new BlipsFetchCache();
        
        // add in song options only if both artist and title are given
        if (StringUtils.hasChars(mMapParams.mSongArtist) && StringUtils.hasChars(mMapParams.mSongTitle)) {
            mFetchBlipsTaskParams.mArtist = mMapParams.mSongArtist.trim();
            mFetchBlipsTaskParams.mTitle = mMapParams.mSongTitle.trim();
        }        
    }
    
    /**
     * Overrides to capture scrolling events.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        
        // store scroll-related information for the fetch strategy
        mFetchStrategy.hasScrolledSinceUpdate = true;
        mFetchStrategy.lastScrolledTime = System.currentTimeMillis();
    }
    
    /**
     * Checks if a blips update needs to occur and if so, starts a fetch, then schedules
     * the next check while auto update is enabled.
     * @param forceCheck - Fetch regardless of the fetch strategy.
     */
    private void doUpdateCheck(boolean forceCheck) {       
        // by this point, auto update must still be enabled...
        if (mUpdateEnabled) {
            if (mFetchStrategy.canFetch() || forceCheck) {
              // cancel current task if it exists
              if (mFetchBlipsTask != null) {
                // Only one fetch task is kept; a newer fetch replaces any one still running.
                mFetchBlipsTask.cancel(true);
                mFetchBlipsTask = null;
                Log.d("Pelvazo", "MusicMapView: cancelling current fetch task");
              }
              
              fetchBlips();
            }

            // The loop reposts only while the flag stays set, so disableAutoUpdate or onFetchError
            // stops it.
            if (mUpdateEnabled) {
                // schedule the next check after REQUERY_CHECK_FREQ
                mHandler.postDelayed(new Runnable() {
                    public void run() { 
                        doUpdateCheck(false);
                    }
                  }, REQUERY_CHECK_FREQ);
            }
        }
    }
    
    /**
     * Callback that is called when task completes with results.
     */
    @Override
    public void onFetchBlipsCompleted(Blip[] results) {
        try {
            // update items only if we have new ones to show
            if (results != null && results.length > 0) {
                updateBlips(results);
            }

            // forces redraw with blips (or the balloon)
            invalidate();
        } catch (Exception e) {
            onFetchError(e);
        } finally {
            // The progress end is reported whether the update succeeded or failed.
            onProgress(false);
        }
    }

    /**
     * Entry point for fetching blips.
     */
    private void fetchBlips() {
        // update discovery information
        mFetchStrategy.hasScrolledSinceUpdate = false;
        mFetchStrategy.centerPoint = getMapCenter();
        mFetchStrategy.lastZoomLevel = getZoomLevel();
        
        mFetchBlipsTask = new CachingFetchBilpsTask();
        mFetchBlipsTask.execute(mFetchBlipsTaskParams);
        onProgress(true);
    }

    /**
     * Overriden in order to reconstruct the UI from last saved state plus saved MapParams that may inadvertently 
     * be overwritten in the legacy state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof State) {
            State svs = (State)state;
            
            // Only the wrapped MapView state goes to the superclass; it does not know the State
            // type.
            super.onRestoreInstanceState(svs.mLegacyState);
            
            // make sure to reinitialize the InitParams here in order to assign members like the ApiKey correctly
            mInitParams = new InitParams(svs);
            mMapParams = new MapParams(svs);
            
            // at this point, we have MapParams and InitParams
            reload(mMapParams);
            
        } else {
            Log.e("PelvaZo", "MusicMapView:onRestoreInstanceState: " + state);
            super.onRestoreInstanceState(state);
        }
    }
    
    /**
     * Overriden in order to save the current map state with MapView's last saved state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {       
        // The MapView state is wrapped rather than replaced, so both sets of state survive a save
        // and restore.
        return new State(this, super.onSaveInstanceState());
    }
    
    /**
     * Callback that is called if there was an error in the task.
     */
    @Override
    public void onFetchError(Exception e) {
        Log.e("PelvaZo", "MusicMapView Exception", e);
        
        // stop trying to refresh to avoid showing the same server error over and over
        disableAutoUpdate();

        onProgress(false);

        if (mListener != null) {
            mListener.onError(e);
        }
    }
    
    /**
     * Callback that is notified on each async operation.
     * @param isInProgress - true if in-progress; false otherwise.
     */
    protected void onProgress(boolean isInProgress) {
        if (mListener != null) {
            mListener.onProgress(isInProgress);
        }
    }
}
