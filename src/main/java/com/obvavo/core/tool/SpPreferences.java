/*
 * Each findCache call wraps the application's SharedPreferences of that name in a new instance;
 * find reads and putAndCommit writes through it.
 */
package com.obvavo.core.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvavo.core.AndroidApplication;

/**
 * The app's SharedPreferences of one name.
 */
public class SpPreferences {
    private final SharedPreferences mPreferences;

    private SpPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static SpPreferences findCache(String name) {
        return new SpPreferences(AndroidApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @SuppressWarnings("unchecked")
    public <T> T find(String key, T defaultValue) {
        // getAll returns the value in its stored type. An int read with a Long default therefore
        // fails at the caller's cast.
        Object value = mPreferences.getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    public void putAndCommit(String key, Object value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }
}
