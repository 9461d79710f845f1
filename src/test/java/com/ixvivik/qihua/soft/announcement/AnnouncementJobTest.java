/*
 * Runs one announcement through its whole life on screen, with all steps driven through helpers
 * statically imported from NoticeSteps. ZHANGSAN writes it with no recipients chosen and sends it,
 * then sees it in the sent list marked for revoking. ZHAOMIN sees it unread, opens it in a web
 * page, and the stored SeeFlag is checked directly in qihua_noticeinfo. ZHANGSAN then revokes it.
 * TestApp.next picks up each screen started by the one before, so the steps must run in this
 * order.
 */
package com.ixvivik.qihua.soft.announcement;

import android.app.Activity;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An announcement is published to the whole company, read and revoked. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobTest {

    @Test
    public void publishesAnAnnouncementToEveryoneWhoReadsItThenRevokes() {
        Activity main = login(ZHANGSAN);
        Activity list = openApp(main, "公告");
        click(list, R.id.iv_add);
        Activity form = TestApp.next(list);
        assertEquals("新建公告", text(form, R.id.send_titleBar_title_textView));
        // no one chosen: an announcement goes to the whole company
        assertEquals("4个同事", text(form, R.id.send_choose_user_hint_textView));
        type(form, R.id.send_title_editText, "国庆放假安排");
        type(form, R.id.send_content_editText, "10月1日至7日放假");
        click(form, R.id.send_titleBar_send);
        // Sending asks for confirmation first; the toast is only checked after the dialog is
        // answered yes.
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        // After a send, the form hands over to the announcement list, which is why the list is
        // taken from the form and not from the earlier list.
        list = TestApp.next(form);
        assertTrue(list instanceof AnnouncementListActivity);
        ListView sent = list.findViewById(R.id.lv_announcement_right);
        List<String> rows = rows(sent);
        // The row texts go in as the failure message, so a wrong count prints every row that was
        // found.
        assertEquals(rows.toString(), 1, rows.size());
        // While it can still be revoked, the sender's row carries the [撤回] tag next to the title.
        assertTrue(rows.get(0), rows.get(0).contains("国庆放假安排") && rows.get(0).contains("[撤回]"));

        Activity main2 = switchUser(main, ZHAOMIN);
        Activity list2 = openApp(main2, "公告");
        ListView received = list2.findViewById(R.id.lv_announcement_left);
        rows = rows(received);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("国庆放假安排") && rows.get(0).contains("[未读]"));
        tapRow(received, 1);
        Activity page = TestApp.next(list2);
        assertTrue(page instanceof WebViewActivity);
        // The detail page is reached through a URL extra on the web view's intent, so only the
        // path part is checked.
        assertTrue(page.getIntent().getStringExtra("key_webView_loadUrl").contains("board/detail.do"));
        // Opening the item is what sets SeeFlag; the query returns rows of column strings, and
        // [0][0] is SeeFlag of the first received announcement.
        assertEquals("1", query("SELECT SeeFlag FROM qihua_noticeinfo WHERE Type = 0 AND RecvFlag = 1").get(0)[0]);

        Activity main3 = switchUser(main2, ZHANGSAN);
        list = openApp(main3, "公告");
        // The list is switched with wofachu before the sent list is read again on this fresh
        // screen.
        click(list, R.id.wofachu);
        sent = list.findViewById(R.id.lv_announcement_right);
        // Revoking starts from the state tag of the row, not from the row itself, and needs the
        // dialog confirmed before the tag reads [已撤回].
        tapTag(sent, 1, R.id.state_tag);
        answerDialog(true);
        assertTrue(rows(sent).get(0), rows(sent).get(0).contains("[已撤回]"));
    }
}
