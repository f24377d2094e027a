/*
 * Stand-in for the Getui push SDK's PushManager (not served by any registry here): there is no push
 * service, so initialising assigns this install a random client id at its first start and keeps it
 * in the app's own private preferences across starts; getClientid returns it.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("clientid")) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
    }

    /** @return this install's client id; null before push was initialised */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
    }
}
