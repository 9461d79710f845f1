package com.ixvivik.qihua.message;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.choose.activity.ConferenceCall;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: a phone conference with chosen colleagues. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    @Test
    public void callChosenColleagues() {
        FragmentActivity main = login();
        Activity choose = plus(main, "电话会议");
        assertTrue(String.valueOf(choose), choose instanceof ConferenceCall);
        pick(choose, "李四");
        pick(choose, "王芳");
        choose.findViewById(R.id.choose_BtnYes).performClick();
        TestApp.idle();
        Activity confirm = next(choose);
        assertTrue(String.valueOf(confirm), confirm instanceof ConfirmationMeetingInforAcitvity);
        assertEquals("参会人员（3人）", ((TextView) confirm.findViewById(R.id.meeting_member_count)).getText().toString());
        String members = rows((ListView) confirm.findViewById(R.id.meeting_member_list)).toString();
        assertTrue(members, members.contains("张三（我）") && members.contains("李四") && members.contains("王芳"));
        confirm.findViewById(R.id.meeting_start).performClick();
        TestApp.idle();
        assertEquals("会议已发起，请注意接听来电", toast());
        assertTrue(confirm.isFinishing());
        // it is in the phone meeting history (应用 → 电话会议)
        ListView held = com.ixvivik.qihua.soft.notice.NoticeSteps.openApp(main, "电话会议").findViewById(R.id.meeting_list);
        assertTrue(rows(held).toString(), rows(held).toString().contains("参会人（3）"));
    }
}
