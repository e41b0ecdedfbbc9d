/*
 * Relays media-scanner completion messages, on the thread that created this handler, to the
 * scanner's owner: message code 1 clears the scanner's mScanning flag and then, when an owner is
 * set, passes it the scanned path and a completed flag.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.os.Handler;
import android.os.Message;

class DialogApplyMediaScannerClosure extends Handler {
    
    final DialogApply.MediaScanner mediaScanner;
    
    DialogApplyMediaScannerClosure(DialogApply.MediaScanner scanner) {
        super();
        mediaScanner = scanner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        boolean handled = true;
        
        switch (msg.what) {
        case 1: // Scan completed
            mediaScanner.mScanning = false;
            if (mediaScanner.mOwner != null) {
                String path = (String)msg.obj;
                // Any nonzero arg1 counts as completed.
                boolean completed = (msg.arg1 != 0);
                mediaScanner.mOwner.onScanCompleted(path, completed);
            }
            break;
        default:
            handled = false;
            break;
        }
        
        if (!handled) {
            super.handleMessage(msg);
        }
    }

}
