/*
 * Writes minutes linked to a meeting held earlier and has an attendee read them. Linking is done
 * in a separate activity built from the intent the form starts for a result. Its result is handed
 * back to the form, which then fills meeting name, place and recipients. The sent row is read from
 * qihua_confnoticesummary, and 赵敏's copy must turn seen once opened.
 */
package com.ixvivik.qihua.soft.meetingManager;

import android.app.Activity;
import android.widget.ListView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.shadows.MeetingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Minutes of a meeting are written (linked to the meeting) and read by an attendee. */
@RunWith(RobolectricTestRunner.class)
public class MinutesJobTest {

    @Test
    public void writesMinutesOfAMeetingThatAnAttendeeReads() {
        MeetingsServer.organisedOnPc(ZHANGSAN, "产品评审会", -60, -70, -50, "QH-Office", "三楼会议室",
                39.915119, 116.403963, WANGFANG, ZHAOMIN);
        Activity main = login(ZHANGSAN);
        Activity list = openApp(main, "会议纪要");
        click(list, R.id.iv_add);
        Activity form = TestApp.next(list);
        // An empty form is refused on the meeting name first.
        click(form, R.id.title_layout_rightRel_send);
        assertEquals("请填写会议名称", toast());

        // 关联会议: the meeting's time, place and attendees come with it
        click(form, R.id.relative_notice_parent);
        android.content.Intent request = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        // The activity to build is taken from the recorded intent's component, so the test follows
        // whatever screen the form starts.
        Activity associate = org.robolectric.Robolectric.buildActivity(NoticeStepsAccess.type(request), request).setup().get();
        TestApp.idle();
        ListView meetings = associate.findViewById(R.id.lv_associate_notice);
        assertTrue(rows(meetings).toString(), rows(meetings).get(0).contains("产品评审会"));
        // Ticking a row's checkbox selects that meeting before the title menu confirms.
        row(meetings, 1).findViewById(R.id.checkBox).performClick();
        click(associate, R.id.title_right_menu);
        // Returns the chosen meeting to the form's onActivityResult under the original request.
        Shadows.shadowOf(form).receiveResult(request, Shadows.shadowOf(associate).getResultCode(),
                Shadows.shadowOf(associate).getResultIntent());
        TestApp.idle();
        assertEquals("产品评审会", text(form, R.id.relative_notice_name));
        assertEquals("三楼会议室", text(form, R.id.minute_address));
        type(form, R.id.minute_title, "产品评审会纪要");
        type(form, R.id.minute_edit_content, "1. 新版本下月上线");
        // The recipients come from the linked meeting's attendees. Name and count together must be
        // non-empty, and AppStart.describe(form) serves as the failure message.
        String recipients = text(form, R.id.minute_fsfw_name) + text(form, R.id.minute_fsfw_count);
        assertTrue(AppStart.describe(form), recipients.length() > 0);
        click(form, R.id.title_layout_rightRel_send);
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        List<String[]> sent = query("SELECT subject, joinPlace, recvusers FROM qihua_confnoticesummary WHERE SendFlag = 1");
        assertEquals("产品评审会纪要", sent.get(0)[0]);
        // 我编写的 lists them
        Activity written = TestApp.next(form);
        assertTrue(rows(pageList(written, R.id.pager, 1, R.id.lv_minutes)).toString().contains("产品评审会纪要"));

        Activity main2 = switchUser(main, ZHAOMIN);
        Activity list2 = openApp(main2, "会议纪要");
        // Page 0 of the pager is the received list.
        ListView received = pageList(list2, R.id.pager, 0, R.id.lv_minutes);
        List<String> rows = rows(received);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("产品评审会纪要"));
        tapRow(received, 1);
        assertTrue(TestApp.next(list2) instanceof WebViewActivity);
        assertEquals("1", query("SELECT SeeFlag FROM qihua_confnoticesummary WHERE RecvFlag = 1").get(0)[0]);
    }

    /** Loads an activity class named by an intent. */
    static class NoticeStepsAccess {
        /**
         * Needs an explicit intent: getComponent supplies the class name, and an unknown class is
         * rethrown unchecked.
         */
        @SuppressWarnings("unchecked")
        static Class<? extends Activity> type(android.content.Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
