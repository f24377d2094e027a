/*
 * Tests binding and unbinding WeChat on the account-safety screen under Robolectric. The binding
 * test swaps YJLApp.wxApi for a recording proxy, so sendReq calls are kept instead of reaching
 * WeChat. It then feeds WeChat's replies through WXEntryActivity with intents built by fromWeChat,
 * and checks the token request in the log from Waits.watchRequests. The unbinding test first binds
 * a WeChat user to a fresh account through the phone-binding screen with an SMS code from
 * StandinRunner.server(). It then unbinds from one safe screen and retries from a second screen
 * opened earlier, so the order of the two screens matters.
 */
package com.example.eiffelyk.yijianlian.modules.user;

import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.api;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.isShowing;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.meTab;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.register;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.shown;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.text;
import static com.example.eiffelyk.yijianlian.modules.user.ProfileJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.base.MultiButtonDialog;
import com.example.eiffelyk.yijianlian.base.YJLApp;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSafeActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLWxBindPhoneActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.WxUserInfo;
import com.example.eiffelyk.yijianlian.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandinRunner;

/** Binding WeChat on the safe screen, and unbinding it for an account bound to a WeChat user by the app's own phone-binding path. */
@RunWith(StandinRunner.class)
public class WeChatBindingTest {

    @Test
    public void bindWeChatFromTheSafeScreenEndsWhereWeChatRefusesTheCode() {
        register(Waits.newPhone());
        List<BaseReq> sent = new ArrayList<>();
        // The real API object is kept so the proxy can forward every call except sendReq to it.
        IWXAPI wechat = YJLApp.wxApi;
        // records what the app hands to the WeChat SDK; there is no WeChat app here to answer
        YJLApp.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? !sent.add((BaseReq) args[0]) : method.invoke(wechat, args));
        Activity safe = Robolectric.buildActivity(YJLUserSafeActivity.class).setup().get();
        // The dialog shown last while the safe screen was set up is taken as its loading dialog
        // and checked again after each reply.
        Dialog loading = ShadowDialog.getLatestDialog();
        Waits.waitFor("the WeChat state", () -> "未绑定".equals(text(safe, R.id.tv_wx)));
        safe.findViewById(R.id.ll_wx).performClick();
        // The first sent request must be the auth request, with the safe screen's state and the
        // user-info scope.
        SendAuth.Req asked = (SendAuth.Req) sent.get(0);
        assertEquals("tl_wx_safe", asked.state);
        assertEquals("snsapi_userinfo", asked.scope);
        assertFalse(isShowing(MultiButtonDialog.class));

        // WeChat answers on the callback screen: opened without its reply, or with a refusal, it closes and nothing goes on
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.state = asked.state;
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(denied)).setup().get().isFinishing());
        // Queued main-thread work runs first, so the loading dialog is checked only after a
        // refusal could have changed it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // the user allows it: the safe screen sends the code to WeChat's token service, here the stand-in that refuses it
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.state = asked.state;
        granted.code = "wx-code-17";
        // Logging starts here, so the log holds only requests made after the user allows it.
        StringBuffer serverLog = Waits.watchRequests();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(granted)).setup().get().isFinishing());
        Waits.waitFor("the code sent for a token", () -> serverLog.toString().contains("GET /sns/oauth2/access_token?"));
        Waits.waitFor("the refusal", () -> !loading.isShowing());
        // The code goes to the token endpoint as an authorization_code grant, and no userinfo
        // request follows, so the refused token ends the flow.
        assertTrue(serverLog.toString(), serverLog.toString().contains("code=wx-code-17&grant_type=authorization_code"));
        assertFalse(serverLog.toString().contains("/sns/userinfo"));
        assertEquals("未绑定", text(safe, R.id.tv_wx));
    }

    /** The intent that WeChat opens the callback screen with for its reply, as the open SDK checks it. */
    static Intent fromWeChat(BaseResp reply) {
        // The reply writes its own fields into the bundle, and the extras below are added around
        // it.
        Bundle extras = new Bundle();
        reply.toBundle(extras);
        return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
    }

    @Test
    public void unbindWeChatFromTheSafeScreen() throws Exception {
        String phone = Waits.newPhone();
        register(phone);
        Context app = RuntimeEnvironment.getApplication();
        // Preferences are cleared so the login screen opens signed out, as a new WeChat sign-in
        // would.
        UserPrefs.clearAll(app);

        // a WeChat sign-in binds the WeChat user to the account whose phone the SMS code proves
        Activity login = Robolectric.buildActivity(YJLUserLoginActivity.class).setup().get();
        // The unionid is built from the phone so each account gets its own WeChat user; the
        // nickname uses the phone's characters from index 7 on.
        WxUserInfo wx = new Gson().fromJson("{\"unionid\":\"wx-" + phone + "\",\"nickname\":\"微信用户" + phone.substring(7) + "\"}",
                WxUserInfo.class);
        Activity bind = Robolectric.buildActivity(YJLWxBindPhoneActivity.class,
                new Intent(app, YJLWxBindPhoneActivity.class).putExtra("intent_wx_user_info", wx)).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        // The last SMS code the server has for the phone is read first, so the wait can tell when
        // a new one comes.
        String before = StandinRunner.server().lastSmsCode(phone);
        bind.findViewById(R.id.tv_verify_code_get).performClick();
        Waits.waitFor("the SMS code", () -> StandinRunner.server().lastSmsCode(phone) != before);
        ((EditText) bind.findViewById(R.id.et_verify_code)).setText(StandinRunner.server().lastSmsCode(phone));
        bind.findViewById(R.id.bt_bind).performClick();
        // Binding finishes through the login screen, which starts the main screen signed in.
        YJLMainActivity main = Robolectric.buildActivity(YJLMainActivity.class, Waits.nextStarted(login)).setup().get();

        // me tab -> safe screen: WeChat shows as bound by its nickname
        meTab(main).getView().findViewById(R.id.tv_safe).performClick();
        Intent toSafe = Waits.nextStarted(main);
        // a refresh token as a WeChat token refresh on this screen saves it
        UserPrefs.putValue(app, "SP_wx_refresh_token", "wx-refresh");
        Activity safe = Robolectric.buildActivity(YJLUserSafeActivity.class, toSafe).setup().get();
        // A second safe screen from the same intent also loads the bound state; it is left
        // untouched until the first one has unbound.
        Activity stale = Robolectric.buildActivity(YJLUserSafeActivity.class, toSafe).setup().get();
        Waits.waitFor("the bound WeChat", () -> wx.getNickname().equals(text(safe, R.id.tv_wx))
                && wx.getNickname().equals(text(stale, R.id.tv_wx)));

        safe.findViewById(R.id.ll_wx).performClick();
        MultiButtonDialog dialog = shown(MultiButtonDialog.class);
        assertEquals("是否解除微信绑定?", text(dialog.getWindow().getDecorView(), R.id.tv_title));
        // tv_right confirms the dialog that asks whether to unbind.
        dialog.findViewById(R.id.tv_right).performClick();
        Waits.waitForToast("解绑成功");
        assertFalse(dialog.isShowing());
        assertEquals("未绑定", text(safe, R.id.tv_wx));
        assertFalse(app.getSharedPreferences("sp_user", Context.MODE_PRIVATE).contains("SP_wx_refresh_token"));
        // The server profile must now report no binding and an empty nickname, not just the
        // screen.
        UserInfo profile = api().getProfile(token()).execute().body().getData();
        assertFalse(profile.isWechatBinded());
        assertEquals("", profile.getWechatNickname());

        // a screen opened before still offers to unbind: the server refuses, the screen keeps its state
        stale.findViewById(R.id.ll_wx).performClick();
        MultiButtonDialog again = shown(MultiButtonDialog.class);
        again.findViewById(R.id.tv_right).performClick();
        Waits.waitForToast("当前账号未绑定微信");
        assertEquals(wx.getNickname(), text(stale, R.id.tv_wx));
    }
}
