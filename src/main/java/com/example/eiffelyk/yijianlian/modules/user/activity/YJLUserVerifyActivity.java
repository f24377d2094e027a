/*
 * Handles the first step of a password reset. The user enters a phone number and requests an SMS
 * code with purpose resetPassword, then submits the phone and a 6-digit code for checking. The a
 * callback of that check opens YJLUserResetPwdActivity with the phone, and this page finishes when
 * that screen returns OK. A 120-second countdown locks the phone field while a code is pending.
 * The send label's text doubles as the state check for whether another code may be requested.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.ToastUtils;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLUserVerifyActivity extends YJLBaseActivity implements View.OnClickListener {
    private YJLTitleBar titleBar;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeView;
    private Button nextButton;

    private Call<WrapperRspEntity<User>> resetCall;
    private Call<WrapperRspEntity> verifyCall;

    /**
     * Runs 120000 ms in 1000 ms ticks; each tick shows the time left, and onFinish restores the
     * label and re-enables the phone field.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown(false, millisUntilFinished);
        }

        @Override
        public void onFinish() {
            updateCountdown(true, 0);
        }
    };

    private void submitVerify() {
        showProgressDialog();
        // Sends the stored token, the phone and code field text, and an empty last argument. An "ok"
        // answer opens the reset page with request code 10236, which onActivityResult matches.
        verifyCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .checkPhone((String) UserPrefs.getValue(context, "SP_Token", ""), phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(), "");
        verifyCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }
                Intent intent = new Intent(context, YJLUserResetPwdActivity.class);
                intent.putExtra("intent_yJLUserResetPwdActivity_phone", phoneInput.getText().toString().trim());
                startActivityForResult(intent, 10236);
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                if(!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
                dismissProgressDialog();
            }
        });
    }


    private void sendVerifyCode(String phone) {
        showProgressDialog();
        resetCall = RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .sendSmsCaptcha(phone, "resetPassword", "");
        // The countdown was already started by onClick before this request.
        resetCall.enqueue(new Callback<WrapperRspEntity<User>>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity<User>> call, @NonNull Response<WrapperRspEntity<User>> response) {
                dismissProgressDialog();
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    updateCountdown(true, 0);
                    return;
                }
                ToastUtils.showTextAsync(context, "验证码发送成功");
            }

            @Override
            public void onFailure(@NonNull Call<WrapperRspEntity<User>> call, @NonNull Throwable t) {
                if(!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
                // Resetting the countdown on failure re-enables the phone field and label, so the
                // user can retry at once.
                updateCountdown(true, 0);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_verify);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching views after the activity is destroyed.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(resetCall != null) {
            resetCall.cancel();
        }

        if(verifyCall != null) {
            verifyCall.cancel();
        }
    }

    private void bindViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(v-> onBackClick(v));
        phoneInput = (EditText)findViewById(R.id.et_phone);
        codeInput = (EditText)findViewById(R.id.et_verify_code);
        sendCodeView = (TextView)findViewById(R.id.tv_verify_code_get);
        sendCodeView.setOnClickListener(this);
        nextButton = (Button)findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);
    }

    private boolean validateInput() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        // The trimmed phone must pass PhoneMatcher, and the trimmed code must be exactly 6
        // characters; "12345" fails with the SMS error toast.
        if (!PhoneMatcher.isPhoneNumber(phone)) {
            ToastUtils.showResourceAsync(context, R.string.string_login_phone_number_error);
            return false;
        }

        if (code.length() != 6) {
            ToastUtils.showResourceAsync(context, R.string.string_login_sms_error);
            return false;
        }

        return true;
    }


    private void onBackClick(View v) {
        finish();
    }

    /**
     * The seconds argument is really milliseconds: 95000 shows 重新获取(95秒) after integer division by
     * 1000. A ready value of true also stops the timer.
     */
    private void updateCountdown(boolean ready, long seconds) {
        if (ready) {
            countDownTimer.cancel();
        }

        phoneInput.setEnabled(ready);
        phoneInput.setFocusable(ready);
        phoneInput.setFocusableInTouchMode(ready);
        sendCodeView.setText(ready ? getString(R.string.string_login_text_verification_code)
                : String.format(Locale.getDefault(), "重新获取(%d秒)", seconds / 1000));
        sendCodeView.setTextColor(ContextCompat.getColor(this, ready ? R.color.COLOR_FF6700 : R.color.COLOR_919599));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode ==RESULT_OK) {
            if (requestCode == 10236) {
                // 重置密码完成后关闭本页面
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The label equals the default text only when no countdown is running, so any other
            // text means a code is pending and a toast asks the user to wait.
            case R.id.tv_verify_code_get:
                //发送验证码时必须去掉空格
                if (sendCodeView.getText().toString().trim().equals(getResources().getString(R.string.string_login_text_verification_code))) {
                    //验证手机号码
                    String phoneNumber = phoneInput.getText().toString().trim();
                    if (!PhoneMatcher.isPhoneNumber(phoneNumber)) {
                        ToastUtils.showResourceAsync(context, R.string.string_login_phone_number_error);
                        return;
                    }

                    // Starting the timer before the request blocks repeat taps while it is
                    // running.
                    countDownTimer.start();
                    sendVerifyCode(phoneNumber);
                } else {
                    ToastUtils.showResourceAsync(context, R.string.string_login_verification_code_alert);
                }
                break;
            case R.id.bt_next:
                if (validateInput()) {
                    submitVerify();
                }
                break;
        }
    }
}
