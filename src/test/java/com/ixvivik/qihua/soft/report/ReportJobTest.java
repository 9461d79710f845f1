/*
 * Drives one work report through alternating users in a single Robolectric test: 张三 writes it to
 * 王芳 with 赵敏 copied, 王芳 opens and reviews it, 张三 revokes it, and 王芳 is then refused. The users
 * share one app state and database, which the test reads through query, so each step depends on
 * the rows the earlier ones left and the steps cannot be reordered.
 */
package com.ixvivik.qihua.soft.report;

import android.app.Activity;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.soft.report.activity.NewReportInfoActivity;
import com.ixvivik.qihua.soft.report.activity.ReportReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A work report is written, read and reviewed, and revoked by its writer. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    @Test
    public void writesAReportThatIsReadReviewedAndRevoked() {
        Activity main = login(ZHANGSAN);
        Activity list = openApp(main, "工作汇报");
        click(list, R.id.title_layout_rightRel);
        NewReportInfoActivity form = (NewReportInfoActivity) TestApp.next(list);
        click(form, R.id.title_right_menu);
        // Submitting the empty form first checks that a missing theme is rejected by a toast
        // before any confirmation dialog appears.
        assertEquals("请填写汇报主题", toast());
        type(form, R.id.new_report_theme_EDIT, "本周工作汇报");
        type(form, R.id.new_report_content_EDIT, "完成了登录模块");
        click(form, R.id.reportUser_range_RL);
        choosePeople(form, "王芳");
        click(form, R.id.reportCopyUser_range_RL);
        choosePeople(form, "赵敏");
        click(form, R.id.title_right_menu);
        assertEquals("您确认要提交吗？", dialogText());
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        // The form must close itself once the send succeeds.
        assertTrue(form.isFinishing());
        ListView sent = pageList(list, R.id.report_pager, 1, R.id.collect_listview);
        List<String> rows = rows(sent);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("本周工作汇报"));

        // 王芳 reads it and reviews it on its page
        Activity main2 = switchUser(main, WANGFANG);
        Activity list2 = openApp(main2, "工作汇报");
        ListView received = pageList(list2, R.id.report_pager, 0, R.id.collect_listview);
        rows = rows(received);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("本周工作汇报"));
        tapRow(received, 1);
        Activity page = TestApp.next(list2);
        assertTrue(page instanceof WebViewActivity);
        assertTrue(page.getIntent().getStringExtra("key_webView_loadUrl").contains("report/detail.do"));
        // Opening the detail page must set seeflag to "1" on the received copy, the row with
        // sendflag = 0.
        assertEquals("1", query("SELECT seeflag FROM qihua_report_table WHERE sendflag = 0").get(0)[0]);
        // Appending action=webreportreview to the page's own URL acts as the review link the web
        // page would follow.
        followLink(page, page.getIntent().getStringExtra("key_webView_loadUrl") + "&action=webreportreview");
        // peek leaves the started intent queued, so getNextStartedActivityForResult below can
        // still take that same intent when delivering the result.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(page).peekNextStartedActivityForResult();
        ReportReviewActivity review = (ReportReviewActivity) org.robolectric.Robolectric.buildActivity(
                ReportReviewActivity.class, started.intent).setup().get();
        type(review, R.id.review_content, "很好，继续保持");
        click(review, R.id.title_right_menu);
        // Robolectric does not pass a result between separately built activities, so the review
        // screen's result code and intent are handed to the page here.
        Shadows.shadowOf(page).receiveResult(Shadows.shadowOf(page).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(review).getResultCode(), Shadows.shadowOf(review).getResultIntent());
        TestApp.idle();
        // The review comes back as a javascript:webreview( call carrying the typed text; the
        // loaded URL doubles as the failure message.
        assertTrue(lastLoaded(page), lastLoaded(page).startsWith("javascript:webreview(") && lastLoaded(page).contains("很好，继续保持"));

        // 张三 revokes it; 王芳's copy can't be read any more
        Activity main3 = switchUser(main2, ZHANGSAN);
        list = openApp(main3, "工作汇报");
        click(list, R.id.send_report);
        sent = pageList(list, R.id.report_pager, 1, R.id.collect_listview);
        tapTag(sent, 1, R.id.statuTag);
        answerDialog(true);
        assertTrue(rows(sent).get(0), rows(sent).get(0).contains("撤回"));
        Activity main4 = switchUser(main3, WANGFANG);
        list2 = openApp(main4, "工作汇报");
        received = pageList(list2, R.id.report_pager, 0, R.id.collect_listview);
        tapRow(received, 1);
        // Once the report is revoked, opening the received copy shows this dialog instead of the
        // page.
        assertEquals("该汇报已被撤回，无法阅读", dialogText());
    }
}
