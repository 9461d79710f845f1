package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;

import java.util.List;

/**
 * 未读的日程提醒; the detail is the schedule the remind belongs to.
 */
public class ScheduleRemindPopup extends BasePopup<ScheduleRemind> {

    private static ScheduleRemindPopup instance;

    public static synchronized ScheduleRemindPopup getInstance() {
        if (instance == null) {
            instance = new ScheduleRemindPopup();
        }
        return instance;
    }

    private ScheduleRemindPopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_SCHEDULE_REMIND;
    }

    @Override
    protected List<ScheduleRemind> loadUnread() {
        return ScheduleDbManager.getInstance().getUnReadScheduleReminds();
    }

    @Override
    protected int getId(ScheduleRemind item) {
        return item.ID;
    }

    @Override
    protected boolean openDetail(Activity activity, ScheduleRemind item) {
        jni().SetSeeInfo(12, item.ID);
        Schedule schedule = ScheduleDbManager.getInstance().getScheduleByServId(item.SchID);
        if (schedule == null || schedule.RevokeFlag == 1) {
            Toast.makeText(activity, "该日程已被删除，不可看", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (schedule.DeleteMe == 1) {
            Toast.makeText(activity, "该日程不可看", Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent(activity, ScheduleDetailActivity.class);
        intent.putExtra("schedule", schedule);
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
