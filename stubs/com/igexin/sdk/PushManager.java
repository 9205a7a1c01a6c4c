// Stand-in for the Getui push SDK (com.igexin.sdk, not served; a push service): it starts the app's services
// that it is handed. Messages reach the app as the push service's broadcast
// "com.igexin.sdk.action.<package>" to PushDemoReceiver: "action" 10001 with "payload", or 10002 with "clientid".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    public void registerPushIntentService(Context context, Class userIntentServiceClass) {
        context.startService(new Intent(context, userIntentServiceClass));
    }
}
