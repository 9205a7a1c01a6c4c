/*
 * Sends the push broadcast to PushDemoReceiver and checks what it does for each action code: 10001
 * posts a notification from a JSON payload, and 10002 stores the client id. Notifications are read
 * under id 1, and their title counts messages through the static PushDemoReceiver.notifyId, which
 * setUp resets to 1 so counts start fresh in each test.
 */
package com.getui.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.weltario.xyys.Splash;
import lornezo.keeper.MyKeeper;

@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushDemoReceiver.notifyId = 1;
    }

    /** The push service's broadcast. */
    private void push(Intent extras) {
        app.sendBroadcast(new Intent("com.igexin.sdk.action.cn.weltario.xyys").setPackage(app.getPackageName()).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification message(String payload) {
        // The payload is sent as bytes, and the resulting notification is read back under id 1.
        push(new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void messagesPostACountingNotificationAndBadJsonNone() {
        // Each message raises the count in the title, first 1 and then 2.
        assertEquals("您有1条新的消息", shadowOf(message("{\"info\":\"a\"}")).getContentTitle());
        assertEquals("您有2条新的消息", shadowOf(message("{\"info\":\"b\"}")).getContentTitle());

        notifications.cancelAll();
        // A payload that is not JSON posts no notification and shows an error toast.
        assertNull(message("not json"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onReceive2.error:"));
    }

    @Test
    public void clientIdIsStored() {
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-42"));
        assertEquals("cid-42", MyKeeper.read(app, "gtclientid"));
    }

    @Test
    public void tapResetsTheCountAndOpensTheMessagePage() throws Exception {
        Notification notification = message("{}");
        // After one message notifyId is 2. With Robolectric's default process list, a tap resets
        // it to 1 and opens the message page directly.
        assertEquals(2, PushDemoReceiver.notifyId);
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PushDemoReceiver.notifyId);
        assertEquals("/app/www/message.html", shadowOf(app).getNextStartedActivity().getStringExtra("openurl"));

        // With no running processes listed, the same tap opens Splash instead, with an openmessage
        // extra.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        shadowOf(app).clearNextStartedActivities();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        assertEquals("aaaa", launch.getStringExtra("openmessage"));
    }
}
