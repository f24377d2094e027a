/*
 * Login screen, opened when no token is stored, on a token error and at logout. It logs in by
 * phone and password, registers a new account with an SMS code (mode switch on the same screen),
 * and starts WeChat sign-in. The token is the Set-Cookie header cut at the first ';'. A device that
 * is not authorised goes to YJLUserLoginSafeAuthActivity; an unbound WeChat account goes to
 * YJLWxBindPhoneActivity. Those screens broadcast "tl_wx_login_success" when the login is saved,
 * and this screen then opens the main screen.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.User;
import com.example.eiffelyk.yijianlian.modules.user.model.WxInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.WxUserInfo;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.example.yjlcommlibrary.utils.matcher.PhoneMatcher;
import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;
import app.util.AndroidUtils;
import app.util.ToastUtils;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One button serves both login and register, and registerMode decides which request onClick sends.
 * Phone login, register and WeChat login all end in LoginCallback. It either sends the user to
 * phone binding or to device authorisation, or saves id, phone and token and opens the main
 * screen.
 */
public class YJLUserLoginActivity extends YJLBaseActivity implements View.OnClickListener {

    /** sendWxAuth的state，WXEntryActivity以此作为广播类型 */
    private static final String WX_AUTH_STATE = "tl_wx_login";

    private TextView titleText;
    private EditText phoneEditText;
    private View verifyCodeLayout;
    private EditText verifyCodeEditText;
    private TextView getCodeTextView;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView switchModeText;

    /** true：注册模式，false：登录模式 */
    private boolean registerMode = false;
    /**
     * Created on the first successful SMS send and reused after that; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_login);
        initViews();
    }

    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        phoneEditText = findViewById(R.id.et_phone);
        verifyCodeLayout = findViewById(R.id.ll_verify_code);
        verifyCodeEditText = findViewById(R.id.et_verify_code);
        getCodeTextView = findViewById(R.id.tv_verify_code_get);
        getCodeTextView.setOnClickListener(this);
        passwordEditText = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);
        switchModeText = findViewById(R.id.tv_switch_mode);
        switchModeText.setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.bt_wx_login).setOnClickListener(this);
        // Prefills the last saved phone, the value saveLoginInfo writes under SP_phone.
        String phone = (String) UserPrefs.getValue(context, "SP_phone", "");
        phoneEditText.setText(phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                if (registerMode) {
                    onRegisterClicked();
                } else {
                    onLoginClicked();
                }
                break;
            case R.id.tv_verify_code_get:
                requestSmsCode();
                break;
            case R.id.tv_switch_mode:
                // Toggles mode without clearing input, so phone and password carry over between
                // login and register.
                setRegisterMode(!registerMode);
                break;
            case R.id.tv_forget_pwd:
                startTargetActivity(YJLUserVerifyActivity.class);
                break;
            case R.id.bt_wx_login:
                // The state is echoed back with the auth code; onBroadcastReceived matches the
                // broadcast type against it to start the token exchange.
                sendWxAuth(WX_AUTH_STATE);
                break;
        }
    }

    /**
     * 切换登录/注册模式
     */
    private void setRegisterMode(boolean register) {
        registerMode = register;
        // The SMS code row is shown only in register mode; login never reads it.
        verifyCodeLayout.setVisibility(register ? View.VISIBLE : View.GONE);
        titleText.setText(register ? "注册" : "登录");
        loginButton.setText(register ? "注册" : "登录");
        switchModeText.setText(register ? "已有账号，去登录" : "注册新账号");
    }

    /**
     * 校验手机号，不通过时提示并返回null
     */
    @Nullable
    private String checkedPhone() {
        // The phone is trimmed before checking, but the password below is not.
        String phone = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号码");
            return null;
        }
        if (!PhoneMatcher.isValid(phone)) {
            showToast(getString(R.string.string_login_phone_number_error));
            return null;
        }
        return phone;
    }

    /**
     * 校验密码，不通过时提示并返回null
     */
    @Nullable
    private String checkedPassword() {
        // Not trimmed, so leading or trailing spaces count toward the length limit.
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return null;
        }
        // The allowed range is 8 to 16 characters inclusive: 7 is rejected, 8 and 16 pass, 17 is
        // rejected.
        if (password.length() < 8 || password.length() > 16) {
            showToast(getString(R.string.string_login_password_error));
            return null;
        }
        return password;
    }

    /**
     * 推送cid：本次启动推送拿到的，否则为已保存的（可能为空）
     */
    private String currentClientId() {
        // clientId is a field of the base activity; an empty value falls back to the stored
        // SP_ClientId, and the result may still be empty.
        if (!TextUtils.isEmpty(clientId)) {
            return clientId;
        }
        return (String) UserPrefs.getValue(context, "SP_ClientId", "");
    }

    /**
     * 手机号密码登录
     */
    private void onLoginClicked() {
        String phone = checkedPhone();
        if (phone == null) return;
        String password = checkedPassword();
        if (password == null) return;
        showProgressDialog();
        // LoginCallback(null) marks this as a non-WeChat login, so the phone-binding branch is
        // skipped.
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .passwordLogin(phone, password, currentClientId(), 2, AndroidUtils.getDeviceId(), "")
                .enqueue(new LoginCallback(null));
    }

    /**
     * 注册
     */
    private void onRegisterClicked() {
        String phone = checkedPhone();
        if (phone == null) return;
        String smsCode = verifyCodeEditText.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            showToast("请输入验证码");
            return;
        }
        // Only the length is checked, so any six characters are sent as the code.
        if (smsCode.length() != 6) {
            showToast(getString(R.string.string_login_sms_error));
            return;
        }
        // Checks run phone, then code, then password; only the first failure shows its toast, and
        // no request is made.
        String password = checkedPassword();
        if (password == null) return;
        showProgressDialog();
        // The reply is handled exactly like a login, so a successful registration signs the user
        // in straight away.
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .registerNew(phone, password, smsCode, currentClientId(), 2, -1,
                        String.valueOf(AndroidUtils.getVersionCode(context)), AndroidUtils.getDeviceId(), 2, "")
                .enqueue(new LoginCallback(null));
    }

    /**
     * 发送注册验证码
     */
    private void requestSmsCode() {
        String phone = checkedPhone();
        if (phone == null) return;
        showProgressDialog();
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .sendSmsCaptcha(phone, "register", "")
                .enqueue(new Callback<WrapperRspEntity<User>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<User>> call, Response<WrapperRspEntity<User>> response) {
                        dismissProgressDialog();
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            return;
                        }
                        showToast("验证码发送成功");
                        startCountDown();
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<User>> call, Throwable t) {
                        dismissProgressDialog();
                        // A cancelled call stays silent; other failures go to the shared error
                        // handler.
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(context, t);
                        }
                    }
                });
    }

    /**
     * 登录、注册、微信登录共用的结果处理；wxUserInfo不为空时为微信登录
     */
    private class LoginCallback implements Callback<WrapperRspEntity<User>> {
        /**
         * Null for phone login and register; set only by wxLogin, and it is also what the
         * phone-binding screen receives.
         */
        private final WxUserInfo wxUserInfo;

        LoginCallback(WxUserInfo wxUserInfo) {
            this.wxUserInfo = wxUserInfo;
        }

        @Override
        public void onResponse(Call<WrapperRspEntity<User>> call, Response<WrapperRspEntity<User>> response) {
            dismissProgressDialog();
            // When the business result fails, nothing is saved; the dialog was already dismissed
            // above.
            if (!NetworkHelper.isSuccess(context, response.body())) {
                return;
            }
            User user = response.body().getData();
            // A WeChat login with no user or an empty phone goes to phone binding. That screen
            // saves the login and broadcasts tl_wx_login_success, which brings this screen to
            // goMain.
            if (wxUserInfo != null && (user == null || TextUtils.isEmpty(user.getPhone()))) {
                // 微信账号未绑定手机号
                Intent intent = new Intent(context, YJLWxBindPhoneActivity.class);
                intent.putExtra("intent_wx_user_info", wxUserInfo);
                startActivity(intent);
                return;
            }
            if (user == null) {
                return;
            }
            // The device check comes before the token is read, so an unauthorised device gets
            // nothing saved here; the user object goes to the check screen.
            if (!user.isDeviceAuthored()) {
                // 跳转设备验证页面
                Intent intent = new Intent(context, YJLUserLoginSafeAuthActivity.class);
                intent.putExtra("intent_auth_phone", user);
                startActivity(intent);
                return;
            }
            // The token comes from the response header, not the body; when it is missing the login
            // stops after a toast.
            String token = extractToken(response);
            if (token == null) {
                return;
            }
            if (wxUserInfo != null) {
                PrefsUtil.putObject("object_wx_user_info", wxUserInfo);
            }
            // Passes the base class's clientId, not currentClientId(); when it is null,
            // saveLoginInfo leaves the stored SP_ClientId unchanged.
            saveLoginInfo(user.getId(), user.getPhone(), token, clientId);
            goMain();
        }

        @Override
        public void onFailure(Call<WrapperRspEntity<User>> call, Throwable t) {
            dismissProgressDialog();
            if (!call.isCanceled()) {
                NetworkHelper.handleError(context, t);
            }
        }
    }

    @Nullable
    private String extractToken(Response<WrapperRspEntity<User>> response) {
        String cookie = response.headers().get("Set-Cookie");
        if (TextUtils.isEmpty(cookie)) {
            ToastUtils.showTextAsync(context, "Token返回异常");
            return null;
        }
        // The token is the cookie up to the first ';': "SID=abc; Path=/" gives "SID=abc", a header
        // with no ';' is used whole, and a header starting with ';' gives an empty token.
        int end = cookie.indexOf(";");
        String token = end < 0 ? cookie : cookie.substring(0, end);
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showTextAsync(context, "Token返回异常");
            return null;
        }
        return token;
    }

    private void saveLoginInfo(int userId, String phone, String token, String clientId) {
        UserPrefs.putValue(context, "SP_userId", userId);
        UserPrefs.putValue(context, "SP_phone", phone);
        UserPrefs.putValue(context, "SP_Token", token);
        // Reads the phone back from prefs right after storing it, so crash reports carry the phone
        // just saved.
        CrashReport.setUserId((String) UserPrefs.getValue(getApplicationContext(), "SP_phone", ""));
        if (clientId != null) {
            UserPrefs.putValue(context, "SP_ClientId", clientId);
        }
    }

    private void goMain() {
        // Finishing removes the login screen from the back stack.
        startTargetActivity(YJLMainActivity.class);
        finish();
    }

    /*************************
     * 微信登录
     ********************************/
    /**
     * 用授权码换取access_token
     */
    private void fetchWxToken(String code) {
        // One dialog spans three chained requests: token, user info, then login. Each failure path
        // dismisses it, and so does LoginCallback at the end.
        showProgressDialog();
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getWxAccessToken("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code, "authorization_code")
                .enqueue(new Callback<WxInfo>() {
                    @Override
                    public void onResponse(Call<WxInfo> call, Response<WxInfo> response) {
                        WxInfo wxInfo = response.body();
                        // A null body, as with a non-2xx reply, ends the chain quietly; only the
                        // dialog is closed.
                        if (wxInfo != null) {
                            fetchWxUserInfo(wxInfo);
                        } else {
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<WxInfo> call, Throwable t) {
                        dismissProgressDialog();
                    }
                });
    }

    private void fetchWxUserInfo(WxInfo wxInfo) {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .getWxUserInfo(wxInfo.getAccess_token(), wxInfo.getOpenid())
                .enqueue(new Callback<WxUserInfo>() {
                    @Override
                    public void onResponse(Call<WxUserInfo> call, Response<WxUserInfo> response) {
                        WxUserInfo userInfo = response.body();
                        if (userInfo != null) {
                            wxLogin(userInfo);
                        } else {
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<WxUserInfo> call, Throwable t) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 微信账号登录（字段同绑定手机号的请求，少phone/smsCaptcha）
     */
    private void wxLogin(WxUserInfo wxUserInfo) {
        JsonObject json = new JsonObject();
        json.addProperty("from", 2);
        // The unionid is sent under the openId key; String.valueOf turns a null unionid or
        // nickname into the text "null".
        json.addProperty("openId", String.valueOf(wxUserInfo.getUnionid()));
        json.addProperty("nickname", String.valueOf(wxUserInfo.getNickname()));
        json.addProperty("clientId", currentClientId());
        json.addProperty("os", 0);
        json.addProperty("type", 2);
        json.addProperty("device", String.valueOf(AndroidUtils.getDeviceId()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // LoginCallback gets the profile, so an account with no bound phone is sent to phone
        // binding with it.
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .wxLoginApp(body)
                .enqueue(new LoginCallback(wxUserInfo));
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        // Only the app's own action is handled; the type extra picks between finished login and a
        // returned auth code.
        if (ActionConstants.actionName.equals(intent.getAction())) {
            String type = intent.getStringExtra("BroadCase_INTENT_type");
            // Sent by the bind-phone and device-auth screens after they save the login themselves,
            // so this screen only needs to open the main screen.
            if ("tl_wx_login_success".equals(type)) {
                goMain();
            } else if (WX_AUTH_STATE.equals(type)) {
                String code = intent.getStringExtra("BroadCase_INTENT_ext");
                // The auth code comes in the ext extra; an empty code starts no request.
                if (!TextUtils.isEmpty(code)) {
                    fetchWxToken(code);
                }
            }
        }
    }

    private void startCountDown() {
        // Built once; calling start again on the same timer restarts the full 120 seconds.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(120 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Truncating division shows whole seconds, e.g. 119999 ms left shows 119. The
                    // view stays disabled so no second code can be requested during the countdown.
                    getCodeTextView.setText(String.format(Locale.getDefault(), "重新获取(%d)", millisUntilFinished / 1000));
                    getCodeTextView.setTextColor(ContextCompat.getColor(context, R.color.COLOR_919599));
                    getCodeTextView.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    getCodeTextView.setText(R.string.string_login_text_verification_code);
                    getCodeTextView.setTextColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));
                    getCodeTextView.setEnabled(true);
                }
            };
        }
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so ticks stop touching this screen's views after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
