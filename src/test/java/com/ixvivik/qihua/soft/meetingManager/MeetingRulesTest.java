/*
 * Saves a meeting draft with a title and a start three days ahead, then reopens it twice from
 * 我编写的. Opened unchanged, back must close the form with no dialog. With only the start time moved
 * a day, back must ask to save into 我编写的.
 */
package com.ixvivik.qihua.soft.meetingManager;

import android.app.Activity;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Draft change detection: a reopened meeting draft asks to be saved only when something changed. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest {

    @Test
    public void aReopenedDraftAsksOnlyWhenChangedTheStartTimeIncluded() {
        Activity main = login(ZHANGSAN);
        AddMeetingNoticeActivity form = MeetingNoticeJobsTest.newMeeting(main);
        type(form, R.id.send_notice_name_edit, "部门例会");
        // Three days ahead at 09:00. The same string is later compared with the restored field.
        String start = later(3, 0).substring(0, 11) + "09:00";
        pickDate(form, R.id.start_time_parent, start);
        click(form, R.id.title_layout_leftRel_back);
        answerDialog(true);
        Activity list = TestApp.next(form);
        ListView written = list.findViewById(R.id.lv_message_right);

        // unchanged: back closes without asking
        tapRow(written, 1);
        form = (AddMeetingNoticeActivity) TestApp.next(list);
        // startsWith allows the field to show more after the chosen time.
        assertTrue(text(form, R.id.start_time), text(form, R.id.start_time).startsWith(start));
        // Clears the dialog shown earlier when saving, so a null dialog text means no new dialog
        // appeared.
        ShadowDialog.reset();
        click(form, R.id.title_layout_leftRel_back);
        assertNull(dialogText());
        assertTrue(form.isFinishing());

        // only the start time changed: back asks
        tapRow(written, 1);
        form = (AddMeetingNoticeActivity) TestApp.next(list);
        // Moving the start one day is the only change, which must still count as edited.
        pickDate(form, R.id.start_time_parent, later(4, 0).substring(0, 11) + "09:00");
        click(form, R.id.title_layout_leftRel_back);
        assertEquals("信息尚未发送，是否保存到\"我编写的\"？", dialogText());
    }
}
