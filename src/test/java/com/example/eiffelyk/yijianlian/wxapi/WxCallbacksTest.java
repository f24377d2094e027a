package com.example.eiffelyk.yijianlian.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.example.eiffelyk.yijianlian.Waits;
import com.example.eiffelyk.yijianlian.base.ActionConstants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandinRunner;

/** The WeChat callback screens turn the SDK's responses into the broadcasts the screens wait for. */
@RunWith(StandinRunner.class)
public class WxCallbacksTest {

    @Test
    public void authAndPayResponsesBecomeTheScreensBroadcasts() {
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("BroadCase_INTENT_type") + ":" + intent.getExtras().get("BroadCase_INTENT_ext"));
            }
        }, new IntentFilter(ActionConstants.actionName));

        // no WeChat intent: the screen finishes at once
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.state = "tl_wx_safe";
        auth.code = "CODE1";
        entry.onResp(auth);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.state = "tl_wx_login";
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(denied);
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(pay);

        Waits.settle(100);
        assertEquals("[tl_wx_safe:CODE1, tl_wx_pay:-2]", received.toString());
    }
}
