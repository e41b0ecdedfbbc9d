/*
 * A MapView that owns two overlays: a my-location overlay that saves every location change through
 * PreferenceTools, and the MapListenersOverlay of listener pins. While auto update is enabled,
 * doUpdateCheck runs on this view's Handler every REQUERY_CHECK_FREQ ms after an initial
 * ENABLE_UPDATE_DELAY. Each check asks the MapListenersActionListener for a new list when the
 * centre or zoom has changed or too much time has passed. A request marks a fetch in flight until
 * setMapListeners delivers the result. setListenersDisplayParams must be called before pins can
 * show, and detaching tears both overlays down.
 */
package com.pelvazo.lyricplayer.android.views.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.pelvazo.common.Log;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.MapListener;
import com.pelvazo.common.discover.MapListenersList;
import com.pelvazo.common.hacks.HackedMyLocationOverlay;
import com.pelvazo.common.model.PelvaZoUser;
import com.pelvazo.common.preferences.PreferenceTools;

/**
 * Customizations to the android Maps {@link com.google.android.maps.MapView}
 * - Requests nearby listeners on pan / zoom
 * - provides and reports interactions with the {@link com.google.android.maps.ItemizedOverlay}
 *
 */
public class MusicMapView extends MapView {
	/**
	 * Two minutes in milliseconds; after this long without a delivery, a refetch is requested even
	 * if the map has not moved.
	 */
	private static final int TIMEOUT_UPDATE = 1000 * 60 * 2;
	private static final int REQUERY_CHECK_FREQ = 400;
	private static final int SCROLL_WAIT_TIMEOUT = 500;
	public static final int DEFAULT_ZOOM_LEVEL = 10;
	private static final int ENABLE_UPDATE_DELAY = 1400;

	private enum RequestCause {
		TIMEOUT, ZOOM, PAN
	}

	private Handler mHandler = new Handler();

	private MapListenersOverlay mOverlay;
	private HackedMyLocationOverlay mMyLocationOverlay;
	/**
	 * Centre and zoom recorded at the last request; canFetch compares the live map against them.
	 */
	private GeoPoint mLastKnownCenter;
	private int mLastKnownZoom;
	private MapListener mCurrentMapListener;
	private long mLastFetchTime;
	private MapListenersActionListener mBlipActionListener;
	/**
	 * True while a request is in flight, as reported by requestListUpdate; it blocks new requests
	 * until setMapListeners clears it.
	 */
	private boolean mIsFetching;
	/**
	 * True while animateTo is centring on a listener, so the intermediate centres of the animation
	 * do not trigger fetches.
	 */
	private boolean mIsCentering;
	private boolean mUpdateEnabled; // true while auto update is enabled
	private RequestCause mLastRequestCause;
	private long mLastScrollTimeScrolledTime;

	/**
	 * Construct a {@link MusicMapView}
	 *
	 * @param ctx
	 * @param Gmaps the maps API key
	 * @param user
	 * @param appKey
	 * @param appSecret
	 * @param userPin drawable resource id for the user's own location
	 */
	public MusicMapView(final Context ctx, String Gmaps, final PelvaZoUser user, final String appKey, final String appSecret, int userPin) {
		super(ctx, Gmaps);
        setClickable(true);
        setEnabled(true);
        displayZoomControls(false);
        setBackgroundDrawable(null);

        // Don't use 'addMyLocationOverlay' because that just adds vanilla Overlay,
        // not HackedMyLocationOverlay.
        mMyLocationOverlay = new HackedMyLocationOverlayImpl(ctx.getApplicationContext(), this, userPin, user, appKey, appSecret);
        mMyLocationOverlay.enableMyLocation();
        getOverlays().add(mMyLocationOverlay);
    }

	/**
	 * Set the drawables that will be used to represent listener and user pins
	 *
	 * @param followedPin
	 * @param userPin
	 */
	public void setListenersDisplayParams(Drawable followedPin, Drawable userPin) {
		// setMapListeners ignores delivered lists while mOverlay is null, so this must run before
		// pins can appear.
		mOverlay = new MapListenersOverlay(MusicMapView.this, followedPin, userPin);
		getOverlays().add(mOverlay);
	}

	public void enableMyLocationOverlay() {
		if (null != mMyLocationOverlay) {
			mMyLocationOverlay.enableMyLocation();
		}
	}

	public void disableMyLoactionOverlay() {
		if (null != mMyLocationOverlay) {
			mMyLocationOverlay.disableMyLocation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Disabling stops polling: the flag is cleared and any pending check is dropped.
		disableAutoUpdate();
		if (mOverlay != null) {
			getOverlays().remove(mOverlay);
			mOverlay = null;
		}
		if (mMyLocationOverlay != null) {
			mMyLocationOverlay.disableMyLocation();
			getOverlays().remove(mMyLocationOverlay);
			mMyLocationOverlay.onDetachedFromWindow();
			mMyLocationOverlay = null;
		}
		setEnabled(false);
		displayZoomControls(false);
	}

	public void enableAutoUpdate() {
		// The guard keeps repeated calls from starting a second polling loop while one is running.
		if (!mUpdateEnabled) {
			mUpdateEnabled = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					doUpdateCheck(false);
				}
			}, ENABLE_UPDATE_DELAY);
		}
	}

	public void disableAutoUpdate() {
		mUpdateEnabled = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Programmatically activate the listener - center map on listener's marker
	 *  and display listener info above the view
	 * @param mapListener the listener
	 */
	public void activateMapListener(final MapListener mapListener) {
		mCurrentMapListener = mapListener;
		GeoPoint pt = mapListener.getLocation().point;
		// The flag is cleared, and the centre recorded, only when the animation ends, so the move
		// itself never counts as a pan.
		mIsCentering = true;
		getController().animateTo(pt, new Runnable() {
			@Override
			public void run() {
				mIsCentering = false;
				mLastKnownCenter = getMapCenter();
				if (mBlipActionListener != null) {
					mBlipActionListener.onBlipActivated(MusicMapView.this, mapListener);
				}
				invalidate();
			}
		});
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		mLastScrollTimeScrolledTime = System.currentTimeMillis();
	}

	private void doUpdateCheck(boolean force) {
		if (mUpdateEnabled) {
			if (canFetch(force)) {
				fetchBlips();
			}
			// The flag is read again because the fetch callback may have disabled updates.
			if (mUpdateEnabled) { // in case we just disabled
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						doUpdateCheck(false);
					}
				}, REQUERY_CHECK_FREQ);
			}
		}
	}

	private boolean canFetch(boolean force) {
		long now = System.currentTimeMillis();
		// force only matters when nothing else triggers; while centring or fetching the result is
		// always false, even when forced.
		boolean canLoad = force;
		if (!mIsCentering && !mIsFetching) {
			// The first check, when mLastKnownCenter is still null, always counts as a pan.
			if (!getMapCenter().equals(mLastKnownCenter)) {
				Log.d("requesting - center changed");
				mLastRequestCause = RequestCause.PAN;
				canLoad = true;
			}
			else if (mLastKnownZoom != getZoomLevel()) {
				Log.d("requesting - zoom changed");
				mLastRequestCause = RequestCause.ZOOM;
				canLoad = true;
			}
			else if (TIMEOUT_UPDATE < now - mLastFetchTime) {
				Log.d("requesting - wait too long");
				mLastRequestCause = RequestCause.TIMEOUT;
				canLoad = true;
			}
		}
		else {
			Log.d("requesting - not - fetch/center ["+mIsFetching+"]["+mIsCentering+"]");
			canLoad = false;
		}
		return canLoad;
	}

	private void fetchBlips() {
		// Centre and zoom are recorded before asking, so the next check only fires on further
		// movement.
		mLastKnownCenter = getMapCenter();
		mLastKnownZoom = getZoomLevel();
		if (null != mBlipActionListener) {
			// A false return means no request is pending, and polling may trigger again on the
			// next change; with no listener set, nothing is requested.
			mIsFetching = mBlipActionListener.requestListUpdate(this);
		}
	}

	public void setBlipActionListener(MapListenersActionListener listener) {
		mBlipActionListener = listener;
	}

	/**
	 * Get the overlay that provides the {@link com.pelvazo.common.discover.MapListener} items
	 *
	 * @return the {@link MapListenersOverlay} that provides {@link com.pelvazo.common.discover.MapListener} info
	 */
	public MapListenersOverlay getListenersOverlay() {
		return mOverlay;
	}
	
	/**
	 * Call this method to force a check for newly fetched items.
	 */
	public void refresh() {
		doUpdateCheck(true);
		invalidate();
	}
	
	/**
	 * Requests that the map display the passed {@link com.pelvazo.common.discover.MapListenersList} on the map
	 *
	 * @param listeners
	 */
	public void setMapListeners(MapListenersList listeners){
		// Delivery restarts the timeout and allows new requests.
		mLastFetchTime = System.currentTimeMillis();
		mIsFetching = false;
		if (mCurrentMapListener != null && listeners != null) { // If listener is currently active, refresh the reference
			MapListener ref = null;
			// Re-points the active listener at its entry in the new list, keeping the last match,
			// or null when it is absent.
			for (MapListener l: listeners) {
				if (FollowUser.areSame(l, mCurrentMapListener)) {
					ref = l;
				}
			}
			mCurrentMapListener = ref;
		}
		if (mOverlay != null) {
			// Always merges with the pins already shown, rather than replacing them.
			mOverlay.setListeners(listeners, true);
		}
		invalidate();
	}

	/**
	 * Get the currently active {@link com.pelvazo.common.discover.MapListener}
	 *
	 * @return the currently active {@link com.pelvazo.common.discover.MapListener}
	 */
	public MapListener getCurrentListener() {
		return mCurrentMapListener;
	}

	/**
	 * Listener that receives list update and on Listener active/deactive update events
	 */
	public interface MapListenersActionListener {
		public void onBlipActivated(MusicMapView Gmaps, MapListener listener);
		public boolean requestListUpdate(MusicMapView Gmaps);
		public void onBlipDeactivated(MusicMapView Gmaps, FollowUser followedUser, boolean isFacebookUser);
	}

	/**
	 * Get the number of items currently visible on the map (or, at least, those onscreen)
	 *
	 * @return number of listeners in viewable area
	 */
	public int getVisibleListenersCount() {
		if (null == mOverlay) {
			return 0;
		}
		Projection proj = getProjection();
		GeoPoint topLeft = proj.fromPixels(0, 0);
		// The visible bounds come from the pixel corners of the measured view, converted through
		// the current projection.
		GeoPoint botRight = proj.fromPixels(getMeasuredWidth(), getMeasuredHeight());
		return mOverlay.getListenersIn(topLeft, botRight).size();
	}

    private static class HackedMyLocationOverlayImpl extends HackedMyLocationOverlay {

        private final Context mContext;
    	private final PelvaZoUser mUser;
    	private final String mApiKey;
    	private final String mApiSecret;

    	public HackedMyLocationOverlayImpl(Context context, MapView mapView, int userPin, PelvaZoUser user, String appKey, String appSecret) {
            super(context, mapView, userPin);
            mContext = context;
            mUser = user;
            mApiKey = appKey;
            mApiSecret = appSecret;
		}

        @Override
        public synchronized void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            // The fix is first handled by the base overlay, then saved with the user and app
            // credentials.
            PreferenceTools.saveLocationChange(mContext, location, mUser, mApiKey, mApiSecret);
        }
    }
}
