package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.db.DBServiceOfMeetingNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingSingInDetailActivity;

import java.util.List;

/**
 * 待签到的会议。
 */
public class MeetingNoticeSingInPopup extends BasePopup<Notice> {

    private static MeetingNoticeSingInPopup instance;

    public static synchronized MeetingNoticeSingInPopup getInstance() {
        if (instance == null) {
            instance = new MeetingNoticeSingInPopup();
        }
        return instance;
    }

    private MeetingNoticeSingInPopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_MEETING_SINGIN;
    }

    @Override
    protected List<Notice> loadUnread() {
        return DBServiceOfMeetingNotice.getInstance().getUnReadSingInMeetingNotices();
    }

    @Override
    protected int getId(Notice item) {
        return item.ID == null ? 0 : item.ID;
    }

    @Override
    protected boolean openDetail(Activity activity, Notice item) {
        Notice data = DBServiceOfMeetingNotice.getInstance().getNoticeMeetingSigInsById(getId(item));
        if (data == null) {
            data = item;
        }
        if (data.meetingSingIn != null) {
            DBServiceOfMeetingNotice.getInstance().updateMeetingSingInSeeflag(data.meetingSingIn.noticeId);
        }
        Intent intent = new Intent(activity, MeetingSingInDetailActivity.class);
        intent.putExtra("meetingSingIn", data);
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
