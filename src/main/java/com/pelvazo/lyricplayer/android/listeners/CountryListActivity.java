/*
 * Shows a list of countries fetched from the server and, when one is tapped, opens either the
 * listeners map or the Top 50 chart for that country, depending on the destination read from the
 * parent controller's arguments. onResume starts a CountriesFetchTask whose callbacks fill the
 * list through CountriesAdapter and hide the loading view, and onPause cancels the task. For the
 * map destination, a country whose own coordinates are missing or unreadable is geocoded by name
 * on a worker thread before the map opens. The result is handed back to the UI thread through a
 * Handler. The destination is saved in onChildSaveInstanceState and read back on each resume.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.activity.ListActivity;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.discover.CountryInfo;
import com.pelvazo.common.discover.CountryListRequest;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.common.view.FastScrollView;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.listeners.top50.Top50ListActivity;
import com.pelvazo.lyricplayer.android.views.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class CountryListActivity extends ListActivity implements ChildActivity {

    private static final String ACTIVITY_TAG = "country_list";
    public static final String KEY_DEST = "dest";

    public static final int DEST_MAPS = 1;
    public static final int DEST_TOP50 = 2;

    /**
     * Guarded by synchronized(this) in onPause and onResume. The task sets it to null itself when
     * it finishes or fails.
     */
    private CountriesFetchTask mTask;

    /**
     * Holds DEST_MAPS or DEST_TOP50. It stays 0 when no arguments are found, and then a tap on a
     * country does nothing, since onListItemClick matches neither branch.
     */
    private int mDestination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);

        setContentView(R.layout.list_scrollable_loading);

        // The first arguments come from the parent ActivityController under this screen's tag, as
        // stored there by showFor.
        Bundle args = ((ActivityController)this.getParent()).getExtras(ACTIVITY_TAG);
        if(null != args) {
            mDestination = args.getInt(KEY_DEST);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels any fetch still running. mTask keeps pointing at the cancelled task until the
        // next onResume replaces it.
        synchronized (this) {
            if (mTask != null) {
                mTask.cancel(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The most recent saved state overrides the destination set in onCreate, so the value
        // stored by onChildSaveInstanceState wins when the screen comes back.
        Bundle args = ((ActivityController)this.getParent()).getMostRecentState(ACTIVITY_TAG);
        if(null != args) {
            mDestination = args.getInt(KEY_DEST);
        }

        // A fresh fetch starts on every resume and replaces any earlier task, so the list is
        // reloaded from the server each time instead of being kept across a pause.
        synchronized (this) {
            if (mTask != null) {
                mTask.cancel(true);
            }
            mTask = new CountriesFetchTask(this);
            mTask.execute();
        }

        // The empty view serves as the loading indicator and stays visible until onResults or
        // onError hides it.
        showLoadingProgress();
    }

    /**
     * A null list, as passed on a failed fetch, removes the adapter, so no rows are left from an
     * earlier load.
     */
    private void setListData(ArrayList<CountryInfo> aList) {
        if(null == aList) {
            setListAdapter(null);
        }else {
            setListAdapter(new CountriesAdapter(this, aList));
        }
    }

    @Override
    public void onChildSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_DEST, mDestination);
    }

    @Override
    public Object onChildRetainObject() {
        // Returns null, so no object is handed to the next instance; the country list is fetched
        // again on resume.
        return null;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final CountryInfo country = (CountryInfo)getListAdapter().getItem(position);

        // The location starts with only the country code and name. Coordinates are added later,
        // and only if they are known or geocoded.
        final LocationInfo location = new LocationInfo();
        location.country = country.getCode();
        location.setName(country.getName());

        if( DEST_MAPS == mDestination) {
            // haveToUseGeocoder also fills the location's geo point when the country's own
            // coordinates parse, so only the fallback case needs the worker thread.
            if(haveToUseGeocoder(country, location)) {
                final ProgressDialog progress = ProgressDialog.show(this, null, getResources().getString(R.string.waiting_location), true);
                // Created on the UI thread, so the Runnables posted from the worker thread below
                // run there, where dismissing the dialog and opening the map touch views.
                final Handler handler = new Handler();

                final Geocoder geoCoder = new Geocoder(CountryListActivity.this);

                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        try {
                            // Asks for at most one match for the country name. The call blocks,
                            // which is why it runs off the UI thread.
                            final List<Address> address = geoCoder.getFromLocationName(country.getName(), 1);

                            // Only a non-empty result sets a geo point. An empty list or an
                            // exception still dismisses the dialog and calls showMapForLocation,
                            // which then shows the toast because point is null.
                            if(null != address && address.size() > 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.dismiss();
                                        location.prepareGeoPoint(address.get(0).getLatitude(), address.get(0).getLongitude());
                                        showMapForLocation(location);
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.dismiss();
                                        showMapForLocation(location);
                                    }
                                });
                            }

                        }catch (final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.dismiss();
                                    showMapForLocation(location);
                                }
                            });
                        }
                    }
                }.start();
            }else {
                showMapForLocation(location);
            }
        }else if( DEST_TOP50 == mDestination) {
            // Top 50 needs only the country code and name, so no coordinates are looked up for
            // this destination.
            Top50ListActivity.showForCountry((ActivityController)this.getParent(), location);
        }
    }

    /**
     * Returns true when the latitude or longitude is empty or fails to parse. Otherwise it stores
     * the parsed pair in oLocation as a side effect and returns false. For example, "48.5" and
     * "2.3" give prepareGeoPoint(48.5f, 2.3f) and false, while "n/a" as latitude throws
     * NumberFormatException and gives true without touching oLocation.
     */
    private boolean haveToUseGeocoder(CountryInfo iCountry, LocationInfo oLocation) {
        boolean bRet = false;

        if(TextUtils.isEmpty(iCountry.getLatitude()) ||
           TextUtils.isEmpty(iCountry.getLongitude())) {
            bRet = true;
        }else {
            Float lat = Float.NaN;
            Float lon = Float.NaN;

            try {
                lat = Float.parseFloat(iCountry.getLatitude());
                lon = Float.parseFloat(iCountry.getLongitude());
                // Reached only when both values parse, so a half-valid pair never produces a
                // point.
                oLocation.prepareGeoPoint(lat, lon);
            }catch (final Exception e) {
                bRet = true;
            }
        }

        return bRet;
    }

    private void showMapForLocation(LocationInfo aLocation) {

        // A null point means neither the country data nor the geocoder gave coordinates. Instead
        // of opening the map, the user gets a toast formatted with the country name.
        if (aLocation.point == null) {
            String msg = String.format(getResources().getString(
                    R.string.charts), aLocation.getName());
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            // Opens the listeners map by its tag with the arguments DiscoverMapActivity.showFor
            // gives (mode 4: listeners around a location); that class is not built yet.
            Bundle args = new Bundle();
            args.putInt("mode", AbsListnersMapActivity.MODE_LOCATION);
            args.putParcelable("location", aLocation);
            ((ActivityController)this.getParent()).setCurActivity("listeners_maps", args, false);
        }
    }

    /**
     * Navigates to this screen through the parent controller, passing the destination under
     * KEY_DEST for onCreate to read.
     */
    public static void showFor(ActivityController aParent, int aDestination) {
        Bundle args = new Bundle();
        args.putInt(KEY_DEST, aDestination);
        aParent.setCurActivity(ACTIVITY_TAG, args, false);
    }

    /**
     * Builds the same arguments that showFor would pass for DEST_MAPS, without navigating;
     * getBundleForTop50 does the same for DEST_TOP50.
     */
    public static Bundle getBundleForMaps() {
        Bundle args = new Bundle();
        args.putInt(KEY_DEST, DEST_MAPS);
        return args;
    }

    public static Bundle getBundleForTop50() {
        Bundle args = new Bundle();
        args.putInt(KEY_DEST, DEST_TOP50);
        return args;
    }

    /**
     * Show indication that the screen is busy fetching results.
     */
    private void showLoadingProgress() {
        View emptyView = findViewById(android.R.id.empty);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide indication that the screen is busy fetching results.
     */
    private void hideLoadingProgress() {
        View emptyView = findViewById(android.R.id.empty);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the country list in the background using the current user and the app's API key and
     * secret. Both callbacks clear the owner's mTask, fill or clear the list, and hide the loading
     * view.
     */
    private static class CountriesFetchTask extends UserTask<Void, Void, ArrayList<CountryInfo>> {

        private CountryListActivity mOwner;

        public CountriesFetchTask(CountryListActivity aOwner) {
            mOwner = aOwner;
        }

        @Override
        protected ArrayList<CountryInfo> doInBackground(Void... aParams) throws Exception {
            return new CountryListRequest(User.getInstance(mOwner),
                    AbsAppConfigSettings.getInstance().getApiKey(),
                    AbsAppConfigSettings.getInstance().getApiSecret()).getCountriesList();
        }

        @Override
        protected void onResults(ArrayList<CountryInfo> aResult) {
            // Cleared first so the owner no longer holds a finished task.
            mOwner.mTask = null;
            mOwner.setListData(aResult);
            mOwner.hideLoadingProgress();
        }

        @Override
        protected void onError(Throwable aError, Void... aParams) {
            mOwner.mTask = null;
            // Any exception from the request lands here. The screen shows an empty list with the
            // loading view hidden, and the next resume tries again.
            Log.e("Can not retrieve list of countries from server!", aError);
            mOwner.setListData(null);
            mOwner.hideLoadingProgress();
        }

    }

    /**
     * Wraps the fetched list without copying it and keeps the server's order. Fast scrolling is
     * offered, but alphabet jumping is not.
     */
    private static class CountriesAdapter extends BaseAdapter implements FastScrollView.FastScrollableAdapter{

        private ArrayList<CountryInfo> mData;
        private LayoutInflater mInflator;


        public CountriesAdapter(Context aContext,
                ArrayList<CountryInfo> aData) {

            mData = aData;

            mInflator = (LayoutInflater) aContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CountryInfo getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id follows the row's position rather than the
            // country.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            CountryListItemViewHolder holder;

            // A recycled row already carries its holder in the tag, so the findViewById lookups
            // happen only once per inflated row.
            if (v == null) {

                v = mInflator.inflate(R.layout.listeners_country_list_item, null);

                // set up holder
                holder = new CountryListItemViewHolder();
                holder.text = (TextView) v.findViewById(R.id.text);
                holder.flag = (RemoteImageView) v.findViewById(R.id.flag);
                v.setTag(holder);

            } else {
                holder = (CountryListItemViewHolder) v.getTag();
            }
            final CountryInfo country = getItem(position);


            // populate data
            holder.text.setText(country.getName());
            // Set on every bind, because a recycled row still shows the previous country's name
            // and flag.
            holder.flag.setImageUrl(country.getFlagURL(), true);

            return v;
        }

        @Override
        public boolean supportsAlphaJumping() {
            return false;
        }

        @Override
        public boolean useFastScroller() {
            // The fast scroller appears only for more than 15 countries: 15 rows give false, 16
            // give true.
            return getCount() > 15;
        }

        @Override
        public int getTopOffset() {
            return 0 ;
        }

        @Override
        public char getFirstLetter(int aPosition) {
            CountryInfo country = getItem(aPosition);
            // Every country name must be non-empty; an empty name would throw
            // StringIndexOutOfBoundsException here.
            return country.getName().charAt(0);
        }

        @Override
        public int getAlphaIndex(char aLetter) {
            return 0;
        }

    }

    /**
     * Caches the child views of one row; getView stores it in the row's tag.
     */
    private static class CountryListItemViewHolder {

        RemoteImageView flag;
        TextView text;
    }
}
