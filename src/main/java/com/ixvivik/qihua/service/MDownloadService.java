/*
 * Opens the app-update dialog on request. MyService starts it with the update action and the URL,
 * must-update flag and description extras. onCreate first puts the service into the foreground.
 * onStart, reached through the default onStartCommand, then passes those extras to
 * MyDialogActivity, but only while InformationActivity is the current screen.
 */
package com.ixvivik.qihua.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ixvivik.qihua.components.update.MyDialogActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.ScreenManager;

public class MDownloadService extends Service {
    /**
     * These extra keys are used both when MyService fills the start intent and when
     * showUpdateActivity copies the values on, so both sides must use the same constants.
     */
    public static final String APK_UPDATE_URL = "apk_update_url";
    public static final String APK_UPDATE_MUST_FLAG = "apk_update_must_flaf";
    public static final String APK_UPDATE_DESC = "apk_update_desc";
    public static final String APK_UPDATE_VERSION = "apk_update_version";


    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later a channel must exist before a notification can use it, and a service
        // started through startForegroundService must call startForeground promptly. The channel
        // and notification id are the same ones the other services use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("1", "云信通", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), "1").build();
            startForeground(1, notification);
        } else {
            startForeground(1, new Notification());
        }
    }

    /**
     * Runs for every start request. A null intent or any other action does nothing.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent == null) {
            return;
        }
        if ("com.ixvivik.qihua.action.ACTION_APP_UPDATE".equals(intent.getAction())) {
            Activity activity = ScreenManager.getScreenManager().currentActivity();
            // If the update dialog is already on top, the request is dropped, so repeated update
            // events do not stack dialogs.
            if (activity != null && activity.getClass() == MyDialogActivity.class) {
                return;
            }
            if (activity != null && activity.getClass() != null && activity.getClass() == InformationActivity.class
                    && activity.getClass() != MyDialogActivity.class) {
                showUpdateActivity(intent);
            }
        }
    }

    private void showUpdateActivity(Intent intent) {
        MLog.i("sj", "==打开apk版本升级弹窗==");
        Intent dialog = new Intent(this, MyDialogActivity.class);
        dialog.putExtra(APK_UPDATE_DESC, intent.getStringExtra(APK_UPDATE_DESC));
        dialog.putExtra(APK_UPDATE_MUST_FLAG, intent.getStringExtra(APK_UPDATE_MUST_FLAG));
        dialog.putExtra(APK_UPDATE_URL, intent.getStringExtra(APK_UPDATE_URL));
        // The new-task flag is needed because the activity is started from a service context
        // rather than from an activity.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("type", 1);
        startActivity(dialog);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
