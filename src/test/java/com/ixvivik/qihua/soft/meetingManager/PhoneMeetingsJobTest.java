/*
 * Checks the list of phone meetings held, seeded by the server with one 张三 held an hour ago with
 * 王芳 and 赵敏. The row must name both and count three attendees. Tapping it opens the confirmation
 * screen with all three, and a confirmed long press removes the row while the stored record is
 * only marked deleted.
 */
package com.ixvivik.qihua.soft.meetingManager;

import android.app.Activity;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.shadows.MeetingsServer;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The list of phone meetings held: shown, called again, deleted. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMeetingsJobTest {

    @Test
    public void listsHeldPhoneMeetingsCallsOneAgainAndDeletesIt() {
        // 张三 held a phone meeting with 王芳 and 赵敏 an hour ago
        MeetingsServer.conferenceHeld("1001001", "周会电话会议", "1001001,1001003,1001004", 60);
        Activity main = login(ZHANGSAN);
        Activity list = openApp(main, "电话会议");
        ListView meetings = list.findViewById(R.id.meeting_list);
        List<String> rows = rows(meetings);
        assertEquals(rows.toString(), 1, rows.size());
        // 参会人（3） counts the organiser along with the two invitees.
        assertTrue(rows.get(0), rows.get(0).contains("周会电话会议") && rows.get(0).contains("参会人（3）")
                && rows.get(0).contains("王芳") && rows.get(0).contains("赵敏"));

        tapRow(meetings, 0);
        Activity again = TestApp.next(list);
        assertTrue(again instanceof ConfirmationMeetingInforAcitvity);
        // The confirmation screen gets the three participants as a serialized list under "data".
        assertEquals(3, ((java.util.List<?>) again.getIntent().getSerializableExtra("data")).size());
        again.finish();

        longPressRow(meetings, 0);
        answerDialog(true);
        assertEquals(0, rows(meetings).size());
        // The row leaves the list but stays in qihua_confhistory with Deleted set to 1.
        assertEquals("1", query("SELECT Deleted FROM qihua_confhistory").get(0)[0]);
    }
}
