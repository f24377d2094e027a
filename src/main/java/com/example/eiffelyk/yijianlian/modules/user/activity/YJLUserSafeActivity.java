/*
 * Account security screen that shows the stored phone number and the WeChat binding state, and
 * lets the user change the phone or bind and unbind WeChat. On create it loads the profile, which
 * sets wxBound and the WeChat label. onStart re-reads the phone from preferences, so changes
 * appear on return. Binding starts an authorization tagged "tl_wx_safe". The broadcast that
 * carries the resulting code starts a chain: token exchange, then a user-info fetch, then the
 * server bind call. Unbinding goes through a confirmation dialog and then a server call. wxBound
 * decides which of the two a tap on the WeChat row does.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.MultiButtonDialog;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.WxInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.WxUserInfo;
import com.example.eiffelyk.yijianlian.view.YJLTitleBar;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.JsonObject;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class YJLUserSafeActivity extends YJLBaseActivity implements View.OnClickListener {
    private YJLTitleBar titleBar;//导航栏试图
    private LinearLayout phoneLayout;//手机号视图
    private TextView phoneText;//手机号文字视图内容
    private LinearLayout wxLayout;//微信视图所在布局
    private TextView wxText;//微信文字视图内容
    /**
     * Stays false until the profile loads, so a tap before then is handled as "not bound" and
     * starts binding.
     */
    private boolean wxBound = false;//微信账号是否绑定过

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjl_user_safe);
        initViews();
        // The callbacks of loadWxBindStatus dismiss this dialog.
        showProgressDialog();
        loadWxBindStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate, so a number saved by the phone-change screens
        // shows when the user comes back here.
        showPhone();
    }

    /**
     * 从sp中获取手机号，显示在手机号视图中
     */
    private void showPhone() {
        String phone = (String) UserPrefs.getValue(context, "SP_phone", "");
        if (phoneText != null) {
            phoneText.setText(phone);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftImageOnClickListener(this::onBackClick);
        phoneLayout = findViewById(R.id.ll_phone);
        phoneLayout.setOnClickListener(this);
        phoneText = findViewById(R.id.tv_phone);
        wxLayout = findViewById(R.id.ll_wx);
        wxLayout.setOnClickListener(this);
        wxText = findViewById(R.id.tv_wx);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 是否绑定了微信账户
     */
    private void loadWxBindStatus() {
        RouteRetrofitClient.getInstance(context).create(AccountApi.class).getProfile((String) UserPrefs.getValue(context, "SP_Token", ""))
                .enqueue(new Callback<WrapperRspEntity<UserInfo>>() {

                    @Override
                    public void onResponse(Call<WrapperRspEntity<UserInfo>> call, Response<WrapperRspEntity<UserInfo>> response) {
                        dismissProgressDialog();
                        // When the body has no data, wxBound and the WeChat label keep their
                        // previous values.
                        if (NetworkHelper.hasData(context, response.body())) {
                            UserInfo userInfo = response.body().getData();
                            if (userInfo.isWechatBinded()) {
                                wxBound = true;
                                wxText.setText(userInfo.getWechatNickname());
                                // Bound state shows the nickname in grey; the unbound branch shows
                                // a prompt in the accent colour.
                                wxText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_AAACB7));
                            } else {
                                wxBound = false;
                                wxText.setText("未绑定");
                                wxText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity<UserInfo>> call, Throwable t) {
                        dismissProgressDialog();
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(context, t);
                        }
                    }
                });
    }

    /**
     * 使用授权码获取微信分配的access_token
     *
     * @param ext 微信登陆后返回的授权码
     */
    private void fetchWxToken(String ext) {
        // This dialog stays up across fetchWxUserInfo and bindWxAccount. It is dismissed when a
        // step gets a null body or fails, or when the bind request returns.
        showProgressDialog();
        RouteRetrofitClient.getInstance(this).create(AccountApi.class)
                .getWxAccessToken("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", ext, "authorization_code")
                .enqueue(new Callback<WxInfo>() {

                    @Override
                    public void onResponse(Call<WxInfo> call, Response<WxInfo> response) {
                        WxInfo usageBean = response.body();
                        // A null body, as Retrofit gives for a non-2xx response, ends the chain
                        // without a message.
                        if (usageBean != null) {
                            fetchWxUserInfo(usageBean);
                        } else {
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<WxInfo> call, Throwable t) {
                        dismissProgressDialog();
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(context, t);
                        }
                    }
                });
    }

    /**
     * 刷新微信刷新凭证
     *
     * @param refreshToken 刷新凭证
     */
    private void refreshWxToken(String refreshToken) {
        showProgressDialog();
        // Exchanges the stored refresh token for a new WxInfo without a new authorization.
        RouteRetrofitClient.getInstance(this).create(AccountApi.class).refreshWxToken("YOUR_WX_APP_ID", "refresh_token", refreshToken)
                .enqueue(new Callback<WxInfo>() {
                    @Override
                    public void onResponse(Call<WxInfo> call, Response<WxInfo> response) {
                        WxInfo usageBean = response.body();
                        if (usageBean != null) {
                            // Saves the refresh token returned in the response before moving on to
                            // the user-info step.
                            UserPrefs.putValue(context, "SP_wx_refresh_token", usageBean.getRefresh_token());
                            fetchWxUserInfo(usageBean);
                        } else {
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<WxInfo> call, Throwable t) {
                        dismissProgressDialog();
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(context, t);
                        }
                    }
                });
    }

    /**
     * 获取授权中用户的微信账户信息
     *
     * @param wxInfo 微信信息
     */
    private void fetchWxUserInfo(WxInfo wxInfo) {
        // Uses the access token and openid from the previous step. It shows no dialog of its own,
        // because the caller's dialog is still showing.
        RouteRetrofitClient.getInstance(this).create(AccountApi.class).getWxUserInfo(wxInfo.getAccess_token(), wxInfo.getOpenid())
                .enqueue(new Callback<WxUserInfo>() {

                    @Override
                    public void onResponse(Call<WxUserInfo> call, Response<WxUserInfo> response) {
                        WxUserInfo userInfo = response.body();
                        // A non-null profile moves on to the server bind, which then dismisses the
                        // dialog.
                        if (userInfo != null) {
                            bindWxAccount(userInfo);
                        } else {
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<WxUserInfo> call, Throwable t) {
                        dismissProgressDialog();
                        if (!call.isCanceled()) {
                            NetworkHelper.handleError(context, t);
                        }
                    }
                });
    }

    /**
     * 绑定微信账户
     *
     * @param wxInfo 微信账户信息
     */
    private void bindWxAccount(WxUserInfo wxInfo) {
        if (wxInfo == null) {
            return;
        }
        JsonObject json = new JsonObject();
        // The server's "openId" field is filled with the union id. String.valueOf turns a null
        // value into the text "null".
        json.addProperty("openId", String.valueOf(wxInfo.getUnionid()));
        json.addProperty("nickname", String.valueOf(wxInfo.getNickname()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        RouteRetrofitClient.getInstance(this).create(AccountApi.class).bindWxApp((String) UserPrefs.getValue(context, "SP_Token", ""), body)
                .enqueue(new Callback<WrapperRspEntity>() {

                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        dismissProgressDialog();
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            showToast("绑定失败");
                            return;
                        }
                        // The flag is set only after the server confirms, so the next tap on the
                        // row offers unbinding.
                        wxBound = true;
                        showToast("绑定成功");
                        // The label shows the nickname from the profile fetched in this chain, not
                        // a reloaded server profile.
                        wxText.setText(wxInfo.getNickname());
                        wxText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_AAACB7));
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
     * 请求接口，解除微信账户绑定
     */
    private void unbindWx() {
        // The progress dialog is shown by onUnbindConfirm before this call, and both callbacks
        // dismiss it.
        RouteRetrofitClient.getInstance(context).create(AccountApi.class).removeWxBind((String) UserPrefs.getValue(context, "SP_Token", ""), 2)
                .enqueue(new Callback<WrapperRspEntity>() {

                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        dismissProgressDialog();
                        if (!NetworkHelper.isSuccess(context, response.body())) {
                            showToast("解绑失败");
                            return;
                        }
                        wxBound = false;
                        showToast("解绑成功");
                        wxText.setText("未绑定");
                        wxText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_FF6700));
                        // Clears the saved refresh token once the unbind succeeds.
                        UserPrefs.removeValue(context, "SP_wx_refresh_token");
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
     * 显示解除微信绑定的弹窗
     */
    private void showUnbindDialog() {
        MultiButtonDialog multiButtonDialog = new MultiButtonDialog(this);
        multiButtonDialog.setTitleText("是否解除微信绑定?");
        multiButtonDialog.setContentText("解除绑定后将无法使用当前微信登录");
        multiButtonDialog.setLeftTextColor(ContextCompat.getColor(this, R.color.COLOR_FF6700));
        multiButtonDialog.setRightTextColor(ContextCompat.getColor(this, R.color.COLOR_777B87));
        // Cancel only closes the dialog; confirm goes to onUnbindConfirm, which starts the unbind
        // request.
        multiButtonDialog.setLeftButton("取消", Dialog::dismiss);
        multiButtonDialog.setRightButton("确定", this::onUnbindConfirm);
        multiButtonDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_phone://手机号
                // The phone row opens the phone-binding screen; onStart refreshes the number on
                // return.
                startTargetActivity(YJLUserPhoneBindActivity.class);
                break;
            case R.id.ll_wx://绑定或解绑微信账户
                // wxBound chooses between starting a bind and offering to unbind.
                if (!wxBound) {
                    //有刷新凭证时刷新access_token，否则发起微信授权
                    String refreshToken = "";
                    if (TextUtils.isEmpty(refreshToken)) {
                        // The tag "tl_wx_safe" is matched in onBroadcastReceived, so the
                        // authorization result comes back to this screen.
                        sendWxAuth("tl_wx_safe");
                    } else {
                        refreshWxToken(refreshToken);
                    }
                } else {
                    showUnbindDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        String action = intent.getAction();
        // Only broadcasts with the shared action and the "tl_wx_safe" type go on; the "ext" extra
        // carries the authorization code for fetchWxToken.
        if (ActionConstants.actionName.equals(action)) {
            String type = intent.getStringExtra("BroadCase_INTENT_type");
            if ("tl_wx_safe".equals(type)) {
                String ext = intent.getStringExtra("BroadCase_INTENT_ext");
                fetchWxToken(ext);
            }
        }
    }

    private void onUnbindConfirm(MultiButtonDialog dialog) {
        // Closes the confirm dialog before showing the progress dialog that unbindWx's callbacks
        // dismiss.
        dialog.dismiss();
        showProgressDialog();
        unbindWx();
    }
}
