package com.ixvivik.qihua.soft.meetingManager;

import android.app.Activity;
import android.widget.ListView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingSingInDetailActivity;
import com.ixvivik.qihua.shadows.MeetingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in and its rules: the organiser changes a meeting's sign-in; an invitee signs in
 * only with the meeting's Wi-Fi in sight and within 1000 m; signing after the meeting's start is 迟到.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static final double[] TIANANMEN = {39.915119, 116.403963};
    static final double[] BEIJING_HOTEL = {39.914500, 116.417000}; // about 1.1 km east

    /** 会议签到 → the row of the meeting → its sign-in screen. */
    static MeetingSingInDetailActivity openSignIn(Activity main, String title) {
        Activity list = openApp(main, "会议签到");
        ListView meetings = list.findViewById(R.id.meeting_singIn_list);
        for (int i = 0; i < 5 && meetings.getAdapter().getCount() == 0; i++) {
            TestApp.idle(); // the list loads in the background
        }
        for (int i = 0; i < meetings.getAdapter().getCount(); i++) {
            if (rows(meetings).get(i).contains(title)) {
                tapRow(meetings, i);
                TestApp.idle();
                return (MeetingSingInDetailActivity) TestApp.next(list);
            }
        }
        throw new AssertionError("no meeting " + title + " in " + rows(meetings) + " "
                + java.util.Arrays.deepToString(query("SELECT ID, Subject, wifion, signstarttime, RecvFlag, draftflag, SendStatus, Type, subtype FROM qihua_noticeinfo").toArray())
                + java.util.Arrays.deepToString(query("SELECT * FROM qihua_meetsign").toArray()));
    }

    @Test
    public void theOrganiserChangesTheSignInAndTheInviteesCopyFollows() {
        allowLocation();
        MeetingsServer.organisedOnPc(ZHANGSAN, "周例会", 60, -10, 70, "QH-Office", "天安门",
                TIANANMEN[0], TIANANMEN[1], WANGFANG);
        Activity main = login(ZHANGSAN);
        Activity list = openApp(main, "会议通知");
        click(list, R.id.wofachu);
        ListView written = list.findViewById(R.id.lv_message_right);
        row(written, 1).findViewById(R.id.singIn_setting).performClick();
        TestApp.idle();
        Activity setting = TestApp.next(list);
        assertEquals("QH-Office", text(setting, R.id.wifi_name_content_edit));
        // the sign-in that already opened can't be kept: a new start must lie ahead
        click(setting, R.id.save_btn);
        assertEquals("签到开始时间不能小于当前时间", toast());
        String signStart = later(0, 1);
        pickDate(setting, R.id.singIn_startTime_layout, signStart);
        type(setting, R.id.wifi_name_content_edit, "QH-5G");
        click(setting, R.id.save_btn);
        assertTrue(toasted("保存成功"));

        // 王芳's copy follows; until the new sign-in opens, the meeting is not in her 会议签到
        Activity main2 = switchUser(main, WANGFANG);
        java.util.List<String[]> copy = query("SELECT wifiname, signstarttime FROM qihua_noticeinfo WHERE RecvFlag = 1");
        assertEquals("QH-5G", copy.get(0)[0]);
        assertEquals(signStart + ":00", copy.get(0)[1]);
        Activity signList = openApp(main2, "会议签到");
        assertEquals(0, rows((ListView) signList.findViewById(R.id.meeting_singIn_list)).size());
    }

    @Test
    public void signingInNeedsTheWifiAndTheDistanceAndIsLateAfterTheStart() {
        allowLocation();
        MeetingsServer.organisedOnPc(ZHANGSAN, "周例会", 60, -10, 70, "QH-Office", "天安门",
                TIANANMEN[0], TIANANMEN[1], WANGFANG);
        MeetingsServer.organisedOnPc(ZHANGSAN, "临时碰头会", -5, -15, 10, "QH-Office", "天安门",
                TIANANMEN[0], TIANANMEN[1], WANGFANG);
        Activity main = login(WANGFANG);

        // at 天安门 without the meeting's Wi-Fi
        phoneAt(TIANANMEN[0], TIANANMEN[1]);
        wifiInSight("CMCC");
        MeetingSingInDetailActivity detail = openSignIn(main, "周例会");
        assertEquals("不在有效范围内", text(detail, R.id.range_state_text));
        assertFalse(detail.findViewById(R.id.singIn_btn).isClickable());
        detail.finish();

        // the Wi-Fi in sight but 1.1 km away
        phoneAt(BEIJING_HOTEL[0], BEIJING_HOTEL[1]);
        wifiInSight("QH-Office");
        detail = openSignIn(main, "周例会");
        assertEquals("不在有效范围内", text(detail, R.id.range_state_text));
        assertFalse(detail.findViewById(R.id.singIn_btn).isClickable());

        // walking back to 天安门: 刷新定位; signing in before the start is 正常
        phoneAt(TIANANMEN[0], TIANANMEN[1]);
        click(detail, R.id.location_refresh);
        assertEquals("已进入签到范围", text(detail, R.id.range_state_text));
        click(detail, R.id.singIn_btn);
        assertTrue(toasted("签到成功"));
        assertEquals("正常", text(detail, R.id.singIn_state_icon));
        assertEquals("已签到", text(detail, R.id.singIn_btn));
        assertFalse(detail.findViewById(R.id.singIn_btn).isClickable());
        detail.finish();

        // the meeting that has already begun: late
        detail = openSignIn(main, "临时碰头会");
        click(detail, R.id.singIn_btn);
        assertTrue(toasted("签到成功"));
        assertEquals("迟到", text(detail, R.id.singIn_state_icon));
    }
}
