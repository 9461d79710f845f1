/*
 * Two Robolectric tests cover notices from both sides. One composes a notice with a picture, an
 * attachment and a recording, checks the sender's list and stored row, then checks the recipient's
 * list. The other has the recipient read a notice while the sender revokes, searches and deletes
 * it. The recipient then finds it revoked. Each change of person goes through switchUser, which
 * logs out and in again, so query afterwards reads the database of whoever is logged in. Pickers
 * and choosers are answered by handing results back to the form, not by driving their own screens.
 */
package com.ixvivik.qihua.soft.notice;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sending a notice, reading received ones and managing sent ones. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /** 通知 → + → 普通通知: a form for a new notice. */
    static NewSendMessageActivity newNotice(Activity main) {
        // Path from the main screen: the 通知 tile, its + button, then the 普通通知 menu item; the next
        // screen is cast to the form's type.
        Activity list = openApp(main, "通知");
        click(list, R.id.iv_add);
        popupItem("普通通知");
        return (NewSendMessageActivity) TestApp.next(list);
    }

    @Test
    public void sendsANoticeWithPictureAttachmentAndVoiceToChosenPeople() {
        Activity main = login(ZHANGSAN);
        NewSendMessageActivity send = newNotice(main);
        type(send, R.id.send_title_editText, "周五大扫除");
        type(send, R.id.send_content_editText, "请各部门周五下午三点打扫卫生");
        click(send, R.id.send_choose_users_range_Rl);
        choosePeople(send, "王芳", "赵敏");
        // 添加图片 → 相册: the album answers with the picked picture
        click(send, R.id.send_choose_image);
        popupItem("相册");
        // The album answers with a list of paths under the "data" extra; file() writes a small
        // real file so the path exists.
        ArrayList<String> pictures = new ArrayList<String>();
        pictures.add(file("site.jpg", "jpeg"));
        answer(send, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", pictures));
        // 附件: the file chooser answers with a document
        click(send, R.id.send_choose_attachment);
        Document doc = new Document();
        doc.filePath = file("分工表.xls", "xls");
        // The attachment comes back as a Document under "file" with result code 10010, and answer
        // consumes the form's pending request.
        answer(send, 10010, new Intent().putExtra("file", doc));
        // 录音: the recorder hands over a 5 s recording
        click(send, R.id.send_voice);
        // The recorder's callback is called on the form directly with a path and a length of 5
        // seconds, and the label turns that into 总时长5秒.
        send.callback(file("voice.mp3", "mp3"), 5);
        assertEquals("总时长5秒", text(send, R.id.send_record_time_textView));

        click(send, R.id.send_titleBar_send);
        assertEquals("您确认要发送吗？", dialogText());
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        // After the send, the form gives way to the list screen, whose sent list holds one row
        // tagged 撤回.
        Activity sent = TestApp.next(send);
        List<String> rows = rows((ListView) sent.findViewById(R.id.lv_message_right));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("周五大扫除") && rows.get(0).contains("[撤回]"));
        // Only the sender's copy has SendFlag = 1; the checks show the recipients stored as one
        // comma-joined string and the three local file paths kept.
        List<String[]> stored = query("SELECT recvusers, LocalPictureFile, localDocFile, LocalRecordFile, RecordDuration"
                + " FROM qihua_noticeinfo WHERE SendFlag = 1");
        assertEquals("1003,1004", stored.get(0)[0]);
        assertTrue(java.util.Arrays.toString(stored.get(0)), stored.get(0)[1].endsWith("site.jpg")
                && stored.get(0)[2].endsWith("分工表.xls") && stored.get(0)[3].endsWith("voice.mp3"));
        assertEquals("5", stored.get(0)[4]);

        // 王芳 logs in later: the 消息 tab has a 通知 row and the notice is in 我收到的
        Activity main2 = switchUser(main, WANGFANG);
        // The new login has its own list, so the row checked here is the recipient's copy, tagged
        // unread.
        Activity list2 = openApp(main2, "通知");
        rows = rows((ListView) list2.findViewById(R.id.lv_message_left));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("周五大扫除") && rows.get(0).contains("来自： 张三")
                && rows.get(0).contains("[未读]"));
    }

    @Test
    public void readsAReceivedNoticeAndTheSenderRevokesAndDeletes() {
        Activity main = login(ZHANGSAN);
        NewSendMessageActivity send = newNotice(main);
        type(send, R.id.send_title_editText, "停电通知");
        type(send, R.id.send_content_editText, "周六全天停电");
        click(send, R.id.send_choose_users_range_Rl);
        choosePeople(send, "王芳");
        click(send, R.id.send_titleBar_send);
        answerDialog(true);
        TestApp.next(send);

        // 王芳 reads it: the web page opens and the notice is marked read
        Activity main2 = switchUser(main, WANGFANG);
        Activity list = openApp(main2, "通知");
        ListView received = list.findViewById(R.id.lv_message_left);
        tapRow(received, 0);
        Activity page = TestApp.next(list);
        assertTrue(page instanceof WebViewActivity);
        // The page is loaded from a detail address carrying the notice's id.
        assertTrue(page.getIntent().getStringExtra("key_webView_loadUrl").contains("notice/detail.do?id="));
        // back pauses and resumes the list, which makes it refresh so that the unread tag is gone.
        back(page, list);
        assertFalse(rows(received).get(0), rows(received).get(0).contains("[未读]"));

        // 张三 revokes it (撤回 → 确定): his row shows 已撤回 and 王芳's copy can't be read any more
        Activity main3 = switchUser(main2, ZHANGSAN);
        list = openApp(main3, "通知");
        // Switches the list screen to the sender's own notices.
        click(list, R.id.wofachude);
        ListView sent = list.findViewById(R.id.lv_message_right);
        // The state tag reads 撤回 while the notice can be revoked; tapping it asks for
        // confirmation, and yes turns it into 已撤回.
        tapTag(sent, 0, R.id.state_tag);
        assertEquals("确定撤回？", dialogText());
        answerDialog(true);
        assertTrue(rows(sent).get(0), rows(sent).get(0).contains("[已撤回]"));
        // search finds it in 我发出的
        type(list, R.id.search_news, "停电");
        TestApp.idle();
        assertEquals(1, rows((ListView) list.findViewById(R.id.notice_search_Listview)).size());
        type(list, R.id.search_news, "");
        // an unread sent item can't be deleted; once opened it can
        longPressRow(sent, 0);
        assertEquals("此条未读，禁止删除", toast());
        tapRow(sent, 0);
        page = TestApp.next(list);
        assertTrue(page instanceof WebViewActivity);
        back(page, list);
        longPressRow(sent, 0);
        answerDialog(true);
        assertEquals(0, rows(sent).size());

        Activity main4 = switchUser(main3, WANGFANG);
        list = openApp(main4, "通知");
        received = list.findViewById(R.id.lv_message_left);
        assertTrue(rows(received).get(0), rows(received).get(0).contains("[已撤回]"));
        tapRow(received, 0);
        // Tapping a revoked notice shows this message in a dialog and does not open the page.
        assertEquals("该通知已被撤回，无法阅读", dialogText());
    }
}
