/*
 * Schedules the host activity's finish on the main thread and pushes it back each time
 * notifyDecoded runs. The constructor starts the first countdown, and close cancels it; until
 * close is called, a pending finish stays queued.
 */
package com.example.eiffelyk.yijianlian.zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scan screen after five minutes without a decode.
 */
public final class InactivityTimer {
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        notifyDecoded();
    }

    /**
     * Starts the five minutes again.
     */
    public void notifyDecoded() {
        // Removing first keeps at most one pending finish, so repeated calls restart the countdown
        // rather than stacking timers.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void close() {
        handler.removeCallbacks(finisher);
    }
}
