/*
 * Reads and writes values in the preferences store named "sp_Part" through PrefsHelper, passing
 * the caller's key, value or default straight through.
 */
package com.example.eiffelyk.yijianlian.modules.api2;

import android.content.Context;

import app.util.PrefsHelper;

@Deprecated
public class CartPrefs {
    private static String prefsName = "sp_Part";

    public static Object getValue(Context context, String key, Object defaultValue) {
        return PrefsHelper.getInstance().get(
                context,
                prefsName,
                key,
                defaultValue);
    }

    public static void putValue(Context context, String key, Object value) {
        PrefsHelper.getInstance().put(
                context,
                prefsName,
                key,
                value);
    }
}
