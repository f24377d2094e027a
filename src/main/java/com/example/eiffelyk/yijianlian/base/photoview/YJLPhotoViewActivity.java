/*
 * Full-screen viewer that pages through image URLs passed in the launching intent, starting at a
 * given index and showing a position counter. onCreate inflates the layout, reads the extras, and
 * builds the pager only if the activity has not already closed itself for lack of images.
 */
package com.example.eiffelyk.yijianlian.base.photoview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.base.photoview.adapter.YJLPhotoPagerAdapter;

import app.util.ToastUtils;

import java.util.ArrayList;

public class YJLPhotoViewActivity extends YJLBaseActivity {

    private ViewPager viewPager;
    private TextView numberText;
    private int startPosition;
    private ArrayList<String> urls;

    private void loadIntentData() {
        // Expects the URL list under the intent_urls extra and a start index under
        // intent_position, defaulting to the first image.
        urls = getIntent().getStringArrayListExtra("intent_urls");
        startPosition = getIntent().getIntExtra("intent_position", 0);
        // A missing or empty list shows a toast and finishes, which onCreate then detects through
        // isFinishing.
        if (urls == null || urls.size() == 0) {
            ToastUtils.showTextAsync(context, "暂无大图信息");
            finish();
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_photo_activity_viewpager);
        numberText = (TextView) findViewById(R.id.view_photo_activity_tv_num);
        YJLPhotoPagerAdapter adapter = new YJLPhotoPagerAdapter(getSupportFragmentManager(), urls);
        viewPager.setAdapter(adapter);
        // Jumps to the requested image before the page listener is attached.
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter is one-based over the list size: position 1 of five images shows
                // 2/5.
                numberText.setText((position + 1) + "/" + urls.size());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_photo_activity);
        loadIntentData();
        // without image urls the activity is already closing
        if (isFinishing()) {
            return;
        }
        initViews();
    }

}
