package com.example.eiffelyk.yijianlian.base;

import com.igexin.sdk.GTIntentService;

/**
 * The Getui push intent service that YJLBaseActivity.initPush registers with
 * PushManager.registerPushIntentService; initPush itself uploads the client id.
 */
public class PushGeTuiIntentService extends GTIntentService {
}
