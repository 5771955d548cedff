/*
 * Reads and writes one SharedPreferences file named "cloudhome" in private mode (0), choosing the
 * typed accessor from the runtime class of the value.
 */
package com.melrarel.cloudhome.utils;

import android.content.SharedPreferences;

import com.melrarel.cloudhome.MyApplication;

/**
 * The app's saved settings (login, consent, message marks). get returns the type of its default.
 */
public class SPUtils {

    private static SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences("cloudhome", 0);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        SharedPreferences sp = sp();
        Object value;
        // The type comes from the default, so a null default falls through to getString; asking
        // with a type other than the stored one makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = sp.getFloat(key, (Float) defaultValue);
        } else {
            value = sp.getString(key, (String) defaultValue);
        }
        return (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored by toString, so a Double is saved as text and must be read
            // back with a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and disk in the background, so a following get already sees
        // the value.
        editor.apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
