/*
 * Receives push broadcasts and chooses the handling from the action extra. Action 10001 carries a
 * payload. If it parses as JSON, a notification titled with the running count notifyId is posted
 * under the fixed id 1 and the count grows by one. Tapping it broadcasts to NotificationReceiver,
 * which sets the count back to 1. Action 10002 carries the client id, which is stored locally
 * under gtclientid. SaveInfo writes a message row to a local table. savegtclientid sends the
 * stored token and client id to the server and hands the reply to savegtclientid_res.
 */
package com.getui.demo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import cn.weltario.xyys.R;
import cn.weltario.xyys.WebMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import lornezo.keeper.MyKeeper;
import lornezo.utils.CommonTools;
import lornezo.utils.dbHelper;

public class PushDemoReceiver extends BroadcastReceiver {
    
    /**
     * This is static, so the count lasts as long as the process and is shared with
     * NotificationReceiver. Starting at 1 makes the first title read one new message.
     */
    public static int notifyId=1;
    
	@Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据  
				byte[] payload = bundle.getByteArray("payload");
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				
				if (payload != null) {
					// The bytes are decoded with the platform default charset.
					String data = new String (payload);
					try{
									// Parsing here only checks the payload. A non-JSON payload
									// jumps to the catch and shows a toast, and no notification is
									// posted.
									JSONObject dataJason=new JSONObject(data);
									HashMap<String, String> dData = new HashMap<String, String>();
									// 保存时间
									Date curDate = new Date(System.currentTimeMillis());
									SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									dData.put("dtadd", formatter.format(curDate));
									Intent notifyIntent = new Intent(context, NotificationReceiver.class);
									// Request code 0 with FLAG_UPDATE_CURRENT reuses one
									// PendingIntent for every message.
									PendingIntent p = PendingIntent.getBroadcast(context, 0, notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
								    NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(context);  
								    mBuilder.setContentTitle("您有"+String.valueOf(notifyId)+"条新的消息").setTicker("您有"+String.valueOf(notifyId)+"条新的消息").setContentIntent(p).setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher);  
								    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
									Notification mNotification  = mBuilder.build();
									mNotification.defaults |= Notification.DEFAULT_SOUND;
							        //设置通知的震动方式
							        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
									// The fixed id 1 replaces any notification still shown. After
									// three unread messages only one entry appears, titled with 3.
									mNotificationManager.notify(1, mNotification);
									// The count is incremented after posting, so the next title
									// shows one more.
									notifyId+=1;
									if(WebMainActivity._ifmeisopening!=1){
									}
							}catch(Exception ex){
								Toast.makeText(context.getApplicationContext(), "onReceive2.error:"+ex.getMessage()+ex.getStackTrace(), Toast.LENGTH_LONG).show();
							}			
				}
				break;
            case 10002:
                // 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				HashMap<String, String> dClientID=new HashMap<String,String>();
				dClientID.put("gtclientid", cid);
				// The value is stored under the same key the map uses; the map only carries it to
				// this call.
				MyKeeper.write(context, "gtclientid", dClientID.get("gtclientid").toString());
                break;
            default:
                break;
        }
    }
	
	//保存推送的信息
	private void SaveInfo(final Context context,HashMap<String,String> dData){
		try{
			SQLiteDatabase db= (new dbHelper(context.getApplicationContext())).getWritableDatabase();
			// A new row always gets ifread set to "0".
			db.execSQL("insert into tbl_getui(clientid, dtadd, info, ifread) values(?, ?, ?, ?)", new Object[]{dData.get("clientid"),dData.get("dtadd"),dData.get("info"),"0"});
			db.close();
		}catch(Exception ex){
			Toast.makeText(context.getApplicationContext(), "SaveInfo.error:"+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void savegtclientid(final Context context,HashMap<String,String> dClientID){
		try{
			//保存到服务器
			String strtoken=MyKeeper.read(context, "token");
			// An empty token skips the server request entirely.
			if(! "".equals(strtoken)){
				RequestParams paraszhuce = new RequestParams(CommonTools.getUrl_android("/app/service/clientgetui.ashx?action=saveclientid"));// 接口地址
				paraszhuce.addQueryStringParameter("TOKEN", strtoken);
				paraszhuce.addQueryStringParameter("gtclientid", dClientID.get("gtclientid"));
				paraszhuce.setCacheMaxAge(1000 * 30);// 缓存过期时间30秒
				x.http().get(paraszhuce, new Callback.CommonCallback<String>() {
		                // 此处将onSuccess()中调用的代码复制到 runnable 里
					    String strres;
					    @Override
					    public void onSuccess(String result) {
					    	strres=result;
					    	try{
			                	final Runnable runnable=new Runnable() {
					                public void run(){
										savegtclientid_res(context,strres);
					                }
					            };
					            // new Handler() binds to the looper of the thread running
					            // onSuccess, and the reply is handled 100 ms later.
					            new Handler().postDelayed(runnable, 100);
					    	}catch(Exception ex){
								Toast.makeText(context.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
							}
		                }
		                @Override
		                public void onError(Throwable ex, boolean isOnCallback) {
		                	Toast.makeText(context.getApplicationContext(), "onError:"+ex.getMessage(), Toast.LENGTH_LONG).show();
		                }
		                @Override
		                public void onCancelled(Callback.CancelledException cex) {
		                	Toast.makeText(context.getApplicationContext(), "onCancelled:"+cex.getMessage(), Toast.LENGTH_LONG).show();
		                }
		                @Override
		                public void onFinished(){
		                }
		            });
			}
		}catch(Exception ex){
			Toast.makeText(context.getApplicationContext(), "savegtclientid.error:"+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	//保存gtclientid成功
	private void savegtclientid_res(final Context context,String strjson){
		try{
			JSONObject jsontemp=new JSONObject(strjson);
			// Reading success throws if the reply is not JSON or has no such key, and that ends in
			// a toast.
			int ires=jsontemp.getInt("success");
		}catch(Exception ex){
			Toast.makeText(context.getApplicationContext(), "savegtclientid_res.error:"+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
}
