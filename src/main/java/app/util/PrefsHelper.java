package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences engine under UserPrefs, CartPrefs, NotificationPrefs and PrefsUtil: one named
 * file per wrapper. A null Context falls back to StorageUtils.getAppContext().
 */
public class PrefsHelper {

    private static final PrefsHelper INSTANCE = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context, String prefsName) {
        Context ctx = context != null ? context : StorageUtils.getAppContext();
        return ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The value's type picks the stored type; anything other than String, Integer, Boolean, Long
     * and Float is stored as its toString().
     */
    public void put(Context context, String prefsName, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, prefsName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * The default's type picks the stored type read; a value stored under another type gives the
     * default. A null default returns whatever is stored.
     */
    public Object get(Context context, String prefsName, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context, prefsName);
        try {
            if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue == null) {
                return sp.getAll().get(key);
            }
            return sp.getString(key, defaultValue.toString());
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void remove(Context context, String prefsName, String key) {
        prefs(context, prefsName).edit().remove(key).apply();
    }

    public void clear(Context context, String prefsName) {
        prefs(context, prefsName).edit().clear().apply();
    }

    /**
     * Reads a Gson JSON array; a missing or empty value gives an empty list.
     */
    public static <T> List<T> getList(String key, Class<T> clazz, String prefsName) {
        String json = prefs(null, prefsName).getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<T> list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        return list != null ? list : new ArrayList<T>();
    }

    public static <T> void putList(String key, List<T> list, String prefsName) {
        prefs(null, prefsName).edit().putString(key, new Gson().toJson(list)).apply();
    }
}
