/*
 * Reads and writes entries in the private shared preferences file named sdk. getString and
 * saveString take their Context from AppEnv, so they return null or do nothing until setContext
 * has run; saveBeanFlag takes its Context as a parameter instead.
 */
package app.util2;

import android.content.Context;

import app.env.AppEnv;

public class PrefsUtil {

    public static String getString(String key) {
        Context context = AppEnv.getContext();
        if (context == null) {
            return null;
        }
        if (key == null) {
            return null;
        }
        // A key with no stored value returns the null default.
        return context.getSharedPreferences("sdk", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveBeanFlag(Context context, boolean flag) {
        if (context == null) {
            return;
        }
        // apply queues the write and returns without waiting for it to reach disk.
        context.getSharedPreferences("sdk", Context.MODE_PRIVATE).edit().putBoolean("ai_mj_bean", flag).apply();
    }

    public static void saveString(String key, String value) {
        Context context = AppEnv.getContext();
        if (context == null) {
            return;
        }
        // A null key or value is dropped without a write, so it never removes an existing entry.
        if (key == null||value==null) {
            return;
        }
        context.getSharedPreferences("sdk", Context.MODE_PRIVATE).edit().putString(key,value).apply();
    }
}
