/*
 * Runs the start-up flow end to end. It registers a user, checks which screen the welcome activity
 * opens with and without a saved token, logs in through the form, and steps through the main
 * screen's tabs before backing out.
 */
package com.example.eiffelyk.yijianlian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandinRunner;

/** The start: launcher → login screen → a password login → the main screen with its five tabs. */
@RunWith(StandinRunner.class)
public class AppStartTest {

    @Test
    public void launcherLeadsThroughLoginToTheMainScreenWithFiveTabs() {
        String phone = Waits.newPhone();
        Waits.register(phone, "start123");
        UserPrefs.putValue(RuntimeEnvironment.getApplication(), "SP_Token", "");   // logged out again
        Activity welcome = Robolectric.buildActivity(YJLWelcomeActivity.class).setup().get();
        // The welcome screen must open the login screen here because the saved token was just
        // blanked.
        Intent toLogin = Waits.nextStarted(welcome);
        assertEquals(YJLUserLoginActivity.class.getName(), toLogin.getComponent().getClassName());

        YJLUserLoginActivity login = Robolectric.buildActivity(YJLUserLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("start123");
        // The click sends the phone and password typed above; the next started screen must be the
        // main one.
        login.findViewById(R.id.bt_login).performClick();
        Intent toMain = Waits.nextStarted(login);
        assertEquals(YJLMainActivity.class.getName(), toMain.getComponent().getClassName());
        // A successful login stores a session cookie, so the saved token must begin with
        // "SESSION=".
        assertTrue(((String) UserPrefs.getValue(login, "SP_Token", "")).startsWith("SESSION="));

        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup();
        ViewPager pager = main.get().findViewById(R.id.vp_main);
        // The tab views are clicked in this order and must select pages 0 to 4, so rl_5 maps to
        // page 3 and rl_4 to page 4.
        int[] tabs = {R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_5, R.id.rl_4};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into an effectively final local so the lambda can capture the loop index.
            int tab = i;
            main.get().findViewById(tabs[i]).performClick();
            Waits.waitFor("tab " + i, () -> pager.getCurrentItem() == tab);
        }
        // Back is pressed twice before the check; the test does not assert what a single press
        // does.
        main.get().onBackPressed();
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void savedTokenGoesStraightToTheMainScreen() {
        Waits.register(Waits.newPhone(), "start123");   // the session it saves is still valid at the next start
        Activity welcome = Robolectric.buildActivity(YJLWelcomeActivity.class).setup().get();
        assertEquals(YJLMainActivity.class.getName(), Waits.nextStarted(welcome).getComponent().getClassName());
    }
}
