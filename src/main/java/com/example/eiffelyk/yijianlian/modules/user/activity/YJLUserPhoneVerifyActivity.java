/*
 * Checks that the user owns the phone number typed in before changing it. Get-code validates the
 * typed number, requests an SMS with the "checkPhone" tag and runs a 120-second countdown on the
 * get-code text. Next re-validates the phone and a 6-character code, sends them with the stored
 * SP_Token to checkAccount, then opens YJLUserPhoneVerifyNewActivity and finishes. The timer and
 * the SMS request are cancelled in onDestroy; the check request is not kept in a field.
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

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 安全手机验证
 */

public class YJLUserPhoneVerifyActivity extends YJLBaseActivity implements View.OnClickListener {

    private YJLTitleBar titleBar;
    private TextView typeText;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeText;
    private Button nextButton;

    private CountDownTimer countDownTimer = null;

    private Call<WrapperRspEntity<User>> smsCall = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_phone_verify);
        initViews();
    }

    /**
    * @描    述： 初始化布局.
    */
    private void initViews() {
        titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(this::onTitleBarBack);
        typeText = (TextView) findViewById(R.id.tv_type);
        typeText.setText("账号验证");
        phoneInput = (EditText) findViewById(R.id.et_phone);
        phoneInput.setHint("输入您的手机号码");
        codeInput = (EditText) findViewById(R.id.et_verify_code);
        getCodeText = (TextView) findViewById(R.id.tv_verify_code_get);
        getCodeText.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);
    }

    /**
    * @描    述： 点击TitleBar返回.
    */
    private void onTitleBarBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.tv_verify_code_get:
                sendVerifyCode();
                break;
            // 下一步
            case R.id.bt_next:
                submitVerify();
                break;
        }
    }

    /**
    * @描    述： 发送验证码.
    */
    private void sendVerifyCode() {

        String phone = phoneInput.getText().toString();

        // 验证手机号码
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号码");
            return;
        } else if (!PhoneMatcher.isPhoneNumber(phone)) {
            showToast(getString(R.string.string_login_phone_number_error));
            return;
        }

        // Both callback methods dismiss this dialog before anything else.
        showProgressDialog();
        smsCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .sendSmsCaptcha(phone, "checkPhone", "");
        smsCall.enqueue(new Callback<WrapperRspEntity<User>>() {

            @Override
            public void onResponse(Call<WrapperRspEntity<User>> call,
                          Response<WrapperRspEntity<User>> response) {
                // Starts or restarts the shared countdown, which disables the get-code text until
                // it ends.
                dismissProgressDialog();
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
                // The isCanceled check keeps a cancelled call from being reported through
                // NetworkHelper.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    /**
     * @描    述： 提交验证.
     */
    private void submitVerify() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        // 验证信息
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号码");
            return;
        } else if (!PhoneMatcher.isPhoneNumber(phone)) {
            showToast(getString(R.string.string_login_phone_number_error));
            return;
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        } else if (code.length() != 6) {
            showToast(getString(R.string.string_login_sms_error));
            return;
        }

        showProgressDialog();

        // Reads the token saved under SP_Token at login, with an empty string when none is stored.
        String token = (String) UserPrefs.getValue(context, "SP_Token", "");
        RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .checkAccount(token, phone, code)
                .enqueue(new Callback<WrapperRspEntity>() {

                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        dismissProgressDialog();
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            showToast("验证失败");
                            return;
                        }
                        startActivity(new Intent(context, YJLUserPhoneVerifyNewActivity.class));
                        // Finishing here means back from the next screen skips this one.
                        finish();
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
     * @描    述：重试验证码倒计时.
     */
    private void startCountDown() {

        if (countDownTimer == null) {
            // Created once and reused; each start() runs a fresh 120000 ms at 1000 ms ticks. The
            // remaining time is shown in whole seconds.
            countDownTimer = new CountDownTimer(1000 * 120, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeText.setText(String.format(Locale.getDefault(), "重新获取(%d)", millisUntilFinished / 1000));
                    getCodeText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_919599));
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

        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from updating getCodeText after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (smsCall != null) {
            smsCall.cancel();
        }
    }

}
