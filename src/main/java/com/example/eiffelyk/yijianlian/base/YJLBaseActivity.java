/*
 * Shared base for the app's activities, wiring common services in onCreate. It fixes the
 * orientation, styles the status bar and builds a loading dialog. It listens for every action in
 * ActionConstants.actionNames and requests permissions, a step that also starts push and syncs the
 * push client id. It registers itself for token errors on the Retrofit client's interceptor and
 * starts the notification poller when a token exists. Broadcast helpers stamp the sender's class
 * name, which the receiver uses to skip its own messages. Chat start, WeChat auth and dialog
 * helpers build on the context field set in onCreate.
 */
package com.example.eiffelyk.yijianlian.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.chats.activity.YJLChatActivity;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatContacts;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatStaff;
import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.eiffelyk.yijianlian.modules.msg.sync.NotificationPoller;
import com.example.eiffelyk.yijianlian.modules.chatnet.ChatApi;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserLoginActivity;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.example.eiffelyk.yijianlian.view.LoadingDialog;
import com.example.yjlcommlibrary.comm.MJCommBaseActivity;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.gyf.barlibrary.ImmersionBar;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.SettingService;

import app.net.api.RouteRetrofitClient;
import app.net.api.interceptor.ResponseInterceptor;
import app.net.api.util.NetworkHelper;
import app.net.api.util.PrefsUtil;
import app.util.LogUtil;
import app.util.ToastUtils;
import app.vin.VinSettings;
import app.widget.util.NotificationPermission;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class YJLBaseActivity extends MJCommBaseActivity implements ResponseInterceptor.Callback2 {
    /**
     * Assigned to this in onCreate; helpers that use it, such as createProgressDialog and
     * startTargetActivity, must not run before that.
     */
    protected Context context;
    private MyBroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Subclasses set this to false before super.onCreate to skip the startup permission request,
     * which also skips the initPush call that request makes.
     */
    protected boolean requestPermissionOnCreate = true;
    /**
     * Holds the last non-empty push client id seen by initPush; stays null until push reports one.
     */
    protected String clientId;
    private LoadingDialog progressDialog;
    protected String logTag = "YJLTag";
    /*****************************
     * 沉浸式状态栏
     ***********************************/
    protected ImmersionBar immersionBar;

    /****************************
     * 权限
     ****************************************/
    private Rationale mPermissionRationale;

    /**
     * Called only after context is set, since the dialog is built on it.
     */
    private void createProgressDialog() {
        progressDialog = new LoadingDialog(context, R.style.ProgressDialog);
        progressDialog.setMessage("正在加载...");
    }

    /**
     * Sends the token plus new and old ids. The local SP_ClientId is overwritten only when the
     * server answers "ok". So a failed or rejected upload leaves the stored id stale, and the next
     * initPush sees the mismatch and tries again.
     */
    private void uploadClientId(String oldCid,String cid){
        AccountApi accountApi=RouteRetrofitClient.getInstance(context).create(AccountApi.class);
        Call<WrapperRspEntity> call=accountApi.updateClientId((String) UserPrefs.getValue(context,"SP_Token",""),cid,oldCid);
        call.enqueue(new Callback<WrapperRspEntity>() {
            @Override
            public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                if (NetworkHelper.isSuccess(context, response.body())) {
                    UserPrefs.putValue(context,"SP_ClientId",cid);
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity> call, Throwable t) {

            }
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses override isPortraitOnly to return false when they need rotation.
        if (isPortraitOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must come before createProgressDialog and any helper that builds dialogs or intents from
        // context.
        context = this;
        initImmersionBar();
        createProgressDialog();
        NotificationPermission.promptEnableNotifications(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // One filter carries every shared action, so each activity hears all of them and filters
        // by content in onBroadcastReceived.
        for (String name : ActionConstants.actionNames) {
            intentFilter.addAction(name);
        }
        broadcastReceiver = new MyBroadcastReceiver();
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        // Created before requestPermissions because the permission builder reads
        // mPermissionRationale.
        mPermissionRationale = new PermissionRationale();
        if (requestPermissionOnCreate) {
            requestPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }

        // Makes this activity the target of onTokenError when the interceptor reports a token
        // problem.
        RouteRetrofitClient.getInstance(this).getResponseInterceptor().setCallback(this);

        String token= (String) UserPrefs.getValue(context,"SP_Token","");
        // The poller starts only for activities that allow chat and only when a login token is
        // stored.
        if(shouldConnectChat()&&!TextUtils.isEmpty(token)){
            NotificationPoller.getInstance().start();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 20 is the one showPermissionSettingDialog passes from the denied
            // branch. On returning from the system settings, the permissions are asked for again,
            // and initPush runs again with them.
            case 20:
                requestPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        // localBroadcastManager is set in onCreate together with broadcastReceiver, so it is
        // non-null whenever the receiver is.
        if (broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        if (progressDialog != null) {
            // Dismissing here stops a dialog still showing on the destroyed window from leaking
            // it.
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity in front becomes the target of onTokenError again.
        RouteRetrofitClient.getInstance(this).getResponseInterceptor().setCallback(this);
    }

    /**
     * Every intent for these actions must carry BroadCase_INTENT_sentFlag, as the send helpers
     * below add it, because the extra is dereferenced without a null check. The match is by simple
     * class name, so a second instance of the same activity class also ignores the broadcast.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.printInfo(logTag, "MyBroadcastReceiver=intent==" + intent);
            // 忽略本页面自己发出的广播
            if (!intent.getStringExtra("BroadCase_INTENT_sentFlag").equals(YJLBaseActivity.this.getClass().getSimpleName())) {
                onBroadcastReceived(intent);
            }
        }
    }

    /**
     * Hook for subclasses; the default only logs the intent.
     */
    protected void onBroadcastReceived(Intent intent) {
        LogUtil.printInfo(logTag, "receiverBroadcast=intent==" + intent);
    }

    /**
     * 发送广播
     */
    protected void sendBroadcast(String action,String type){
        // Uses 0 as ext, so receivers cannot tell this from an explicit ext of 0.
        sendBroadcastWithExt(action,type,0);
    }


    /**
     * 发送带有参数的广播
     */
    protected void sendBroadcastWithExt(String action,String type,int ext){
        LogUtil.printInfo("YJLTag","action=="+action+",type=="+type+",ext=="+ext);
        Intent intent = new Intent(action);
        // The sender tag and the type and ext keys must match what MyBroadcastReceiver and
        // subclasses read back.
        intent.putExtra("BroadCase_INTENT_sentFlag", this.getClass().getSimpleName());
        intent.putExtra("BroadCase_INTENT_type", type);
        intent.putExtra("BroadCase_INTENT_ext", ext);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Same as sendBroadcastWithExt but adds a second int under BroadCase_INTENT_ext2.
     */
    protected void sendBroadcastWithExts(String action,String type,int ext,int ext2){
        LogUtil.printInfo("YJLTag","action=="+action+",type=="+type+",ext=="+ext+",ext2=="+ext2);
        Intent intent = new Intent(action);
        intent.putExtra("BroadCase_INTENT_sentFlag", this.getClass().getSimpleName());
        intent.putExtra("BroadCase_INTENT_type", type);
        intent.putExtra("BroadCase_INTENT_ext", ext);
        intent.putExtra("BroadCase_INTENT_ext2", ext2);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Puts a String under the same BroadCase_INTENT_ext key the int variants use, so receivers
     * must read it with getStringExtra for this action and type.
     */
    protected void sendBroadcastWithStrExt(String action,String type,String ext){
        LogUtil.printInfo("YJLTag","action=="+action+",type=="+type+",ext=="+ext);
        Intent intent = new Intent(action);
        intent.putExtra("BroadCase_INTENT_sentFlag", this.getClass().getSimpleName());
        intent.putExtra("BroadCase_INTENT_type", type);
        intent.putExtra("BroadCase_INTENT_ext", ext);
        localBroadcastManager.sendBroadcast(intent);
    }


    protected boolean isPortraitOnly() {
        return true;
    }

    /**
     * Override to return false to keep the notification poller from starting in onCreate.
     */
    protected boolean shouldConnectChat() {
        return true;
    }

    public void startTargetActivity(Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        startActivity(intent);
    }

    protected void showToast(CharSequence msg) {
        ToastUtils.showTextAsync(null, msg);
    }


    /***********************
     * 聊天
     ********************************/
    protected void startChatWithStaff(int type) {
        // Shows the cancelable loading dialog, asks the server for a free staff member of the
        // given type using the stored token, and dismisses the dialog in both callbacks.
        showProgressDialog();
        ChatApi api = RouteRetrofitClient.getInstance(context).create(ChatApi.class);
        api.getFreeStaff(type, (String) UserPrefs.getValue(context, "SP_Token", "")).enqueue(new Callback<WrapperRspEntity<YJLModelChatStaff>>() {
            @Override
            public void onResponse(Call<WrapperRspEntity<YJLModelChatStaff>> call, Response<WrapperRspEntity<YJLModelChatStaff>> response) {
                dismissProgressDialog();
                // When NetworkHelper.hasData accepts the body, the staff fields are copied into a
                // contacts object that opens YJLChatActivity under the chat_contact extra.
                // Otherwise a retry toast is shown.
                if (NetworkHelper.hasData(context, response.body())) {
                    YJLModelChatStaff chatStaff = response.body().getData();
                    YJLModelChatContacts contacts = new YJLModelChatContacts();
                    contacts.setContact(chatStaff.getStaff());
                    contacts.setAvatar(chatStaff.getAvatar());
                    contacts.setNickname(chatStaff.getNickname());
                    contacts.setCompanyId(chatStaff.getCompanyId());
                    contacts.setCompanyName(chatStaff.getCompanyName());
                    contacts.setTel(chatStaff.getTel());

                    Intent intent = new Intent(context, YJLChatActivity.class);
                    intent.putExtra("chat_contact", contacts);
                    startActivity(intent);
                } else {
                    showToast("数据为空，请重试");
                }
            }

            @Override
            public void onFailure(Call<WrapperRspEntity<YJLModelChatStaff>> call, Throwable t) {
                dismissProgressDialog();
                // Cancelled calls are dropped quietly; other failures go to
                // NetworkHelper.handleError.
                if (!call.isCanceled())
                    NetworkHelper.handleError(context, t);
            }
        });
    }

    /**
     * 微信授权
     */
    protected void sendWxAuth(String state){
        // Requires YJLApp.wxApi to have been created in YJLApp.onCreate; the state string is sent
        // with the request.
        SendAuth.Req  req=new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state=state;
        YJLApp.wxApi.sendReq(req);
    }

    @Override
    public void onTokenError(String errorMsg) {
        // Clears user preferences and the VIN cache keys. It then re-reads SP_phone, so the crash
        // reporter's user id follows whatever the cleared store now holds.
        UserPrefs.clearAll(this);
        PrefsUtil.remove(VinSettings.getVinCacheKeys());
        CrashReport.setUserId((String) UserPrefs.getValue(this,"SP_phone",""));

        Intent intent = new Intent(this, YJLUserLoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return to a
        // screen that still assumed a login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // The toast is posted after finish because showTextAsync is not tied to this activity.
        showToast(errorMsg);
    }

    /**
     * 启动推送
     */
    protected String initPush(){
        // Starts push and reads the client id. When the id is non-empty and differs from
        // SP_ClientId, and a token exists, it uploads the change. For example, a stored "" and a
        // new "abc" with a token sends old "" and new "abc". With an empty id it returns the
        // previous clientId, possibly null.
        PushManager.getInstance().initialize(this.getApplicationContext(), PushGeTuiService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushGeTuiIntentService.class);
        //获取cid
        String cid=PushManager.getInstance().getClientid(this);
        Log.d(logTag,getResources().getString(R.string.show_cid)+cid);
        if(!TextUtils.isEmpty(cid)){
            clientId=cid;
            //保存到服务器端
            String localCid=(String) UserPrefs.getValue(context,"SP_ClientId","");
            if(!clientId.equals(localCid)){
                String token=(String)UserPrefs.getValue(context,"SP_Token","");
                if(!TextUtils.isEmpty(token)){
                    //更新服务器端数据
                    uploadClientId(localCid,cid);
                }
            }
        }
        return clientId;
    }




    /**********************
     * 对话框逻辑
     ***************************/
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected LoadingDialog showProgressDialog() {
        return showProgressDialog(true);
    }

    /**
     * Rebuilds the dialog if onDestroy has cleared it, and never shows it while finishing; the
     * dialog is returned even when it was not shown.
     */
    protected LoadingDialog showProgressDialog(boolean cancelable) {
        if (progressDialog == null) {
            createProgressDialog();
        }
        if (progressDialog != null && !progressDialog.isShowing()&&!isFinishing()) {
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
        return progressDialog;

    }

    /*********************************
     * 沉侵式状态栏
     ************************************/
    /**
     * 初始化沉侵式
     */
    protected void initImmersionBar() {
        //在BaseActivity里初始化
        immersionBar = ImmersionBar.with(this);
        // These options only take effect when init() is called at the end.
        immersionBar.statusBarDarkFont(true);
        // getStatusBarColor returns a color resource id, not a color value.
        immersionBar.statusBarColor(getStatusBarColor());
        immersionBar.keyboardEnable(isKeyboardEnable());
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
    }

    /**
     * Passed to keyboardEnable; override to return false to turn that option off.
     */
    protected boolean isKeyboardEnable() {
        return true;
    }

    protected int getStatusBarColor() {
        return R.color.colorPrimary;
    }

    /*******************************
     * 权限
     **************************************/
    /**
     * request Permissions.
     *
     * @param permissions permissions.
     */
    private void requestPermissions(String... permissions) {
        // initPush runs before the request and whatever the user answers.
        initPush();
        AndPermission.with(this)
                .permission(permissions)
                .rationale(mPermissionRationale)
                .onGranted(granted -> {
                })
                .onDenied(denied -> {
                    // The settings dialog appears only for permissions denied with "don't ask
                    // again"; a plain denial does nothing until the next request.
                    if (AndPermission.hasAlwaysDeniedPermission(YJLBaseActivity.this, denied)) {
                        showPermissionSettingDialog(YJLBaseActivity.this, denied, 20);
                    }
                })
                .start();
    }

    /**
     * 展示去设置权限的对话框的通用封装
     */
    public void showPermissionSettingDialog(final Activity activity, final List<String> deniedPermission, final int requestCode) {
        // The message lists the readable names of the denied permissions, one per line.
        String message = activity.getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(activity, deniedPermission)));
        final SettingService setting = AndPermission.permissionSetting(activity);
        ConfirmDialog dialog=new ConfirmDialog(context,R.style.dialog);
        dialog.setDialogTitle(message);
        // Cancel tells the setting service the user declined; submit opens settings with
        // requestCode, which onActivityResult later receives.
        dialog.setCancelAction(getResources().getString(R.string.no),() -> setting.cancel());
        dialog.setSubmitAction(getResources().getString(R.string.setting),() -> setting.execute(requestCode));
        // Not cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        // Skipped while finishing so no dialog is shown on a window that is going away.
        if(!isFinishing()){
            dialog.show();
        }
    }

}
