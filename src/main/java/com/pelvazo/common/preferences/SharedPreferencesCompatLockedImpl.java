/*
 * Wraps an Android SharedPreferences file so that processes sharing it load and edit it under an
 * exclusive file lock. For any mode but PRIVATE, the constructor takes the process-wide
 * ThreadLock, then a FileChannel lock on name.lock in the cache directory, and loads the
 * preferences. A read handle lets both locks go at once; a write handle keeps them until unlock()
 * or, failing that, finalize. Before Honeycomb, string sets are kept as one URI-encoded string.
 */
package com.pelvazo.common.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.pelvazo.common.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesCompatLockedImpl implements SharedPreferencesCompat
{
    private final static String LOCK_FILE_SUFFIX = ".lock";
    private final static String SET_BASE = "set://";
    private final static String SET_ITEM = "item";

    private String mName;
    private SharedPreferencesCompat.Mode mMode;
    private SharedPreferences mBase;
    /**
     * Both are null in PRIVATE mode and after unlock(), and mLock alone is null for a handle
     * nested inside this thread's existing hold.
     */
    private RandomAccessFile mLockFile;
    private FileLock mLock;
    // FileChannel.lock() waits only for other processes: while another handle of this process holds
    // the lock it throws instead, so this process's threads take their turn here first.
    private static final ThreadLock sThreadLock = new ThreadLock();
    /**
     * True while this handle owns one count of sThreadLock; unlock() clears it so that count is
     * given back only once.
     */
    private boolean mThreadLocked;

    /**
     * Like a ReentrantLock, but any thread may release a hold: a handle may be unlocked on another
     * thread than the one that made it, and finalize runs on the finalizer thread.
     */
    private static final class ThreadLock {
        private Thread mHolder;
        private int mHoldCount;

        /**
         * Reentrant for the holding thread, while other threads wait on the monitor. An interrupt
         * does not end the wait: it is noted and raised again once the lock is taken.
         */
        synchronized void lock() {
            boolean interrupted = false;
            while (mHolder != null && mHolder != Thread.currentThread()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            mHolder = Thread.currentThread();
            mHoldCount++;
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        synchronized int getHoldCount() {
            return mHolder == Thread.currentThread() ? mHoldCount : 0;
        }

        /**
         * Each lock() needs exactly one unlock(); when the count reaches zero the lock is freed
         * and every waiter is woken.
         */
        synchronized void unlock() {
            if (--mHoldCount == 0) {
                mHolder = null;
                notifyAll();
            }
        }
    }

    /**
     * Made only to carry the constructor's stack trace, which edit() attaches as the cause and
     * finalize() logs.
     */
    private RuntimeException mCreateLocation;

    @SuppressLint("InlinedApi")
    public SharedPreferencesCompatLockedImpl(Context context, String name, SharedPreferencesCompat.Mode mode) {
        mCreateLocation = new IllegalArgumentException("Created name[" + name + "] mode=" + mode + " here:");
        mCreateLocation.fillInStackTrace();

        // Stays true on every path except a fully set-up write handle, so failures and read
        // handles release their locks in the finally block.
        boolean unlock = true;
        mName = name;
        mMode = mode == null ? SharedPreferencesCompat.Mode.PRIVATE : mode;

        try {
            if (mMode != SharedPreferencesCompat.Mode.PRIVATE) {
                sThreadLock.lock();
                // Set before the file is touched, so unlock() in the finally block gives back the
                // thread hold even if opening or locking the file throws.
                mThreadLocked = true;
                File lockFile = new File(context.getCacheDir(), mName + LOCK_FILE_SUFFIX);
                mLockFile = new RandomAccessFile(lockFile, "rw");
                FileChannel channel = mLockFile.getChannel();
                // Blocks until no other process holds the lock. A handle opened while this thread
                // holds it already (a change listener that writes) shares that hold: a second lock
                // in this process would throw.
                mLock = sThreadLock.getHoldCount() > 1 ? null : channel.lock();

                mBase = context.getSharedPreferences(mName, Context.MODE_MULTI_PROCESS);
                // Forces the preferences to be loaded while the lock is held
                mBase.contains("test");
                // Only a write handle leaves the constructor still locked; a read handle has what
                // it needs once the file is loaded.
                if (mMode == SharedPreferencesCompat.Mode.MILTI_PROCESS_WRITE) {
                    unlock = false;
                }
            }
        } catch (Exception e) {
            Log.e("SharedPreferencesCompatLockedImpl::SharedPreferencesCompatLockedImpl: failed", e);

        } finally {
            if (unlock) {
                unlock();
            }
        }

        // Reached in PRIVATE mode and when setup threw before mBase was set; the preferences are
        // then opened with MODE_PRIVATE and no lock.
        if (mBase == null) {
            mBase = context.getSharedPreferences(mName, Context.MODE_PRIVATE);
        }
    }

    @Override public Map<String, ?> getAll() { return mBase.getAll(); }
    @Override public String getString(String key, String defValue) { return mBase.getString(key, defValue); }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return mBase.getStringSet(key, defValues);
        } else {
            Set<String> out = stringToStringSet(mBase.getString(key, null));
            return out == null ? defValues : out;
        }
    }

    @Override public int getInt(String key, int defValue) { return mBase.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return mBase.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return mBase.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return mBase.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return mBase.contains(key); }

    @Override
    public EditorCompat edit() {
        // Read handles can never edit, and a write handle can edit only until unlock() clears
        // mThreadLocked; PRIVATE handles can always edit.
        if (mMode == SharedPreferencesCompat.Mode.MULTI_PROCESS_READ) {
            throw new IllegalArgumentException("Couldn't edit read-only preferences. Created here:", mCreateLocation);
        } else if (mMode == SharedPreferencesCompat.Mode.MILTI_PROCESS_WRITE && !mThreadLocked) {
            throw new IllegalArgumentException("Couldn't edit unlocked preferences. Created here:", mCreateLocation);
        }
        return new EditorCompatLockedImpl();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mBase.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mBase.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private static String stringSetToString(Set<String> set) {
        if (set == null) {
            return null;
        } else {
            Uri.Builder uriBuilder = Uri.parse(SET_BASE).buildUpon();
            for (Iterator<String> itr = set.iterator(); itr.hasNext(); ) {
                uriBuilder.appendQueryParameter(SET_ITEM, itr.next());
            }
            return uriBuilder.build().toString();
        }
    }

    private static Set<String> stringToStringSet(String string) {
        if (string == null) {
            return null;
        } else {
            List<String> values = Uri.parse(string).getQueryParameters(SET_ITEM);
            Set<String> out = new HashSet<>(values.size());
            for (Iterator<String> itr = values.iterator(); itr.hasNext(); ) {
                out.add(itr.next());
            }
            return out;
        }
    }

    /**
     * Each field is cleared before it is released, so a second call, or finalize after unlock(),
     * finds nothing to do. The file lock goes first and the thread hold last, so the next thread
     * in this process gets in only after the file lock is gone.
     */
    @Override
    public void unlock() {
        // Fail-safely release lock
        if (mLock != null) {
            FileLock lock = mLock;
            mLock = null;
            try {
                lock.release();
            } catch (IOException e) {
                Log.e("SharedPreferencesCompatLockedImpl::unlock: release failed", e);
            }
        }
        if (mLockFile != null) {
            RandomAccessFile lockFile = mLockFile;
            mLockFile = null;
            try {
                lockFile.close();
            } catch (IOException e) {
                Log.e("SharedPreferencesCompatLockedImpl::unlock: close failed", e);
            }
        }
        if (mThreadLocked) {
            mThreadLocked = false;
            sThreadLock.unlock();
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Only a handle still holding its file lock is reported, with the stack trace of where it
        // was created, and then released.
        if (mLock != null) {
            Log.e("SharedPreferencesCompatLockedImpl::finalize: still unlocked: name[" + mName + "]", mCreateLocation);
            unlock();
        }
        super.finalize();
    }

    private class EditorCompatLockedImpl implements EditorCompat {
        /**
         * Taken from this handle's base preferences when the editor is created; changes stay in it
         * until commit() or apply().
         */
        private SharedPreferences.Editor mBaseEditor = mBase.edit();

        public EditorCompatLockedImpl() {}

        @Override
        public EditorCompat putString(String key, String value) {
            mBaseEditor.putString(key, value);
            return this;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public EditorCompat putStringSet(String key, Set<String> values) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mBaseEditor.putStringSet(key, values);
            } else {
                mBaseEditor.putString(key, stringSetToString(values));
            }
            return this;
        }

        @Override
        public EditorCompat putInt(String key, int value) {
            mBaseEditor.putInt(key, value);
            return this;
        }

        @Override
        public EditorCompat putLong(String key, long value) {
            mBaseEditor.putLong(key, value);
            return this;
        }

        @Override
        public EditorCompat putFloat(String key, float value) {
            mBaseEditor.putFloat(key, value);
            return this;
        }

        @Override
        public EditorCompat putBoolean(String key, boolean value) {
            mBaseEditor.putBoolean(key, value);
            return this;
        }

        @Override
        public EditorCompat remove(String key) {
            mBaseEditor.remove(key);
            return this;
        }

        @Override
        public EditorCompat clear() {
            mBaseEditor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return mBaseEditor.commit();
        }

        @TargetApi(9)
        @Override
        public void apply() {
            // Every locked mode commits synchronously, so the write finishes before the caller can
            // unlock. GINGERBREAD (API 9) is the first level with apply().
            if (mMode != Mode.PRIVATE || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                commit();
            } else {
                mBaseEditor.apply();
            }
        }
    }
}
