/*
 * Service with no binding interface, since onBind returns null; it overrides nothing else.
 */
package com.getui.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务, 交给PushManager.initialize
 */
public class DemoPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
