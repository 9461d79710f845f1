/*
 * Stores a chat message, a call and a phone-conference record, then clears each from the assist
 * screen of the 更多 tab, checking the confirm text, the toast, and row counts read through QihuaJni
 * SQL. The second test checks the version line of the about screen, its product-brief screen, and
 * the address the site link passes to WebViewActivity.
 */
package com.ixvivik.qihua.setting;

import android.app.Activity;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.shadows.MeetingsServer;
import com.ixvivik.qihua.shadows.NotifyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryAboutTest {

    /**
     * Runs the query, reads the count from the returned handle and releases the handle before
     * returning the count.
     */
    private static int count(String sql) {
        QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        long h = jni.DBExecSql(sql);
        int n = jni.DBGetRecordCount(h);
        jni.DBRelease(h);
        return n;
    }

    @Test
    public void clearChatCallAndPhoneMeetingHistory() {
        Activity main = loginZhangSan();
        NotifyServer.get().pushChat("1001002", "1001001", "下午开会");
        QIhuaAPP.getInstance().getQIhuaJni().WriteCall("1001002", "李四", "13800000002");
        MeetingsServer.conferenceHeld("1001001", "周会电话会议", "1001001,1001002", 60);
        QIhuaAPP.getInstance().getQIhuaJni().GetConfHistory();
        // Polls until the pushed chat is stored as one undeleted message row.
        waitUntil(() -> count("select ID from qihua_message where Deleted = 0") == 1);
        assertEquals(1, count("select ID from qihua_confhistory where Deleted = 0"));

        Activity assist = openFromMore(main, R.id.set_layout_assistRel);
        assist.findViewById(R.id.assist_layout_chatRel).performClick();
        assertEquals("确定清空全部聊天记录？", confirm());
        assertEquals("聊天记录已全部清空", toast());
        assertEquals(0, count("select ID from qihua_message where Deleted = 0"));

        assist.findViewById(R.id.assist_layout_callRel).performClick();
        assertEquals("确定清空全部通话记录？", confirm());
        // No Deleted filter is used here, so clearing must remove every call row.
        assertEquals(0, count("select ID from qihua_call"));

        assist.findViewById(R.id.assist_layout_meetingRel).performClick();
        assertEquals("确定清空全部电话会议记录吗？", confirm());
        assertEquals(0, count("select ID from qihua_confhistory where Deleted = 0"));
    }

    @Test
    public void aboutShowsVersionAndOpensSite() throws Exception {
        Activity main = loginZhangSan();
        Activity about = openFromMore(main, R.id.set_layout_aboutRel);
        // The version is read from the package manager, so the expected text follows the build's
        // versionName.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("云信通  version " + version, text(about, R.id.show_versionName));
        Activity brief = tap(about, R.id.about_layout_introRel);
        assertTrue(brief instanceof ProductBriefActivity);
        assertEquals("产品简介", text(brief, R.id.title_layout_title));
        Activity site = tap(about, R.id.about_layout_officialWebsiteRel);
        assertTrue(site instanceof WebViewActivity);
        assertEquals("http://www.vendor.example", site.getIntent().getStringExtra("key_webView_loadUrl"));
    }
}
