/*
 * Mirrors the SharedPreferences API for callers that may share a preference file between
 * processes. It offers the same typed getters, an EditorCompat reached through edit(), change
 * listeners, and unlock() to release whatever lock an implementation holds.
 */
package com.pelvazo.common.preferences;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public interface SharedPreferencesCompat {
    /**
     * In SharedPreferencesCompatLockedImpl, PRIVATE takes no lock. MULTI_PROCESS_READ locks only
     * while loading and forbids edit(). MILTI_PROCESS_WRITE keeps the lock until unlock().
     */
    public static enum Mode { PRIVATE, MULTI_PROCESS_READ, MILTI_PROCESS_WRITE }
    public static interface EditorCompat {
        EditorCompat putString(String key, String value);
        EditorCompat putStringSet(String key, Set<String> values);
        EditorCompat putInt(String key, int value);
        EditorCompat putLong(String key, long value);
        EditorCompat putFloat(String key, float value);
        EditorCompat putBoolean(String key, boolean value);
        EditorCompat remove(String key);
        EditorCompat clear();
        boolean commit();
        void apply();
    }

    Map<String, ?> getAll();
    String getString(String key, String defValue);
    Set<String> getStringSet(String key, Set<String> defValues);
    int getInt(String key, int defValue);
    long getLong(String key, long defValue);
    float getFloat(String key, float defValue);
    boolean getBoolean(String key, boolean defValue);
    boolean contains(String key);
    EditorCompat edit();
    void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
    void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    void unlock();
}
