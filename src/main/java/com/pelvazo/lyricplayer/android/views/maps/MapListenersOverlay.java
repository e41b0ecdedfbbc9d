/*
 * Holds the current MapListenersList and turns each entry into a MapListenerOverlayItem. Fans and
 * muses get the friend pin, and everyone else gets the default user pin. Every list change goes
 * through setListeners, which replaces or merges the list, sorts it by rank, clears focus and
 * calls populate; populate then rebuilds the items through size and createItem, so item indices
 * always equal list indices. Items are drawn in index order, so higher-ranked listeners are drawn
 * last and end up on top. Taps go to the owning MusicMapView, and getNext/getPrevious walk the
 * sorted list cyclically.
 */
package com.pelvazo.lyricplayer.android.views.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.MapListener;
import com.pelvazo.common.discover.MapListenersList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An {@link com.google.android.maps.ItemizedOverlay} that handles {@link com.pelvazo.common.discover.MapListener}
 * items.
 */
public class MapListenersOverlay extends ItemizedOverlay<MapListenerOverlayItem> {
	/** Limit on the total number of map overlay items kept when merging lists. */
	private static final int MAP_OVERLAYS_LIMIT = 200;
	private Drawable mFriendPin;
	private MusicMapView mOwnerMap;
	private MapListenersList mListeners = new MapListenersList();

	/**
	 * Construct a {@link MapListenersOverlay} using passed pin drawables
	 *
	 * @param ownerMap the {@link MusicMapView} required for activity purposes
	 * @param friendPin the default friend pin to use
	 * @param userPin the pin to use for non friends
	 */
	public MapListenersOverlay(MusicMapView ownerMap, Drawable friendPin, Drawable userPin) {
		// boundCenter centres the drawable's bounds on the point; the user pin becomes the marker
		// used whenever an item's own marker is null.
		super(boundCenter(userPin));
		mFriendPin = boundCenter(friendPin);
		mOwnerMap = ownerMap;
		// The overlay must be populated before it is drawn; at this point the list is empty, so
		// there are zero items.
		populate();
	}

	@Override
	protected int getIndexToDraw(int drawingOrder) {
		// Returning the drawing order unchanged draws items in list order instead of the
		// superclass ordering, so the sort in setListeners controls stacking.
		return drawingOrder;
	}

    @Override
    protected boolean onTap(final int index) {
    	// The tap index is also valid for mListeners, because createItem builds item i from list
    	// entry i; returning true consumes the tap.
    	mOwnerMap.activateMapListener(mListeners.get(index));
        return true;
    }

	@Override
	protected MapListenerOverlayItem createItem(int i) {
		MapListener l = mListeners.get(i);
		Drawable d = null;
		// Non-friends get a null pin, so the user pin passed to the constructor is used for them.
		if (l.isFan || l.isMuse) {
			d = mFriendPin;
		}
		return new MapListenerOverlayItem(l, d);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Always draw without the shadow pass
		super.draw(canvas, mapView, false);
	}

	@Override
	public int size() {
		// Field initializers run after the super constructor, so mListeners can still be null if
		// size() is reached during it; zero is reported in that case.
		return mListeners == null ? 0 : mListeners.size();
	}

	/**
	 * Get all listeners in this overlay
	 *
	 * @return a list of {@link com.pelvazo.common.discover.MapListener}
	 */
	public List<MapListener> getListeners() {
		return mListeners;
	}

	/**
	 * Set the {@link com.pelvazo.common.discover.MapListener}s that this {@link MapListenersOverlay} uses
	 *
	 * @param listeners
	 * @param doMerge
	 */
	public void setListeners(MapListenersList listeners, boolean doMerge) {
		if (listeners == null) {
			mListeners = new MapListenersList();
		}
		else {
			if (doMerge) {
				// Combines the incoming list with the current one, passing MAP_OVERLAYS_LIMIT as
				// the cap on the result.
				mListeners = MapListenersList.merge(listeners, mListeners, MAP_OVERLAYS_LIMIT);
			}
			else {
				mListeners = listeners;
			}
		}

		Log.d("new listeners list count " + mListeners.size());

		// Ascending sort by rank puts fans and muses at the end, so with getIndexToDraw they are
		// drawn over plain listeners.
		Collections.sort(mListeners, new MapListenersComparator());

		// Focus is cleared before repopulating because old indices may now point at different
		// listeners.
		setLastFocusedIndex(-1);
		populate();
	}

	/**
	 * Get the next listener after that passed to this method
	 *
	 * @param listenerRef
	 * @return a {@link com.pelvazo.common.discover.MapListener} which follows the passed {@link com.pelvazo.common.discover.FollowUser}
	 */
	public MapListener getNext(FollowUser listenerRef){
		// indexOf matches by equals, so a reference that is not in the list gives -1 and triggers
		// the random branch.
		int idx = mListeners.indexOf(listenerRef);
		if (-1 == idx) {
			if (size() > 0) {
				// Math.random() * size() truncates to 0 through size() - 1; for example,
				// with 5 listeners one of indices 0 to 4 is returned, and with a single listener
				// index 0 is returned.
				return mListeners.get((int)(Math.random() * size()));  // Get a random value.
			}
			else {
				return null;
			}
		} else if (idx == size() - 1) {
			// Wraps around from the last listener to the first.
			return mListeners.get(0);
		} else {
			return mListeners.get(idx + 1);
		}
	}

	/**
	 * Get the listener before that passed to this method
	 *
	 * @param listenerRef
	 * @return a {@link com.pelvazo.common.discover.MapListener} containing the previous listener
	 */
	public MapListener getPrevious(FollowUser listenerRef) {
		int idx = mListeners.indexOf(listenerRef);
		if (-1 == idx) {
			if (size() > 0) {
				return mListeners.get((int)(Math.random() * size()));  // Get a random value.
			}
			else {
				return null;
			}
		} else if (idx == 0) {
			// Wraps around from the first listener to the last.
			return mListeners.get(size() - 1);
		} else {
			return mListeners.get(idx - 1);
		}
	}

	/**
	 * Get the first item in this overlay
	 *
	 * @return a {@link com.pelvazo.common.discover.MapListener}
	 */
	public MapListener getFirstItem() {
		int s = size();
		if (s > 0) {
			return mListeners.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Get the last item in this overlay
	 *
	 * @return a {@link com.pelvazo.common.discover.MapListener}
	 */
	public MapListener getLastItem() {
		int s = size();
		if (s > 0) {
			return mListeners.get(size() - 1);
		} else {
			return null;
		}
	}

	/**
	 * Find the {@link com.pelvazo.common.discover.MapListener} with this uuid
	 *
	 * @param uuid
	 * @return a matching {@link com.pelvazo.common.discover.MapListener} object
	 */
	public MapListener findListenerByUUID(String uuid) {
		for (MapListener l: mListeners) {
			String id = l.uuid;
			// Returns the first match in list order, or null when no uuid matches.
			if (0 == StringUtils.compare(uuid, id)) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Re-populates the overlay from the current listeners list.
	 */
	public void refresh() {
		populate();
	}

	/**
	 * Get all listeners in the supplied bounding box
	 * @param topLeft
	 * @param bottmRight
	 * @return a {@link List} containing all listeners in the supplied bounds
	 */
	public ArrayList<MapListener> getListenersIn(GeoPoint topLeft, GeoPoint bottmRight) {
		// Assumes topLeft has the larger latitude and the smaller longitude. The tests are strict,
		// so points lying exactly on an edge are excluded.
		int l = topLeft.getLongitudeE6();
		int r = bottmRight.getLongitudeE6();
		int t = topLeft.getLatitudeE6();
		int b = bottmRight.getLatitudeE6();
		ArrayList<MapListener> result = new ArrayList<MapListener>();
		for (MapListener listener: mListeners) {
			// Every listener must have a non-null point here, or this loop throws.
			GeoPoint geoPoint = listener.getLocation().point;
			int x = geoPoint.getLongitudeE6();
			int y = geoPoint.getLatitudeE6();
			if (x > l && x < r && y < t && y > b) {
				result.add(listener);
			}
		}
		return result;
	}

	private class MapListenersComparator implements Comparator<MapListener> {

		@Override
		public int compare(MapListener lhs, MapListener rhs) {
			Integer val0 = getVal(lhs);
			Integer val1 = getVal(rhs);
			return val0.compareTo(val1);
		}
		private int getVal(MapListener item) {
			// Rank adds 1 for a non-empty uuid, 2 for a fan and 4 for a muse; for example, a fan
			// with a uuid scores 3, a muse without one scores 4, and the maximum is 7.
			int val = (TextUtils.isEmpty(item.uuid) ? 0: 1) +
					(item.isFan ? 2 : 0) +
					(item.isMuse ? 4 : 0);
			return val;
		}
	}
}
