/*
 * WeChat callback screen (the opensdk looks it up as <package>.wxapi.WXEntryActivity). It hands
 * the intent to YJLApp.wxApi and turns the responses into the local broadcasts the screens wait
 * for (action ActionConstants.actionName, as YJLBaseActivity's send helpers build them): an auth
 * response into type = the request's state ("tl_wx_safe", "tl_wx_login") with the code as a String
 * ext; a pay response into type "tl_wx_pay" with errCode as an int ext. It then finishes.
 */
package com.example.eiffelyk.yijianlian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.example.eiffelyk.yijianlian.base.YJLApp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWxIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWxIntent();
    }

    private void handleWxIntent() {
        if (YJLApp.wxApi == null || !YJLApp.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(ActionConstants.actionName);
        // MyBroadcastReceiver reads the sender tag without a null check.
        intent.putExtra("BroadCase_INTENT_sentFlag", getClass().getSimpleName());
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // Cancelled or denied: no code, nothing to send.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && authResp.state != null) {
                intent.putExtra("BroadCase_INTENT_type", authResp.state);
                intent.putExtra("BroadCase_INTENT_ext", authResp.code);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            intent.putExtra("BroadCase_INTENT_type", "tl_wx_pay");
            intent.putExtra("BroadCase_INTENT_ext", resp.errCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
