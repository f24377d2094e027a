/*
 * Stand-in for the Getui push SDK's PushService (not served by any registry here): the service an
 * app subclasses to host the push connection. No push service runs here, so it binds nothing.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
