/*
 * Stand-in for the Getui push SDK's PushManager (not served by any registry here): there is no
 * push service, so initialising and registering start nothing and no client id is assigned.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> userServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
    }

    /** @return null: no push service has assigned this device an id */
    public String getClientid(Context context) {
        return null;
    }
}
