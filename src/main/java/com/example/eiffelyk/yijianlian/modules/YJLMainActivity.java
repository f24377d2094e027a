/*
 * Hosts the app's five main fragments in a pager driven by a bottom tab bar, and handles startup
 * work: a deep link to the supplier screen, an update check against the server, and badge counts
 * on the tabs. onCreate handles the deep link, inflates the layout, builds the fragment list,
 * wires the tabs to the pager and starts the version check; onNewIntent repeats the deep link
 * check for later intents. Tab clicks, selectTab and pager page changes all funnel through
 * updateTabState, which syncs the radio buttons and restyles the status bar.
 */
package com.example.eiffelyk.yijianlian.modules;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLDemandFragment;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLHomePageFragment;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLMianFragmentPagerAdapter;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLMsgFragment;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLOrderFragment;
import com.example.eiffelyk.yijianlian.modules.fragment.YJLUserFragment;
import com.example.eiffelyk.yijianlian.modules.msg.sync.NotificationPoller;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserInfoAddActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSuppsActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAppCheckItem;
import com.example.eiffelyk.yijianlian.modules.user.service.DownLoadAppService;
import com.example.eiffelyk.yijianlian.view.SubtitleDialog;
import com.example.eiffelyk.yijianlian.view.WelcomeDialog;
import com.example.eiffelyk.yijianlian.view.YJLViewPager;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.gyf.barlibrary.ImmersionBar;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.AndroidUtils;
import app.util.DensityUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLMainActivity extends YJLBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set to true once showInfoPrompt has actually shown its dialog; nothing in this class resets
     * it.
     */
    public boolean infoDialogShown = false;

    private RadioButton rbOne, rbTwo, rbThree, rbFour, rbFive;

    private YJLViewPager viewPager;
    private List<Fragment> fragments;

    private SubtitleDialog upgradeDialog;
    private TextView tvOne, tvTwo, tvThree, tvFour, tvFive;


    /**
     * Time of the last back press that showed the exit hint, in epoch milliseconds; starts at
     * zero.
     */
    private long lastBackPressTime;


    @Override
    protected boolean isKeyboardEnable() {
        // Keyboard handling stays off in every status bar setup in updateTabState.
        return false;
    }

    @Override
    protected void initImmersionBar(){

    }

    /**
     * Checks only the radio button of tab i. Index 3 belongs to the rb_5 button and index 4 to
     * rb_4, matching the rl_5 and rl_4 cases in onClick.
     */
    private void updateTabState(int i) {
        rbOne.setChecked(i == 0);
        rbTwo.setChecked(i == 1);
        rbThree.setChecked(i == 2);
        rbFive.setChecked(i == 3);
        rbFour.setChecked(i == 4);
        // The bar object is created on first use if it does not exist yet.
        if(immersionBar==null){
            immersionBar = ImmersionBar.with(this);
        }
        switch (i) {
            // Tabs 0 and 4 draw under a transparent status bar, while tabs 1 to 3 use a colored
            // bar with dark icons and fit system windows; reset clears the previous tab's settings
            // before each init.
            case 0: {
                immersionBar.reset();
                immersionBar.transparentStatusBar();
                immersionBar.keyboardEnable(isKeyboardEnable());
                immersionBar.init();
                break;
            }
            case 4:{
                immersionBar.reset();
                immersionBar.transparentStatusBar();
                immersionBar.keyboardEnable(isKeyboardEnable());
                immersionBar.init();
                break;
            }
            case 1:
            case 2:
            case 3:{
                immersionBar.reset();
                immersionBar.statusBarDarkFont(true);
                immersionBar.statusBarColor(R.color.colorPrimary2);
                immersionBar.fitsSystemWindows(true);
                immersionBar.keyboardEnable(isKeyboardEnable());
                immersionBar.init();
                break;
            }
        }

    }



    /**
     * 处理深度链接
     */
    private void handleDeepLink() {
        // Reads the current intent, which onNewIntent replaces before calling this again.
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        // Only a URI whose scheme, host, port and path all equal the fixed values opens the
        // supplier page; any mismatch or missing part returns silently.
        if ("hztl".equals(scheme)) {
            String domain = uri.getHost();
            if (TextUtils.isEmpty(domain) || !"ex.open.app".equals(domain)) {
                return;
            }
            int port = uri.getPort();
            if (9073 != port) {
                return;
            }
            String path = uri.getPath();
            if (TextUtils.isEmpty(path) || !"/openSupplier".equals(path)) {
                return;
            }
            // 跳到我的供应商页面
            openSupplierActivity(uri);
        }
    }



    /**
     * app升级查询
     * @param verCode 当前客户端版本:Android
     */
    private void checkAppUpdate(int verCode) {
        // Sends the stored token (empty if none), the version code as text and an empty third
        // argument; the callback runs when the response arrives.
        RouteRetrofitClient.getInstance(context).create(AccountApi.class)
                .checkAppVersion((String) UserPrefs.getValue(context, "SP_Token", ""), verCode + "", "")
                .enqueue(new Callback<WrapperRspEntity<YJLModelAppCheckItem>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelAppCheckItem>> call, Response<WrapperRspEntity<YJLModelAppCheckItem>> response) {
                        // Shows the dialog only when the server reports an upgrade; an
                        // unsuccessful reply shows a retry toast, and a transport failure goes to
                        // the shared error handler.
                        if (NetworkHelper.isSuccess(context, response.body())) {
                            final YJLModelAppCheckItem item = response.body().getData();
                            if (item.isUpgrade()) {
                                showUpdateDialog(item);
                            }
                        } else {
                            ToastUtils.showTextAsync(context, "网络异常，稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelAppCheckItem>> call, Throwable t) {
                        NetworkHelper.handleError(context, t);
                    }
                });
    }


    private void initFragments() {
        // The order here defines pager positions 0 to 4 used by onClick, selectTab and
        // updateTabState; this must run before initViews, which hands the list to the adapter.
        fragments = new ArrayList<>();
        fragments.add(new YJLHomePageFragment());
        fragments.add(new YJLOrderFragment());
        fragments.add(new YJLMsgFragment());
        fragments.add(new YJLDemandFragment());
        fragments.add(new YJLUserFragment());
    }


    // ==============================================================Views============================================================================

    private void initViews() {
        tvOne = (TextView) findViewById(R.id.tv_1);
        tvTwo = (TextView) findViewById(R.id.tv_2);
        tvThree = (TextView) findViewById(R.id.tv_3);
        tvFour = (TextView) findViewById(R.id.tv_4);
        tvFive = (TextView) findViewById(R.id.tv_5);

        RelativeLayout rlOne = (RelativeLayout) findViewById(R.id.rl_1);
        RelativeLayout rlTwo = (RelativeLayout) findViewById(R.id.rl_2);
        RelativeLayout rlThree = (RelativeLayout) findViewById(R.id.rl_3);
        RelativeLayout rlFour = (RelativeLayout) findViewById(R.id.rl_4);
        RelativeLayout rlFive = (RelativeLayout) findViewById(R.id.rl_5);

        rbOne = (RadioButton) findViewById(R.id.rb_1);
        rbTwo = (RadioButton) findViewById(R.id.rb_2);
        rbThree = (RadioButton) findViewById(R.id.rb_3);
        rbFour = (RadioButton) findViewById(R.id.rb_4);
        rbFive = (RadioButton) findViewById(R.id.rb_5);

        viewPager = (YJLViewPager) findViewById(R.id.vp_main);
        // Scrolling is switched off on the pager, leaving tab clicks and selectTab to change
        // pages.
        viewPager.setScrollEnabled(false);

        //点击事件
        rlOne.setOnClickListener(this);
        rlTwo.setOnClickListener(this);
        rlThree.setOnClickListener(this);
        rlFour.setOnClickListener(this);
        rlFive.setOnClickListener(this);

        //页面状态
        viewPager.setAdapter(new YJLMianFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // Page changes from the pager also reach updateTabState through onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);//默认选中top页面
        // Applies the first tab's check state and status bar style at startup.
        updateTabState(0);
        // A limit of 4 with five pages keeps every other page alive from any position, so
        // switching tabs does not rebuild fragment views.
        viewPager.setOffscreenPageLimit(4);

        // All badges start hidden.
        setBadge(-1, tvFour);
        setBadge(-1, tvOne);
        setBadge(-1, tvTwo);
        setBadge(-1, tvThree);
        setBadge(-1, tvFive);
    }

    /**
     * Badge codes: -1 hides, -2 shows an empty 10 dp dot, 0 to 99 show the number in a 16 dp
     * circle, 100 and up show 99+ with smaller text, and any other negative value hides.
     */
    private void setBadge(int badges, TextView tv) {
        /** 设置 tv 的 gone 或 text(tvOne,tvTwo,tvThree数字角标)  number 数字  */
        if (badges == -1) { //隐藏
            tv.setVisibility(View.GONE);
        }else if(badges == -2){//空标
            tv.setVisibility(View.VISIBLE);
            tv.setText("");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            params.height = DensityUtils.dpToPx(this, 10.0F);
            params.width = DensityUtils.dpToPx(this, 10.0F);
            tv.setLayoutParams(params);
        } else if (badges >= 0 && badges <= 99) { //显示数字
            tv.setVisibility(View.VISIBLE);
            tv.setText(badges + "");
            // Restores the normal text size saved in the tag by the 99+ branch: a badge of 120
            // followed by 5 shows small 99+ text, then 5 at the original size.
            if (tv.getTag() instanceof Float) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) tv.getTag());
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            params.height = DensityUtils.dpToPx(this, 16.0F);
            params.width = DensityUtils.dpToPx(this, 16.0F);
            tv.setLayoutParams(params);
        } else if (badges >= 100) { //显示99+
            tv.setVisibility(View.VISIBLE);
            tv.setText("99+");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            params.height = DensityUtils.dpToPx(this, 16.0F);
            params.width = DensityUtils.dpToPx(this, 16.0F);
            // Saves the original size only once, so repeated 99+ calls do not overwrite it with
            // the shrunken size.
            if (tv.getTag() == null) {
                tv.setTag(tv.getTextSize());
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(this, 3.0F));
            tv.setLayoutParams(params);
        } else {
            tv.setVisibility(View.GONE);
        }
    }


    /****************************************************************相关跳转**************************************************************************/
    /**
     * 跳转到我的供应商页面
     */
    private void openSupplierActivity(Uri uri) {
        // 将我的供应商展示出来
        Intent intent2Supp = new Intent(this, YJLUserSuppsActivity.class);
        intent2Supp.setData(uri);
        startActivity(intent2Supp);
    }

    /**
     * 升级对话框
     */
    private void showUpdateDialog(final YJLModelAppCheckItem item) {
        // Skips when an update dialog is already on screen, so repeated checks do not stack
        // dialogs.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return;
        }
        upgradeDialog = new SubtitleDialog(context, R.style.dialog);
        upgradeDialog.setTitleText("发现新版本：" + item.getVersionName());
        upgradeDialog.setSubtitle("更新内容：\n" + item.getChangeLog());
        upgradeDialog.setSubtitleGravity(Gravity.START);

        // A forced update cannot be cancelled with back, and its cancel button closes this
        // activity; an optional update just offers a plain cancel.
        if (item.isIsForce()) {
            upgradeDialog.setCancelable(false);
            upgradeDialog.setCancelButton("退出", new SubtitleDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            upgradeDialog.setCancelButton("取消", null);
        }

        upgradeDialog.setSubmitButton("更新", new SubtitleDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                // The download file name is the app name followed by the version name and .apk;
                // for a forced update the dialog stays open after the download starts.
                DownLoadAppService.startDownload(context, getString(R.string.app_name_yjl) + item.getVersionName() + ".apk", item.getApkUrl());
                if (!item.isIsForce()) {
                    upgradeDialog.dismiss();
                }
            }
        });
        // Not shown once the activity is finishing, since the response can arrive after it starts
        // closing.
        if (!isFinishing()) {
            upgradeDialog.show();
        }
    }

    @Override
    public void startChatWithStaff(int amsIid) {
        // Only delegates to the base implementation.
        super.startChatWithStaff(amsIid);
    }

    public void selectTab(int position) {
        // Same mapping as onClick; positions outside 0 to 4 are ignored.
        switch (position) {
            case 0://首页
                updateTabState(0);
                // false switches pages without the smooth scroll animation.
                viewPager.setCurrentItem(0, false);
                break;
            case 1:
                updateTabState(1);
                viewPager.setCurrentItem(1, false);
                break;
            case 2:
                updateTabState(2);
                viewPager.setCurrentItem(2, false);
                break;
            case 3:
                updateTabState(3);
                viewPager.setCurrentItem(3, false);
                break;
            case 4:
                updateTabState(4);
                viewPager.setCurrentItem(4, false);
                break;
            default:
                break;
        }
    }

    /**
     * 欢迎新用户完善信息
     */
    public void showInfoPrompt(String info) {
        // The cancel button has no listener; the submit button opens YJLUserInfoAddActivity.
        WelcomeDialog infoPrompt = new WelcomeDialog(this, R.style.dialog);
        infoPrompt.setTitleText(info);
        infoPrompt.setCancelButton("逛逛再说", null);
        infoPrompt.setSubmitButton("现在完善", new WelcomeDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                Intent intent = new Intent(com.example.eiffelyk.yijianlian.modules.YJLMainActivity.this, YJLUserInfoAddActivity.class);
                startActivity(intent);
            }
        });
        if (!isFinishing()) {
            infoPrompt.show();
            // Set only when the prompt was really shown, so a finishing activity leaves the flag
            // false.
            infoDialogShown = true;
        }
    }


    public void setTabFiveBadge(int badge) {
        // Exposes setBadge for the tvFive badge; setBadge documents the accepted codes.
        setBadge(badge, tvFive);
    }

    public void setTabThreeBadge(int badge) {
        setBadge(badge, tvThree);
    }

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // Two presses within 2000 ms exit: a press at 0 ms shows the hint, one at 1500 ms exits,
        // while one at 2500 ms shows the hint again and restarts the window.
        if (current - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showTextAsync(context, "再按一次退出");
        } else {
            super.onBackPressed();
        }
    }


    /***************************************************生命周期************************************************************/
    @Override
    public void onClick(final View v) {
        // rl_5 selects page 3 and rl_4 page 4, following the fragment order in initFragments.
        switch (v.getId()) {
            case R.id.rl_1://首页
                updateTabState(0);
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rl_2:
                updateTabState(1);
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rl_3:
                updateTabState(2);
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.rl_5:
                updateTabState(3);
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.rl_4:
                updateTabState(4);
                viewPager.setCurrentItem(4, false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so a matching link starts the supplier screen right away.
        handleDeepLink();
        setContentView(R.layout.activity_yjl_main);
        // initFragments must come before initViews, which passes the list to the pager adapter.
        initFragments();
        initViews();
        checkAppUpdate(AndroidUtils.getVersionCode(context));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared notification poller when this activity is destroyed.
        NotificationPoller.getInstance().reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so handleDeepLink parses the new link
        // rather than the launch one.
        setIntent(intent);
        handleDeepLink();
    }

    @Override
    protected boolean shouldConnectChat() {
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar and status bar in step with any page change.
        updateTabState(position);
    }

}
