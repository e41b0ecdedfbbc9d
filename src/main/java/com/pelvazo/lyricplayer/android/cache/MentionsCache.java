/*
 * Holds the mentions list in memory and in the "tableMentions" table of the songbox database, with
 * no network source. getMentionsAsync requests it through a local-only handler. addMention and
 * clearMentions change the in-memory set and notify listeners. The base class drives saveToStorage
 * and loadFromStorage, which write and read the rows ordered by colOrder.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.util.Iterator;
import java.util.LinkedList;

public final class MentionsCache extends BaseCacheItem {

    public MentionsCache(CacheComponents svc) {
        super(svc);
    }

    public final  Cancellable getMentionsAsync(CacheListener<MentionsSet> cb) {
        CancellableHandler<MentionsSet> d = new CancellableHandler<MentionsSet>(cb);
        d.setDataMode(CancellableHandler.DataMode.LOCAL_ONLY);
        // The handler is returned so the caller can cancel it.
        request(d);
        return d;
    }

    @SuppressWarnings("boxing")
    @Override
    protected final void saveToStorage(Object obj, LinkedList list) {
        MentionsSet data = (MentionsSet) obj;
        SQLiteDatabase db = service.getSongBoxCache().getWritableDatabase();
        if (db != null) {
            // Each save replaces the whole table, deleting all rows before writing the current
            // set.
            db.delete("tableMentions", null, null);

            // order values count down from 0
            LinkedList<String> c = new LinkedList<String>(data.c().values());
            Iterator<String> i = c.iterator();
            // With three values the rows get colOrder 0, -1 and -2, so the ascending load returns
            // them in reverse order of c().values().
            int order = 0;
            while (i.hasNext()) {
                String s = i.next();
                ContentValues values = new ContentValues();
                values.put("key", s);
                values.put("colOrder", order);
                db.insert("tableMentions", null, values);
                --order;
            }
            db.close();
        } else {
            Log.verbose("CacheMentions::saveToStorageAsync: getWriteDB failed");
        }

    }

    @Override
    protected final MentionsSet loadFromStorage(LinkedList reasons) {
        MentionsSet ret = null;

        Cursor cursor = null;
        SQLiteDatabase db = service.getSongBoxCache().getReadableDatabase();
        // No readable database gives null, while an empty table gives an empty set.
        if (db == null) {
            Log.verbose("CacheMentions::loadFromStorageAsync: getReadDB failed");
        } else {
            ret = new MentionsSet(); // no storage means empty
            try {
                cursor = db.query("tableMentions",
                        new String[] { "key" }, null,
                        null, null, null, "colOrder");
                // A null cursor or no rows skips the loop, and empty strings are not added.
                boolean more = (cursor != null && cursor.moveToFirst());
                while (more) {
                    String s = cursor.getString(0);
                    if (!TextUtils.isEmpty(s)) {
                        ret.add(s);
                    }
                    more = cursor.moveToNext();
                }
            } catch (Exception err) {
                // Failures are logged, and the rows read before them are still returned; the
                // database is closed either way.
                Log.verboseWithThrowable("CacheMentions::loadFromStorageAsync: failed", err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }

        return ret;
    }

    @Override
    protected final void fetchFromNetwork(LinkedList reasons) {
        // no network
    }

    @Override
    protected final Object merge(Object previous, Object network, DataOrigin origin, RequestKey key) {
        final MentionsSet netMentions = (MentionsSet) network;
        final MentionsSet prevMentions = (MentionsSet) previous;

        // Listeners are notified only when the previous set is non-null and its b() is above 0;
        // otherwise the network set is returned as is.
        if (prevMentions != null && prevMentions.b() > 0) {
            // earlier mentions are carried into the new set
            netMentions.addAll(prevMentions);
            notifyDataChanged(netMentions);
        }
        return netMentions;
    }

    @Override
    protected final Object copyItem(Object obj, LinkedList reasons) {
        MentionsSet source = (MentionsSet) obj;
        return new MentionsSet(source);
    }

    /*
     * Add the mention to the local list
     */
    public final void addMention(String mention) {
        if (!TextUtils.isEmpty(mention)) {
            MentionsSet data = (MentionsSet) getData();
            // With no data yet, a new set goes through updateData with origin USER; otherwise the
            // existing set changes in place and listeners are notified.
            if (data == null) {
                data = new MentionsSet();
                data.add(mention);
                updateData(data, DataOrigin.USER, null);
            } else {
                data.add(mention);
                notifyDataChanged(data);
            }
        }
    }

    public final void clearMentions() {
        MentionsSet data = (MentionsSet) getData();
        // An existing set is emptied in place. With no data, a new empty set is only sent to
        // notifyDataChanged and is not stored.
        if (data != null) {
            data.a();
        } else {
            data = new MentionsSet();
        }

        notifyDataChanged(data);
    }
}
