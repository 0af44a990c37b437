/*
 * Keeps app settings in one private SharedPreferences file, opened for RT.application when the
 * singleton is first created. Writes go through a single shared editor: the store methods fill it,
 * and commit() writes it out synchronously and then discards it, so the next write starts a new
 * batch. Reads go straight to the preferences.
 */
package com.lanlevio.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevio.app.RT;

import java.nio.charset.StandardCharsets;

/**
 * The app's settings (the default SharedPreferences of RT.application). store* calls are kept
 * until commit().
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;

    private final SharedPreferences preferences;
    /**
     * Holds pending, uncommitted writes; it is null after commit() until the next store call.
     */
    private SharedPreferences.Editor editor;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper ins() {
        if (instance == null) {
            instance = new PreferenceHelper(RT.application);
        }
        return instance;
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    /**
     * A value stored here is not visible to the get methods until commit() runs.
     */
    public synchronized void storeShareStringData(String key, String value) {
        editor().putString(key, value);
    }

    /**
     * Stores the bytes as a UTF-8 string, read back with getStringShareData.
     *
     * @param unused true at the one call site
     */
    public synchronized void storeShareData(String key, byte[] data, boolean unused) {
        editor().putString(key, new String(data, StandardCharsets.UTF_8));
    }

    public synchronized void storeIntShareData(String key, int value) {
        editor().putInt(key, value);
    }

    public synchronized void storeBooleanShareData(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public synchronized void commit() {
        if (editor != null) {
            // commit() writes before returning, and dropping the editor makes the next store start
            // a fresh batch.
            editor.commit();
            editor = null;
        }
    }

    /**
     * The getters are not synchronized, since reads never touch the pending editor.
     */
    public String getStringShareData(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getIntShareData(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBooleanShareData(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
