package com.ixvivik.qihua.notification.screenpopup.popups;

import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;

import java.util.List;

/**
 * 未读的会议通知（通知类型 2，subtype 1）。
 */
public class MeetingNoticePopup extends NormalNoticePopup {

    private static MeetingNoticePopup instance;

    public static synchronized MeetingNoticePopup getInstance() {
        if (instance == null) {
            instance = new MeetingNoticePopup();
        }
        return instance;
    }

    private MeetingNoticePopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_MEETING_NOTICE;
    }

    @Override
    protected List<Notice> loadUnread() {
        return db().getUnreadMeetingNotice();
    }
}
