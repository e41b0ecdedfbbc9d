/*
 * Background job started by ScrobbleQueue.clearInBackground that deletes every row from the
 * scrobbling table. It resets ScrobbleQueue.uploadScheduled on every path, including when no
 * database opens, so a later clear request can start a new thread.
 */
package com.pelvazo.common.twapi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;

final class QueueClearer implements Runnable {
    private final Context context;
    QueueClearer(final Context ctx) {this.context = ctx;}
    
    @Override
    public final void run() {
        final SQLiteDatabase db = ScrobbleQueue.getDatabase(context, false);
        
        if (db == null){
            Log.error("ScrobbleQueue::clear: can not get db to place a scrobble event");        
            ScrobbleQueue.uploadScheduled = false;
        }
        else {        
            try {
                db.delete("scrobbling", null, null);
            } finally {
                db.close();
                ScrobbleQueue.uploadScheduled = false;
            }
        }
    }
}
