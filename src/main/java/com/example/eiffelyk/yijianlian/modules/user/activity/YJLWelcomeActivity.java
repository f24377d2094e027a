/*
 * Splash screen that decides where the app goes after launch. It reads the launch intent's data
 * Uri, and if the Uri carries a Base64-encoded JSON user object under the expected login prefix,
 * it requests the profile with that object's token; on success it wipes the stored preferences and
 * saves the object's id, phone and token. Otherwise, and after any uncancelled reply,
 * navigateToNextPage waits 1.5 seconds and opens the main screen if a token is stored, or the
 * login screen if not. onDestroy removes the pending navigation and cancels the request so neither
 * runs after the screen is gone.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.user.model.UserInfo;
import com.example.eiffelyk.yijianlian.modules.user.model.YJLExOpenUserObj;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;
import app.util.ToastUtils;
import app.vin.VinSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YJLWelcomeActivity extends YJLBaseActivity {

    /**
     * Kept so onDestroy can cancel it; stays null when the Uri held no usable login object.
     */
    private Call<WrapperRspEntity<UserInfo>> loginCall;
    /**
     * Runs the delayed navigation; onDestroy clears it so a pending jump cannot start after the
     * activity is destroyed.
     */
    private final Handler handler = new Handler();
    /**
     * Saved so a logged-in user's launch Uri can be forwarded to the main screen.
     */
    private Uri launchUri;
    private YJLExOpenUserObj exOpenUserObj;


    /**
     * Returns null for a null Uri, a wrong prefix, any decode or parse exception, a null result,
     * or an object failing the four field checks; otherwise it returns the parsed object.
     */
    private YJLExOpenUserObj parseLoginUri(Uri uri) {
        if (uri != null) {
            String url = uri.toString();

            String loginPrefix = "hztl://ex.open.app:9073/login?wd=";
            // Matching on the whole string fixes scheme, host, port and path, and also requires wd
            // to be the first query parameter.
            if (!url.startsWith(loginPrefix)) {
                return null;
            }
            try {
                String wd = uri.getQueryParameter("wd");
                // A missing wd or malformed Base64 throws here, and the catch below turns that
                // into null.
                byte[] bytes = Base64.decode(wd, Base64.DEFAULT);
                String ws = new String(bytes);

                Gson gson = new Gson();
                YJLExOpenUserObj obj = gson.fromJson(ws, YJLExOpenUserObj.class);
                // Gson yields null for empty input, such as wd decoding to no bytes.
                if (obj == null) {
                    return null;
                }
                boolean ok = !TextUtils.isEmpty(obj.getP())
                        && !TextUtils.isEmpty(obj.getT())
                        && obj.getI() != 0
                        && obj.getC() != 0;
                if (ok) {
                    return obj;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private void loginWithOpenUser(final YJLExOpenUserObj userObj) {
        showProgressDialog();
        loginCall = RouteRetrofitClient
                .getInstance(context)
                .create(AccountApi.class)
                .getProfile(userObj.getT());
        loginCall.enqueue(new Callback<WrapperRspEntity<UserInfo>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<UserInfo>> call, Response<WrapperRspEntity<UserInfo>> response) {
                dismissProgressDialog();

                if (NetworkHelper.hasData(context, response.body())) {
                    //清除SP
                    UserPrefs.clearAll(context);
                    PrefsUtil.remove(VinSettings.getVinCacheKeys());
                    saveLoginInfo(userObj.getI(), userObj.getP(), userObj.getT(), clientId);

                    navigateToNextPage();
                } else {
                    ToastUtils.showTextAsync(context, "登录失败");
                    // Navigation still happens; with no new token saved, the user reaches the
                    // login screen unless an earlier session's token is still stored.
                    navigateToNextPage();
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<UserInfo>> call, Throwable t) {
                // A cancelled call comes from onDestroy, so error handling and navigation are
                // skipped then, though the toast still shows.
                if (!call.isCanceled()) {
                    NetworkHelper.handleError(context, t);
                }
                dismissProgressDialog();
                ToastUtils.showTextAsync(context, "登录失败");
                if (!call.isCanceled()) {
                    navigateToNextPage();
                }
            }
        });
    }

    /**
     * The crash reporter's user id is read back from the just-written phone preference; clientId
     * is stored only when non-null, so an existing value is not overwritten.
     */
    private void saveLoginInfo(int userId,String phone,String token,String clientId) {
        UserPrefs.putValue(context, "SP_userId", userId);
        UserPrefs.putValue(context, "SP_phone", phone);
        UserPrefs.putValue(context, "SP_Token", token);
        CrashReport.setUserId((String) UserPrefs.getValue(getApplicationContext(),"SP_phone",""));
        if (clientId != null) {
            UserPrefs.putValue(context, "SP_ClientId", clientId);
        }
    }


    private void navigateToNextPage() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(YJLWelcomeActivity.this, YJLUserLoginActivity.class);
                // Defaults to an empty string, which picks the login screen.
                Object token = UserPrefs.getValue(YJLWelcomeActivity.this, "SP_Token", "");
                if (token.equals("")) {
                    intent.setClass(YJLWelcomeActivity.this, YJLUserLoginActivity.class);
                } else {
                    intent.setClass(YJLWelcomeActivity.this, YJLMainActivity.class);
                    //若intent中有uri数据，则将其携带至主页面
                    if (launchUri != null) {
                        intent.setData(launchUri);
                    }
                }
                startActivity(intent);
                // Finishing keeps the splash screen out of the back stack.
                finish();
            }
        }, 1500);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is in place when the base class's onCreate
        // runs.
        requestPermissionOnCreate = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yjl_welcome);

        TextView tv = findViewById(R.id.yjl_welcome_textView);

        launchUri = getIntent().getData();
        exOpenUserObj = parseLoginUri(launchUri);
        if (exOpenUserObj == null) {
            navigateToNextPage();
        } else {
            loginWithOpenUser(exOpenUserObj);
        }
        // Runs on both paths, after login or navigation has been started.
        initPush();
    }

    @Override
    protected boolean shouldConnectChat() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        if (loginCall != null) {
            loginCall.cancel();
        }
    }
}
