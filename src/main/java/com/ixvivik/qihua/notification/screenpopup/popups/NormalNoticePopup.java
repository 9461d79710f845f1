package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;

import java.util.List;

/**
 * 未读的普通通知（通知类型 2，subtype 不为 1）。会议通知的（MeetingNoticePopup）是它的子类。
 */
public class NormalNoticePopup extends BasePopup<Notice> {

    private static NormalNoticePopup instance;

    public static synchronized NormalNoticePopup getInstance() {
        if (instance == null) {
            instance = new NormalNoticePopup();
        }
        return instance;
    }

    protected NormalNoticePopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_NORMAL_NOTICE;
    }

    @Override
    protected List<Notice> loadUnread() {
        return db().getUnreadNormalNotice();
    }

    @Override
    protected int getId(Notice item) {
        return item.ID == null ? 0 : item.ID;
    }

    @Override
    protected boolean openDetail(Activity activity, Notice item) {
        // same marking and screen as a tap on the notice's status-bar notification
        jni().SetSeeInfo(item.subtype != null && item.subtype == 1 ? 8 : 1, getId(item));
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("key_webView_loadUrl", item.URL)
                .putExtra("key_webviewpagetitle", item.Subject)
                .putExtra("key_compytitle", "" + item.Type)
                .putExtra("data", item)
                .putExtra("titleType", "通知");
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
