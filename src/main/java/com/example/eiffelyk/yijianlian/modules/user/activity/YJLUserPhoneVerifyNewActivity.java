/*
 * Lets the user enter a new phone number, request an SMS code for it, and submit the number with
 * that code to change the account's phone. Tapping the code link validates the number and sends it
 * with the purpose "changePhone". On success, a 120-second countdown disables the link. Tapping
 * next validates the number and a 6-character code, then posts both as JSON with the stored token.
 * On success it saves the number under "SP_phone" and opens the success screen. The lazily created
 * countdown timer is the only state shared between sending codes and teardown.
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
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.User;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.example.yjlcommlibrary.utils.matcher.PhoneMatcher;
import com.google.gson.JsonObject;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class YJLUserPhoneVerifyNewActivity extends YJLBaseActivity implements View.OnClickListener {
    private YJLTitleBar titleBar;//导航栏试图
    private TextView typeText;//类型文字内容
    private EditText phoneInput;//手机号输入框
    private EditText verifyCodeInput;//验证码输入框
    private Button nextButton;//下一步按钮
    private TextView getCodeText;//获取验证码文字
    /**
     * Stays null until the first successful send and is reused after that, which is why onDestroy
     * checks it before cancelling.
     */
    private CountDownTimer countDownTimer = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_phone_verify);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls from writing to getCodeText after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 初始化试图视图
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(this::onBackClick);
        typeText = findViewById(R.id.tv_type);
        typeText.setText("新手机号验证");
        phoneInput = findViewById(R.id.et_phone);
        phoneInput.setHint("输入您的新手机号码");
        verifyCodeInput = findViewById(R.id.et_verify_code);
        getCodeText = findViewById(R.id.tv_verify_code_get);
        // The code link and the next button share this activity as listener; onClick tells them
        // apart by view id.
        getCodeText.setOnClickListener(this);
        nextButton = findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 获取短信验证码
     */
    private void sendVerifyCode() {
        String phoneNumber = phoneInput.getText().toString();
        // The empty check comes first, so a blank field gets the "enter your number" prompt rather
        // than the format error.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入您的手机号码");
            return;
        } else if (!PhoneMatcher.isPhoneNumber(phoneNumber)) {
            showToast(getString(R.string.string_login_phone_number_error));
            return;
        }
        // Both callbacks below dismiss this dialog, whatever the outcome.
        showProgressDialog();
        // The response is typed as User, but only the success check of the body is used.
        RouteRetrofitClient.getInstance(context).create(AccountApi.class).sendSmsCaptcha(phoneNumber, "changePhone", "")
                .enqueue(new Callback<WrapperRspEntity<User>>() {

                    @Override
                    public void onResponse(Call<WrapperRspEntity<User>> call, Response<WrapperRspEntity<User>> response) {
                        dismissProgressDialog();
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            showToast("验证码发送失败");
                            return;
                        }
                        // The countdown starts only after the server reports success, so a failed
                        // send leaves the link enabled for an immediate retry.
                        showToast("验证码发送成功");
                        startCountDown();
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<User>> call, Throwable t) {
                        dismissProgressDialog();
                        // A cancelled call shows no error; the dialog has already been dismissed
                        // above.
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(context, t);
                        }
                    }
                });
    }

    /**
     * 提交手机号变更信息
     */
    private void submitPhoneChange() {
        String phoneNumber = phoneInput.getText().toString();
        String smsCaptcha = verifyCodeInput.getText().toString();

        // The phone is validated before the code, so at most one toast appears per tap.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入您的手机号码");
            return;
        } else if (!PhoneMatcher.isPhoneNumber(phoneNumber)) {
            showToast(getString(R.string.string_login_phone_number_error));
            return;
        }
        if (TextUtils.isEmpty(smsCaptcha)) {
            showToast("请输入验证码");
            return;
        } else if (smsCaptcha.length() != 6) {
            showToast(getString(R.string.string_login_sms_error));
            return;
        }
        showProgressDialog();
        JsonObject json = new JsonObject();
        json.addProperty("phone", phoneNumber);
        json.addProperty("smsCaptcha", smsCaptcha);
        // The body is a JSON object with the keys "phone" and "smsCaptcha", sent as UTF-8 JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .changePhone((String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        dismissProgressDialog();
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            showToast("手机号修改失败");
                            return;
                        }
                        // YJLUserSafeActivity.showPhone reads this key in onStart, so the security
                        // screen shows the new number when the user returns to it.
                        UserPrefs.putValue(context, "SP_phone", phoneNumber);
                        // This activity is not finished here, so it stays on the back stack
                        // beneath the success screen.
                        startActivity(new Intent(context, YJLUserPhoneSuccessActivity.class));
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
     * 开启获取验证码倒计时2分钟
     */
    private void startCountDown() {
        // On a later send, onFinish has already re-enabled the link, so start() begins a fresh
        // 120-second run on the same timer.
        if (countDownTimer == null) {
            // The total is 120000 ms, with a tick every 1000 ms.
            countDownTimer = new CountDownTimer(120 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates the remainder, so 119600 ms left shows as 119.
                    getCodeText.setText(String.format(Locale.getDefault(), "重新获取(%d)", millisUntilFinished / 1000));
                    getCodeText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_919599));
                    // Disabling the link blocks repeated sends while the countdown runs.
                    getCodeText.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    // Restores the original label, the accent colour and the enabled state, so the
                    // user can request a new code.
                    getCodeText.setText("获取验证码");
                    getCodeText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));
                    getCodeText.setEnabled(true);
                }
            };
        }
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_verify_code_get://获取验证码
                sendVerifyCode();
                break;
            case R.id.bt_next://下一步
                submitPhoneChange();
                break;
            default:
                break;
        }
    }
}
