/*
 * Confirms a finished password reset. The title-bar arrow, the system back button and the
 * return-to-login button each set RESULT_OK and finish, so the reset screen that requested it also
 * closes.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;

public class YJLUserResetPwdSuccessActivity extends YJLBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_reset_pwd_success);
        YJLTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(this::onTitleBarBack);
        findViewById(R.id.bt_return_login).setOnClickListener(this::onReturnLoginClick);
    }

    private void onTitleBarBack(View v) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Overridden so that system back sets RESULT_OK before finishing, like the two buttons.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    private void onReturnLoginClick(View v) {
        setResult(RESULT_OK);
        finish();
    }
}
