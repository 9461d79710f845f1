package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;

import java.util.List;

/**
 * 未读的收到的提醒。The popup can page through several with "next".
 */
public class RemindPopup extends BasePopup<Recvremind> {

    private static RemindPopup instance;

    public static synchronized RemindPopup getInstance() {
        if (instance == null) {
            instance = new RemindPopup();
        }
        return instance;
    }

    private RemindPopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_REMIND;
    }

    @Override
    protected List<Recvremind> loadUnread() {
        return db().getUnreadRecvRemind();
    }

    @Override
    protected int getId(Recvremind item) {
        return item.ID;
    }

    /**
     * RemindType 1 (own remind) opens the remind list, 5 the phone notice it points to, the others
     * the notice it points to; a missing source falls back to the remind list.
     */
    @Override
    protected boolean openDetail(Activity activity, Recvremind item) {
        jni().SetSeeInfo(6, item.ID);
        Intent intent = null;
        if (item.RemindType == 5) {
            jni().SetSeeInfo(5, item.NotifyId);
            TelNotice tel = db().getTelNoticeByServId(item.NotifyId);
            if (tel != null && tel.ID != 0) {
                intent = new Intent(activity, TelNoticeDetailActivity.class);
                intent.putExtra("TelNotice", tel);
            }
        } else if (item.RemindType != 1) {
            Notice notice = db().getNoticeByServId(item.NotifyId);
            if (notice != null && notice.ID != null && notice.ID != 0) {
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("key_webView_loadUrl", notice.URL)
                        .putExtra("key_webviewpagetitle", notice.Subject)
                        .putExtra("key_compytitle", "" + notice.Type)
                        .putExtra("data", notice)
                        .putExtra("titleType", "通知");
            }
        }
        if (intent == null) {
            intent = new Intent(activity, RemindActivity.class);
        }
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
