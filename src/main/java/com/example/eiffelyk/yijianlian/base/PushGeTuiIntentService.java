/*
 * Receives the Getui push SDK's callbacks (registered by YJLBaseActivity.initPush through
 * PushManager.registerPushIntentService). A new client id is uploaded the way
 * YJLBaseActivity.uploadClientId does it: only when it differs from SP_ClientId and a token is
 * stored, and SP_ClientId is overwritten once the server has answered. Pass-through messages are
 * only logged; nothing in the app consumes them.
 */
package com.example.eiffelyk.yijianlian.base;

import android.content.Context;
import android.text.TextUtils;

import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import app.net.api.RouteRetrofitClient;
import app.util.LogUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushGeTuiIntentService extends GTIntentService {

    private static final String TAG = "YJLTag";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.printInfo(TAG, "onReceiveClientId=" + clientid);
        if (TextUtils.isEmpty(clientid)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        String oldCid = (String) UserPrefs.getValue(appContext, "SP_ClientId", "");
        String token = (String) UserPrefs.getValue(appContext, "SP_Token", "");
        if (clientid.equals(oldCid) || TextUtils.isEmpty(token)) {
            return;
        }
        RouteRetrofitClient.getInstance(appContext).create(AccountApi.class)
                .updateClientId(token, clientid, oldCid)
                .enqueue(new Callback<WrapperRspEntity>() {
                    @Override
                    public void onResponse(Call<WrapperRspEntity> call, Response<WrapperRspEntity> response) {
                        UserPrefs.putValue(appContext, "SP_ClientId", clientid);
                    }

                    @Override
                    public void onFailure(Call<WrapperRspEntity> call, Throwable t) {
                    }
                });
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        LogUtil.printInfo(TAG, "onReceiveMessageData=" + (payload == null ? null : new String(payload)));
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
