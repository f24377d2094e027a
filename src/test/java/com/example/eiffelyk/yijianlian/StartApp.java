/*
 * Drives the app the way a user would, starting from the welcome activity: each Intent the current
 * activity starts is built into the next activity with Robolectric. show() idles the main looper,
 * prints the screen's visible texts and writes a numbered PNG of its decor view. nextStartedOrNull
 * polls for up to 8 s, so the loop ends once a screen starts nothing more. On the login screen the
 * loop either types the phone and password properties and clicks the button, or stops if either
 * property is missing. Every show() call shares the screens counter, which numbers the files.
 */
package com.example.eiffelyk.yijianlian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLWelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandinRunner;

/**
 * The README's start command (not part of the test run): starts the app from its launcher in Robolectric against the
 * stand-in server, prints each activity that comes to the front with the texts it shows, and saves a PNG of each screen
 * to target/screens. Given -Dphone and -Dpassword it types them into the login screen and presses its button.
 */
@RunWith(StandinRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Incremented before the file name is formatted, so the first file starts with 01; the final
     * value is the total printed at the end.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // Granted before the first activity is built, so the permission requests the screens make
        // at start are already answered.
        Waits.grantPermissions();
        Activity activity = show(Robolectric.buildActivity(YJLWelcomeActivity.class).setup().get());
        String phone = System.getProperty("phone");
        String password = System.getProperty("password");
        while (true) {
            Intent next = nextStartedOrNull(activity);
            if (next == null) {
                break;
            }
            // The intent names its target only as a class-name string, so the name is resolved and
            // narrowed to Activity before buildActivity can create it with that intent.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = show(Robolectric.buildActivity(type, next).setup().get());
            // The login form is filled only when both properties are given. Without them the else
            // branch stops at once, instead of waiting out another 8 s poll on a screen that waits
            // for input.
            if (activity instanceof YJLUserLoginActivity && phone != null && password != null) {
                ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
                ((EditText) activity.findViewById(R.id.et_password)).setText(password);
                System.out.println("typed phone " + phone + " and the password, pressed 登录");
                activity.findViewById(R.id.bt_login).performClick();
            } else if (activity instanceof YJLUserLoginActivity) {
                break;
            }
        }
        // The last activity gets 1.5 s more so that the answer to the login click can reach it,
        // then a final screenshot of it is saved.
        idle(1500);
        show(activity);
        System.out.println("done: " + screens + " screens saved to target/screens");
    }

    private static Intent nextStartedOrNull(Activity from) throws InterruptedException {
        // Wall-clock deadline of 8 s, trying every 50 ms with the looper idled in between; null
        // means nothing was started in that window.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(50);
        }
        return null;
    }

    /** Runs the main looper for a while, its clock advancing with real time (the screens have no end to wait for). */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private Activity show(Activity activity) throws Exception {
        // The 800 ms of idling lets layout and the first network answers land before the texts are
        // read and the picture is drawn.
        idle(800);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + " shows: " + texts);
        // Width and height are floored at 1 because createBitmap rejects a zero size, which a
        // window not yet laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third saved screen of YJLUserLoginActivity becomes
        // 03-YJLUserLoginActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view prunes its whole subtree, and both GONE and INVISIBLE count as hidden, so
        // only texts that can be seen are listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText extends TextView, so typed field contents are listed as well; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
