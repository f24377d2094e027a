/*
 * Screen that binds a phone number to a WeChat account whose user info arrives in the intent. The
 * user first asks for an SMS code; a successful send starts a 120-second countdown that disables
 * the resend control. Submitting phone and code sends a JSON bind request. The reply picks the
 * next step: status 1 opens account creation, a device-authorized user is logged in with a token
 * taken from the Set-Cookie header and a success broadcast, and any other user goes to device
 * verification. Every branch that leaves this screen finishes it, and onDestroy cancels the
 * countdown.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.User;
import com.example.eiffelyk.yijianlian.modules.user.model.WxUserInfo;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Handles clicks for the bind button and the get-code text, dispatched by view id in onClick.
 */
public class YJLWxBindPhoneActivity extends YJLBaseActivity implements View.OnClickListener{

    private YJLTitleBar titleBar;
    private EditText phoneEditText;
    private EditText verifyCodeEditText;
    private TextView getCodeTextView;
    private Button bindButton;

    /**
     * Filled in onCreate from the intent extra; bindWxPhone calls its getters and saveLoginState
     * persists it, so the activity needs the extra before binding.
     */
    private WxUserInfo wxUserInfo;

    /**
     * Created on the first successful code request and reused afterwards.
     */
    private CountDownTimer countDownTimer = null;

    @Nullable
    private String extractToken(@NonNull final Response<WrapperRspEntity<User>> response) {
        String cookie = response.headers().get("Set-Cookie");
        if (TextUtils.isEmpty(cookie)) {
            Log.e("饋猫","response.headers="+response.headers().toString());
            ToastUtils.showTextAsync(context, "Token返回异常");
            return null;
        }
        int end = cookie.indexOf(";");
        // For example, "SESSION=abc; Path=/" gives "SESSION=abc", and a value with no semicolon is
        // kept whole.
        String token = end >= 0 ? cookie.substring(0, end) : cookie;
        if (TextUtils.isEmpty(token)) {
            Log.e("饋猫","response.headers="+response.headers().toString());
            ToastUtils.showTextAsync(context, "Token返回异常");
            return null;
        }
        return token;
    }

    /**
     * Checks run in order and only the first failure is shown; the code must be exactly six
     * characters, and only fully valid input reaches the request.
     */
    private void onBindClicked() {
        final String phone = phoneEditText.getText().toString();
        final String smsCode = verifyCodeEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号码");
        }
        else if (!PhoneMatcher.isValid(phone)) {
            showToast(getString(R.string.string_login_phone_number_error));
        }
        else if (TextUtils.isEmpty(smsCode)) {
            showToast("请输入验证码");
        }
        else if(smsCode.length() != 6){
            showToast(getString(R.string.string_login_sms_error));
        }
        else {
            // The dialog shown here is dismissed in both bindWxPhone callbacks.
            showProgressDialog();
            bindWxPhone(phone, smsCode);
        }
    }

    /**
     * Uses the same phone checks as binding; the countdown starts only after a successful send, so
     * a failed send leaves the control enabled for an immediate retry.
     */
    private void requestSmsCode() {
        final String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号码");
        }
        else if (!PhoneMatcher.isValid(phone)) {
            showToast(getString(R.string.string_login_phone_number_error));
        }
        else {
            showProgressDialog();

            //发送验证码
            Call<WrapperRspEntity<User>> call = RouteRetrofitClient
                    .getInstance(context)
                    .create(AccountApi.class)
                    .sendSmsCaptcha(phone, "wechatBind", "");
            call.enqueue(new Callback<WrapperRspEntity<User>>() {

                public void onResponse(Call<WrapperRspEntity<User>> call, Response<WrapperRspEntity<User>> response) {
                    dismissProgressDialog();
                    // The progress dialog is dismissed first, so it closes on failure as well as
                    // success.
                    if (!NetworkHelper.isSuccess(context, response.body())) {
                        showToast("验证码发送失败");
                        return;
                    }
                    showToast("验证码发送成功");
                    startCountDown();
                }

                @Override
                public void onFailure(Call<WrapperRspEntity<User>> call, Throwable t) {
                    dismissProgressDialog();
                    if (!call.isCanceled()) {
                        NetworkHelper.handleError(context, t);
                    }
                }
            });
        }
    }


    /**
     * The request body carries the WeChat unionid as openId, plus nickname, phone, code, push
     * client id and device id; String.valueOf turns a null value into the text "null" instead of
     * throwing.
     */
    private void bindWxPhone(final String phone, final String smsCode) {
        JsonObject json = new JsonObject();
        json.addProperty("from", 2);
        json.addProperty("openId", String.valueOf(wxUserInfo.getUnionid()));
        json.addProperty("nickname", String.valueOf(wxUserInfo.getNickname()));
        json.addProperty("phone", phone);
        json.addProperty("smsCaptcha", smsCode);
        // initPush is called again here and its return value is sent as the client id.
        json.addProperty("clientId", String.valueOf(initPush()));
        json.addProperty("os", 0);
        json.addProperty("type", 2);
        json.addProperty("device", String.valueOf(AndroidUtils.getDeviceId()));
        String jsonString = json.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

        Call<WrapperRspEntity<User>> call = RouteRetrofitClient
                .getInstance(this)
                .create(AccountApi.class)
                .bindWx(body);


        call.enqueue(new Callback<WrapperRspEntity<User>>() {
            public void onResponse(Call<WrapperRspEntity<User>> call, Response<WrapperRspEntity<User>> response) {
                dismissProgressDialog();
                // A reply without data only closes the dialog, leaving the user on this screen to
                // try again.
                if (NetworkHelper.hasData(context, response.body())) {
                    User user = response.body().getData();
                    if (user == null)
                        return;
                    // Status 1 sends the user to account creation with the WeChat info and phone,
                    // since the bind did not log anyone in.
                    if (1 == user.getStatus()) {
                        // 新用户跳注册页
                        Intent intent = new Intent(context, YJLWxCreateAccountActivity.class);
                        intent.putExtra("intent_wx_user_info", wxUserInfo);
                        intent.putExtra("INTENT_Phone", phone);
                        startActivity(intent);
                        finish();
                    }
                    else if (user.isDeviceAuthored()) {
                        // 登录完成
                        String token = extractToken(response);
                        // Without a token extractToken has already shown a toast; nothing is saved
                        // and the screen stays open.
                        if (token == null) return;
                        saveLoginState(user.getId(), phone, token, clientId);
                        // Announces the WeChat login under the shared action name before closing.
                        sendBroadcast(ActionConstants.actionName, "tl_wx_login_success");
                        finish();
                    }
                    else {
                        // 跳转设备验证页面
                        Intent intent = new Intent(context, YJLUserLoginSafeAuthActivity.class);
                        intent.putExtra("intent_auth_phone", user);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<User>> call, Throwable t) {
                dismissProgressDialog();
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        // Back in the title bar simply closes this screen, abandoning the bind.
        titleBar.setLeftImageOnClickListener(view -> onTitleBarBackClick(view));

        phoneEditText = findViewById(R.id.et_phone);
        verifyCodeEditText = findViewById(R.id.et_verify_code);
        getCodeTextView = findViewById(R.id.tv_verify_code_get);
        getCodeTextView.setOnClickListener(this);
        bindButton = findViewById(R.id.bt_bind);
        bindButton.setOnClickListener(this);
    }

    private void onTitleBarBackClick(View view){
        finish();
    }

    /**
     * Writes the same preference keys that YJLWelcomeActivity reads to choose the main screen, and
     * also stores the WeChat user info object.
     */
    private void saveLoginState(int id, String phone, String token, String clientId) {
        PrefsUtil.putObject("object_wx_user_info", wxUserInfo);
        UserPrefs.putValue(context, "SP_userId", id);
        UserPrefs.putValue(context, "SP_phone", phone);
        UserPrefs.putValue(context, "SP_Token", token);
        CrashReport.setUserId((String) UserPrefs.getValue(getApplicationContext(),"SP_phone",""));
        if (clientId != null) {
            UserPrefs.putValue(context, "SP_ClientId", clientId);
        }
    }


    private void startCountDown() {
        if (countDownTimer == null) {
            // Counts down 120 seconds in one-second ticks; millisUntilFinished / 1000 truncates,
            // so 119500 ms shows 119.
            countDownTimer = new CountDownTimer(120 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeTextView.setText(String.format(Locale.getDefault(), "重新获取(%d)", millisUntilFinished / 1000));
                    getCodeTextView.setTextColor(ContextCompat.getColor(context, R.color.COLOR_919599));
                    // Disabled on every tick so no new code can be requested while the countdown
                    // runs.
                    getCodeTextView.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    getCodeTextView.setText("获取验证码");
                    getCodeTextView.setTextColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));
                    // Restores the colour and re-enables requests once the full period has passed.
                    getCodeTextView.setEnabled(true);
                }
            };
        }
        // The reused timer becomes reachable only after onFinish re-enables the control, so each
        // later successful send restarts a full 120 seconds.
        countDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_bind:
                onBindClicked();
                break;
            case R.id.tv_verify_code_get:
                requestSmsCode();
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are set up; a missing extra leaves the field null.
        wxUserInfo = (WxUserInfo) getIntent().getSerializableExtra("intent_wx_user_info");
        setContentView(R.layout.activity_yjl_wx_bind_phone);
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling stops ticks from touching the views after the activity is destroyed.
            countDownTimer.cancel();
        }
    }

}
