package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfReport;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;

import java.util.List;

/**
 * 未读的汇报。
 */
public class ReportPopup extends BasePopup<ReportEntity> {

    private static ReportPopup instance;

    public static synchronized ReportPopup getInstance() {
        if (instance == null) {
            instance = new ReportPopup();
        }
        return instance;
    }

    private ReportPopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_REPORT;
    }

    @Override
    protected List<ReportEntity> loadUnread() {
        return DBServiceOfReport.getInstance().getAllAnReadReport();
    }

    @Override
    protected int getId(ReportEntity item) {
        return item.id;
    }

    @Override
    protected boolean openDetail(Activity activity, ReportEntity item) {
        ReportEntity report = DBServiceOfReport.getInstance().getReportById(item.id);
        // getReportById gives an empty entity, not null, when the row is gone
        if (report == null || report.detailurl == null) {
            report = item;
        }
        jni().SetSeeInfo(15, report.id);
        // the report page takes the platform and the reader as extra query parameters
        String url = report.detailurl + "&os=ANDROID&userid=" + jni().GetUserID();
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("key_webView_loadUrl", url);
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
