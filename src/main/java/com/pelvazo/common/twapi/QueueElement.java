/*
 * In-memory form of one scrobbling row. The cursor constructor reads columns by position, so the
 * cursor must follow ScrobbleQueue's columns order. If the data blob cannot be deserialized, event
 * stays null, which getRecordsForUpload treats as a row to delete; on success the row's _id is
 * copied into the event.
 */
package com.pelvazo.common.twapi;

import android.database.Cursor;

import com.pelvazo.common.Log;

final class QueueElement {
    long whenAdded;    // field _4
    long whenDecided;  // field _5
    long whenSent;     // field _6
    ScrobbleQueue.Status status;
    String hash;
    ScrobbleEvent event;

    public QueueElement() {
    
    }
    
    public QueueElement(final Cursor cursor) {
        hash = cursor.getString(2);
        status = ScrobbleQueue.Status.fromValue(cursor.getString(3));
        whenAdded = cursor.getLong(4);
        whenDecided = cursor.getLong(5);
        whenSent = cursor.getLong(6);
        try{
            event = (ScrobbleEvent) ScrobbleQueue.freezer.deserialize(cursor.getBlob(7));
            event.setQueueId(cursor.getLong(0));
        } catch (Exception e){
        	Log.verboseWithThrowable("ScrobbleQueue::QueueElement: " +
        			"Could not deserialize event data ", e);
        }
    }
}
