/*
 * Runs the signed-in user's account page. initViews binds the views, sets the version label and
 * attaches click handlers. onResume and onVisibilityChanged then refresh the profile and supplier
 * hint through asynchronous AccountApi calls, which read the token stored under "SP_Token". Their
 * callbacks write straight into the bound views. Other handlers open the related screens, check
 * for an app update behind a progress dialog, or log out. Logging out clears local preferences and
 * the VIN cache, resets the crash-report user id, opens the login screen and finishes the host
 * activity.
 */
package com.example.eiffelyk.yijianlian.modules.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.MultiButtonDialog;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserAddressListActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserEditActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSafeActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSuppsActivity;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserVersionActivity;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelAppCheckItem;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelSuppliers;
import com.example.eiffelyk.yijianlian.modules.user.service.DownLoadAppService;
import com.example.eiffelyk.yijianlian.modules.wants.activity.YJLWantsReleaseDemandListActivity;
import com.example.eiffelyk.yijianlian.view.SubtitleDialog;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.tencent.bugly.crashreport.CrashReport;

import app.net.api.util.PrefsUtil;
import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.vin.VinSettings;
import app.util.AndroidUtils;
import app.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户管理-界面
 */
public class YJLUserFragment extends YJLBaseFragment {
    /**
     * These view fields stay null until initViews runs; every network callback and click handler
     * writes to them, so requests and listeners assume initViews has already completed.
     */
    private TextView nameText;
    private TextView editHint;
    private TextView phoneText;
    private TextView addressText;
    private LinearLayout suppsLayout;
    private TextView suppsHint;
    private TextView appVersionText;//当前版本
    private TextView checkAppText;//检查新版本
    private Button signOutButton;//退出登录按钮
    /**
     * Tapping this opens the list of released demands through onReleaseDemandClick.
     */
    private TextView releaseDemandText;

    /**
     * Tapping this opens the version history screen; it is separate from checkAppText, which
     * queries the server for an update.
     */
    private LinearLayout versionLayout;
    /**
     * Tapping this opens the edit screen, prefilled from the current name, phone and area texts.
     */
    private RelativeLayout editInfoLayout;
    private TextView areaText;
    private TextView safeText;


    /**
     * Fetches the profile and fills phone, area and name from it. The edit hint is shown when
     * either name or area is blank. A transport failure is passed to NetworkHelper and leaves the
     * views unchanged, while a non-success reply clears only the name.
     */
    private void loadUserInfo() {
        String token = (String) UserPrefs.getValue(hostActivity, "SP_Token", "");
        RouteRetrofitClient.getInstance(hostActivity)
                .create(AccountApi.class)
                .getProfile(token)
                .enqueue(new Callback<WrapperRspEntity<UserInfo>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<UserInfo>> call, Response<WrapperRspEntity<UserInfo>> response) {
                        // The success check decides the branch; the body's data is read only after
                        // it passes.
                        if (NetworkHelper.isSuccess(hostActivity, response.body())) {
                            final UserInfo userInfo = response.body().getData();

                            phoneText.setText(userInfo.getPhone());
                            // Caches the phone under "SP_phone"; both logout paths read this key
                            // when resetting the crash-report user id.
                            UserPrefs.putValue(hostActivity, "SP_phone", userInfo.getPhone());
                            areaText.setText(userInfo.getAreas());
                            nameText.setText(userInfo.getName());
                            // Example: name "Li" with areas "" makes the hint visible and may
                            // prompt; both non-empty hides it.
                            if (TextUtils.isEmpty(userInfo.getName()) || TextUtils.isEmpty(userInfo.getAreas())) {
                                editHint.setVisibility(View.VISIBLE);
                                //当InfoDialog未显示过时，显示提示框
                                if (getActivity() instanceof YJLMainActivity) {
                                    YJLMainActivity mainActivity = (YJLMainActivity) getActivity();
                                    // The prompt is gated by the main activity's infoDialogShown
                                    // flag, and only when this fragment is hosted by
                                    // YJLMainActivity.
                                    if (!mainActivity.infoDialogShown) {
                                        mainActivity.showInfoPrompt(userInfo.getPhone());
                                    }
                                }

                            } else {
                                editHint.setVisibility(View.GONE);
                            }
                        } else {
                            // Phone and area keep whatever they showed before; only the name is
                            // blanked.
                            editHint.setVisibility(View.VISIBLE);
                            nameText.setText("");
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<UserInfo>> call, Throwable throwable) {
                        NetworkHelper.handleError(hostActivity, throwable);
                    }
                });
    }

    /**
     * Asks the server whether versionCode is current, sent as a string (42 becomes "42") with an
     * empty last argument. A progress dialog opens before the call and both callbacks dismiss it
     * first, so it does not outlive the request.
     */
    private void checkAppVersion(int versionCode) {
        String token = (String) UserPrefs.getValue(hostActivity, "SP_Token", "");
        showProgressDialog();
        RouteRetrofitClient.getInstance(hostActivity)
                .create(AccountApi.class)
                .checkAppVersion(token, versionCode + "", "")
                .enqueue(new Callback<WrapperRspEntity<YJLModelAppCheckItem>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelAppCheckItem>> call, Response<WrapperRspEntity<YJLModelAppCheckItem>>
                            response) {
                        dismissProgressDialog();
                        if (NetworkHelper.isSuccess(hostActivity, response.body())) {
                            YJLModelAppCheckItem appItem = response.body().getData();
                            // An upgrade opens the update dialog; otherwise a toast says the app
                            // is up to date. A non-success reply shows a generic retry toast
                            // instead of going through NetworkHelper.
                            if (appItem.isUpgrade()) {
                                showUpdateDialog(appItem);
                            } else {
                                ToastUtils.show(hostActivity, "当前为最新版本");
                            }
                        } else {
                            ToastUtils.show(hostActivity, "网络异常，稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelAppCheckItem>> call, Throwable throwable) {
                        dismissProgressDialog();
                        NetworkHelper.handleError(hostActivity, throwable);
                    }
                });
    }

    /**
     * Deletes this client on the server. The caller has already shown the progress dialog, and
     * both callbacks dismiss it. Any HTTP response, whatever its content, leads to local logout;
     * only onFailure keeps the user signed in on this page.
     */
    private void logoutRemote(String clientId) {
        String token = (String) UserPrefs.getValue(hostActivity, "SP_Token", "");
        RouteRetrofitClient.getInstance(hostActivity)
                .create(AccountApi.class)
                .deleteClient(token, clientId)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        dismissProgressDialog();
                        //不用确认退出是否成功，直接将默认User信息设置为SharedPreferences,跳转到登录页面
                        UserPrefs.clearAll(hostActivity);
                        // VIN cache entries are removed through PrefsUtil in addition to
                        // UserPrefs.clearAll, so both stores are reset.
                        PrefsUtil.remove(VinSettings.getVinCacheKeys());
                        // The phone is read after clearAll, so the crash-report id reflects the
                        // preferences as they stand after clearing.
                        CrashReport.setUserId((String) UserPrefs.getValue(hostActivity, "SP_phone", ""));
                        Intent intent = new Intent(hostActivity, YJLUserLoginActivity.class);
                        startActivity(intent);
                        // Finishing the host removes the signed-in screen from the back stack, so
                        // Back from the login screen does not return here.
                        hostActivity.finish();
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable throwable) {
                        dismissProgressDialog();
                        NetworkHelper.handleError(hostActivity, throwable);
                    }
                });
    }

    /**
     * Only whether any supplier rows come back matters here. The hint is hidden when rows are
     * present, and shown for a null or empty list or a non-success reply. A transport failure
     * leaves the hint as it was.
     */
    private void loadSuppliers() {
        String token = (String) UserPrefs.getValue(hostActivity, "SP_Token", "");
        RouteRetrofitClient.getInstance(hostActivity)
                .create(AccountApi.class)
                .getSuppliers(token, "", "1", "1")
                .enqueue(new Callback<WrapperRspEntity<YJLModelSuppliers>>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity<YJLModelSuppliers>> call, Response<WrapperRspEntity<YJLModelSuppliers>> response) {

                        if (NetworkHelper.isSuccess(hostActivity, response.body())) {
                            YJLModelSuppliers suppliers = response.body().getData();
                            if ((suppliers.getRows() != null) && (suppliers.getRows().size() > 0)) {
                                suppsHint.setVisibility(View.GONE);
                            } else {
                                suppsHint.setVisibility(View.VISIBLE);
                            }
                        } else {
                            suppsHint.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<YJLModelSuppliers>> call, Throwable throwable) {
                        NetworkHelper.handleError(hostActivity, throwable);
                    }
                });
    }

    /**
     * Attaches every click handler; it is called at the end of initViews because each handler
     * dereferences a bound field.
     */
    private void initClickListeners() {
        //编辑用户信息
        editInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转编辑界面
                Intent intent = new Intent(hostActivity, YJLUserEditActivity.class);
                // Phone and name go as CharSequence and area as a trimmed String under the
                // "INTENT_" keys; the edit screen must read the same keys and types.
                intent.putExtra("INTENT_Phone", phoneText.getText());
                intent.putExtra("INTENT_Name", nameText.getText());
                intent.putExtra("INTENT_Areas", areaText.getText().toString().trim());
                startActivity(intent);
            }
        });
        //地址列表管理
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(hostActivity, YJLUserAddressListActivity.class);
                startActivity(intent);
            }
        });
        //供应商管理
        suppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(hostActivity, YJLUserSuppsActivity.class);
                startActivity(intent);
            }
        });
        //检查新版本
        checkAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The installed version code from AndroidUtils is what the server compares
                // against.
                checkAppVersion(AndroidUtils.getVersionCode(hostActivity));
            }
        });
        //退出登录
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        // These three use lambdas delegating to named methods; they behave like the anonymous
        // listeners above.
        releaseDemandText.setOnClickListener(view -> onReleaseDemandClick(view));
        versionLayout.setOnClickListener(view -> onVersionClick(view));
        safeText.setOnClickListener(view -> onSafeClick(view));
    }

    private void onReleaseDemandClick(View view) {
        //跳转到发布需求的列表
        Intent intent = new Intent(hostActivity, YJLWantsReleaseDemandListActivity.class);
        startActivity(intent);
    }

    private void onVersionClick(View view) {
        //跳转更新日志界面
        Intent intent = new Intent(hostActivity, YJLUserVersionActivity.class);
        startActivity(intent);
    }

    private void onSafeClick(View view) {
        //跳转安全界面
        Intent intent = new Intent(hostActivity, YJLUserSafeActivity.class);
        startActivity(intent);
    }


    /**
     * Binds all views by id, then wires listeners. The version label is prefixed with "V", so
     * versionName "1.2.0" shows as "V1.2.0".
     */
    @Override
    protected void initViews(View v) {
        nameText = (TextView) v.findViewById(R.id.fragment_yjl_user_text_name);
        editHint = (TextView) v.findViewById(R.id.fragment_yjl_user_text_edit);
        phoneText = (TextView) v.findViewById(R.id.fragment_yjl_user_text_phone);
        addressText = (TextView) v.findViewById(R.id.fragment_yjl_user_text_address);
        suppsLayout = (LinearLayout) v.findViewById(R.id.fragment_yjl_user_layout_toSupp);
        suppsHint = (TextView) v.findViewById(R.id.fragment_yjl_user_text_toSupp);
        //当前版本号
        appVersionText = (TextView) v.findViewById(R.id.fragment_yjl_user_text_AppVersion);
        appVersionText.setText("V" + AndroidUtils.getVersionName(hostActivity));
        //检查新版本
        checkAppText = (TextView) v.findViewById(R.id.fragment_yjl_user_text_check_app);
        signOutButton = (Button) v.findViewById(R.id.fragment_yjl_user_btn_signOut);
        releaseDemandText = (TextView) v.findViewById(R.id.fragment_yjl_user_text_release_demand);

        versionLayout = (LinearLayout) v.findViewById(R.id.ll_version);

        editInfoLayout = (RelativeLayout) v.findViewById(R.id.ll_edit_user_info);
        areaText = (TextView) v.findViewById(R.id.tv_area);
        safeText = (TextView) v.findViewById(R.id.tv_safe);

        //初始化点击响应
        initClickListeners();
    }

    /**
     * Refreshes profile and suppliers each time the fragment becomes visible; becoming hidden does
     * nothing.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            //可见时刷新用户信息
            loadUserInfo();
            loadSuppliers();
        }
    }

    /**
     * Refreshing here picks up changes made in screens opened from this page, such as edited
     * profile data or added suppliers.
     */
    @Override
    public void onResume() {
        super.onResume();
        //重新返回页面时，刷新用户信息
        loadUserInfo();
        loadSuppliers();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.e("TAG", "YJLUserFragment onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        hostActivity = (YJLMainActivity) hostActivity;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_user;
    }

    //更新APP对话框

    private void showUpdateDialog(final YJLModelAppCheckItem appItem) {
        // Builds the update prompt from the server's version name and change log. For a forced
        // update, outside taps do not cancel, the cancel button finishes the host, and submitting
        // starts the download but leaves the dialog open. For an optional update, cancel has no
        // listener and submit dismisses after starting the download. Version "2.0" yields a file
        // name ending in "2.0.apk".
        final SubtitleDialog dialog = new SubtitleDialog(hostActivity, R.style.dialog);
        dialog.setTitleText("发现新版本：" + appItem.getVersionName());
        dialog.setSubtitle("更新内容：\n" + appItem.getChangeLog());
        dialog.setSubtitleGravity(Gravity.START);
        if (appItem.isIsForce()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelButton("退出", new SubtitleDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    hostActivity.finish();
                }
            });
        } else {
            dialog.setCancelButton("取消", null);
        }
        dialog.setSubmitButton("更新", new SubtitleDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                DownLoadAppService.startDownload(hostActivity, "通联APP" + appItem.getVersionName() + ".apk", appItem.getApkUrl());
                if (!appItem.isIsForce()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    //退出登录提示对话框

    private void showLogoutDialog() {
        // Asks for confirmation before logging out. On confirm, a stored client id sends the flow
        // through logoutRemote, which clears local data once any response arrives. Without an id,
        // the same clearing steps run here immediately. The two paths repeat identical steps, so a
        // change to one must be mirrored in the other.
        MultiButtonDialog dialog = new MultiButtonDialog(getContext());
        dialog.setTitleText("安全退出");
        dialog.setContentText("您确定要退出登录吗？");
        dialog.setLeftButtonDismiss("取消");
        dialog.setRightButton("确定", new MultiButtonDialog.ButtonClickListener() {
            @Override
            public void onClick(MultiButtonDialog dialog) {
                dialog.dismiss();
                String clientId = (String) UserPrefs.getValue(hostActivity, "SP_ClientId", "");
                //先退出远程登录，再将SharedPreferences清除
                if (!TextUtils.isEmpty(clientId)) {
                    // The progress dialog opened here is dismissed inside logoutRemote's
                    // callbacks.
                    showProgressDialog();
                    logoutRemote(clientId);
                } else {
                    //没有ClientId时直接清除本地User信息,跳转到登录页面
                    UserPrefs.clearAll(hostActivity);
                    PrefsUtil.remove(VinSettings.getVinCacheKeys());
                    CrashReport.setUserId((String) UserPrefs.getValue(hostActivity, "SP_phone", ""));
                    Intent intent = new Intent(hostActivity, YJLUserLoginActivity.class);
                    startActivity(intent);
                    hostActivity.finish();
                }
            }
        });
        dialog.show();
    }
}
