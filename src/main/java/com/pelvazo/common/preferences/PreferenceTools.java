/*
 * Stores and reads app preferences in the private "PelvaZoPrefsFile" store, chiefly the last
 * known location. saveLocationChange writes the coordinates and provider, then launchLookupTask
 * starts a background LocationLookupTask that resolves place names and writes them back through
 * saveLocationInfoChange. Only one lookup is tracked at a time, in a static field guarded by
 * mLocationResolveLock. A single static preference listener fires once when the provider key
 * changes, and each saveLocationChange writes that key. The read methods rebuild a GeoPoint,
 * Location or LocationInfo from the stored values and return null or a zero-coordinate default,
 * depending on inAllowNull.
 */
package com.pelvazo.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.model.PelvaZoUser;

import java.util.List;
import java.util.Map;

public class PreferenceTools {

	/**
	 * Some preference keys
	 */
	
    public static final String PREFS_NAME = "PelvaZoPrefsFile";
    public static final String PREFS_LAST_KNOWN_LOCATION_LATITUDE = "last_location_lat";
    public static final String PREFS_LAST_KNOWN_LOCATION_LONGITUDE = "last_location_lng";
    public static final String PREFS_LAST_KNOWN_LOCATION_CITY = "last_city";
    public static final String PREFS_LAST_KNOWN_LOCATION_REGION = "last_region";
    public static final String PREFS_LAST_KNOWN_LOCATION_COUNTRY = "last_country";
    public static final String PREFS_LAST_KNOWN_LOCATION_PROVIDER = "last_location_prov";
    /**
     * hasAnsweredLocationDialog checks only whether this key exists, while
     * consentedToLocationUpdates reads its boolean value.
     */
    public static final String PREFS_CONSENT_TO_LOCATION = "consent_to_location";
    public static final String PREFS_LAST_FM_USER = "last_fm_username";
    public static final String PREFS_LAST_FM_PASS = "last_fm_pass";
    public static final String PREFS_LAST_FM_AUTO_SCROBBLE = "last_fm_scrobble";
    
    public static final String PREFS_HEADSET_UNPLUG_PAUSE_LOCAL = "pauselocal_on_headset_unplug";

	

	/************************************
	 * methods
	 ************************************/

    
    public static interface LocationChangedListener
    {
    	public void onLocationChanged();
    }
    
    /**
     * Holds the one pending one-shot listener; it is null until registerLocationChangeListener
     * runs and goes back to null after the listener has fired.
     */
    private static OnSharedPreferenceChangeListener sSharedPreferenceListener = null;
    
    public static void registerLocationChangeListener( Context inContext, final LocationChangedListener listener)
    {
        // get main preferences if they exist
        SharedPreferences prefs = inContext.getSharedPreferences(PreferenceTools.PREFS_NAME,
                Context.MODE_PRIVATE);
        

        // When a listener is already pending, that existing one is registered again and the
        // listener argument of this call is never attached.
        if ( sSharedPreferenceListener == null )
        {
        	
        	sSharedPreferenceListener = new OnSharedPreferenceChangeListener()
			{
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				    // right now, we only want to detect when the entire location has been changed,
				    // so we don't double fire.  this really needs to be rethought, but with multiple
				    // listeners and potentially multiple interested activities, it just needs to 
				    // be an entirely different implementation
					if (key.equals(PREFS_LAST_KNOWN_LOCATION_PROVIDER) )
					{
					    // Only the provider key triggers the callback, so one saveLocationChange
					    // gives one callback even though it also writes latitude and longitude.
					    if (listener != null)
					        listener.onLocationChanged();
					    // Unregistering and clearing the static field make this a one-shot
					    // listener; a later registerLocationChangeListener call builds a new one.
					    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

					    sSharedPreferenceListener = null;
					}
				}
			};
			
        }
        
		prefs.registerOnSharedPreferenceChangeListener( sSharedPreferenceListener );
    }
    
    
    /*
     * Checks for the existence of a value under the key that asks for location permissions moving forward.  This
     * is done to determine whether or not to show a first launch alert dialog regarding location
     * permission. 
     * 
     * @param inContext
     * @return
     */
    public static boolean hasAnsweredLocationDialog( Context inContext ) 
    {
        SharedPreferences prefs = inContext.getSharedPreferences(PreferenceTools.PREFS_NAME,
                Context.MODE_PRIVATE);
        
        // A stored false also counts as answered; only a missing key makes this return false.
        Map<String,?> map = prefs.getAll();
        return map.containsKey( PreferenceTools.PREFS_CONSENT_TO_LOCATION );
    }
    
    
    public static void unregisterLocationChangeListener( Context inContext)
    {
    	if (sSharedPreferenceListener != null)
    	{
	        SharedPreferences prefs = inContext.getSharedPreferences(PreferenceTools.PREFS_NAME,
	                Context.MODE_PRIVATE);
	        
			// sSharedPreferenceListener is reset here, so a later
			// registerLocationChangeListener call builds a new object with the callback it is
			// given.
			prefs.unregisterOnSharedPreferenceChangeListener( sSharedPreferenceListener );
			sSharedPreferenceListener = null;
    	}
    }

    
    /**
     * Returns the current user preference as to whether or not they have chosen to allow location updates.
     * 
     * @param inContext
     * @return
     */
    public static boolean consentedToLocationUpdates(Context inContext)
    {
        SharedPreferences settings = inContext.getSharedPreferences( 
               PreferenceTools.PREFS_NAME, Context.MODE_PRIVATE);
        
        
        // Defaults to false, so location is treated as refused until the user has answered.
        return settings.getBoolean(PREFS_CONSENT_TO_LOCATION, false);
    }
    
    
    /**
     * Retrieves the user preference that says whether or not to pause the local screen 
     * when the headset is unplugged.
     * 
     * @param inContext
     * @return
     */
    public static boolean shouldPauseLocalOnUnplugHeadset(Context inContext)
    {
        SharedPreferences settings = inContext.getSharedPreferences( 
               PreferenceTools.PREFS_NAME, Context.MODE_PRIVATE);
        
        
        // Defaults to true when the user has never set this option.
        return settings.getBoolean(PREFS_HEADSET_UNPLUG_PAUSE_LOCAL, true);
    }
    
    /**
     * Helper for other methods.  Lower level save that simply takes the information from
     * the LocationInfo object and stores it.
     * 
     * @param inContext
     * @param inLocationInfo
     */
    public static void saveLocationInfoChange ( Context inContext,  LocationInfo inLocationInfo )
    {
        // Only country, city and region are written; the coordinates and provider stay as
        // saveLocationChange stored them.
        SharedPreferences settings = inContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        Editor e = settings.edit();

        e.putString(PREFS_LAST_KNOWN_LOCATION_COUNTRY, inLocationInfo.country);
        e.putString(PREFS_LAST_KNOWN_LOCATION_CITY, inLocationInfo.city);
        e.putString(PREFS_LAST_KNOWN_LOCATION_REGION, inLocationInfo.region);
        e.commit();
    }
    
    
    /**
     * saves a Location object, then sets up & runs an async task to resolve info from location.
     * 
     * @param inContext
     * @param inLocation
     * @param inUser
     * @param inZuneTag
     * @param inCellularID
     */
    public static void saveLocationChange ( Context inContext, final Location inLocation,
            final PelvaZoUser inUser, final String inZuneTag, final String inCellularID )
    {
        SharedPreferences settings = inContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        Editor e = settings.edit();
        String previousProvider = settings.getString(PREFS_LAST_KNOWN_LOCATION_PROVIDER, null);

        // Coordinates are narrowed to float to fit putFloat and keep about seven significant
        // digits.
        e.putFloat(PREFS_LAST_KNOWN_LOCATION_LATITUDE, (float) inLocation.getLatitude());
        e.putFloat(PREFS_LAST_KNOWN_LOCATION_LONGITUDE, (float) inLocation.getLongitude());
        // This is the key that the listener from registerLocationChangeListener watches, so this
        // commit triggers it when the provider changes; otherwise it is called below, on the main
        // thread as preferences call it.
        e.putString(PREFS_LAST_KNOWN_LOCATION_PROVIDER, inLocation.getProvider());
        e.commit();
        if (TextUtils.equals(previousProvider, inLocation.getProvider()))
        {
            final SharedPreferences prefs = settings;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    OnSharedPreferenceChangeListener l = sSharedPreferenceListener;
                    if (l != null)
                        l.onSharedPreferenceChanged(prefs, PREFS_LAST_KNOWN_LOCATION_PROVIDER);
                }
            });
        }
        
        Log.d( "Location updated: Provider: " + inLocation.getProvider() +
            " latitude: " + String.valueOf( inLocation.getLatitude() ) + 
            " longitude: " + String.valueOf( inLocation.getLongitude() ) );

        // The lookup starts after the commit, so readers see the new coordinates before the place
        // names are updated.
        launchLookupTask( inContext, inLocation, inUser, inZuneTag, inCellularID );
    }
    
    
    /**
     * Looks up the location information stored on shared preferences and returns
     * a GeoPoint.
     * 
     * @param inContext
     * @return
     */
    public static GeoPoint readLastSavedGeoPoint (Context inContext, boolean inAllowNull)
    {
        SharedPreferences settings = inContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // NaN means "no value". It stays when there is no consent, and it is also the getFloat
        // default when nothing was stored.
        Float latitude = Float.NaN;
        Float longitude = Float.NaN;
        if (consentedToLocationUpdates(inContext))
        {
            latitude = settings.getFloat(PREFS_LAST_KNOWN_LOCATION_LATITUDE, Float.NaN);
            longitude = settings.getFloat(PREFS_LAST_KNOWN_LOCATION_LONGITUDE, Float.NaN);
        }
        
        GeoPoint point = null;
        if ( ! latitude.isNaN() && ! longitude.isNaN() )
        {
            // Degrees are scaled to microdegrees and truncated; a stored latitude of 51.5 becomes
            // 51500000.
            point = new GeoPoint( (int) (latitude * 1E6),  (int) (longitude * 1E6));
        } else if (!inAllowNull)
        {
            // if there isn't a valid location stored, just return null island
            point = new GeoPoint( 0, 0 );
        }
        return point;
    }
    
    
    /**
     * Looks up the location information stored on shared preferences and returns
     * an Android Location object.
     * 
     * @param inContext
     * @return
     */
    public static Location readLastSavedLocation (Context inContext, boolean inAllowNull )
    {
        SharedPreferences settings = inContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The provider is read even without consent and falls back to "unknown", so the
        // zero-coordinate default still carries a provider name.
        String provider = settings.getString(PREFS_LAST_KNOWN_LOCATION_PROVIDER, "unknown");
        
        Float latitude = Float.NaN;
        Float longitude = Float.NaN;
        if (consentedToLocationUpdates(inContext))
        {
            latitude = settings.getFloat(PREFS_LAST_KNOWN_LOCATION_LATITUDE, Float.NaN);
            longitude = settings.getFloat(PREFS_LAST_KNOWN_LOCATION_LONGITUDE, Float.NaN);
        }
        
        Location location = null;
        if ( ! latitude.isNaN() && ! longitude.isNaN() )
        {
            location = new Location(provider);
            location.setLongitude(longitude.floatValue());
            location.setLatitude(latitude.floatValue());
        } else if (!inAllowNull)
        {
            // if there isn't a valid location stored, just return null island
            location = new Location(provider);
            location.setLongitude(0);
            location.setLatitude(0);
        }
        return location;
    }
    
    
    /**
     * Looks up the location information stored on shared preferences and returns
     * a PelvaZo LocationInfo object
     * 
     * @param inContext
     * @return
     */
    public static LocationInfo readLastSavedLocationInfo (Context inContext, boolean inAllowNull )
    {
        SharedPreferences settings = inContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        String country = settings.getString(PREFS_LAST_KNOWN_LOCATION_COUNTRY, "");
        String region = settings.getString(PREFS_LAST_KNOWN_LOCATION_REGION, "");
        String city = settings.getString(PREFS_LAST_KNOWN_LOCATION_CITY, "");

        // inAllowNull is passed through. When it is false the point is never null, so only an
        // empty country leads to the default below.
        GeoPoint point = readLastSavedGeoPoint(inContext, inAllowNull);
        
        LocationInfo locationInfo = null;
        // An empty country means no lookup result has been saved yet; region and city may still be
        // empty strings on this path.
        if ( ! TextUtils.isEmpty(country) && point != null)
        {
            locationInfo = new LocationInfo();
            locationInfo.city = city;
            locationInfo.country = country;
            locationInfo.region = region;
            locationInfo.point = point;
            // prepareName runs only on this filled-in path; the default object below is returned
            // without it.
            locationInfo.prepareName();
        } else if (!inAllowNull)
        {
            // return a default location info
            locationInfo = new LocationInfo();
        }
        return locationInfo;
    }
    
    

    /**
     * The lookup being tracked. Each launchLookupTask replaces it, and the task clears it when it
     * finishes without having been cancelled.
     */
    private static LocationLookupTask mLocationLookupTask = null;
    /**
     * Guards every read and write of mLocationLookupTask, both in launchLookupTask and in the
     * task's completion handlers.
     */
    private static final Object mLocationResolveLock = new Object();
    
    
    public static class LocationLookupTask extends UserTask<Location, Void, LocationInfo> {

        /**
         * mApiKey and mApiSecret receive the zuneTag and cellularID given to launchLookupTask and
         * pass them to LocationLookupRequest in that same order.
         */
        private final Context mCtx;
        private final PelvaZoUser mUser;
        private final String mApiKey;
        private final String mApiSecret;
        

        public LocationLookupTask(Context ctx, PelvaZoUser user, String apiKey, String apiSecret) {
            mCtx = ctx;
            mUser = user;
            mApiKey = apiKey;
            mApiSecret = apiSecret;
        }
        
        @Override
        protected LocationInfo doInBackground(Location... params) throws Exception {
            LocationLookupRequest mRequest = new LocationLookupRequest(mUser, mApiKey, mApiSecret);
            // Only the first Location passed to execute is resolved.
            return mRequest.resolveLocationInfo(params[0]);
        }

        @Override
        protected void onResults(LocationInfo result) {
            try {
                // A failed save is logged and swallowed, so the finally block still releases the
                // task slot.
                saveLocationInfoChange(mCtx, result);
            } catch (Exception e) {
                Log.e("unable to save last location info to preferences", e);
            } finally {
                
                // only close the task out if it hasn't been canceled
                synchronized (mLocationResolveLock) {
                    // A cancelled task has already been replaced in launchLookupTask, so clearing
                    // the field here would drop the reference to the newer running task.
                    if(!isCancelled())
                    {
                        mLocationLookupTask = null;
                    }
                }
            }
        }

        @Override
        protected void onError(Throwable e, Location... params) {
            try {
                // Errors are only logged, so the stored place names keep their previous values.
                Log.e("unable to resolve location info", e);
            } finally {
                
                // only close the task out if it hasn't been canceled
                synchronized (mLocationResolveLock) {
                    if(!isCancelled())
                    {
                        mLocationLookupTask = null;
                    }
                }
            }

        }
    }
    
    // starts a new lookup task, using cancel to close the older one if still running
    private static void launchLookupTask(Context mContext, Location location, 
            final PelvaZoUser user, final String zuneTag, final String cellularID) {

        // Cancel, create and execute all happen under the lock, so a finishing task cannot clear
        // the field between these steps.
        synchronized (mLocationResolveLock) {
            // if a lookup task is already running, cancel it.
            if(mLocationLookupTask != null) {
                // The old task is cancelled, so its isCancelled check in onResults and onError
                // leaves the new task in mLocationLookupTask.
                mLocationLookupTask.cancel(true);
            }

            mLocationLookupTask = new LocationLookupTask(mContext, user, zuneTag, cellularID);
            mLocationLookupTask.execute(location);
        }

    }
    

    /**
     * Asks the system LocationManager rather than the stored preferences. Returns null when no
     * enabled provider has a cached fix.
     */
    public static Location getDeviceLastKnownLocation (Context inContext)
    {
        Location location = null;
        
        LocationManager loc = (LocationManager) inContext.getSystemService(Context.LOCATION_SERVICE);
       
        // true limits the list to providers that are currently enabled.
        List<String> providers = loc.getProviders(true);
        
        // iterate through the enabled providers from last to first and
        // take the first last known location found.
        for (int i = providers.size() - 1; i >= 0; i--)
        {
            location = loc.getLastKnownLocation(providers.get(i));
            if (location != null)
                break;
        }
        return location;
    }

}
