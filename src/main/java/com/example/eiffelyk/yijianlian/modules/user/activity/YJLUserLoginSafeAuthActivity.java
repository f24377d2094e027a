/*
 * Confirms a login on this device with an SMS code sent to the auth phone of the User passed in
 * under the intent extra "intent_auth_phone". Tapping the get-code text posts a JSON body with
 * type 2, the user's phone and the device id, then runs a 120-second countdown that keeps the text
 * disabled. Confirm posts the same body plus the typed code. When the response passes its checks,
 * the token is taken from the Set-Cookie header, the login is saved to UserPrefs, a broadcast goes
 * out and the screen finishes. onDestroy cancels the pending send-code call and the timer.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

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
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.User;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.tencent.bugly.crashreport.CrashReport;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.util.ToastUtils;
import app.widget.util.SpanTexts;

import org.json.JSONObject;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 登录安全性验证
 */

public class YJLUserLoginSafeAuthActivity extends YJLBaseActivity implements View.OnClickListener {

    /** 响应头中携带Token的Key */
    private static final String KEY_HEADER_SET_COOKIE = "Set-Cookie";

    private YJLTitleBar titleBar;
    private TextView phoneText;
    private EditText verifyCodeInput;
    private TextView getCodeText;
    private Button confirmButton;

    /**
     * Created on the first countdown and reused after that; null until a code has been sent.
     */
    private CountDownTimer countDownTimer = null;

    /** 发送验证码的请求 */
    private Call<WrapperRspEntity> pendingCall;
    /** 上一个页面传递的参数 */
    private User authUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are built because showAuthHint and both request bodies use this
        // user.
        authUser = (User) getIntent().getSerializableExtra("intent_auth_phone");
        setContentView(R.layout.activity_yjl_login_safe_auth);
        initViews();
        showAuthHint();
    }

    /**
    * @描    述： 初始化布局.
    */
    private void initViews() {
        titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(this::onTitleBarBack);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
        getCodeText = (TextView) findViewById(R.id.tv_verify_code_get);
        getCodeText.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * @描    述： 点击TitleBar返回.
     */
    private void onTitleBarBack(View view) {
        finish();
    }

    /**
    * @描    述： 显示验证手机信息.
    */
    private void showAuthHint() {
        // With no auth phone, the method returns early and tv_phone keeps whatever text the layout
        // gives it.
        if (authUser.getAuthPhone() == null) {
            return;
        }
        SpanTexts.SpanBuilder builder = SpanTexts.of("验证码将发送到手机");
        builder.append(authUser.getAuthPhone()); // 手机号码
        builder.foregroundColor(ContextCompat.getColor(this, R.color.COLOR_FF6700));
        builder.append("，请联系该手机持有人获取。");
        phoneText.setText(builder.build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm: // 确定
                loginWithCode();
                break;
            case R.id.tv_verify_code_get: // 获取验证码
                sendVerifyCode();
                break;
        }
    }

    /**
    * @描    述： 提交登录.
    */
    private void loginWithCode() {
        String verifyCode = verifyCodeInput.getText().toString();
        // The checks run in order: an empty code gets the empty prompt, and any other length than
        // 6 gets the SMS error string. For example, "12345" has length 5 and fails the second
        // check. Only the character count is checked, not whether they are digits.
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
            return;
        }
        if (verifyCode.length() != 6) {
            showToast(getString(R.string.string_login_sms_error));
            return;
        }

        // Both methods of the callback below dismiss this dialog first, so it never stays up after
        // the call returns.
        showProgressDialog();

        // JSONObject.quote escapes the typed code and wraps it in quotes, so authCode goes out as
        // a JSON string. The other values are concatenated straight into the text.
        String postBody = "{\"type\":2,\"phone\":\"" + authUser.getPhone() +
                "\",\"device\":\"" +  AndroidUtils.getDeviceId() + "\",\"authCode\":" + JSONObject.quote(verifyCode) +
                ",\"allianceDomain\":\"\"}";
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), postBody);
        Call<WrapperRspEntity<User>> call = RouteRetrofitClient.getInstance(this)
                .create(AccountApi.class)
                .deviceAuth(requestBody);
        call.enqueue(new Callback<WrapperRspEntity<User>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<User>> call, Response<WrapperRspEntity<User>> response) {
                dismissProgressDialog();

                // Three guards follow, and each returns without saving: the body must pass
                // NetworkHelper.isSuccess, its data must be non-null, and extractToken must yield a token.
                // extractToken shows its own toast when it fails.
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }

                User obj = response.body().getData();
                if (obj == null) {
                    return;
                }

                String token = extractToken(response);
                if (token == null) {
                    return;
                }

                // clientId is a field not assigned in this class. saveLoginInfo skips storing it
                // when it is null.
                saveLoginInfo(obj.getId(), obj.getPhone(), token, clientId);
                // The broadcast is sent only after the login is saved.
                sendBroadcast(ActionConstants.actionName, "tl_wx_login_success");
                finish();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<User>> call, Throwable t) {
                dismissProgressDialog();

                // A call cancelled in onDestroy lands here too; the isCanceled check keeps that
                // from being reported as an error.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }




    /**
    * @描    述： 发送验证码.
    */
    private void sendVerifyCode() {

        // No input is validated before sending. The body matches the login body without authCode.
        showProgressDialog();

        String postBody = "{\"type\":2,\"phone\":\"" + authUser.getPhone() +
                "\",\"device\":\"" +  AndroidUtils.getDeviceId() + "\",\"allianceDomain\":\"\"}";
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), postBody);
        // Kept in a field so onDestroy can cancel it while it is still running.
        pendingCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .sendDeviceAuthSms(requestBody);

        pendingCall.enqueue(new Callback<WrapperRspEntity>() {

            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }
                showToast("验证码发送成功");
                // Each successful send restarts the shared timer from 120 seconds.
                startCountDown();
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                dismissProgressDialog();
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    /**
     * @描    述：获取Header中的Token.
     */
    @Nullable
    private String extractToken(@NonNull Response<WrapperRspEntity<User>> response) {
        // An empty or missing header logs all headers, shows "Token返回异常" and returns null.
        String header = response.headers().get(KEY_HEADER_SET_COOKIE);
        if (TextUtils.isEmpty(header)) {
            Log.e("DevUser", "response.headers=" + response.headers().toString());
            ToastUtils.show(context, "Token返回异常");
            return null;
        }
        // 取第一个";"之前的部分，没有";"时取整个值
        int end = header.indexOf(";");
        // For example, "tok=abc; Path=/" has ";" at index 7, giving "tok=abc". A header starting
        // with ";" gives an empty token, which the next check rejects.
        String token = end < 0 ? header : header.substring(0, end);
        if (TextUtils.isEmpty(token)) {
            Log.e("DevUser", "response.headers=" + response.headers().toString());
            ToastUtils.show(context, "Token返回异常");
            return null;
        }

        return token;
    }

    /**
     * @描    述：重试验证码倒计时.
     */
    private void startCountDown() {

        if (countDownTimer == null) {
            // Runs 120000 ms and ticks every 1000 ms. Integer division shows whole seconds, so
            // 119999 ms left displays as 119.
            countDownTimer = new CountDownTimer(1000 * 120, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeText.setText(String.format(Locale.getDefault(), "重新获取(%d)", millisUntilFinished / 1000));
                    getCodeText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_919599));
                    // Disabling the text on every tick blocks repeated sends until onFinish
                    // enables it again.
                    getCodeText.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    getCodeText.setText("获取验证码");
                    getCodeText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));
                    getCodeText.setEnabled(true);
                }
            };
        }

        // start() on the reused timer begins a fresh 120-second run.
        countDownTimer.start();
    }

    /**
    * @描    述： 保存登录信息.
    */
    private void saveLoginInfo(int userId, String mobile, String token, String clientId) {
        // 存储UserId
        UserPrefs.putValue(context, "SP_userId", userId);
        // 保存手机号码
        UserPrefs.putValue(context, "SP_phone", mobile);
        // 保存Token
        UserPrefs.putValue(context, "SP_Token", token);
        // 设置Bugly用户标识
        CrashReport.setUserId((String) UserPrefs.getValue(getApplicationContext(), "SP_phone", ""));
        if (clientId != null) {
            UserPrefs.putValue(context, "SP_ClientId", clientId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        // Stops further ticks from touching the views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
