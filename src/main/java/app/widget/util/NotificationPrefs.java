/*
 * Keeps the notification prompt's preference in one named preference file through PrefsHelper,
 * exposing a single boolean for whether the prompt is suppressed.
 */
package app.widget.util;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Stores notification setting preferences.
 */
public class NotificationPrefs {

    /**
     * Every key of this class is stored under this preference file name.
     */
    private static String prefsName = "sp_NotificationUtil";

    /**
     * Get the corresponding value
     */
    public static Object getValue(Context context, String key, Object paramType) {
        return PrefsHelper.getInstance().get(context, prefsName, key, paramType);
    }

    /**
     * Save the corresponding value
     */
    public static void putValue(Context context, String key, Object value) {
        PrefsHelper.getInstance().put(context, prefsName, key, value);
    }

    //prompt is not needed
    public static String alertKey = "Key_NotificationSettingAlert";

    public static void setAlertEnabled(Context context, boolean enabled) {
        putValue(context, alertKey, enabled);
    }

    /**
     * Defaults to false, so the prompt shows until the user ticks the dialog box and cancels.
     */
    public static boolean isAlertEnabled(Context context) {
        return (boolean) getValue(context, alertKey, false);
    }
}
