package com.pelvazo.common.twapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.ResRawDBManagerHelper;
import com.pelvazo.common.model.Song;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This is a database driven queue for song play events.
 * The whole point is to keep track of plays until we hear that they were scrobbled and
 * or to make sure that if we could not scrobble, we hang on to things for a few days/weeks/month 
 * in case connectivity comes up so we can submit data.
 */
public class ScrobbleQueue {
    /**
     * Stored status text for each queue row. fromValue only matches the values listed in VALUES,
     * so a row whose stored status is "aborted" reads back as a null status.
     */
    private enum Status {
        READY("ready2send"), SENDING("sending"), ABORTED("aborted"), SENT("sent"); 
        
        public String toString() {
            return mValue;
        }
        
        public static Status fromValue(String value) {
            for (Status status : VALUES) {
                if (StringUtils.compare(value, status.mValue) == 0) {
                    return status;
                }
            }
            
            Log.w("ScrobbleQueue::Status::fromValue: could not find status value for [" + value + "]");
            return null;
        }
        
        private Status(String val) {
            mValue = val;
        }
        
        private String mValue; 
        /**
         * ABORTED is left out here, so fromValue never returns it. Rows are only written as
         * aborted and deleted by processQueue, never read back as that status.
         */
        private static Status[] VALUES = {READY, SENDING, SENT};
    }

    private static class QueueElement {
        public QueueElement() {
        }
        
        // assumes db table structure (ie: index of i == col id of i)
        public QueueElement(Cursor c) {
            this.hash           = c.getString(2);
            this.status         = Status.fromValue(c.getString(3));
            this.whenAdded      = c.getLong(4);
            this.whenDecided    = c.getLong(5);
            this.whenSent       = c.getLong(6);
            // If the blob does not thaw, event stays null. Callers must check for that, and
            // getRecordsForUpload deletes such rows.
            try {
                this.event          = FREEZER.thaw(c.getBlob(7));
                this.event.setQueueId(c.getLong(0));
            }
            catch (Exception e) {
                Log.e("ScrobbleQueue::QueueElement: Could not deserialize event data ", e);
            }
        }

        String hash;
        Status status;
        long whenAdded;
        long whenDecided;
        long whenSent;
        ScrobbleEvent event;
    };
    
    /**
     * Three days in seconds, 60*60*24*3 = 259200. It is compared against seconds taken from
     * currentTimeMillis()/1000.
     */
    private final static long KEEP_SENT_TIMEOUT = 60 * 60 * 24 * 3;
    
    public final static String TABLE_NAME = "scrobbling";
    private final static String DATABASE_NAME = "scrobble_queue";
    private static final int DATABASE_VERSION = 1;
    /**
     * Volatile because the clearing thread resets it outside the class lock.
     */
    private static volatile boolean sIsClearing = false;
    
    private final static String[] FIELDS = { "_id", "author", "hash", "status", "when_added", "when_decided", "when_sent", "data"  };
    
    private static final String MAX_RECORDS_TO_SEND = "20";

    private static final Freezer<ScrobbleEvent> FREEZER = new Freezer<ScrobbleEvent>();

    /**
     * Shared by startingTwobbleEvent and finishTwobbleEvent. A second start before a finish
     * overwrites it, and the earlier lock is then never released here.
     */
    private static FileLock mTwobbleLock;
    
    
    /**
     * Place events from the additional service (eg: MPD) which are never put
     * into explicit q by UI. 
     * @param ctx
     * @param evt event to place into history q
     */
    public static synchronized void placeServiceEvent(Context ctx, ScrobbleEvent evt) {
        SQLiteDatabase db = getDB(ctx, false);
        
        if (db == null) {
            Log.w("ScrobbleQueue::placeServiceEvent: can not get db to place a scrobble event");
            return;
        }
        
        try {
            String hash = getHash(evt.song);
            long now = System.currentTimeMillis()/1000;
        
            QueueElement elem = new QueueElement();
            elem.hash           = hash;
            elem.status         = Status.READY;
            elem.whenAdded      = now;
            elem.event          = evt;
        
            addElement(db, elem);
            dumpAll(db, "serviceevent");
        }
        finally {
            db.close();
        }
    }
    
    /**
     * Clear queue. Primary source is preferences context, so 
     * we call this in a thread to make sure any (unlikely) sqllite
     * save time does not slow down the calling (UI) thread.
     * Protected against concurrent calls as well, so a double call
     * when someone hits the button twice should result in one
     * clear.
     * @param ctx
     */
    public synchronized static void clear(Context ctx) {
        // A second press while a clear is still running returns at once, so only one delete runs.
        if (sIsClearing) {
            return;
        }
        
        sIsClearing = true;
        
        //We try to stash the app context if it's there. Depending on preference situation
        //we may not have it so we do our best.
        final Context context = (ctx.getApplicationContext() != null) ?
                ctx.getApplicationContext() : ctx;
        
        // The delete runs off the caller thread, so clear returns before the table is empty.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                SQLiteDatabase db = getDB(context, false);
                
                if (db == null) {
                    Log.w("ScrobbleQueue::clear: can not get db to place a scrobble event");
                    // The flag must be reset on every exit path, or no later clear would ever run.
                    sIsClearing = false;
                    return;
                }
                
                try {
                    db.delete(TABLE_NAME, null, null);
                }
                finally {
                    db.close();
                    sIsClearing = false;
                }
                
            }
        }).start();
        
        
    }
     
    /**
     * Add a new queue element, obtaining new id from the event (which we update
     * during this process for later receipt of twobble ID).
     * @param db
     * @param elem
     */
    private static void addElement(SQLiteDatabase db, QueueElement elem) {
        ContentValues vals = new ContentValues();
        vals.put("hash", elem.hash);
        vals.put("status", elem.status.toString());
        vals.put("when_added", elem.whenAdded);
        vals.put("when_decided", elem.whenDecided);
        vals.put("when_sent", elem.whenSent);
        // Every row added through this method is tagged "mpd" as its author, including rows from
        // finishTwobbleEvent.
        vals.put("author", "mpd");
        
        try {
            vals.put("data", FREEZER.freeze(elem.event));
        } catch (IOException e) {
            Log.e("ScrobbleQueue::addElement: could not freeze event, loosing it", e);
            // On a freeze failure no row is inserted and the event's queue id is left unchanged.
            return;
        }
        
        // insert returns -1 on failure, and that value becomes the event's queue id.
        long rowId = db.insert(TABLE_NAME, null, vals);
        elem.event.setQueueId(rowId);
    }

    /**
     * Tell queue we are starting to do a twobble event and we should try to 
     * grab any reated id for it. We return the actual id we grabbed (if any)
     * so we can prevent race conds where someone places new item while
     * this is happening. We do not need to be transactional latency wise, because
     * time between pick up and place should be small.
     * @param ctx
     * @param event
     * @return null if there is no id, or id if it's the event no longer needs to be twobbled
     */
    public synchronized static String startingTwobbleEvent(Context ctx, ScrobbleEvent event) {
        // lock() blocks until it gets the file lock, so this can wait while an upload holds it.
        // The lock stays held until finishTwobbleEvent releases it.
        mTwobbleLock = obtainFileLock(ctx);
        
        // Only songs that already carry a playhash are looked up.
        if (StringUtils.hasChars(event.song.playhash)) {
            String tid = getTwobbleId(ctx, event.song);
            if (StringUtils.hasChars(tid)) {
                return tid;
            }
            
        }
        
        return null;
        
    }

    /**
     * Called when a twobbling event for current user is done. If the event got a
     * twobble id, any queue records for the song are replaced by a single record
     * marked as sent, so later uploads know not to put it on the wire again.
     * Releases the lock taken in {@link #startingTwobbleEvent}.
     * @param ctx
     * @param event
     */
    public synchronized static void finishTwobbleEvent(Context ctx, ScrobbleEvent event) {
        
        
        // The lock is released whether or not a twobble id came back, so every start must be
        // paired with a finish.
        try {
        if (StringUtils.hasChars(event.twobbleId)) {
            
            // getDB can return null, in which case nothing is stored.
            SQLiteDatabase db = getDB(ctx, false);
            if (db == null) {
                Log.w("ScrobbleQueue::finishTwobbleEvent: can not get db to store a twobbled event");
                return;
            }
            try {
            String hash = getHash(event.song);
            // All rows for the hash are dropped first, so exactly one SENT row per song remains.
            db.delete(TABLE_NAME, "(hash = ?)", new String[] { hash });
            QueueElement elem = new QueueElement();
            elem.event = event;
            elem.hash = hash;
            elem.status = Status.SENT;
            // This is in seconds, like other rows, so processQueue ages it out by the
            // three-day rule.
            long now = System.currentTimeMillis() / 1000;
            elem.whenSent = elem.whenAdded = now;
            addElement(db, elem);
            dumpAll(db, "after ui twobble");
            }
            finally {
                db.close();
            }

        }
        }
        finally {
            releaseLock(mTwobbleLock);
        }

    }
        
    private static void processQueue(SQLiteDatabase db) {
        String msg = "";
        long now = System.currentTimeMillis() / 1000;
        // Sent rows older than 3 days are removed, and any row added more than 30 days ago
        // (KEEP_SENT_TIMEOUT*10 = 2592000 s) is removed whatever its status.
        long tooOldMarker = now - KEEP_SENT_TIMEOUT;
        long tooOld2StoreMarker = now - (KEEP_SENT_TIMEOUT * 10);
        
        // clean sent and old
        msg += " sent: " + db.delete(TABLE_NAME, "(status = ?) and (when_sent < ?)", new String[] { Status.SENT.toString(), "" + tooOldMarker });
        msg += " aborted (removed these): " + db.delete(TABLE_NAME, "(status = ?)", new String[] { Status.ABORTED.toString() });
        msg += " old: " + db.delete(TABLE_NAME, "(when_added < ?)", new String[] { "" + tooOld2StoreMarker });
        
        Log.d("ScrobbleQueue::processQueue: scrobble queue maintenance cleanup - " + msg);
    }

    /**
     * Read the records that are ready to send and mark them as sending.
     * TODO: make field name -> index 2 way translate method.
     */
    public synchronized static ArrayList<ScrobbleEvent> getRecordsForUpload(Context ctx) {
        
        
        SQLiteDatabase db = getDB(ctx, false);
        
        if (db == null) {
            Log.w("ScrobbleQueue::getRecordsForUpload: can not get db to read events for upload");
            return null;
        }
        
        // Cleanup runs before each read, so expired rows are never uploaded.
        processQueue(db);
        
        ArrayList<ScrobbleEvent> events = null;
        
        try {
            // At most 20 ready rows per upload batch, with no ORDER BY, so the row order is
            // whatever SQLite returns.
            Cursor c = db.query(TABLE_NAME, FIELDS, "(status == ?)", new String[]{ Status.READY.toString() }, null, null, null, MAX_RECORDS_TO_SEND);
            
            if (c == null) {
                Log.w("ScrobbleQueue::getRecordsForUpload: cursor null, no upload");
                return null;
            }

            Log.d("ScrobbleQueue::getRecordsForUpload:retrieved " + c.getCount() + " READY song plays for upload");
            
            try {
                if (c.moveToFirst() == false) {
                    return null;
                }
                
                events = new ArrayList<ScrobbleEvent>();
                
                do {
                    QueueElement elem = new QueueElement(c);
                    
                    if (elem.event == null) {
                        // delete stupid element!
                        db.delete(TABLE_NAME, "(_id = ?)", new String[] { String.valueOf(c.getLong(0)) });
                        // In a do-while, continue still evaluates moveToNext, so the loop keeps
                        // going.
                        continue;
                    }
                    
                    // getTwobbleId opens and closes its own database handle while this one is
                    // open.
                    String tid = getTwobbleId(ctx, elem.event.song);
                    if (tid != null) {
                        // Already-twobbled plays for the song are dropped rather than uploaded
                        // again.
                        db.delete(TABLE_NAME, "(hash = ?) AND (status = ?)", new String[] { elem.event.song.playhash, Status.READY.toString() });
                        Log.d("ScrobbleQueue::getRecordsForUpload: Discarding item that was already twobbled");
                        continue;
                    }
                    events.add(elem.event);
                } while (c.moveToNext());
            }
            finally {
                c.close();
            }
            
            // once we return this list, we mark all these records as sending
            // this way we the twobbling event with old data won't update
            // and also prevent us from re-sending these again. assumption
            // here is that in a calling thread we will either send or fail.
            // in a fail, we'l mark 'em as aborted if too often failed to prevent endless loops
            // in success to sent
            StringBuilder recIdsFilter = getRecordsIdsFilter(events);
            
            ContentValues vals = new ContentValues();
            vals.put("status", Status.SENDING.toString());
            // The id list is built into the SQL directly. The ids are longs from the table, so
            // there are no bind args.
            db.update(TABLE_NAME, vals, recIdsFilter.toString(), null);
            
            dumpAll(db, "before send");
            
            return events;
        }
        finally {
            db.close();
        }
        
    }

    /**
     * Marks records with status based on whether upload was successful
     * (sent, ready or aborted).
     * @param ctx
     * @param events
     * @param success
     */
    public synchronized static void saveUploadResults(Context ctx, ArrayList<ScrobbleEvent> events, boolean success) {
        SQLiteDatabase db = getDB(ctx, false);
        
        if (db == null) {
            Log.w("can not get db to read events for upload");
            return;
        }      

        try {
            // All status changes for the batch are committed together or not at all.
            db.beginTransaction();
            
            try {
                long now = System.currentTimeMillis()/1000;
                String[] where = new String[1];
                ContentValues vals = new ContentValues();
                
                for (ScrobbleEvent event : events) {
                    where[0] = "" + event.getQueueId();
                    vals.clear();
                    
                    if (success) {
                        vals.put("status", Status.SENT.toString());
                        vals.put("when_sent", now);
                    }
                    else {
                        event.incrementFailedCount();
                        // With DISCARD_FAILURE_COUNT 5, the 6th failure marks the row aborted.
                        // processQueue deletes it on the next read.
                        if (event.getFailedCount() > ScrobbleUploader.DISCARD_FAILURE_COUNT) {
                            vals.put("status", Status.ABORTED.toString());
                            vals.put("when_sent", now);
                        }
                        else {
                            // On failure the row goes back to ready so it is retried on a later
                            // upload.
                            vals.put("status", Status.READY.toString());
                        }
                    }
                    
                    // we want to freeze the new state of this event just
                    // so we do not revert to old data on restart
                    try {
                        // The frozen event keeps its failure count and twobble id across restarts.
                        vals.put("data", FREEZER.freeze(event));
                    } catch (IOException e) {
                        // Just don't let it get frozen then.
                    }
                    
                    db.update(TABLE_NAME, vals, "_id = ?", where);
                }
                
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
            
            dumpAll(db, "after send");
        }
        finally {
            db.close();
        }
    }
    
    /**
     * For records in the q, create sql filter that uses the Ids.
     * @param events
     * @return
     */
    private static StringBuilder getRecordsIdsFilter(ArrayList<ScrobbleEvent> events) {
        StringBuilder recIdsFilter = new StringBuilder("_id in (");
        
        int cnt = 0;
        
        for (ScrobbleEvent event : events) {
            // Puts a comma before every id except the first, e.g. "_id in (4, 7, 9)".
            if (cnt++ != 0) {
                recIdsFilter.append(", ");
            }
            
            recIdsFilter.append(event.getQueueId());
        }
        
        recIdsFilter.append(")");
        return recIdsFilter;
    }
    
    private static void dumpAll(SQLiteDatabase db, String string) {
    }    
                    
    public static String getTwobbleId(Context ctx, Song song) {
        if (song == null) {
            return null;
        }
        
        // The song is changed in place, so the generated hash sticks for the caller.
        if (!StringUtils.hasChars(song.playhash)) {
            song.playhash = song.generateHash();
        }
        
        String twobble = null;
        
        SQLiteDatabase db = getDB(ctx, true);
        
        if (db == null) {
            Log.w("ScrobbleQueue::getTwobbleId: can not get db to get a twobble id");
            return null;
        }
        
        Cursor c = db.query(TABLE_NAME, FIELDS, "(hash == ?) AND (status = ?)", new String[] { song.playhash, Status.SENT.toString() }, null, null, null, null);
        
        try {
            if (c.moveToFirst()) {
                QueueElement elem = new QueueElement(c);
                // The cursor is closed early. The finally block checks isClosed before closing it
                // again.
                c.close(); // release sqlite resources asap
                // The event is null if the blob did not thaw, and then no id is returned.
                if (elem.event != null && StringUtils.hasChars(elem.event.twobbleId)) {
                    twobble = elem.event.twobbleId;
                }
            }
        }
        finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            
            db.close();
        }
        
        return twobble;
    }
    
    public static FileLock obtainFileLock(Context ctx) {
        FileLock twobbleLock = null;
        
        //Lock must be coordinated against a single file per device.
        //We go for a lock file in the cache, since we know
        //that will never leave the device.
        File cache = new File(ctx.getCacheDir(), "pelvazo.lock");
        
        //The lock is held until it is released by the caller.
        try
        {
            // The channel is not closed here. releaseLock closes it along with the lock.
            twobbleLock = new RandomAccessFile(cache, "rw").getChannel().lock();
        }
        catch (IOException e)
        {
            Log.e("ScrobbleQueue::obtainFileLock: Could not obtain lock", e);
            // Callers may get null, and releaseLock accepts it.
            twobbleLock = null;
        }
        
        return twobbleLock;
    }
    
    public static void releaseLock(FileLock l)
    {
        if (l != null)
        {
            try
            {
                l.release();
            }
            catch (IOException e)
            {
                //Not a lot we can do here.
            }
            try
            {
                l.channel().close();
            }
            catch (IOException e)
            {
                //Not a lot we can do here.
            }
        }
    }

    private static void dumpOne(QueueElement elem) {
        String line = String.format("%1$20s;  %2$10s; %3$10s; %4$10s; %5$25s;", elem.hash, elem.status, elem.event.song.artist, elem.event.song.title, elem.event.twobbleId);
        Log.d("ScrobbleQueue::dumpOne: record " + line);        
    }

    private static String getHash(Song song) {
        String hash;
          
        if (song.playhash != null) {
            hash = song.playhash;
        }
        else {
            Log.w("ScrobbleQueue::getHash: WARNING, NO PLAYHASH IN SONG");
            // Without a playhash, the current time is mixed into the hash, so each call for the
            // same song yields a different hash.
            String str = song.album + song.artist + song.title + String.valueOf(Calendar.getInstance().getTimeInMillis());
            hash = StringUtils.md5String(str);
        }
        
        return hash;
    }

    public static synchronized SQLiteDatabase getDB(Context ctx, boolean readOnly) {
        SQLiteDatabase db = null;
        
        DatabaseManager dbMgmt = new DatabaseManager(ctx, DATABASE_NAME, null, DATABASE_VERSION, new ResRawDBManagerHelper(ctx));

        try {
            // A read-only request falls back to a writable open if the readable one throws.
            if (readOnly) {
                try {
                    db = dbMgmt.getReadableDatabase();
                }
                catch (Exception e) {
                    db = dbMgmt.getWritableDatabase();
                }
            }
            else {
                db = dbMgmt.getWritableDatabase();
            }
        }
        catch (Exception ex) {
            // Returns null on failure, and callers must check for it.
            Log.e("ScrobbleQueue::getDB: unable to create database instance", ex);
        }
        
        return db;
    }

}
