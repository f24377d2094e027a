package com.example.eiffelyk.yijianlian.base;

import com.igexin.sdk.PushService;

/**
 * The Getui push service that YJLBaseActivity.initPush hands to PushManager.initialize; the SDK's
 * PushService does the work.
 */
public class PushGeTuiService extends PushService {
}
