package com.example.eiffelyk.yijianlian.modules.user;

import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.api;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.freshPhone;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.meTab;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.register;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.shown;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.text;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.toastAfter;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.base.MultiButtonDialog;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSafeActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLWxBindPhoneActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.WxUserInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandinRunner;

/** J18: unbinding WeChat on the safe screen, for an account bound to a WeChat user by the app's own J05 path. */
@RunWith(StandinRunner.class)
public class WeChatBindingTest {

    @Test
    public void j18UnbindWeChatFromTheSafeScreen() throws Exception {
        String phone = freshPhone();
        register(phone);
        Context app = RuntimeEnvironment.getApplication();
        UserPrefs.clearAll(app);

        // J05: a WeChat sign-in binds the WeChat user to the account whose phone the SMS code proves
        Activity login = Robolectric.buildActivity(YJLUserLoginActivity.class).setup().get();
        WxUserInfo wx = new Gson().fromJson("{\"unionid\":\"wx-" + phone + "\",\"nickname\":\"微信用户" + phone.substring(7) + "\"}",
                WxUserInfo.class);
        Activity bind = Robolectric.buildActivity(YJLWxBindPhoneActivity.class,
                new Intent(app, YJLWxBindPhoneActivity.class).putExtra("intent_wx_user_info", wx)).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        String before = StandinRunner.server().lastSmsCode(phone);
        bind.findViewById(R.id.tv_verify_code_get).performClick();
        Waits.waitFor("the SMS code", () -> StandinRunner.server().lastSmsCode(phone) != before);
        ((EditText) bind.findViewById(R.id.et_verify_code)).setText(StandinRunner.server().lastSmsCode(phone));
        bind.findViewById(R.id.bt_bind).performClick();
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, Waits.nextStarted(login)).setup().get();

        // me tab -> safe screen: WeChat shows as bound by its nickname
        meTab(main).getView().findViewById(R.id.tv_safe).performClick();
        Intent toSafe = Waits.nextStarted(main);
        // a refresh token as a WeChat token refresh on this screen saves it
        UserPrefs.putValue(app, "SP_wx_refresh_token", "wx-refresh");
        Activity safe = Robolectric.buildActivity(YJLUserSafeActivity.class, toSafe).setup().get();
        Activity stale = Robolectric.buildActivity(YJLUserSafeActivity.class, toSafe).setup().get();
        Waits.waitFor("the bound WeChat", () -> wx.getNickname().equals(text(safe, R.id.tv_wx))
                && wx.getNickname().equals(text(stale, R.id.tv_wx)));

        safe.findViewById(R.id.ll_wx).performClick();
        MultiButtonDialog dialog = shown(MultiButtonDialog.class);
        assertEquals("是否解除微信绑定?", text(dialog.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("解绑成功", toastAfter(() -> dialog.findViewById(R.id.tv_right).performClick()));
        assertFalse(dialog.isShowing());
        assertEquals("未绑定", text(safe, R.id.tv_wx));
        assertFalse(app.getSharedPreferences("sp_user", Context.MODE_PRIVATE).contains("SP_wx_refresh_token"));
        UserInfo profile = api().getProfile(token()).execute().body().getData();
        assertFalse(profile.isWechatBinded());
        assertEquals("", profile.getWechatNickname());

        // a screen opened before still offers to unbind: the server refuses, the screen keeps its state
        stale.findViewById(R.id.ll_wx).performClick();
        MultiButtonDialog again = shown(MultiButtonDialog.class);
        assertEquals("当前账号未绑定微信", toastAfter(() -> again.findViewById(R.id.tv_right).performClick()));
        assertEquals(wx.getNickname(), text(stale, R.id.tv_wx));
    }
}