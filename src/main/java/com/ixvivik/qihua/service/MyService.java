/*
 * Keeps the native messaging layer running and relays its events to the rest of the app. onCreate
 * registers this service as a QihuaJni callback, registers the notification and phone-state
 * receivers that onDestroy unregisters, and starts Service2. Each start request then initialises
 * the native layer once and logs in on a worker thread. HanderRecvMsg handles version, OPID and
 * reset events in any login state. For a logged-in user it turns the remaining event ids into
 * broadcasts on the notification action, which the QihuaNotification receiver is registered for,
 * or into ScreenPopupManager refreshes. Phone-state broadcasts are mapped to MyIntentService
 * actions.
 */
package com.ixvivik.qihua.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.push.HuaweiPushUtil;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.notification.QihuaNotification;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.Date;
import java.util.List;

//主要是做为消息中转,后台线程.
public class MyService extends Service implements CommonCallBack {

    private final String TAG = getClass().getSimpleName();
    /**
     * Created only once, then registered for both notification actions, including the one every
     * broadcast in HanderRecvMsg uses, so those broadcasts reach it while this service lives.
     */
    private QihuaNotification qihuaNotification;
    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration HanderRecvMsg receives no native events; onDestroy removes it
        // again.
        QihuaJni.getInstance(QIhuaAPP.getInstance()).addCallback(this);
        registerBroadcastReceiver();
        // 守护保活服务，以及来电/挂断 → MyIntentService（记入 qihua_call）
        startService(new Intent(this, Service2.class));
        registerReceiver(callStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    /** Number of the call in progress, for the MyIntentService1 update when it ends. */
    private String callNumber;
    /**
     * A ringing broadcast with a non-empty number stores that number and queues the name lookup
     * (action 2) and the native call write (action 3). The next idle broadcast queues the
     * call-history update (action 1) for the stored number and clears it, so a repeated idle does
     * nothing. A call with no ringing broadcast here leaves callNumber null and gets no action 1.
     */
    private final BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && !TextUtils.isEmpty(number)) {
                callNumber = number;
                startCallService("com.ixvivik.qihua.service.MyIntentService2", number);
                startCallService("com.ixvivik.qihua.service.MyIntentService3", number);
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && callNumber != null) {
                startCallService("com.ixvivik.qihua.service.MyIntentService1", callNumber);
                callNumber = null;
            }
        }
    };

    /**
     * Passes the number as the "data" extra, which MyIntentService reads for every action.
     */
    private void startCallService(String action, String number) {
        Intent intent = new Intent(this, MyIntentService.class);
        intent.setAction(action);
        intent.putExtra("data", number);
        startService(intent);
    }

    public void registerBroadcastReceiver() {
        if (qihuaNotification == null) {
            qihuaNotification = new QihuaNotification();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivik.qihua.norification.receiver");
        intentFilter.addAction("com.ixvivik.qihua.norification.groupnotice_receiver");
        registerReceiver(qihuaNotification, intentFilter);
    }

    /**
     * The base implementation returns a sticky mode, so the system may restart the service with a
     * null intent. In that case sync stays 0.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int sync=0;
        if(intent!=null)
          sync = intent.getIntExtra("sync",0);
        StartJNI(sync);
        return super.onStartCommand(intent, START_STICKY, startId);
    }


    /**
     * Does work only while the native layer is not yet initialised, so repeated start requests do
     * not log in twice. Credentials are read only when the stored login state is true, and the
     * password is looked up by the company id stored for that user name.
     */
    public void StartJNI(int sync) {
        if (!QihuaJni.isJniInit()) {
            MLog.i(TAG, "start jni");
            QihuaJni.getInstance(QIhuaAPP.getInstance());
            QihuaJni.InitJni(this);
            String USERNAME;
            String PASSWORD;
            if (SharedPreferencesUtil.getLoginState(getApplicationContext())) {
                USERNAME = SharedPreferencesUtil.getUserName(getApplicationContext());
                int company = SharedPreferencesUtil.getCompanyId(getApplicationContext(), USERNAME);
                PASSWORD = SharedPreferencesUtil.getPassWord(getApplicationContext(), company);
            } else {
                USERNAME = "";
                PASSWORD = "";
            }
            // Null preference values become empty strings so the length check cannot fail. An
            // empty user name means no login attempt.
            if(USERNAME==null)
                USERNAME = "";
            if(PASSWORD==null)
                PASSWORD="";
            if (USERNAME.length() > 0) {
                if(sync==1)
                    QihuaJni.getInstance(QIhuaAPP.getInstance()).SetStartMode(1);

                MLog.i("aaa", "login Service= " + USERNAME);
                // New locals are needed because the anonymous Runnable can only capture
                // effectively final variables, and USERNAME and PASSWORD are reassigned above.
                String finalUSERNAME = USERNAME;
                String finalPASSWORD = PASSWORD;
                // Login runs on its own thread, so onStartCommand returns on the main thread
                // without waiting for the server.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        QihuaJni.getInstance(QIhuaAPP.getInstance()).LoginToServer(finalUSERNAME, finalPASSWORD);
                    }
                }).start();
            }
        } else {
            MLog.i(TAG, "not start jni");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void HanderRecvMsg(final int method_id, final int result, final int dialogId,
                              String arg1, String arg2, String arg3) {
        MLog.i(TAG, "HanderRecvMsg methodid = " + method_id + " status= " + result + " dialogid= " + dialogId + " arg1==" + arg1 + " arg2== " + arg2 + " arg3==  " + arg3);
        // A non-empty arg1 must be a decimal integer; an empty one is stored as 0.
        if (200053 == method_id) {
            String user = SharedPreferencesUtil.getUserName(getApplicationContext());
            Save.PutOPID(QIhuaAPP.getInstance(), user, arg1.equals("") ? 0 : Integer.valueOf(arg1));
        }
        if (100019 == method_id) {
            DebugUtils.writeResetMessage(dialogId, result, arg1, arg2, arg3);
        }
        // arg1 carries the server version, arg2 the description, and arg3 an encoded string from
        // which DecodeArgument reads mustupdate and url1. Only a mustupdate of "0" or "1" leads to
        // any action.
        if (100006 == method_id) {
            MLog.i("sj", "==apk版本升级=JniMessage._EVENT_REPORT_SERVERVERSION==" + "版本号：" + arg1 + "==描述信息：" + arg2 + "==标记和地址：" + arg3);
            if (arg1 != null && arg1.length() > 0) {
                SharedPreferencesUtil.putAPPServerVersion(getBaseContext(), arg1);
            }
            String mustupdate = QIhuaAPP.getInstance().getQIhuaJni().DecodeArgument(arg3, "mustupdate");
            if ("0".equals(mustupdate)
                    || "1".equals(mustupdate)) {
                // In the foreground the dialog path runs through MDownloadService. On O and later
                // it is started as a foreground service, which is why MDownloadService calls
                // startForeground in onCreate.
                if(isRunningForeground()) {
                    String url = QihuaJni.getInstance(QIhuaAPP.getInstance()).DecodeArgument(arg3, "url1");
                    Intent serviceIntent = new Intent(this, MDownloadService.class);
                    serviceIntent.setAction("com.ixvivik.qihua.action.ACTION_APP_UPDATE");
                    serviceIntent.putExtra(MDownloadService.APK_UPDATE_URL, url);
                    serviceIntent.putExtra(MDownloadService.APK_UPDATE_MUST_FLAG, mustupdate);
                    serviceIntent.putExtra(MDownloadService.APK_UPDATE_DESC, arg2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
                else {
                    // 强制升级且不在前台时，清除登录状态
                    if("1".equals(mustupdate)){
                        // Resets settings, closes the activities and clears the stored login
                        // state. After that, every later event stops at the login check below
                        // while that state stays false.
                        QIhuaAPP.getInstance().restoreDefaultSettings();
                        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        SharedPreferencesUtil.putLoginState(getApplicationContext(),false);
                    }
                }
            }
        }

        // Everything above runs in any login state; every case below needs a logged-in user.
        if (!SharedPreferencesUtil.getLoginState(getApplicationContext()))
            return;

        // 按事件类型转发通知广播或刷新界面
        switch (method_id) {
            // Every broadcast below uses the action that QihuaNotification is registered for.
            // "type" tells the receiver which event it is, and "ID" mostly carries dialogId.
            // "arg3" carries arg3, except for ids 17, 100039, 100026, 100030, 100033 and 100056,
            // which send arg1 under that key.
            case 17:
            case 100039: {
                // This case also refreshes the meeting sign-in popup and adds arg2 to the
                // broadcast.
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_MEETING_SINGIN);
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 17);
                intent.putExtra("arg3", arg1);
                intent.putExtra("arg2", arg2);
                sendBroadcast(intent);
                break;
            }
            case 100004: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 2);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                break;
            }
            case 100014: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 3);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                break;
            }
            case 100020: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 7);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                break;
            }
            case 100021: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 8);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                // Besides the broadcast, this case refreshes the remind popup list.
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_REMIND);
                break;
            }
            case 100025: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 11);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                break;
            }
            case 100026: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 9);
                intent.putExtra("arg3", arg1);
                sendBroadcast(intent);
                break;
            }
            case 100029: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 12);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                break;
            }
            case 100030: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 13);
                intent.putExtra("arg3", arg1);
                sendBroadcast(intent);
                break;
            }
            case 100032: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 14);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                break;
            }
            case 100033: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 15);
                intent.putExtra("arg3", arg1);
                sendBroadcast(intent);
                break;
            }
            case 100036: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 16);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                break;
            }
            case 100046: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 18);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                break;
            }
            case 100047:
            case 100053:
            case 201000:
                // These ids only refresh a popup list and send no broadcast.
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_INFO_COLLECT);
                break;
            case 100049: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 19);
                intent.putExtra("arg3", arg3);
                sendBroadcast(intent);
                break;
            }
            case 100052:
            case 201100:
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_REPORT);
                break;
            case 100054:
            case 100055: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                // For 100055 the ID comes from arg1, which must then be a decimal integer; for
                // 100054 it is dialogId. No arg3 is sent.
                intent.putExtra("ID", method_id==100055?Integer.valueOf(arg1):dialogId);
                intent.putExtra("type", 201202);
                sendBroadcast(intent);
                break;
            }
            case 100056: {
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                intent.putExtra("ID", dialogId);
                intent.putExtra("type", 20);
                intent.putExtra("arg3", arg1);
                sendBroadcast(intent);
                break;
            }
            case 100203:
                // A dialogId of 0 sends nothing; otherwise the broadcast type equals the event id.
                if (dialogId != 0) {
                    Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                    intent.putExtra("ID", dialogId);
                    intent.putExtra("type", 100203);
                    intent.putExtra("arg3", arg3);
                    sendBroadcast(intent);
                }
                break;
            case 200002: {
                // Only a result of 0 counts. Push is then initialised and tagged, and
                // loginStateFinsh is set to 1. The online-statistics call runs on its own thread
                // with the current time formatted as yyyy-MM-dd HH:mm:ss.
                if (result == 0) {
                    HuaweiPushUtil.getInstance().init(getApplicationContext());
                    HuaweiPushUtil.getInstance().setTags(QIhuaAPP.getInstance(), QihuaJni.getInstance(QIhuaAPP.getInstance()));
                    QihuaJni.getInstance(QIhuaAPP.getInstance()).loginStateFinsh = 1;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            String strDate = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                            QihuaJni.getInstance(CoreApp.INSTANCE).SendOnlineStatis(0, strDate, 0, 0);
                        }
                    }.start();

                }
                break;
            }
            case 200004: {
                // Skipped while Save.isChatting is true. arg2 is the count and arg1 the message
                // id, both parsed as decimal integers. A type 2 broadcast is sent only when both
                // are above 0, with msg_id and msg_count instead of arg3.
                if (!Save.isChatting(getApplicationContext())) {
                    int peopleNumber = Integer.parseInt(arg2);
                    int msg_id = Integer.parseInt(arg1);
                    if (peopleNumber > 0 && msg_id > 0) {
                        Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                        intent.putExtra("type", 2);
                        intent.putExtra("ID", dialogId);
                        intent.putExtra("msg_id", msg_id);
                        intent.putExtra("msg_count", peopleNumber);
                        sendBroadcast(intent);
                    }
                }
                break;
            }
            case 200015:
            case 200600: {
                // Either id refreshes both notice lists.
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_TEL_NOTICE);
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_NORMAL_NOTICE);
                break;
            }
            case 200620: {
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_REMIND);
                break;
            }
            case 200800: {
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_SCHEDULE);
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_SCHEDULE_REMIND);
                break;
            }
            case 200900:
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_APPROVAL);
                break;

            case 201202:
                ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_BOARDROOM);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        MLog.i(TAG, "Service on destroy");
        MLog.i("yxtapp", "停止销毁服务");
        // Any Exception from these steps is swallowed, so super.onDestroy still runs.
        try {
            if (qihuaNotification != null)
                unregisterReceiver(qihuaNotification);
            QihuaJni.getInstance(QIhuaAPP.getInstance()).removeCallBack(this);
            unregisterReceiver(callStateReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    public boolean isRunningForeground() {
        // With the debug-tool flag set, the task check is skipped and true is returned.
        if (DebugUtils.FROM_DEBUG_TOOL) {
            return true;
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is read. The app counts as foreground when that task's top activity
        // belongs to this package; a null or empty task list counts as not foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }

        return false;
    }
}
