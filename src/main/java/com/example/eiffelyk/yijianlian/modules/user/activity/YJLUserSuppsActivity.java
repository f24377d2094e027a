/*
 * Runs a two-tab supplier screen: the first page lists active suppliers and the second lists
 * suppliers pending review, both held in one pager. onCreate builds both fragments and the pager
 * adapter, but the adapter is attached only after the profile request returns data. That profile
 * decides whether an incomplete-info dialog blocks the screen or the invite dialog opens. Invite
 * codes can be typed, prefilled from a link's code parameter, or filled from a camera scan
 * returned through onActivityResult. Submitting a code calls addSupplier, which reloads the
 * pending page; currentTab routes the title-bar buttons to whichever fragment is on screen.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.PermissionRationale;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.order.fragment.YJLOrderFragmentPagerAdapter;
import com.example.eiffelyk.yijianlian.modules.user.fragment.YJLUserSuppPendFragment;
import com.example.eiffelyk.yijianlian.modules.user.fragment.YJLUserSuppsFragment;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.view.SubtitleDialog;
import com.example.eiffelyk.yijianlian.view.SubtitleEditDialog;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLUserSuppsActivity extends YJLBaseActivity {

    private TextView leftText;
    private TextView titleText;
    private TextView rightText;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index order must match tabTitles and the case numbers 0 and 1 used in onLeftClick and
     * onRightClick.
     */
    private List<Fragment> fragments = new ArrayList<>();  // 包含两个fragment，一个正常的，一个待审核的
    private YJLOrderFragmentPagerAdapter pagerAdapter;
    private String[] tabTitles = {"合作中", "待审核"};

    private YJLUserSuppsFragment suppsFragment;
    private YJLUserSuppPendFragment pendFragment;

    /**
     * Changed only by the TabLayout listener, so clicks made before any tab selection go to the
     * first page.
     */
    private int currentTab = 0;  // 当前展示的fragment
    /**
     * Read from the launching intent in onCreate; when true and the profile is complete, the
     * invite dialog opens as soon as the profile loads.
     */
    public boolean showAddOnStart;

    /**
     * Kept in fields so onDestroy can cancel requests still in flight.
     */
    private Call<WrapperRspEntity> suppsCall;
    private Call<WrapperRspEntity<UserInfo>> userInfoCall;

    // if deep linked
    private void handleDeepLink() {
        // Called from onCreate before the layout is set; a non-empty code query parameter opens
        // the invite dialog prefilled with it, so a link carrying code=HY7711 shows HY7711 in the
        // input.
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String code = uri.getQueryParameter("code");
            if(!TextUtils.isEmpty(code)) {
                showInviteDialog();
                inviteDialog.setInputText(code);
            }
        }
    }

    // 添加供应商
    private void addSupplier(String code) {
        // The token comes from UserPrefs key SP_Token, or an empty string if it is absent. Both
        // callbacks dismiss the progress dialog. In onResponse, once NetworkHelper.isSuccess accepts the body,
        // the pending page reloads via loadSuppliers(1) and the success dialog follows. In onFailure,
        // errors are reported only for
        // calls that were not canceled, so cancels made by onDestroy stay silent.
        showProgressDialog();
        suppsCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .createCustomer((String) UserPrefs.getValue(context, "SP_Token", ""), code);
        suppsCall.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(@NonNull Call<WrapperRspEntity> call, @NonNull Response<WrapperRspEntity> response) {
                dismissProgressDialog();
                if(NetworkHelper.isSuccess(context, response.body())) {
                    pendFragment.loadSuppliers(1);
                    showAddSuccessDialog();
                }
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

    // 加载当前用户信息，看用户信息是否完善
    private void loadUserInfo() {
        // Both tabs stay empty until this returns, because the pager adapter and tab binding are
        // set only when NetworkHelper.hasData accepts the body.
        showProgressDialog();
        userInfoCall = RouteRetrofitClient.getInstance(context)
                .create(AccountApi.class)
                .getProfile((String) UserPrefs.getValue(context, "SP_Token", ""));
        userInfoCall.enqueue(new Callback<WrapperRspEntity<UserInfo>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<UserInfo>> call, Response<WrapperRspEntity<UserInfo>> response) {
                dismissProgressDialog();
                if(NetworkHelper.hasData(context, response.body())) {
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    // userInfo stays null until this point; onRightClick treats null the same as
                    // an incomplete profile.
                    userInfo = response.body().getData();
                    // A missing name or missing areas takes precedence over showAddOnStart, so the
                    // invite dialog never opens on start for an incomplete profile.
                    if(TextUtils.isEmpty(userInfo.getName()) || TextUtils.isEmpty(userInfo.getAreas())) {
                        showIncompleteInfoDialog(userInfo.getPhone());
                    }
                    else if(showAddOnStart) {
                        showInviteDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<UserInfo>> call, Throwable t) {
                dismissProgressDialog();
                if(!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleDeepLink();
        setContentView(R.layout.activity_yjl_user_supps);

        // The view lookups below must follow setContentView, because findViewById needs the
        // inflated layout.
        showAddOnStart = getIntent().getBooleanExtra(IntentKeys.addSuppExtra, false);
        leftText = (TextView)findViewById(R.id.tv_left);
        titleText = (TextView)findViewById(R.id.tv_title);
        rightText = (TextView)findViewById(R.id.tv_right);
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        bindClicks();
        suppsFragment = YJLUserSuppsFragment.newInstance();
        pendFragment = YJLUserSuppPendFragment.newInstance();
        fragments.add(suppsFragment);
        fragments.add(pendFragment);
        // Only the selected position matters here; currentTab drives which fragment the title
        // buttons act on.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Leaving a page drops edit mode on both fragments, so a selection never carries
                // over to the other page. The first fragment uses cancelSelection and the second
                // uses exitEditMode.
                if(suppsFragment.getAdapter().isSelectable()) {
                    suppsFragment.cancelSelection();
                }
                if(pendFragment.getAdapter().isSelectable()) {
                    pendFragment.exitEditMode();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Built here but attached in loadUserInfo.
        pagerAdapter = new YJLOrderFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Canceling lets the onFailure callbacks see isCanceled and skip error reporting once the activity
        // is gone.
        if(suppsCall != null) {
            suppsCall.cancel();
        }
        if(userInfoCall != null) {
            userInfoCall.cancel();
        }
    }

    private void bindClicks() {
        leftText.setOnClickListener(v -> onLeftClick(v));
        rightText.setOnClickListener(v->onRightClick(v));
    }

    public void updateSelection(int count) {
        // A count of zero or more means selection mode: count 3 gives left 取消, title 已选择3项, right
        // 全选. Any negative count restores the normal title 我的供应商 with an empty left label and 添加
        // on the right.
        if(count >= 0) {
            leftText.setText("取消");
            titleText.setText(String.format(Locale.getDefault(), "已选择%d项", count));
            rightText.setText("全选");
        }
        else {
            leftText.setText("");
            titleText.setText("我的供应商");
            rightText.setText("添加");
        }

        rightText.setVisibility(View.VISIBLE);
    }

    private void onLeftClick(View v) {
        // In edit mode the left button leaves edit mode on the visible page; otherwise it closes
        // the activity. A currentTab value other than 0 or 1 does nothing.
        switch (currentTab) {
            case 0:   // 合作中
                if(suppsFragment.getAdapter()!= null && suppsFragment.getAdapter().isSelectable()) {
                    suppsFragment.cancelSelection();
                }
                else {
                    finish();
                }
                break;
            case 1:  // 待审核
                if(pendFragment.getAdapter() != null && pendFragment.getAdapter().isSelectable()) {
                    pendFragment.exitEditMode();
                }
                else {
                    finish();
                }
                break;
        }
    }

    private void onRightClick(View v) {
        // In edit mode the right button selects all; otherwise it acts as the add button. That
        // path is gated on a complete profile, with the fallback phone read from prefs key
        // SP_phone.
        switch (currentTab) {
            case 0:  // 合作中
                if(suppsFragment.getAdapter()!= null && suppsFragment.getAdapter().isSelectable()) {
                    suppsFragment.selectAll();
                }
                else {
                    if(userInfo ==null || TextUtils.isEmpty(userInfo.getName()) || TextUtils.isEmpty(userInfo.getAreas())) {
                        // Each page shows its incomplete-profile prompt through its own fragment's
                        // method.
                        suppsFragment.showPerfectInfoDialog((String)UserPrefs.getValue(context, "SP_phone",""));
                    }
                    else {
                        showInviteDialog();
                    }
                }
                break;
            case 1: // 待审核
                if(pendFragment.getAdapter() != null && pendFragment.getAdapter().isSelectable()) {
                    pendFragment.selectAll();
                }
                else {
                    if(userInfo ==null || TextUtils.isEmpty(userInfo.getName()) || TextUtils.isEmpty(userInfo.getAreas()))       {
                        pendFragment.showIncompleteInfoDialog((String)UserPrefs.getValue(context, "SP_phone",""));
                    }
                    else {
                        showInviteDialog();
                    }
                }
                break;
        }
    }

    private SubtitleEditDialog inviteDialog;
    /**
     * Each call creates a new dialog and replaces the field, so handleDeepLink and
     * onActivityResult write into the newest one.
     */
    public void showInviteDialog() {
        inviteDialog = new SubtitleEditDialog(context, R.style.dialog);
        inviteDialog.setTitleText("请输入供应商的邀请码");
        inviteDialog.setSubtitle("邀请码示例：HY7711");
        inviteDialog.setSubmitButton("添加供应商", new SubtitleEditDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String code) {
                // An empty code shows a toast and keeps the dialog open; a valid code is submitted
                // before the dialog closes.
                if(TextUtils.isEmpty(code)) {
                    ToastUtils.showTextAsync(context, "请输入供应商的邀请码");
                    return;
                }
                addSupplier(code);
                inviteDialog.dismiss();
            }
        });
        inviteDialog.setScanListener(() -> requestCamera());
        // The isFinishing check keeps a dialog from being shown for an activity that is closing.
        if(!isFinishing()) {
            inviteDialog.show();
        }
    }

    private void showAddSuccessDialog() {
        SubtitleDialog dialog = new SubtitleDialog(context, R.style.dialog);
        dialog.setTitleText("添加成功！");
        dialog.setSubtitle("请耐心等待供应商审核");
        dialog.setSubtitleImageVisible(true);
        // 再添加一家 reopens a fresh invite dialog, while 完成 only dismisses.
        dialog.setCancelButton("再添加一家", new SubtitleDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                showInviteDialog();
            }
        });
        dialog.setSubmitButton("完成", new SubtitleDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                dialog.dismiss();
            }
        });
        if(!isFinishing()) {
            dialog.show();
        }
    }

    private SubtitleDialog incompleteDialog;
    public void showIncompleteInfoDialog(final String phone) {
        // Returns early while one is already showing, so repeated taps or a profile load do not
        // stack copies.
        if(incompleteDialog != null && incompleteDialog.isShowing()) {
            return;
        }

        incompleteDialog = new SubtitleDialog(context, R.style.dialog);
        incompleteDialog.setTitleText("尚未完善基本信息");
        incompleteDialog.setSubtitle("请先完成个人信息");
        // Both buttons end this activity. 去完善 first opens YJLUserEditActivity with the phone plus
        // the current name and areas, using empty strings when no profile is loaded.
        incompleteDialog.setCancelButton("返回", new SubtitleDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
        incompleteDialog.setSubmitButton("去完善", new SubtitleDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                Intent resultIntent = new Intent(context, YJLUserEditActivity.class);
                resultIntent.putExtra("INTENT_Phone", phone);
                resultIntent.putExtra("INTENT_Name", userInfo == null ? "" : userInfo.getName());
                resultIntent.putExtra("INTENT_Areas", userInfo == null ? "" : userInfo.getAreas());
                startActivity(resultIntent);
                incompleteDialog.dismiss();
                finish();
            }
        });
        if(!isFinishing()) {
            incompleteDialog.show();
        }
    }

    private void requestCamera() {
        requestPermissions(Manifest.permission.CAMERA);
    }

    private void requestPermissions(String...permissions) {
        // 进入到申请权限页面。
        com.yanzhenjie.permission.AndPermission.with(this)
                .permission(permissions)
                .rationale(new PermissionRationale())
                .onGranted(list->onCameraGranted(list))
                .onDenied(list->onCameraDenied(list))
                .start();
    }

    private void onCameraGranted(List<String> list) {
        // 这里走拍照获取二维码
        Intent intent = new Intent(context, YJLUserCaptureActivity.class);
        // Request code 10237 is the one onActivityResult matches to put the scanned code into the
        // invite dialog.
        startActivityForResult(intent, 10237);
    }

    private void onCameraDenied(List<String> list) {
        // The settings dialog appears only when AndPermission.hasAlwaysDeniedPermission returns true for the
        // denied list; otherwise the denial is silent.
        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, list)) {
            showPermissionSettingDialog(this, list, 20);
        }
    }

    @Override
    public void startChatWithStaff(int category) {
        super.startChatWithStaff(category);
    }

    private UserInfo userInfo;
    /**
     * Returns null until a profile response with data has arrived.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a scan with an empty result, or one arriving when no invite
        // dialog was ever created, changes nothing.
        if(resultCode == RESULT_OK) {
            // 二维码扫描
            if(requestCode == 10237) {
                String result = data.getStringExtra("INTENT_scan_code");
                if(inviteDialog != null && !TextUtils.isEmpty(result)) {
                    inviteDialog.setInputText(result);
                }
            }
        }
    }
}
