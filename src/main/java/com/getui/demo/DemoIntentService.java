/*
 * Service with no binding: onBind returns null, so it can be started but not bound.
 */
package com.getui.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送消息服务, 交给PushManager.registerPushIntentService
 */
public class DemoIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
