package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;

import java.util.List;

/**
 * 别人分享给我的未读日程。
 */
public class SchedulePopup extends BasePopup<Schedule> {

    private static SchedulePopup instance;

    public static synchronized SchedulePopup getInstance() {
        if (instance == null) {
            instance = new SchedulePopup();
        }
        return instance;
    }

    private SchedulePopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_SCHEDULE;
    }

    @Override
    protected List<Schedule> loadUnread() {
        return ScheduleDbManager.getInstance().getUnReadSharedScheduleList();
    }

    @Override
    protected int getId(Schedule item) {
        return item.ID;
    }

    @Override
    protected boolean openDetail(Activity activity, Schedule item) {
        jni().SetSeeInfo(11, item.ID);
        Schedule schedule = ScheduleDbManager.getInstance().getScheduleById(item.ID);
        if (schedule == null) {
            schedule = item;
        }
        Intent intent = new Intent(activity, ScheduleDetailActivity.class);
        intent.putExtra("schedule", schedule);
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
