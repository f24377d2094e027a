/*
 * Stand-in for the Getui push SDK's GTIntentService (not served by any registry here): the service
 * an app subclasses and registers with PushManager.registerPushIntentService. No push service runs
 * here, so no intent delivers anything to it.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
