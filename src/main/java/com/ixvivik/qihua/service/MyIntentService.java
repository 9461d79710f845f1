/*
 * Does phone-call follow-up work on the IntentService worker thread, one intent at a time, for the
 * actions MyService sends when a call rings or ends. Each intent carries the number as the "data"
 * extra, and the stored user for that number is looked up before the action is chosen. Action 1
 * copies the matching call-history status onto the stored call, action 2 fills in a contact name,
 * and action 3 writes the call through the native layer.
 */
package com.ixvivik.qihua.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ClassUtils;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

public class MyIntentService extends IntentService {

	private DBSevice dbSevice;

	private InsertPhone insert = new InsertPhone();
	public MyIntentService() {
		super("com.ixvivik.qihua.service.MyIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// On O and later the service enters the foreground under the shared channel and
		// notification id. Below O it stays a plain background service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel("1", "云信通", NotificationManager.IMPORTANCE_HIGH);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
			Notification notification = new Notification.Builder(getApplicationContext(), "1").build();
			startForeground(1, notification);
		}
	}


	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		Context mContext =  QIhuaAPP.getInstance();
		dbSevice = QIhuaAPP.getInstance().dbSevice();
		String data=intent.getStringExtra("data");
		// This is null when no user matches the number, and action 2 receives it as is.
		UserInfor userInfor = dbSevice.getUserByMobel(data);
		if ("com.ixvivik.qihua.service.MyIntentService1".equals(intent.getAction())) {
			MLog.i("aaa", "MyIntentService1==");
			Call mycall = ClassUtils.getCallHistoryList(mContext,mContext.getContentResolver(),data);
			Call call=dbSevice.GetCallByCallNumber(data);
			// Both the history entry and the stored call must exist. The state update passes -1
			// and the history status.
			if(call!=null && mycall!=null) {
				dbSevice.updateCallState(call.ID, -1, mycall.status);
			}
		}
		if ("com.ixvivik.qihua.service.MyIntentService2".equals(intent.getAction())) {
			MLog.i("aaa", "MyIntentService2==");
				if(Save.GetNoReadContactState(QIhuaAPP.getInstance()))
					insert.ContactNameByNumber(QIhuaAPP.getInstance(),data,userInfor);
		}

		if ("com.ixvivik.qihua.service.MyIntentService3".equals(intent.getAction())) {
			MLog.i("aaa", "MyIntentService3==");
			if(userInfor!=null && !TextUtils.isEmpty(userInfor.Account)){
				String name=userInfor.Account;
				String nickname=userInfor.Name;
				// Numbers of 12 or more characters are skipped: an 11-character number is written,
				// a 12-character one is not. Only a result of 0 marks the stored incoming call.
				if(data.length()<12){
					int result = QihuaJni.getInstance(CoreApp.INSTANCE).WriteCall(name, nickname,data);
					if(result==0){
						dbSevice.updateIncomingCallState(data);
					}
				}
			}
		}
	}
}
