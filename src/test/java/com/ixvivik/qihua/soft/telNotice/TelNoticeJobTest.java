/*
 * One telephone-notice scenario across three accounts. ZHANGSAN sends a notice with two
 * recipients, a recorded voice note, an answer request and a stop time. WANGFANG joins and ZHAOMIN
 * declines with a reason, each checked in the local qihua_telnotify table. Back as ZHANGSAN, the
 * join count on the sent notice and ZHAOMIN's reply are checked. Login, switching users, clicks,
 * dialogs, toasts and queries come from the statically imported NoticeSteps.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.view.RecordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A telephone notice is sent, answered (join / not join with a reason) and its answers seen. */
@RunWith(RobolectricTestRunner.class)
public class TelNoticeJobTest {

    /** Opens the telephone notice of row 1 (the first) of page `page`. */
    static Activity openFirst(Activity main, int page) {
        Activity list = openApp(main, "电话通知");
        if (page == 1) {
            // Page 1 is reached by first tapping wofachu.
            click(list, R.id.wofachu);
        }
        ListView notices = pageList(list, R.id.pager, page, R.id.tel_notice_list);
        // Up to five idle passes wait for the notice list to fill before its row is tapped.
        for (int i = 0; i < 5 && rows(notices).isEmpty(); i++) {
            TestApp.idle();
        }
        // Row 1 is taken as the first notice, as the comment above says.
        tapRow(notices, 1);
        return TestApp.next(list);
    }

    /**
     * Depth-first search that returns the first EditText, or null.
     */
    static EditText firstEdit(android.view.View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText e = firstEdit(((android.view.ViewGroup) root).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void aTelephoneNoticeIsSentAnsweredAndItsAnswersSeen() {
        Activity main = login(ZHANGSAN);
        Activity list = openApp(main, "电话通知");
        click(list, R.id.iv_add);
        Activity form = TestApp.next(list);
        click(form, R.id.title_layout_rightRel);
        // Sending with no content only toasts.
        assertEquals("请输入通知内容", toast());
        type(form, R.id.tel_notice_subject_edit, "明早八点开会");
        click(form, R.id.tel_notice_recv_parent);
        choosePeople(form, "王芳", "赵敏");
        // 录音: the recorder hands over a 6 s voice note
        click(form, R.id.tel_notice_record);
        RecordView recorder = form.findViewById(R.id.recordView);
        ((RecordView.RecordOkCallback) ReflectionHelpers.getField(recorder, "callback")).callback(file("tel.mp3", "mp3"), 6);
        click(form, R.id.tel_notice_need_answer);
        pickDate(form, R.id.tel_notice_stop_time_parent, later(1, 0));
        click(form, R.id.title_layout_rightRel);
        // answerDialog(true) confirms the send.
        answerDialog(true);
        assertTrue(toasted("发送成功"));

        // 王芳 joins
        Activity main2 = switchUser(main, WANGFANG);
        Activity detail = openFirst(main2, 0);
        assertEquals("明早八点开会", text(detail, R.id.tel_notice_subject));
        click(detail, R.id.tel_notice_join);
        // After joining, mychoide on the received row (RecvFlag = 1) is 1.
        assertEquals("1", query("SELECT mychoide FROM qihua_telnotify WHERE RecvFlag = 1").get(0)[0]);

        // 赵敏 does not, with a reason
        Activity main3 = switchUser(main2, ZHAOMIN);
        detail = openFirst(main3, 0);
        click(detail, R.id.tel_notice_not_join);
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        firstEdit(reason.getWindow().getDecorView()).setText("出差");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Declining sets mychoide to 2.
        assertEquals("2", query("SELECT mychoide FROM qihua_telnotify WHERE RecvFlag = 1").get(0)[0]);

        // 张三 sees 1 of 2 joining and 赵敏's reply
        Activity main4 = switchUser(main3, ZHANGSAN);
        detail = openFirst(main4, 1);
        TestApp.idle();
        // One of the two recipients joined, hence 参加(1/2).
        assertEquals(AppStart.describe(detail), "参加(1/2)", text(detail, R.id.join_count));
        // The decline reason is stored as a reply with MsgType 0, and it is the only such row.
        List<String[]> replies = query("SELECT account, SendContent FROM qihua_telnotifyreply WHERE MsgType = 0");
        assertEquals(1, replies.size());
        assertEquals("出差", replies.get(0)[1]);
    }
}
