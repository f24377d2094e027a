/*
 * Wraps PrefsHelper so that every read, write, removal and clear goes to the single store named by
 * prefsName, and callers supply only the key.
 */
package com.example.eiffelyk.yijianlian.modules.common;

import android.content.Context;

import app.util.PrefsHelper;

public class UserPrefs {

    private static String prefsName = "sp_user";

    public static void putValue(Context context, String key, Object defaultObj) {
        PrefsHelper.getInstance().put(context, prefsName, key, defaultObj);
    }

    /**
     * The result is an Object, so callers cast it, as the demand fragment does for the token.
     */
    public static Object getValue(Context context, String key, Object defaultObj) {
        return PrefsHelper.getInstance().get(context, prefsName, key, defaultObj);
    }

    public static void removeValue(Context context, String key) {
        PrefsHelper.getInstance().remove(context, prefsName, key);
    }

    public static void clearAll(Context context) {
        PrefsHelper.getInstance().clear(context, prefsName);
    }
}
