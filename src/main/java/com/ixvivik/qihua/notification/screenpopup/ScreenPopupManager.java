package com.ixvivik.qihua.notification.screenpopup;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.notification.screenpopup.popups.ApprovalPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.BasePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.BoradroomPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.InfoCollectPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.MeetingNoticePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.MeetingNoticeSingInPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.NormalNoticePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.RemindPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.ReportPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.SchedulePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.ScheduleRemindPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.TelNoticePopup;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * 全屏弹窗的数据中心。
 * Keeps one queue per kind of unread item (types 1001–1011, read from the DB by the popups.*
 * classes) and starts ScreenPopupActivity when there is something to show and the app is in
 * front, logged in, not behind the lock page and the screen is on.
 */
public class ScreenPopupManager {

    public static final int TYPE_MEETING_NOTICE = 1001;
    public static final int TYPE_NORMAL_NOTICE = 1002;
    public static final int TYPE_TEL_NOTICE = 1003;
    public static final int TYPE_REMIND = 1004;
    public static final int TYPE_APPROVAL = 1005;
    public static final int TYPE_SCHEDULE = 1006;
    public static final int TYPE_SCHEDULE_REMIND = 1007;
    public static final int TYPE_MEETING_SINGIN = 1008;
    public static final int TYPE_INFO_COLLECT = 1009;
    public static final int TYPE_REPORT = 1010;
    public static final int TYPE_BOARDROOM = 1011;

    private static ScreenPopupManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized = false;
    /** user and company of the session the handled ids belong to */
    private String sessionKey = "";

    public static synchronized ScreenPopupManager getInstance() {
        if (instance == null) {
            instance = new ScreenPopupManager();
        }
        return instance;
    }

    private ScreenPopupManager() {
    }

    /**
     * The popups in the order they are shown: the first kind that has items is the current one.
     */
    private BasePopup<?>[] popups() {
        return new BasePopup<?>[]{
                MeetingNoticePopup.getInstance(),
                NormalNoticePopup.getInstance(),
                TelNoticePopup.getInstance(),
                RemindPopup.getInstance(),
                ApprovalPopup.getInstance(),
                SchedulePopup.getInstance(),
                ScheduleRemindPopup.getInstance(),
                MeetingNoticeSingInPopup.getInstance(),
                InfoCollectPopup.getInstance(),
                ReportPopup.getInstance(),
                BoradroomPopup.getInstance()
        };
    }

    private BasePopup<?> getPopup(int type) {
        for (BasePopup<?> popup : popups()) {
            if (popup.getType() == type) {
                return popup;
            }
        }
        return null;
    }

    /**
     * Called when the main screen is created after login. A different user or company starts a
     * fresh session, so items closed by the previous user are shown again.
     */
    public synchronized void init() {
        String key = "";
        try {
            key = QIhuaAPP.getInstance().getQIhuaJni().GetUserID() + "-"
                    + QIhuaAPP.getInstance().getQIhuaJni().GetCompID();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!key.equals(sessionKey)) {
            for (BasePopup<?> popup : popups()) {
                popup.reset();
            }
            sessionKey = key;
        }
        initialized = true;
    }

    /**
     * Forgets the loaded queues (when the popup has nothing left, or the app exits). The ids the
     * user already closed stay remembered.
     */
    public void release() {
        for (BasePopup<?> popup : popups()) {
            popup.clear();
        }
    }

    /**
     * New data of one kind arrived: reload that queue and show the popup if it has something.
     */
    public void notifyDataSetChanged(final int type) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BasePopup<?> popup = getPopup(type);
                if (popup == null) {
                    return;
                }
                popup.refresh();
                showPopup();
            }
        });
    }

    /**
     * Reloads every queue and shows the popup if anything is unread (on resume and screen on).
     */
    public void checkUnreadNotice() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // an open popup redraws itself when it comes back to the front
                if (ScreenManager.getScreenManager().getActivity(ScreenPopupActivity.class) != null) {
                    return;
                }
                isHasUnReadMessage(true);
                showPopup();
            }
        });
    }

    /**
     * @return the type of the item to show now, or 0 when every queue is empty
     */
    public int getCurrentType() {
        for (BasePopup<?> popup : popups()) {
            if (popup.hasData()) {
                return popup.getType();
            }
        }
        return 0;
    }

    /**
     * @return the shown item of that type (Notice, TelNotice, Recvremind, ApproveMsg, Schedule,
     * ScheduleRemind, InfocollectEntity, ReportEntity or BoardroomOrderBeanListBean), or null
     */
    public Object getViewData(int type) {
        BasePopup<?> popup = getPopup(type);
        return popup == null ? null : popup.getData();
    }

    public int getDataCount(int type) {
        BasePopup<?> popup = getPopup(type);
        return popup == null ? 0 : popup.getCount();
    }

    /**
     * @param reload read every queue from the DB again first
     */
    public boolean isHasUnReadMessage(boolean reload) {
        BasePopup<?>[] all = popups();
        if (reload) {
            for (BasePopup<?> popup : all) {
                popup.refresh();
            }
        }
        for (BasePopup<?> popup : all) {
            if (popup.hasData()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the detail screen of the shown item of that type, on top of the popup, and takes the
     * item out of the queue.
     */
    public void switchToDetail(Activity activity, int type) {
        BasePopup<?> popup = getPopup(type);
        if (popup != null) {
            popup.toDetail(activity);
        }
    }

    private void showPopup() {
        if (!canShow()) {
            return;
        }
        Activity popupActivity = ScreenManager.getScreenManager().getActivity(ScreenPopupActivity.class);
        Activity current = ScreenManager.getScreenManager().currentActivity();
        if (popupActivity != null) {
            // on top: redraw now; under a detail screen: it redraws on return
            if (popupActivity == current && !popupActivity.isFinishing()) {
                ((ScreenPopupActivity) popupActivity).configView();
            }
            return;
        }
        if (getCurrentType() == 0 || current == null || current.isFinishing()) {
            return;
        }
        // never over a network call or the lock-screen notice list
        if (current instanceof TongHuaActivity || current instanceof ScreenNoticeActivity) {
            return;
        }
        current.startActivity(new Intent(current, ScreenPopupActivity.class));
    }

    private boolean canShow() {
        Context context = QIhuaAPP.getInstance();
        if (!initialized || context == null) {
            return false;
        }
        if (!SharedPreferencesUtil.getLoginState(context)) {
            return false;
        }
        // screen locked: the lock-screen notice list is used instead
        if (PreferenceHelper.getBoolean(PreferenceHelper.SCREENLOCK_STATE, false)) {
            return false;
        }
        // the gesture / password page is open or due
        if (!SafeAuthUtil.authPageEnable()) {
            return false;
        }
        return isAppOnForeground(context);
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
