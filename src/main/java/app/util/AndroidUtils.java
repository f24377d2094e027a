/*
 * Static helpers that share no state, except the fallback device id cached by getDeviceId. The
 * keyboard methods all get the InputMethodManager through getImm from the Context they are given.
 * The Activity-based methods use the focused view, or another view, for a window token. The
 * package helpers return 0 or an empty string instead of failing when package info cannot be read.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Device, package and soft-keyboard helpers.
 */
public class AndroidUtils {

    /**
     * Created at most once per process and only when ANDROID_ID cannot be read; it is never
     * persisted, so it changes after a restart.
     */
    private static String deviceId;

    /**
     * Opens the dialer with the number filled in (no CALL permission needed). Empty numbers are
     * ignored.
     */
    public static void dialPhone(Context context, String phone) {
        if (context == null || TextUtils.isEmpty(phone)) {
            return;
        }
        // The number is trimmed, so " 123 " becomes the URI "tel:123".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app handles the dial intent, startActivity throws; the error is only printed so
        // the caller does not crash.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ANDROID_ID of the app context from StorageUtils; a random id kept for the process when it
     * cannot be read.
     */
    public static synchronized String getDeviceId() {
        Context context = StorageUtils.getAppContext();
        // With no app context the id is null, which falls through to the random fallback.
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        if (deviceId == null) {
            // A dashless UUID is 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 means the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A null versionName is returned as an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The application's package name.
     */
    public static String getTopPackageName(Context context) {
        // A null context throws here, because getApplicationContext is called on it.
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Name of the process with the given pid from /proc, or null when it cannot be read.
     */
    public static String readProcessCmdline(int pid) {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            // Reads once into 512 bytes, so a longer command line is cut off.
            byte[] buffer = new byte[512];
            int len = in.read(buffer);
            if (len <= 0) {
                return null;
            }
            int end = 0;
            // cmdline separates arguments with NUL bytes; stopping at the first one keeps only the
            // process name, so "app:remote\0arg" gives "app:remote".
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end).trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static InputMethodManager getImm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideActivityKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token is still enough to hide the
            // keyboard.
            view = activity.getWindow().getDecorView();
        }
        getImm(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showActivityKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            getImm(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // toggleSoftInput flips the current state, so with no focused view a keyboard already
            // showing may close instead.
            getImm(activity).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Flag 0 hides the keyboard however it was shown.
        getImm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view first, since the input method only opens for the focused view.
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        getImm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideViewKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Uses the view's own context, so callers need only the view.
        hideKeyboard(view.getContext(), view);
    }
}
