/*
 * Lets the user set a new password for a phone number passed in the launching Intent. Confirm
 * checks that the trimmed password is 8–16 characters and equals the trimmed confirmation. It then
 * posts the phone and the password as JSON with the stored token. On success it opens the success
 * screen for a result. When that screen returns RESULT_OK, this one also sets RESULT_OK and
 * finishes, passing the outcome back to its own caller.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelHttpResetPwd;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.ToastUtils;
import app.widget.util.SpanTexts;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class YJLUserResetPwdActivity extends YJLBaseActivity implements View.OnClickListener {
    private YJLTitleBar titleBar;//导航栏试图
    private Button confirmButton;//确定按钮
    private EditText passwordInput;//密码输入框
    private EditText confirmInput;//确认密码输入框
    /**
     * Holds the latest request so onDestroy can cancel it; each confirm overwrites it.
     */
    private Call<WrapperRspEntity> call;//重置密码请求
    /**
     * Taken from the launching Intent; it is null if the extra is absent.
     */
    private String phone;//手机号

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("intent_yJLUserResetPwdActivity_phone");
        setContentView(R.layout.activity_yjl_user_reset_pwd);
        initViews();
        // Must run after initViews, because it writes to passwordInput, which initViews assigns.
        initPasswordHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null) {
            // In Retrofit, cancelling sends onFailure with isCanceled() true, so the error toast
            // is skipped and the dialog is still dismissed.
            call.cancel();
        }
    }

    /**
     * 请求重置密码接口
     */
    private void requestResetPwd() {
        showProgressDialog();
        Gson gson = new Gson();
        // Gson serializes the model returned by buildResetPwdModel, so the JSON keys follow that
        // model's fields.
        String s = gson.toJson(buildResetPwdModel());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        call = RouteRetrofitClient.getInstance(context).create(AccountApi.class).resetPassword((String) UserPrefs.getValue(context, "SP_Token", ""), body);
        call.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                // On an unsuccessful body, no toast is shown here; the dialog is already
                // dismissed.
                if (!NetworkHelper.isSuccess(context, response.body())) {
                    return;
                }
                Intent intent = new Intent(context, YJLUserResetPwdSuccessActivity.class);
                // The request code 10236 must match the check in onActivityResult.
                startActivityForResult(intent, 10236);
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * 创建上传密码实体类
     */
    private YJLModelHttpResetPwd buildResetPwdModel() {
        YJLModelHttpResetPwd resetPwd = new YJLModelHttpResetPwd();
        resetPwd.setPhone(phone);
        // Sends the confirmation field's raw text, while validateInput compared trimmed copies of
        // both fields.
        String confirmPwd = confirmInput.getText().toString();
        resetPwd.setPassword(confirmPwd);
        // The alliance domain is always sent as an empty string.
        resetPwd.setAllianceDomain("");
        return resetPwd;
    }

    /**
     * 为密码输入框设置提示文字
     */
    private void initPasswordHint() {
        SpanTexts.SpanBuilder spanBuilder = SpanTexts.of("新的密码");
        spanBuilder.append("（只含数字、字母、符号的8-16位字符）");
        spanBuilder.relativeSize(0.7f);
        passwordInput.setHint(spanBuilder.build());
    }

    /**
     * 初始化试图
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(this::onBackClick);
        passwordInput = findViewById(R.id.et_password);
        confirmInput = findViewById(R.id.et_password_confirm);
        confirmButton = findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 验证用户输入
     */
    private boolean validateInput() {
        String password = passwordInput.getText().toString().trim();
        String confirmPwd = confirmInput.getText().toString().trim();
        // The trimmed length must lie between 8 and 16 inclusive; for example, 7 characters fail
        // and 16 pass. Which characters are used is not checked.
        if (password.length() < 8 || password.length() > 16) {
            ToastUtils.showResourceAsync(context, R.string.string_login_password_error);
            return false;
        }
        // Runs only after the length check passes, so a short password never reaches the mismatch
        // message.
        if (!password.equals(confirmPwd)) {
            ToastUtils.showTextAsync(context, "亲，两次密码不一致");
            return false;
        }
        return true;
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every exit from the success screen sets RESULT_OK, so returning from it with request
        // 10236 always closes this screen too.
        if (resultCode == RESULT_OK && requestCode == 10236) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_confirm://确定修改
                if (validateInput()) {
                    requestResetPwd();
                }
                break;
            default:
                break;
        }
    }
}
