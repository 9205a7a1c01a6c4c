/*
 * Handles a tap on the message notification by resetting the unread count and opening the app. If
 * the package is not running, its launch intent is started with an extra. Otherwise two
 * WebMainActivity intents are started together, and the top one carries the message-page path.
 */
package com.getui.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.weltario.xyys.WebMainActivity;

import lornezo.utils.SystemUtils;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        // 设置Notification ID为1
		PushDemoReceiver.notifyId=1;
		
		if (! SystemUtils.isAppAlive(context, "cn.weltario.xyys")) {
			// 应用未启动: 启动应用并打开消息
			Intent appintent = context.getPackageManager().getLaunchIntentForPackage("cn.weltario.xyys");
			appintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			appintent.putExtra("openmessage", "aaaa");
			context.startActivity(appintent);
		} else {
			// 应用已启动: 打开消息页面
			Intent[] intents = new Intent[]{new Intent(context, WebMainActivity.class),new Intent(context, WebMainActivity.class)};
	        // NEW_TASK is needed because a receiver's context is not an activity.
	        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intents[0].addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	        intents[1].putExtra("openurl", "/app/www/message.html");
	        context.startActivities(intents);
		}
    }
    
}
