/*
 * Relays a launching action to the player service. onCreate records the action, onStart starts and
 * binds the service, and the connection callback reads the current playback status and then
 * finishes the activity. For the maps action it launches the map activity with the playing artist
 * and title. A failed or null status read, or any other action, finishes without launching
 * anything. onStop unbinds the connection that onStart bound.
 */
package com.pelvazo.lyricplayer.android.flyscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.community.maps.MapsIntents;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

/**
 * Binds to the player service and, once connected, handles the launching intent's action
 * using the current playback status.
 */
public class FlyScreenWrapperActivity extends Activity {
    protected static final String LOG_TAG = "PelvaZo";
    /**
     * Set in onCreate, before onStart binds, so it is ready when the connection callback runs.
     */
    private String mAction;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            MPDStatus status = null;
            IPelvaZoMPD svcStub = IPelvaZoMPD.Stub.asInterface(service);
            try {
                // A null status is turned into an exception so that both kinds of failure take the
                // same log-and-finish path.
                status = svcStub.getMPDStatus();
                if (status == null) {
                    throw new Exception("Status is null");
                }
            } catch (Exception e) {
                Log.e(FlyScreenWrapperActivity.LOG_TAG, "Can not read service status", e);
                // just finish the activity in this case
                FlyScreenWrapperActivity.this.finish();
                return;
            }

            // Only this action launches anything; other actions are logged, and the activity
            // finishes either way.
            if ("com.pelvazo.lyricplayer.android.intent.MAPS".equals(mAction)) {
                launchMaps(status);
            } else {
                Log.e(FlyScreenWrapperActivity.LOG_TAG, "Unknown action: " + mAction);
            }
            FlyScreenWrapperActivity.this.finish();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getIntent().getAction();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the bind in onStart, so each start and stop cycle holds exactly one binding.
        unbindService(mConnection);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the service as well as binding it keeps the service running after this activity
        // unbinds and finishes.
        startService(new Intent(this, PelvaZoMPD.class));
        bindService(new Intent(this, PelvaZoMPD.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds the same explicit intent as the map list, with the component string equal to
     * MUSIC_MAPS_CLASS, but sends artist and title extras instead of coordinates; nothing happens
     * when maps are unsupported.
     */
    protected void launchMaps(MPDStatus status) {
        if (AbsAppConfigSettings.getInstance().supportsMaps()) {
            ComponentName component = new ComponentName(getPackageName(),
                "com.pelvazo.lyricplayer.android.community.maps.MusicMapActivity");
            Intent mapIntent = new Intent();
            mapIntent.setAction(MapsIntents.MUSIC_MAPS_ACTION);
            mapIntent.addCategory(MapsIntents.MUSIC_MAPS_CATEGORY);
            mapIntent.setComponent(component);

            if (status != null) {
                mapIntent.putExtra(MapsIntents.ARTIST_NAME, status.artist);
                mapIntent.putExtra(MapsIntents.SONG_TITLE, status.title);
                Log.d(LOG_TAG, "launch maps with: " + status.artist + " : " + status.title);
            } else {
                Log.d(LOG_TAG, "launch maps empty ");
            }
            startActivity(mapIntent);
        }
    }
}
