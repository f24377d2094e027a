/*
 * Shows short toasts from any thread, and every actual display runs on the main Looper. The plain
 * show variants go through showNow, which displays at once when already on the main thread and
 * posts otherwise; the Async variants always post through MAIN. display then resolves the context,
 * drops empty text and, while cancelPrevious is set, cancels the earlier toast before making and
 * showing the new one. Because display only ever runs on the main thread, the shared lastToast is
 * only touched there.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts. A null Context falls back to StorageUtils.getAppContext(). The "Async" variants
 * always post to the main Looper; the others show at once on the main thread and post otherwise.
 */
public class ToastUtils {

    /**
     * Bound to the main Looper once, so every posted runnable runs on the UI thread, whichever
     * thread posted it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean cancelPrevious = true;
    /**
     * Only read and written in display, which always runs on the main thread, so it needs no
     * locking.
     */
    private static Toast lastToast;

    /**
     * Whether a new toast cancels the one still showing.
     */
    public static void setCancelPrevious(boolean cancel) {
        cancelPrevious = cancel;
    }

    public static void show(Context context, String text) {
        showNow(context, text);
    }

    public static void showText(Context context, String text) {
        showNow(context, text);
    }

    public static void showToast(Context context, String text) {
        showNow(context, text);
    }

    public static void showTextAsync(Context context, CharSequence text) {
        post(context, text);
    }

    public static void showFormattedAsync(Context context, String text) {
        post(context, text);
    }

    public static void showTextAsyncDefault(String text) {
        post(null, text);
    }

    public static void showResourceAsync(Context context, @StringRes int resId) {
        // The context is resolved here, not in display, because the string has to be loaded before
        // posting; with no context at all nothing is posted.
        Context ctx = resolve(context);
        if (ctx != null) {
            post(ctx, ctx.getString(resId));
        }
    }

    private static Context resolve(Context context) {
        return context != null ? context : StorageUtils.getAppContext();
    }

    private static void showNow(Context context, CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            display(context, text);
        } else {
            post(context, text);
        }
    }

    private static void post(final Context context, final CharSequence text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                display(context, text);
            }
        });
    }

    private static void display(Context context, CharSequence text) {
        Context ctx = resolve(context);
        if (ctx == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (cancelPrevious && lastToast != null) {
            lastToast.cancel();
        }
        // Built from the application context, so the toast holds no reference to an Activity that
        // was passed in.
        lastToast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
        lastToast.show();
    }
}
