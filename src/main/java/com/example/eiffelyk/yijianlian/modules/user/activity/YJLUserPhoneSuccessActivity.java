/*
 * Ends the phone-change flow. The title-bar back, the confirm button and the system back each
 * start YJLUserSafeActivity instead of finishing this screen.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;

/**
 * 修改手机成功
 */

public class YJLUserPhoneSuccessActivity extends YJLBaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_phone_success);
        YJLTitleBar titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(this::onTitleBarBack);
        findViewById(R.id.bt_confirm).setOnClickListener(this::onConfirmClicked);
    }

    /**
     * @描    述： 点击TitleBar返回.
     */
    private void onTitleBarBack(View view) {
        startActivity(new Intent(context, YJLUserSafeActivity.class));
    }

    /**
     * @描    述： 确定完成.
     */
    private void onConfirmClicked(View view) {
        startActivity(new Intent(context, YJLUserSafeActivity.class));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back never finishes this activity by itself.
        startActivity(new Intent(context, YJLUserSafeActivity.class));
    }

}
