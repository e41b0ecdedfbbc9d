/*
 * Shows music activity on a map, either on its own screen with a TopBar header or as a tab child
 * whose parent is an AbsMainActivity. onCreate picks its starting extras from the parent's pending
 * extras, then the parent's last saved tab state, then the launching intent. It turns them into
 * MapParams with a location, an optional song and a zoom level before building the MusicMapView.
 * Clicks on map balloons change the shared mArtist, mSongTitle, mTitle and mMapParams and reload
 * the view, switching between a song-across-the-world view and a nearby-location view. The view's
 * auto-update runs only between onResume and onPause, and onTabSaveInstanceState writes the same
 * bundle keys that onCreate reads back.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.pelvazo.common.GeoMath;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.common.view.MusicMapView;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;
import com.pelvazo.lyricplayer.android.views.TopBar;

public abstract class AbsMusicMapActivity extends MapActivity
        implements MusicMapView.Listener,
        TabChildActivity {

    public final static String LATITUDE = "LATITUDE";
    public final static String LONGITUDE = "LONGITUDE";


    /**
     * At this zoom level or below, the map is treated as showing the whole world.
     */
    private final static int WORLD_ZOOM_LEVEL = 2;
    private static final int MAP_VIEW_ID = 0;
    private MusicMapView mMapView = null;
    private MusicMapView.MapParams mMapParams = null;
    /**
     * Tracks whether the activity is between onResume and onPause, so a retry after an error does
     * not restart updates on a paused map.
     */
    private boolean mResumed = false;
    private TopBar mHeader = null;


    private String mArtist = null;
    private String mSongTitle = null;
    private String mTitle = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.music_maps_activity);
        mHeader = (TopBar) this.findViewById(R.id.top_bar);

        String mapKey = getString(R.string.map_api_key);
        MusicMapView.InitParams initParams = new MusicMapView.InitParams(mapKey, "com.pelvazo.lyricplayer.android.community.maps.MapBalloon", R.drawable.map_pin_tiny);
        mMapParams = new MusicMapView.MapParams();

        Bundle extras = null;
        // Inside a tab group, the parent's state for "com_maps" takes priority. The intent's own
        // extras are used only when the parent gives none or there is no parent.
        if (getParent() != null) {
            extras = ((AbsMainActivity) getParent()).getExtras("com_maps");
            if (extras == null) {
                extras = ((AbsMainActivity) getParent()).getMostRecentState("com_maps");
            }
        }

        if (extras == null) {
            extras = this.getIntent().getExtras();
        }


        // NaN marks a coordinate that has not been found yet. A missing, empty or unparseable
        // string leaves it NaN.
        double lat = Double.NaN;
        double lng = Double.NaN;
        if (extras != null) {
            String latString = extras.getString("latitude");
            String lngString = extras.getString("longitude");

            try {
                if (StringUtils.hasChars(latString)) {
                    lat = Double.parseDouble(latString);
                }
            } catch (NumberFormatException e) {
                Log.e(getString(R.string.app_name), "Can not parse latitude", e);
            }

            try {
                if (StringUtils.hasChars(lngString)) {
                    lng = Double.parseDouble(lngString);
                }
            } catch (NumberFormatException e) {
                Log.e(getString(R.string.app_name), "Can not parse longitude", e);
            }

            // A song is taken only when both keys exist and at least one of the two values is
            // non-empty. In that case the map opens at world zoom.
            if (extras.containsKey("title") && extras.containsKey("artist")) {
                mArtist = extras.getString("artist");
                mSongTitle = extras.getString("title");
                if (StringUtils.hasChars(mArtist) || StringUtils.hasChars(mSongTitle)) {

                    mMapParams.mSongArtist = mArtist;
                    mMapParams.mSongTitle = mSongTitle;
                    mMapParams.mZoomLevel = WORLD_ZOOM_LEVEL;
                }

            }

            mTitle = extras.getString("header_title");
            // Without a "header_title" extra, the default map title is used.
            if (mTitle == null) {
                mTitle = getString(R.string.music_maps);
            }
        } else {
            mTitle = getString(R.string.music_maps);

        }

        // fall back to the last known location if none was passed in
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            // If either coordinate is missing, both are discarded and the last saved location is
            // used instead. getFloat's NaN default widens to a double NaN, so a location that was
            // never saved stays unknown.
            SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE);
            lat = settings.getFloat("last_location_lat", Float.NaN);
            lng = settings.getFloat("last_location_lng", Float.NaN);
        }
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            mMapParams.mLatitude = lat;
            mMapParams.mLongitude = lng;
        } else if (mMapParams.mZoomLevel > WORLD_ZOOM_LEVEL) {
            // location is unknown and the map is not showing the whole world
            MessageDialog.showOk(new ErrorDialog(this), getString(R.string.no_location), null);
        }

        // At world zoom the latitude is forced to 0, centring the whole-world view on the equator
        // even when a location was found. For example, a saved latitude of 48.5 with a song given
        // becomes 0, while the longitude is kept.
        if (mMapParams.mZoomLevel <= WORLD_ZOOM_LEVEL) {
            mMapParams.mLatitude = 0;
        }


        mMapView = new MusicMapView(this, initParams, mMapParams);
        mMapView.setId(MAP_VIEW_ID);
        mMapView.setListener(this);
        // Built-in zoom controls are turned off; the zoom_in and zoom_out buttons below drive the
        // map controller instead.
        mMapView.setBuiltInZoomControls(false);
        mMapView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Must run after mMapView is assigned, because the method returns early when the view is
        // null.
        setMapViewBalloonOnClickListener();
        ((LinearLayout) this.findViewById(R.id.map_placeholder)).addView(mMapView);

        View btnZoomIn = findViewById(R.id.zoom_in);
        View btnZoomOut = findViewById(R.id.zoom_out);
        btnZoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapView.getController().zoomIn();
            }

        });

        btnZoomOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapView.getController().zoomOut();
            }
        });


        updateTitle();

    }

    protected String getArtist() {
        return mArtist;
    }

    protected String getSongTitle() {
        return mSongTitle;
    }

    protected String getMapTitle() {
        return mTitle;
    }

    protected void updateTitle() {
        // Both parts must be non-empty for the "artist - title" form; for example, "A" and "B"
        // give "A - B". Otherwise the map title is shown.
        if (StringUtils.hasChars(mArtist) && StringUtils.hasChars(mSongTitle)) {
            updateTitle(String.format(
                    "%1$s - %2$s",
                    mArtist,
                    mSongTitle));
        } else {
            updateTitle(mTitle);
        }
    }

    protected void updateTitle(String title) {
        // A tab child sets its title on the parent group, while a standalone activity uses its own
        // header.
        if (getParent() != null) {
            ((ActivityGroup) getParent()).setTitle(title);
        } else {
            mHeader.setTitle(title);
        }
    }


    /**
     * Copies the current song into the params and reloads the map. Unless dontResetZoomLevel is
     * true, the zoom goes to 10. Location info is shown only when an artist is set.
     */
    private void reloadMap(boolean dontResetZoomLevel) {
        mMapParams.mSongArtist = mArtist;
        mMapParams.mSongTitle = mSongTitle;
        if (!dontResetZoomLevel) {
            mMapParams.mZoomLevel = 10;
        }
        mMapView.setShowLocationInfo(mArtist != null);
        mMapView.reload(mMapParams);
        updateTitle();

    }

    private void setMapViewBalloonOnClickListener() {
        if (mMapView == null) {
            Log.d("Pelvazo", "mMapView is null");
            return;
        }
        mMapView.setBalloonOnClickListener(new MusicMapView.MapBalloonActionListener() {

            @Override
            public void onAction(int action, Object data) {
                switch (action) {
                    case ACTION_CLOSE: // close
                        mMapView.closeOverlayItem();
                        break;
                    // Opens the main activity's video results tab, searching with the balloon's
                    // snippet as the artist and its title as the song title.
                    case ACTION_VIDEO: // videos
                        Log.d("PelvaZo", "MusicMapActivity video link clicked");
                        if (mMapView.getCurrentOverlayItem() != null) {
                            Intent i =
                                    new Intent(AbsMusicMapActivity.this, AbsMainActivity.getMainActivityClass());
                            i.putExtra("set_tab", "video_results");
                            i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, mMapView.getCurrentOverlayItem().getSnippet());
                            i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, mMapView.getCurrentOverlayItem().getTitle());
                            startActivity(i);
                        }
                        break;
                    // Loads the balloon's song across the world, taking the title from the item's
                    // title and the artist from its snippet. The reload then keeps the world zoom
                    // just set. With no open item, the current song stays.
                    case ACTION_WORLD: // song across the world
                        Log.d("PelvaZo", "MusicMapActivity world link clicked");
                        if (mMapView.getCurrentOverlayItem() != null) {
                            mSongTitle = mMapView.getCurrentOverlayItem().getTitle();
                            mArtist = mMapView.getCurrentOverlayItem().getSnippet();
                        }
                        mMapView.closeOverlayItem();
                        mMapParams.mZoomLevel = WORLD_ZOOM_LEVEL;
                        reloadMap(true);
                        break;
                    // Centres on the open balloon's point, or on the map centre when no balloon is
                    // open, and names the map after the balloon's location. coord holds the
                    // decimal latitude string, then the longitude string.
                    case ACTION_NEARBY: // nearby
                        Log.d("PelvaZo", "MusicMapActivity nearby link clicked");
                        String[] coord = null;
                        if (mMapView.getCurrentOverlayItem() != null) {
                            coord = GeoMath.pointToDecimalCoords(mMapView.getCurrentOverlayItem().getPoint());
                            mTitle = locationToTitle(mMapView.getCurrentOverlayItem().getBlip().location);


                        } else {
                            coord = GeoMath.pointToDecimalCoords(mMapView.getMapCenter());
                        }

                        mMapView.closeOverlayItem();

                        // clear song values
                        mArtist = mSongTitle = null;


                        // The song values were cleared just above, so the reload has no song and
                        // hides location info. reloadMap(false) then resets the zoom to 10.
                        mMapParams.mLatitude = Double.valueOf(coord[0]);
                        mMapParams.mLongitude = Double.valueOf(coord[1]);
                        reloadMap(false);
                        break;
                    // Opens the profile tab for the friend behind the open balloon and finishes
                    // this map activity.
                    case ACTION_SHOUT: // shout
                        Log.d("PelvaZo", "MusicMapActivity shout link clicked");
                        Intent i = new Intent(AbsMusicMapActivity.this, AbsMainActivity.getMainActivityClass());
                        i.putExtra("set_tab", "com_profile");
                        i.putExtra("parcelable_friend", mMapView.getCurrentOverlayItem().getBlip().friend);
                        startActivity(i);
                        finish();
                        break;
                    default:
                        // Any action value not handled above is treated as impossible and throws.
                        throw new AssertionError();
                }
            }

        });
    }

    /**
     * Removes every comma and keeps only the first line; for example, "Town, Region\nCountry"
     * gives "Town Region". A null or empty location gives the unknown string.
     */
    protected String locationToTitle(String location) {
        if (!StringUtils.hasChars(location)) {
            return getString(R.string.unknown);
        } else {
            String[] chunked = location.replaceAll(",", "").split("\n");
            return chunked[0];
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // Auto-update is turned on here and off in onPause, so it runs only while the activity is
        // resumed.
        mMapView.enableAutoUpdate();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records a "music map" analytics event each time the activity starts.
        FlurryAgent.getInstance().onEvent("music map");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        mMapView.disableAutoUpdate();
    }

    /**
     * Required by MapActivity; this map never shows a route.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(Exception e) {
        // A communication failure offers two choices. Retry restarts auto-update only if the
        // activity is still resumed; cancel leaves the map through the parent's goBack or through
        // finish.
        if (e instanceof CommunicationException) {
            MessageDialog.showRetryCancel(new ErrorDialog(this, getString(R.string.communications_error)), null,

                    new Runnable() {
                        @Override
                        public void run() {
                            if (mResumed) {
                                mMapView.enableAutoUpdate();
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getParent() != null) {
                                ((AbsMainActivity) getParent()).goBack();
                            } else {
                                finish();
                            }
                        }
                    });
        } else {

            // Other errors show their message, except interruptions, which stay silent. In every
            // case the map is then left.
            if (!(e instanceof InterruptedException)) {
                MessageDialog.showOk(new ErrorDialog(AbsMusicMapActivity.this), e.getMessage());
            }
            if (getParent() != null) {
                ((AbsMainActivity) getParent()).goBack();
            } else {
                finish();
            }

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProgress(boolean inProgress) {
        // Progress goes to the parent's indeterminate indicator inside a tab group, and to the
        // header otherwise.
        if (getParent() != null) {
            ((AbsMainActivity) getParent()).setProgressBarIndeterminateVisibility(inProgress);
        } else {
            if (inProgress) {
                mHeader.showProgress();
            } else {
                mHeader.hideProgress();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.pelvazo.common.tabs.TabChildActivity#onTabSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onTabSaveInstanceState(Bundle b) {
        GeoPoint pt = mMapView.getMapCenter();
        // The map centre is held in microdegrees, so dividing by 1,000,000 gives degrees; for
        // example, 48500000 becomes "48.5". onCreate parses these strings back.
        b.putString("latitude", String.valueOf(pt.getLatitudeE6() / 1000000f));
        b.putString("longitude", String.valueOf(pt.getLongitudeE6() / 1000000f));
        // Song values are saved only when they are set. onCreate restores them as a song only if
        // both "artist" and "title" are present.
        if (mArtist != null) {
            b.putString("artist", mArtist);
        }
        if (mSongTitle != null) {
            b.putString("title", mSongTitle);
        }
    }

    /* (non-Javadoc)
     * @see com.pelvazo.common.tabs.TabChildActivity#onTabSaveObject()
     */
    @Override
    public Object onTabSaveObject() {
        // nothing to save
        return null;
    }


}
