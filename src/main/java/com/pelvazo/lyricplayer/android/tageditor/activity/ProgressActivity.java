/*
 * Screen that shows a progress bar with a maximum of 10; its click and media-scanner callbacks
 * have empty bodies, so it reacts to no input or scan events.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.lyricplayer.android.R;

public class ProgressActivity extends Activity implements View.OnClickListener,
        MediaScannerConnection.MediaScannerConnectionClient {
    
    private ProgressBar mProgress;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);

        setContentView(R.layout.tag_editor_progress);
        
        mProgress = (ProgressBar) findViewById(R.id.progress);
        // Progress is measured against 10, so a value of 5 fills half the bar.
        mProgress.setMax(10);
    }    
    
    public void onClick(View view) {
    }
    
    public void onMediaScannerConnected() {
    }

    public void onScanCompleted(String path, final Uri uri) {
    }
}
