/*
 * Sets up process-wide services once per app process, before any activity runs. A static block
 * registers the default pull-to-refresh header and footer factories as soon as the class loads.
 * attachBaseContext installs MultiDex. onCreate then prepares storage and URLs, makes the
 * conditional LeakCanary.install call, and sets toast behaviour. It then initialises crash reporting, the
 * license SDK and speech, and finally creates the WeChat API handle. That handle is kept in the
 * static wxApi field for activities to use.
 */
package com.example.eiffelyk.yijianlian.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.iflytek.cloud.SpeechUtility;
import com.mj.sdk.exception.LicenseNotFoundException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.net.api.UrlConfig;
import app.util.AndroidUtils;
import app.util.StorageUtils;
import app.util.ToastUtils;
import lib.sdk.api.listener.LoginCallback;
import app.sdk.core.request.RequestManager;

public class YJLApp extends MultiDexApplication {
    static {
        // The static initializer runs when the class is loaded, so every SmartRefreshLayout
        // inflated later picks up these creators unless it sets its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.colorPrimary,android.R.color.white);

                // A fresh ClassicsHeader is built for each layout that asks for one, so headers
                // are never shared between lists.
                return new ClassicsHeader(context);//指定为经典Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                ClassicsFooter footer = new ClassicsFooter(context);
                footer.setDrawableSize(20);
                return footer;
            }
        });
    }
    /**
     * Null until onCreate reaches initWxApi; YJLBaseActivity.sendWxAuth dereferences it without a
     * check.
     */
    public static IWXAPI wxApi;
    /**
     * Sets up the crash reporter, tagging reports with the saved phone number.
     */
    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = AndroidUtils.readProcessCmdline(android.os.Process.myPid());
        // 设置是否为上报进程
        BuglyStrategy strategy = new CrashReport.UserStrategy(context);
        // Falls back to an empty user id when no phone has been saved;
        // YJLBaseActivity.onTokenError sets it again after clearing preferences.
        CrashReport.setUserId((String) UserPrefs.getValue(getApplicationContext(),"SP_phone",""));
        // Uploading is marked only for the main process, whose name equals the package name; a
        // name that cannot be read is treated as the main process.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // bugly 初始化
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, (CrashReport.UserStrategy) strategy);
    }

    /**
     * A missing license is only printed, and both callbacks are empty, so startup continues
     * whatever the license outcome.
     */
    private void initLicense(){
        try {
            RequestManager.getInstance().init(this, new LoginCallback() {
                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onSuccess() {

                }
            });
        }catch (LicenseNotFoundException e){
            e.printStackTrace();
        }
    }

    private void initWxApi(){
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are loadable before onCreate
        // touches any class stored in them.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        StorageUtils.init(this);
        UrlConfig.initUrls();

        if (!com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)){
            com.squareup.leakcanary.LeakCanary.install(this);
        }
        ToastUtils.setCancelPrevious(false);

        // The SDK setups run in this fixed order after storage, URL config and the toast setting
        // are ready.
        initBugly();
        initLicense();

        //语音初始化
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

        initWxApi();


    }

}
