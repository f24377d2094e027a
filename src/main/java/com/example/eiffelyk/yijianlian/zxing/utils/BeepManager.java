/*
 * Keeps an enabled flag that onResume sets and onPause and shutdown clear. onActivity vibrates for
 * 200 ms only while it is set and a vibrator service was found. Every method locks the instance,
 * so the flag is read and written under one lock.
 */
package com.example.eiffelyk.yijianlian.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * Signals a successful scan with a short vibration (no sound), only while the screen is resumed.
 */
public final class BeepManager {
    private final Vibrator vibrator;
    private boolean enabled;

    public BeepManager(Activity activity) {
        vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public synchronized void onResume() {
        enabled = true;
    }

    public synchronized void onPause() {
        enabled = false;
    }

    public synchronized void onActivity() {
        if (enabled && vibrator != null) {
            vibrator.vibrate(200L);
        }
    }

    public synchronized void shutdown() {
        enabled = false;
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
