package com.example.eiffelyk.yijianlian.wxapi;

/**
 * WeChat pay callback screen (looked up as <package>.wxapi.WXPayEntryActivity); the pay response
 * is handled like in WXEntryActivity: broadcast "tl_wx_pay" with errCode, then finish.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
