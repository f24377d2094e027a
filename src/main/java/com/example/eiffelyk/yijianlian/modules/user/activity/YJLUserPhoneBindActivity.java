/*
 * Shows the phone number saved under SP_phone and starts the phone-change flow. The modify button
 * opens YJLUserPhoneVerifyActivity, and the title-bar back finishes this screen.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;

import java.util.Locale;

/**
 * 修改手机号码第一个界面
 */

public class YJLUserPhoneBindActivity extends YJLBaseActivity implements View.OnClickListener {


    private YJLTitleBar titleBar;
    private TextView phoneText;
    private Button modifyButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_phone_bind);
        initViews();
        // Defaults to an empty string, so with nothing saved the label is shown with no number
        // after it.
        String phone = (String) UserPrefs.getValue(context, "SP_phone", "");
        phoneText.setText(String.format(Locale.getDefault(), "当前绑定手机号：%s", phone));
    }

    /**
    * @描    述： 初始化布局.
    */
    private void initViews() {
        titleBar = (YJLTitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(this::onTitleBarBack);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        modifyButton = (Button) findViewById(R.id.bt_phone_modify);
        modifyButton.setOnClickListener(this);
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
            // 立即更换手机
            case R.id.bt_phone_modify:
                // This screen is not finished here, so it stays below the verify screen.
                startActivity(new Intent(context, YJLUserPhoneVerifyActivity.class));
                break;
        }
    }

}
