/*
 * Drives the account and session features of the app end to end under Robolectric, with each test
 * starting the screen a user would start from and clicking its views while requests go to the
 * server that StandinRunner provides. The tests fill fields with type, press buttons with click
 * and follow the flow by asserting which activity each screen starts next. The result of each flow
 * is then checked in local state, namely the session token and user prefs, or back at the server
 * through profile, lastSmsCode and AccountPushIds. The helpers at the end give each test fresh
 * phones, accounts, SMS codes and login links so that the tests do not share an account.
 */
package com.example.eiffelyk.yijianlian.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.base.YJLApp;
import com.example.eiffelyk.yijianlian.base.YJLHtml5Activity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginSafeAuthActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserResetPwdActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserResetPwdSuccessActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserVerifyActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLWelcomeActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLWxBindPhoneActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLWxCreateAccountActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.WxUserInfo;
import com.example.eiffelyk.yijianlian.modules.user.service.DownLoadAppService;
import com.example.eiffelyk.yijianlian.view.LoadingDialog;
import com.example.eiffelyk.yijianlian.view.SubtitleDialog;
import com.example.eiffelyk.yijianlian.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.api.RouteRetrofitClient;
import app.net.api.UrlConfig;
import app.net.api.util.PrefsUtil;
import standin.StandinRunner;
import standin.server.AccountPushIds;

/** The account and session jobs, each from the screen a user reaches it from, against the stand-in server. */
@RunWith(StandinRunner.class)
public class AccountJobsTest {

    @Test
    public void loginLinkOpensTheMainScreenAsTheLinkedAccount() {
        // Waits.register both creates the account and logs in, so the token and the user id it
        // stores are the values the link has to restore.
        String phone = Waits.newPhone();
        Waits.register(phone, "pass1234");
        String token = token();
        // getValue returns an Object and its default has to match the stored type, so the id comes
        // back boxed and is cast here.
        int userId = (Integer) UserPrefs.getValue(app(), "SP_userId", 0);
        // Clearing the prefs makes the welcome screen start signed out, so the assertions below
        // can only pass if the link itself restored the session.
        UserPrefs.clearAll(app());
        // The payload uses the keys p, t, i and c for the phone, the token, the user id and a
        // flag, in the shape the welcome screen parses.
        Uri link = loginLink("{\"p\":\"" + phone + "\",\"t\":\"" + token + "\",\"i\":" + userId + ",\"c\":1}");

        Activity welcome = Robolectric.buildActivity(YJLWelcomeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent toMain = Waits.nextStarted(welcome);
        assertEquals(YJLMainActivity.class.getName(), toMain.getComponent().getClassName());
        // The link's Uri is passed on unchanged as the main screen's data.
        assertEquals(link, toMain.getData());
        assertEquals(token, token());
        assertEquals(userId, UserPrefs.getValue(app(), "SP_userId", 0));
        assertEquals(phone, UserPrefs.getValue(app(), "SP_phone", ""));
    }

    @Test
    public void aLoginLinkWithAnUnknownTokenFails() {
        Activity welcome = Robolectric.buildActivity(YJLWelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
                loginLink("{\"p\":\"13800000002\",\"t\":\"SESSION=unknown\",\"i\":10002,\"c\":1}"))).setup().get();
        // A token the server does not know still ends on the login screen, with a failure toast
        // and no stored token.
        assertEquals(YJLUserLoginActivity.class.getName(), Waits.nextStarted(welcome).getComponent().getClassName());
        Waits.waitForToast("登录失败");
        assertEquals("", token());
    }

    @Test
    public void aLoginLinkWhosePayloadIsNotBase64OpensTheLoginScreen() {
        // the account's JSON sent as it is, not Base64-encoded: decoding it once crashed the start
        String json = "{\"p\":\"13800000002\",\"t\":\"SESSION=unknown\",\"i\":10002,\"c\":1}";
        // The payload is only percent-encoded here, with no Base64 step, unlike the one that
        // loginLink builds.
        Activity welcome = Robolectric.buildActivity(YJLWelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("hztl://ex.open.app:9073/login?wd=" + Uri.encode(json)))).setup().get();
        assertEquals(YJLUserLoginActivity.class.getName(), Waits.nextStarted(welcome).getComponent().getClassName());
        // The welcome screen finishes itself after it sends the user on to login.
        assertTrue(welcome.isFinishing());
        assertEquals("", token());
    }

    @Test
    public void passwordLoginChecksThePasswordThenOpensTheMainScreen() {
        String phone = newAccount("pass1234");
        YJLUserLoginActivity login = loginScreen();
        type(login, R.id.et_phone, phone);
        // At four characters the password draws the password-format toast. The next try is well
        // formed but wrong and draws a different toast.
        type(login, R.id.et_password, "pass");
        click(login, R.id.bt_login);
        Waits.waitForToast(app().getString(R.string.string_login_password_error));
        type(login, R.id.et_password, "pass1235");
        click(login, R.id.bt_login);
        Waits.waitForToast("手机号或密码错误");
        type(login, R.id.et_password, "pass1234");
        click(login, R.id.bt_login);
        assertEquals(YJLMainActivity.class.getName(), Waits.nextStarted(login).getComponent().getClassName());
        // The stored token has the form of a cookie, for example SESSION= followed by the id.
        assertTrue(token().startsWith("SESSION="));
        assertEquals(phone, UserPrefs.getValue(app(), "SP_phone", ""));
        // A stored id of 0 is the default and would mean that no id was stored.
        assertNotEquals(0, UserPrefs.getValue(app(), "SP_userId", 0));
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        YJLUserLoginActivity login = loginScreen();
        // tv_switch_mode turns the login form into the register form, and the button text changes
        // to show it.
        click(login, R.id.tv_switch_mode);
        assertEquals("注册", ((TextView) login.findViewById(R.id.bt_login)).getText().toString());
        String phone = Waits.newPhone();
        type(login, R.id.et_phone, phone);
        String code = sms(phone, () -> click(login, R.id.tv_verify_code_get));
        type(login, R.id.et_password, "pass1234");
        // wrong changes only the first digit, so the code keeps its length and fails on its value
        // alone.
        type(login, R.id.et_verify_code, wrong(code));
        click(login, R.id.bt_login);
        Waits.waitForToast("验证码错误或已过期");
        type(login, R.id.et_verify_code, code);
        click(login, R.id.bt_login);
        assertEquals(YJLMainActivity.class.getName(), Waits.nextStarted(login).getComponent().getClassName());
        // The profile is read from the server with the new token, which confirms that the account
        // exists for this phone.
        assertEquals(phone, profile(token()).getPhone());
    }

    @Test
    public void weChatLoginSendsWeChatsCodeToItsTokenServiceWhichIsNotHere() {
        List<SendAuth.Req> sent = new ArrayList<>();
        // The real SDK object is kept so that the proxy can forward every call other than sendReq
        // to it.
        IWXAPI sdk = YJLApp.wxApi;
        // records what the app hands to the WeChat SDK; there is no WeChat app here to answer
        YJLApp.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((SendAuth.Req) args[0]) : method.invoke(sdk, args));
        YJLUserLoginActivity login = loginScreen();
        click(login, R.id.bt_wx_login);
        assertEquals(1, sent.size());
        assertEquals("tl_wx_login", sent.get(0).state);
        assertEquals("snsapi_userinfo", sent.get(0).scope);

        // WeChat's answer comes to its callback screen: the code goes to WeChat's token service (GET /sns/oauth2/access_token)
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.state = sent.get(0).state;
        // Using newPhone makes the code unique to each run.
        reply.code = "code-" + Waits.newPhone();
        // watchRequests returns a buffer that collects the request lines the server answers from
        // this point on.
        StringBuffer served = Waits.watchRequests();
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(reply);
        // The wait ends when the latest dialog is a LoadingDialog that has been dismissed, which
        // means the token request has finished.
        Waits.waitFor("the login screen's progress to end", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // The request log is passed as the failure message so that a mismatch shows every request
        // that was served.
        assertTrue(served.toString(), served.toString().contains("GET /sns/oauth2/access_token?appid=YOUR_WX_APP_ID"
                + "&secret=YOUR_WX_APP_SECRET&code=" + reply.code + "&grant_type=authorization_code"));
        // the stand-in has no WeChat service: GET /sns/oauth2/access_token is refused, and the screen stays without a login
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", token());
    }

    @Test
    public void bindAPhoneToAWeChatLogin() throws Exception {
        String phone = newAccount("pass1234");
        YJLUserLoginActivity login = loginScreen();
        WxUserInfo wx = wxUser(phone);
        // The WeChat user travels to the bind screen as the extra intent_wx_user_info.
        YJLWxBindPhoneActivity bind = Robolectric.buildActivity(YJLWxBindPhoneActivity.class,
                new Intent(app(), YJLWxBindPhoneActivity.class).putExtra("intent_wx_user_info", wx)).setup().get();
        type(bind, R.id.et_phone, phone);
        String code = sms(phone, () -> click(bind, R.id.tv_verify_code_get));
        // Dropping the first digit leaves a code that is one digit short, which the screen rejects
        // with the SMS-error toast.
        type(bind, R.id.et_verify_code, code.substring(1));
        click(bind, R.id.bt_bind);
        Waits.waitForToast(app().getString(R.string.string_login_sms_error));
        type(bind, R.id.et_verify_code, code);
        click(bind, R.id.bt_bind);

        assertEquals(YJLMainActivity.class.getName(), Waits.nextStarted(login).getComponent().getClassName());
        // After the bind succeeds the main screen is started and the bind screen finishes.
        assertTrue(bind.isFinishing());
        assertEquals(phone, UserPrefs.getValue(app(), "SP_phone", ""));
        // The WeChat profile is saved through PrefsUtil under object_wx_user_info, and its unionid
        // is compared because that value is unique to each phone.
        assertEquals(wx.getUnionid(), PrefsUtil.getObject("object_wx_user_info", WxUserInfo.class).getUnionid());
    }

    @Test
    public void createAnAccountForANewWeChatUser() throws Exception {
        YJLUserLoginActivity login = loginScreen();
        String phone = Waits.newPhone();
        YJLWxBindPhoneActivity bind = Robolectric.buildActivity(YJLWxBindPhoneActivity.class,
                new Intent(app(), YJLWxBindPhoneActivity.class).putExtra("intent_wx_user_info", wxUser(phone))).setup().get();
        type(bind, R.id.et_phone, phone);
        String code = sms(phone, () -> click(bind, R.id.tv_verify_code_get));
        type(bind, R.id.et_verify_code, code);
        click(bind, R.id.bt_bind);
        // This phone has no account yet, so the bind does not log in. It goes to the
        // create-account screen and passes the phone as INTENT_Phone.
        Intent toCreate = Waits.nextStarted(bind);
        assertEquals(YJLWxCreateAccountActivity.class.getName(), toCreate.getComponent().getClassName());
        assertEquals(phone, toCreate.getStringExtra("INTENT_Phone"));

        YJLWxCreateAccountActivity create = Robolectric.buildActivity(YJLWxCreateAccountActivity.class, toCreate).setup().get();
        // The form is checked in a fixed order: first the password, then the area, then the
        // agreement box. Each click here fills one more field and draws the toast for the next
        // check.
        click(create, R.id.bt_create_bind);
        Waits.waitForToast("请输入密码");
        type(create, R.id.et_password, "pass1234");
        click(create, R.id.bt_create_bind);
        Waits.waitForToast("请选择所在地区");
        click(create, R.id.tv_area);
        Waits.waitFor("the area picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView area = create.findViewById(R.id.tv_area);
        // The area text fills in only after the dialog closes, so the test waits for it before it
        // clicks again.
        Waits.waitFor("the picked area", () -> area.getText().length() > 0);
        click(create, R.id.bt_create_bind);
        Waits.waitForToast(app().getString(R.string.string_read_error));
        // The agreement link opens the web screen with UrlConfig.userAgreementUrl, and the form
        // stays open.
        click(create, R.id.tv_agreement);
        Intent agreement = Waits.nextStarted(create);
        assertEquals(YJLHtml5Activity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(UrlConfig.userAgreementUrl, agreement.getStringExtra(IntentKeys.webUrlExtra));
        click(create, R.id.cb_agreement_is_read);
        click(create, R.id.bt_create_bind);

        assertEquals(YJLMainActivity.class.getName(), Waits.nextStarted(login).getComponent().getClassName());
        assertTrue(create.isFinishing());
        UserInfo profile = profile(token());
        assertEquals(phone, profile.getPhone());
        // The area picked on this screen has to be present in the account profile at the server.
        assertFalse(profile.getAreas().isEmpty());
    }

    @Test
    public void aLoginOnANewDeviceIsConfirmedBySms() throws Exception {
        String phone = newAccount("pass1234");
        // another device: the app's device id is the ANDROID_ID
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + phone);
        try {
            YJLUserLoginActivity login = loginScreen();
            type(login, R.id.et_phone, phone);
            type(login, R.id.et_password, "pass1234");
            click(login, R.id.bt_login);
            Intent toAuth = Waits.nextStarted(login);
            assertEquals(YJLUserLoginSafeAuthActivity.class.getName(), toAuth.getComponent().getClassName());
            // No token may be stored until the SMS step succeeds.
            assertEquals("", token());

            YJLUserLoginSafeAuthActivity auth = Robolectric.buildActivity(YJLUserLoginSafeAuthActivity.class, toAuth).setup().get();
            // Only the middle digits are masked, for example 13812345678 becomes 138****5678.
            String masked = phone.substring(0, 3) + "****" + phone.substring(7);
            assertTrue(((TextView) auth.findViewById(R.id.tv_phone)).getText().toString().contains(masked));
            String code = sms(phone, () -> click(auth, R.id.tv_verify_code_get));
            type(auth, R.id.et_verify_code, code.substring(1));
            click(auth, R.id.bt_confirm);
            Waits.waitForToast(app().getString(R.string.string_login_sms_error));
            type(auth, R.id.et_verify_code, code);
            click(auth, R.id.bt_confirm);

            assertEquals(YJLMainActivity.class.getName(), Waits.nextStarted(login).getComponent().getClassName());
            assertTrue(auth.isFinishing());
            assertEquals(phone, profile(token()).getPhone());
        } finally {
            // Resetting the id to null in finally means later tests run with the default device id
            // again.
            Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        }
    }

    @Test
    public void resetAForgottenPassword() {
        String phone = newAccount("pass1234");
        YJLUserLoginActivity login = loginScreen();
        click(login, R.id.tv_forget_pwd);
        // tv_forget_pwd starts the verify screen, which the test builds from that intent.
        YJLUserVerifyActivity verify = Robolectric.buildActivity(YJLUserVerifyActivity.class, Waits.nextStarted(login)).setup().get();
        type(verify, R.id.et_phone, phone);
        String code = sms(phone, () -> click(verify, R.id.tv_verify_code_get));
        type(verify, R.id.et_verify_code, wrong(code));
        click(verify, R.id.bt_next);
        Waits.waitForToast("验证码错误或已过期");
        type(verify, R.id.et_verify_code, code);
        click(verify, R.id.bt_next);
        Intent toReset = Waits.nextStarted(verify);
        // The verified phone is passed to the reset screen as
        // intent_yJLUserResetPwdActivity_phone.
        assertEquals(phone, toReset.getStringExtra("intent_yJLUserResetPwdActivity_phone"));

        YJLUserResetPwdActivity reset = Robolectric.buildActivity(YJLUserResetPwdActivity.class, toReset).setup().get();
        // At five characters the password fails the length check before the two fields are
        // compared.
        type(reset, R.id.et_password, "short");
        type(reset, R.id.et_password_confirm, "short");
        click(reset, R.id.bt_confirm);
        Waits.waitForToast(app().getString(R.string.string_login_password_error));
        type(reset, R.id.et_password, "newpass99");
        // These two passwords are well formed but differ, which draws the mismatch toast.
        type(reset, R.id.et_password_confirm, "newpass98");
        click(reset, R.id.bt_confirm);
        Waits.waitForToast("亲，两次密码不一致");
        type(reset, R.id.et_password_confirm, "newpass99");
        click(reset, R.id.bt_confirm);
        Intent toSuccess = Waits.nextStarted(reset);
        assertEquals(YJLUserResetPwdSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());

        Activity success = Robolectric.buildActivity(YJLUserResetPwdSuccessActivity.class, toSuccess).setup().get();
        click(success, R.id.bt_return_login);
        assertTrue(success.isFinishing());
        // Robolectric does not pass results back between activities, so the test delivers the
        // success screen's result code to the reset screen by hand. The reset screen then finishes
        // too.
        shadowOf(reset).receiveResult(toSuccess, shadowOf(success).getResultCode(), null);
        assertTrue(reset.isFinishing());
        // The same hand-off closes the verify screen, which leaves only the login screen open.
        shadowOf(verify).receiveResult(toReset, shadowOf(reset).getResultCode(), null);
        assertTrue(verify.isFinishing());

        // back on the login screen, the new password logs in
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "newpass99");
        click(login, R.id.bt_login);
        assertEquals(YJLMainActivity.class.getName(), Waits.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void thePushIdReachesTheServerAtLoginAndSigningOutRemovesIt() {
        String phone = Waits.newPhone();
        // The intent that register returns is the one that starts the main screen already logged
        // in.
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class,
                Waits.register(phone, "pass1234")).setup();
        // the id push gave this install is registered for the account
        String cid = PushManager.getInstance().getClientid(app());
        // The push client id is registered at the server after login, so the test has to wait for
        // it.
        Waits.waitFor("the push id at the server", () -> AccountPushIds.of(phone).contains(cid));

        // meTabView opens the Me tab and returns the button only once it is shown.
        Button signOut = meTabView(main.get(), R.id.fragment_yjl_user_btn_signOut);
        // the me tab's profile loads, which store the phone, have their answers before the user signs out
        Waits.waitFor("the me tab's profile", () -> StandinRunner.requestsRunning(AccountJobsTest.class.getClassLoader()) == 0);
        signOut.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // tv_right is the confirm side of the dialog.
        dialog.findViewById(R.id.tv_right).performClick();

        assertEquals(YJLUserLoginActivity.class.getName(), Waits.nextStarted(main.get()).getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        assertEquals("", token());
        assertEquals("", UserPrefs.getValue(app(), "SP_phone", ""));
        // At the server, signing out takes the push id off the account.
        assertFalse(AccountPushIds.of(phone).contains(cid));
    }

    @Test
    public void aTokenErrorSendsTheUserBackToTheLoginScreen() {
        // An expired token and a phone are stored before start, which makes the app look logged in
        // until its first request.
        UserPrefs.putValue(app(), "SP_Token", "SESSION=expired");
        UserPrefs.putValue(app(), "SP_phone", "13800000001");
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class).setup();
        // Opening the fourth tab sends a request with the expired token, and the server answers
        // with a token error.
        main.get().findViewById(R.id.rl_4).performClick();

        Intent toLogin = Waits.nextStarted(main.get());
        assertEquals(YJLUserLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the login screen replaces the
        // whole task and no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.getFlags());
        assertTrue(main.get().isFinishing());
        assertEquals("", token());
        // The phone is cleared together with the token.
        assertEquals("", UserPrefs.getValue(app(), "SP_phone", ""));
        Waits.waitForToast("登录已失效，请重新登录");
    }

    @Test
    public void anOptionalUpdateDownloadsTheApkAForcedOneCannotBeSkipped() throws Exception {
        Intent toMain = Waits.register(Waits.newPhone(), "pass1234");
        // The arguments give a version code, a version name, release notes and whether the update
        // is forced. Version 2 is optional.
        StandinRunner.server().publishVersion(2, "2.0.0", "修复问题", false);
        try {
            ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup();
            Dialog dialog = updateDialog();
            assertEquals("发现新版本：2.0.0", ((TextView) dialog.findViewById(R.id.view_yjl_dialog_title)).getText().toString());
            // Submitting closes the dialog and starts DownLoadAppService.
            dialog.findViewById(R.id.view_yjl_dialog_submit).performClick();
            assertFalse(dialog.isShowing());
            Intent download = shadowOf(app()).getNextStartedService();
            assertEquals(DownLoadAppService.class.getName(), download.getComponent().getClassName());

            // handleIntent runs the service's work at once on the test thread, so the file exists
            // as soon as the call returns.
            Robolectric.buildIntentService(DownLoadAppService.class, download).handleIntent();
            // The downloaded file goes in the upgrade_apk folder under external files, and its
            // name comes from the apkNameExtra extra.
            File apk = new File(app().getExternalFilesDir("upgrade_apk"), download.getStringExtra(IntentKeys.apkNameExtra));
            // The body the server serves ends with the file name for version 2.0.0, which shows
            // that the right build was fetched.
            assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).endsWith("partsmall-2.0.0.apk"));
            NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification 1 shows the download's progress, and a value of 100 means it finished.
            assertEquals(100, shadowOf(notifications).getNotification(1).extras.getInt("android.progress"));

            // A forced version 3 is published, and a new main screen has to show it.
            StandinRunner.server().publishVersion(3, "3.0.0", "必须更新", true);
            main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup();
            dialog = updateDialog();
            assertEquals("发现新版本：3.0.0", ((TextView) dialog.findViewById(R.id.view_yjl_dialog_title)).getText().toString());
            // A forced update cannot be dismissed with back or an outside touch.
            assertFalse(shadowOf(dialog).isCancelable());
            // Cancelling a forced update closes the main screen.
            dialog.findViewById(R.id.view_yjl_dialog_cancel).performClick();
            assertTrue(main.get().isFinishing());
        } finally {
            // Version 1 is restored even if an assertion fails, so other tests see no pending
            // update.
            StandinRunner.server().publishVersion(1, "1.0.0", "首个版本", false);
        }
        // up to date: the Me tab's check says so
        ActivityController<YJLMainActivity> main = Robolectric.buildActivity(YJLMainActivity.class, toMain).setup();
        // With version 1 published again, the manual check from the Me tab finds nothing newer.
        meTabView(main.get(), R.id.fragment_yjl_user_text_check_app).performClick();
        Waits.waitForToast("当前为最新版本");
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AccountApi api() {
        // Each call builds a new AccountApi proxy from RouteRetrofitClient's Retrofit instance.
        return RouteRetrofitClient.getInstance(app()).create(AccountApi.class);
    }

    private static String token() {
        // An empty string means that no session is stored.
        return (String) UserPrefs.getValue(app(), "SP_Token", "");
    }

    private static UserInfo profile(String token) throws Exception {
        // execute runs the call on this thread. The profile sits in the body's data field.
        return api().getProfile(token).execute().body().getData();
    }

    private static YJLUserLoginActivity loginScreen() {
        // Permissions are granted before the screen starts, so its setup does not stop at a
        // permission request.
        Waits.grantPermissions();
        return Robolectric.buildActivity(YJLUserLoginActivity.class).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        // performClick runs the view's listener directly, with no touch event.
        screen.findViewById(id).performClick();
    }

    /** The Me tab's view, once the tab is open. */
    private static <T extends View> T meTabView(YJLMainActivity main, int id) {
        // rl_4 is the fourth tab. Its fragment loads its views later, so the method waits until
        // the view exists and is shown.
        main.findViewById(R.id.rl_4).performClick();
        Waits.waitFor("the me tab", () -> main.findViewById(id) != null && main.findViewById(id).isShown());
        return main.findViewById(id);
    }

    /** Runs the step that asks for an SMS code and returns the code the server made for it, once the screen has its answer. */
    private static String sms(String phone, Runnable request) {
        // Toasts are reset first so that an earlier success toast cannot end the wait.
        ShadowToast.reset();
        request.run();
        Waits.waitForToast("验证码发送成功");
        // The server records the last code it sent for each phone, so the test reads it instead of
        // waiting for a text message.
        return StandinRunner.server().lastSmsCode(phone);
    }

    private static String wrong(String code) {
        // Only the first digit changes and it wraps around, for example 483920 becomes 583920 and
        // 912345 becomes 012345.
        return (code.charAt(0) == '9' ? "0" : String.valueOf(code.charAt(0) - '0' + 1)) + code.substring(1);
    }

    /** A new account registered on the login screen's register mode, then signed out locally. */
    private static String newAccount(String password) {
        String phone = Waits.newPhone();
        Waits.register(phone, password);
        // Clearing the prefs signs out locally while the account stays at the server.
        UserPrefs.clearAll(app());
        return phone;
    }

    private static WxUserInfo wxUser(String phone) {
        // The unionid is built from the phone, for example wx-13800000002, so each test's WeChat
        // user is unique to it.
        return new Gson().fromJson("{\"unionid\":\"wx-" + phone + "\",\"nickname\":\"微信用户\"}", WxUserInfo.class);
    }

    private static Uri loginLink(String json) {
        // NO_WRAP keeps the Base64 text on one line. Uri.encode then escapes the characters +, /
        // and = so that they stay intact in the query.
        String wd = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return Uri.parse("hztl://ex.open.app:9073/login?wd=" + Uri.encode(wd));
    }

    /** The update dialog (a new account's main screen also shows its prompt to complete the profile). */
    private static Dialog updateDialog() {
        // A one-element array lets the lambda keep the dialog it matched for the return below.
        Dialog[] found = new Dialog[1];
        Waits.waitFor("the update dialog", () -> (found[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof SubtitleDialog && d.isShowing()).findFirst().orElse(null)) != null);
        return found[0];
    }
}
