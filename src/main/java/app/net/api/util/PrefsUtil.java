/*
 * Static wrapper around one SharedPreferences file for strings, ints, booleans and Gson-serialized
 * objects. Until init runs, prefs is null, so reads return fallbacks and writes are dropped;
 * getList and putList go through PrefsHelper with the file name and do not depend on init.
 */
package app.net.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.util.PrefsHelper;

import java.util.List;

public class PrefsUtil {

    private static String prefsName="sp_net";

    static SharedPreferences prefs;


    /**
     * Before init this returns false whatever defValue is.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defValue);
        }
        return false;
    }


    public static <T> List<T> getList(String key, Class<T> clazz) {
        return PrefsHelper.getList(key, clazz, prefsName);
    }

    /**
     * -1 stands for both a missing key and an uninitialized store.
     */
    public static int getInt(String key) {
        if (prefs != null) {
            return prefs.getInt(key, -1);
        }
        return -1;
    }

    /**
     * Pairs with putObject: null is stored as "" and comes back here as null; a stored JSON string
     * is parsed into clazz.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return new Gson().fromJson(json, clazz);
        }

    }

    public static String getString(String key) {
        if (prefs != null) {
            return prefs.getString(key, "");
        }
        return "";
    }


    /**
     * Only the first context is used; later calls do nothing once prefs is set.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Each key gets its own editor and apply, so the removals are queued separately rather than as
     * one batch.
     */
    public static void remove(String... keys) {
        if (prefs != null) {
            for (String key : keys) {
                prefs.edit().remove(key).apply();
            }
        }
    }

    /**
     * Only the put methods are synchronized; reads and remove take no lock.
     */
    public static synchronized void putInt(String key, int value) {
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static synchronized void putObject(String key, Object value) {
        String string = value == null ? "" : new Gson().toJson(value);
        putString(key, string);
    }

    public static synchronized void putString(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static synchronized void putBoolean(String key, boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static <T> void putList(String key, List<T> datas) {
        PrefsHelper.putList(key, datas, prefsName);
    }
}
