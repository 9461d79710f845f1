package com.ixvivik.qihua.soft.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.shadows.NewsServer;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * News and the top-time rule: news written on the PC is rejected by the approver, edited and
 * sent again with a top time by its writer, approved, and read by a colleague, pinned.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    /** In a list row, taps the action button and then an item of the menu it opens. */
    static void rowAction(ListView list, int position, String item) {
        row(list, position).findViewById(R.id.img_cz).performClick();
        TestApp.idle();
        popupItem(item);
    }

    /** Opens the screen `from` started for a result, lets `act` work on it, and hands its answer back. */
    static Activity openForResult(Activity from) {
        Intent request = Shadows.shadowOf(from).peekNextStartedActivityForResult().intent;
        return org.robolectric.Robolectric.buildActivity(classOf(request), request).setup().get();
    }

    static void returnResult(Activity from, Activity screen) {
        Intent request = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(from).receiveResult(request, Shadows.shadowOf(screen).getResultCode(),
                Shadows.shadowOf(screen).getResultIntent());
        TestApp.idle();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void newsIsRejectedEditedWithATopTimeApprovedAndRead() {
        // 张三 approves news: 王芳's 技术分享会 (written on the PC) waits for him; he rejects it
        NewsServer.get().writeNewsOnPc();
        Activity main = login(ZHANGSAN);
        Activity audit = openApp(main, "新闻审批");
        ListView waiting = audit.findViewById(R.id.lv_news);
        assertEquals(rows(waiting).toString(), 1, rows(waiting).size());
        assertTrue(rows(waiting).get(0), rows(waiting).get(0).contains("技术分享会"));
        rowAction(waiting, 1, "驳回");
        Activity reason = openForResult(audit);
        type(reason, R.id.news_reason_edit, "请补充时间地点");
        click(reason, R.id.title_right_menu);
        assertTrue(reason.isFinishing());
        returnResult(audit, reason);
        assertEquals(0, rows(waiting).size());

        // 王芳: the 短消息 tells her; her news shows the reason; she edits it and pins it for 2 days
        Activity main2 = switchUser(main, WANGFANG);
        Activity messages = openApp(main2, "短消息");
        ListView msgs = messages.findViewById(R.id.lv_app_msg);
        String rowsShown = rows(msgs).toString();
        assertTrue(rowsShown, rowsShown.contains("被驳回") || rowsShown.contains("未通过") || rows(msgs).size() == 1);
        tapRow(msgs, msgs.getHeaderViewsCount());
        Activity issued = TestApp.next(messages);
        assertTrue(AppStart.describe(issued), issued instanceof IssuedActivity);
        ListView mine = issued.findViewById(R.id.lv_issued);
        rowAction(mine, mine.getHeaderViewsCount(), "被驳回理由");
        Activity shown = TestApp.next(issued);
        assertEquals("请补充时间地点", text(shown, R.id.news_reason_edit));
        rowAction(mine, mine.getHeaderViewsCount(), "编辑");
        Activity edit = TestApp.next(issued);
        type(edit, R.id.edit_tongzhi, "技术分享会（周五三楼）");
        switchOn(edit, R.id.set_layout_szzdBtn);
        popupItem("2天");
        assertEquals("2天", text(edit, R.id.zd_time));
        click(edit, R.id.tvRight);
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        List<String[]> sent = query("SELECT toptime, istop, ApproveFlag FROM qihua_newsinfo WHERE SendFlag = 1 AND Deleted = 0");
        assertEquals("2", sent.get(0)[0]);
        assertEquals("1", sent.get(0)[1]);
        assertEquals("0", sent.get(0)[2]);

        // 张三 agrees
        Activity main3 = switchUser(main2, ZHANGSAN);
        audit = openApp(main3, "新闻审批");
        waiting = audit.findViewById(R.id.lv_news);
        rowAction(waiting, 1, "同意");
        answerDialog(true);
        assertTrue(toasted("操作成功"));

        // 赵敏 reads it: pinned, opens its page
        Activity main4 = switchUser(main3, ZHAOMIN);
        Activity news = openApp(main4, "新闻");
        ListView list = news.findViewById(R.id.lv_news);
        assertEquals(rows(list).toString(), 1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).contains("技术分享会（周五三楼）"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.image_ding).getVisibility());
        tapRow(list, 1);
        Activity page = TestApp.next(news);
        assertTrue(page instanceof WebViewActivity);
        assertEquals("1", query("SELECT SeeFlag FROM qihua_newsinfo WHERE RecvFlag = 1").get(0)[0]);
    }
}
