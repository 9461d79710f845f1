/*
 * Two Robolectric tests cover the rules for notices. In the first, a draft is saved by going back,
 * then reopened unchanged, when going back asks nothing. Reopened a second time, it is sent, and
 * the sent notice replaces the draft row. In the second, the attachment's file is deleted before
 * sending, so the send fails and the row offers 重发. The file is written again, and tapping that
 * tag sends the notice so the recipient receives it.
 */
package com.ixvivik.qihua.soft.notice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of notices: drafts (saved, reopened, change detection, sent) and resending a failed send. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

    @Test
    public void aDraftIsSavedOnBackReopenedAndReplacedWhenSent() {
        Activity main = login(ZHANGSAN);
        NewSendMessageActivity send = NoticeJobsTest.newNotice(main);
        type(send, R.id.send_title_editText, "季度总结");
        type(send, R.id.send_content_editText, "周三前交季度总结");
        click(send, R.id.send_titleBar_back);
        // Going back from a form with unsent content asks whether to keep it in 我编写的.
        assertEquals("信息尚未发送，是否保存到\"我编写的\"？", dialogText());
        answerDialog(true);
        assertTrue(toasted("保存成功"));
        Activity list = TestApp.next(send);
        ListView sent = list.findViewById(R.id.lv_message_right);
        assertEquals(1, rows(sent).size());
        assertEquals(View.VISIBLE, row(sent, 0).findViewById(R.id.draft).getVisibility());

        // reopened and left unchanged: no question, the form just closes
        tapRow(sent, 0);
        NewSendMessageActivity draft = (NewSendMessageActivity) TestApp.next(list);
        assertEquals("季度总结", text(draft, R.id.send_title_editText));
        assertEquals("周三前交季度总结", text(draft, R.id.send_content_editText));
        // Clearing the recorded dialogs means dialogText can only see a dialog shown after this
        // point, so null proves that no question was asked.
        org.robolectric.shadows.ShadowDialog.reset();
        click(draft, R.id.send_titleBar_back);
        assertNull(dialogText());
        assertTrue(draft.isFinishing());

        // reopened, sent to 王芳: the draft is gone, the sent notice takes its place
        tapRow(sent, 0);
        draft = (NewSendMessageActivity) TestApp.next(list);
        click(draft, R.id.send_choose_users_range_Rl);
        choosePeople(draft, "王芳");
        click(draft, R.id.send_titleBar_send);
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        list = TestApp.next(draft);
        sent = list.findViewById(R.id.lv_message_right);
        List<String> rows = rows(sent);
        // Exactly one row proves the draft did not stay next to the sent notice.
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("季度总结") && rows.get(0).contains("[撤回]"));
        assertEquals(View.GONE, row(sent, 0).findViewById(R.id.draft).getVisibility());
    }

    @Test
    public void aSendWhoseAttachmentCannotBeUploadedFailsAndIsResent() {
        Activity main = login(ZHANGSAN);
        NewSendMessageActivity send = NoticeJobsTest.newNotice(main);
        type(send, R.id.send_title_editText, "合同模板");
        type(send, R.id.send_content_editText, "见附件");
        click(send, R.id.send_choose_users_range_Rl);
        choosePeople(send, "王芳");
        click(send, R.id.send_choose_attachment);
        Document doc = new Document();
        doc.filePath = file("合同.doc", "doc");
        answer(send, 10010, new Intent().putExtra("file", doc));
        // the document is gone from the phone before 发送
        assertTrue(new File(doc.filePath).delete());
        click(send, R.id.send_titleBar_send);
        answerDialog(true);
        assertTrue(toasted("发送失败"));
        Activity list = TestApp.next(send);
        ListView sent = list.findViewById(R.id.lv_message_right);
        assertTrue(rows(sent).get(0), rows(sent).get(0).contains("[重发]"));

        // the document is back: 重发 sends it
        file("合同.doc", "doc");
        // Tapping the 重发 tag resends straight away with no dialog; the toast and the tag turning
        // into 撤回 show it went through.
        tapTag(sent, 0, R.id.state_tag);
        assertTrue(toasted("发送成功"));
        assertTrue(rows(sent).get(0), rows(sent).get(0).contains("[撤回]"));

        Activity main2 = switchUser(main, WANGFANG);
        Activity list2 = openApp(main2, "通知");
        List<String> rows = rows((ListView) list2.findViewById(R.id.lv_message_left));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("合同模板"));
        // The recipient sees a single copy with no trace of the failed attempt.
        assertFalse(rows.get(0), rows.get(0).contains("重发"));
    }
}
