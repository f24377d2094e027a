/*
 * Shows a version screen whose only behavior is closing itself when the title bar's left image is
 * tapped.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;

public class YJLUserVersionActivity extends YJLBaseActivity {
    private YJLTitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_version);
        // Looks up yjlTitleBar, a different view id from the titleBar used by the verify screen.
        titleBar = findViewById(R.id.yjlTitleBar);
        titleBar.setLeftImageOnClickListener(v->onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }
}
