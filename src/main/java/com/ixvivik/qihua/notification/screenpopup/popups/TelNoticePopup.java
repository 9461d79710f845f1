package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;

import java.util.List;

/**
 * 未读的电话通知。
 */
public class TelNoticePopup extends BasePopup<TelNotice> {

    private static TelNoticePopup instance;

    public static synchronized TelNoticePopup getInstance() {
        if (instance == null) {
            instance = new TelNoticePopup();
        }
        return instance;
    }

    private TelNoticePopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_TEL_NOTICE;
    }

    @Override
    protected List<TelNotice> loadUnread() {
        return db().getUnreadTelNotice();
    }

    @Override
    protected int getId(TelNotice item) {
        return item.ID;
    }

    @Override
    protected boolean openDetail(Activity activity, TelNotice item) {
        jni().SetSeeInfo(5, item.ID);
        Intent intent = new Intent(activity, TelNoticeDetailActivity.class);
        intent.putExtra("TelNotice", item);
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
