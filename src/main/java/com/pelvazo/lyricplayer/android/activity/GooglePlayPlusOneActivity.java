/*
 * Shows a small untitled popup holding a Google +1 button for the app's Play Store page. A
 * PlusClient is built in onCreate, connected in onStart and disconnected in onStop; only after it
 * connects does PlusCallbacks find and initialize the button, so the button is never used with an
 * unconnected client. A failed connection or an unhandled +1 intent closes the popup, a matching
 * activity result is logged as an analytics event, and onDestroy unregisters the callbacks and
 * drops every reference.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class GooglePlayPlusOneActivity extends Activity {
    /**
     * Request code given to startActivityForResult for the +1 intent; onActivityResult compares it
     * with the result code before logging.
     */
    private static final int PLUS_ONE_RESULT_CODE = 8080;
    /**
     * Page the +1 button targets, also used as the label of the logged analytics event.
     */
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.pelvazo.lyricplayer.android";

    private PlusClient mPlusClient;
    private PlusFailedListener mPlusFailedListener;
    private PlusCallbacks mPlusCallbacks;
    /**
     * Stays null until the client connects, so onDestroy checks it before clearing its listener.
     */
    private PlusOneButton mButton;
    private PlusOneListener mPlusOneListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plus_one_popup);

        // The listener objects are kept in fields so onDestroy can unregister the same instances
        // it registered.
        mPlusFailedListener = new PlusFailedListener();
        mPlusCallbacks = new PlusCallbacks();
        mPlusOneListener = new PlusOneListener();
        // build PlusClient
        mPlusClient = new PlusClient.Builder(getApplicationContext(), mPlusCallbacks, mPlusFailedListener)
        .clearScopes().build();

        // The done button simply closes the popup.
        ViewUtil.setOnClickListener(findViewById(R.id.done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // connect to PlusClient service so we can start making requests
        mPlusClient.connect();
        // Tags the screen on every start, so returning to the popup counts again.
        PelvaZoAnalytics analytics = ((LyricPlayerLib) getApplication()).getAnalytics();
        analytics.tagScreen(PelvaZoAnalytics.TwAnalyticScreen.PLAY_STORE_PLUS_ONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // disconnect PlusClient when activity is stopped
        mPlusClient.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before the fields are nulled stops late client callbacks from reaching an
        // activity being destroyed.
        mPlusClient.unregisterConnectionCallbacks(mPlusCallbacks);
        mPlusClient.unregisterConnectionFailedListener(mPlusFailedListener);
        // Null when the client never connected, because the button is only looked up in
        // onConnected.
        if (mButton != null) {
            mButton.setOnPlusOneClickListener(null);
            mButton = null;
        }
        mPlusCallbacks = null;
        mPlusFailedListener = null;
        mPlusOneListener = null;
        mPlusClient = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PLUS_ONE_RESULT_CODE == resultCode) {
            ((LyricPlayerLib) getApplication()).getAnalytics().logEvent("Plus One",
                    PLAY_STORE_URL, null, 0L);
        }
    }

    private class PlusFailedListener implements GooglePlayServicesClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Any connection failure ends the popup; no resolution is attempted.
            finish();
        }
    }

    private class PlusCallbacks implements GooglePlayServicesClient.ConnectionCallbacks {
        @Override
        public void onConnected() {
            // connect button to initiate dialog after PlusClient connects
            mButton = (PlusOneButton) findViewById(R.id.plus_one_button);
            // set up callback listener and check status of mPlusOne
            mButton.initialize(mPlusClient, PLAY_STORE_URL, mPlusOneListener);
        }

        @Override
        public void onDisconnected() {}
    }

    private class PlusOneListener implements PlusOneButton.OnPlusOneClickListener {
        @Override
        public void onPlusOneClick(Intent intent) {
            // A null intent is ignored, leaving the popup open.
            if (intent != null) {
                try {
                    // The +1 screen returns its outcome to onActivityResult.
                    startActivityForResult(intent, PLUS_ONE_RESULT_CODE);
                } catch (ActivityNotFoundException e) {
                    // nothing can handle the +1 intent
                    finish();
                }
            }
        }
    }

}
