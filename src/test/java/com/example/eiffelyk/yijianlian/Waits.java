package com.example.eiffelyk.yijianlian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

/** Waiting in tests: the main looper runs while the network answers in real time. */
public final class Waits {
    private Waits() {
    }

    /**
     * Runs the main looper, its clock advancing with real time, until the condition holds (a condition that throws, its
     * views not there yet, does not hold); fails after 60 s.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            Exception last = null;
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, last);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** The user has granted the permissions that the screens ask for at their start (phone state, storage, camera, microphone). */
    public static void grantPermissions() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    /**
     * Logs in as a user does on the login screen (the demo account 13800000001 / demo1234 of the stand-in server, or
     * any registered one) and returns the intent of the main screen that the login opens.
     */
    public static Intent login(String phone, String password) {
        grantPermissions();
        com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity login = org.robolectric.Robolectric
                .buildActivity(com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return nextStarted(login);
    }

    private static final long PHONE_BASE = new java.util.Random().nextInt(50000000);
    private static final java.util.concurrent.atomic.AtomicInteger PHONES = new java.util.concurrent.atomic.AtomicInteger();

    /** A mobile number that no account of the stand-in server has yet. */
    public static String newPhone() {
        return String.format("136%08d", PHONE_BASE + PHONES.incrementAndGet());
    }

    /** Registers the phone on the login screen (its register mode, the SMS code from the stand-in server) and returns the main screen's intent. */
    public static Intent register(String phone, String password) {
        grantPermissions();
        com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity login = org.robolectric.Robolectric
                .buildActivity(com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((android.widget.EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_verify_code_get).performClick();
        waitFor("the SMS code", () -> standin.StandinRunner.server().lastSmsCode(phone) != null);
        ((android.widget.EditText) login.findViewById(R.id.et_verify_code)).setText(standin.StandinRunner.server().lastSmsCode(phone));
        ((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return nextStarted(login);
    }

    /** Waits until the progress dialog of the screen (a base activity or fragment) is down, its request answered. */
    public static void waitForAnswer(Object screen) {
        android.app.Dialog progress = org.robolectric.util.ReflectionHelpers.getField(screen, "progressDialog");
        waitFor("the answer", () -> !progress.isShowing());
    }

    /** The next activity that `from` starts, waiting for it. */
    public static Intent nextStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The requests the stand-in server gets from now on, as it logs them to System.out ("METHOD /path?query" a line);
     * StandinRunner puts the plain System.out back before each test.
     */
    public static StringBuffer watchRequests() {
        StringBuffer seen = new StringBuffer();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                seen.append((char) b);
            }
        }, true));
        return seen;
    }

    /** Waits until the latest toast the app showed reads the text; the next wait then needs a toast shown after it. */
    public static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        org.robolectric.shadows.ShadowToast.reset();
    }
}
