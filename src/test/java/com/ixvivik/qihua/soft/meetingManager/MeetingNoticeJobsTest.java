/*
 * Covers sending meeting notices. newMeeting opens the blank form from 会议通知 → +. fillMeeting fills
 * title, start, place, one invitee and Wi-Fi sign-in with a picked location. The first test checks
 * the form's validation, the derived sign-in start and the attachment list, then reads the sent
 * row from qihua_noticeinfo. The second test saves a draft, finishes and sends it, has 王芳 open it,
 * and has 张三 revoke it.
 */
package com.ixvivik.qihua.soft.meetingManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sending a meeting notice; the sent and received lists. */
@RunWith(RobolectricTestRunner.class)
public class MeetingNoticeJobsTest {

    /** 会议通知 → +: the form of a new meeting notice. */
    static AddMeetingNoticeActivity newMeeting(Activity main) {
        // The cast requires + to open AddMeetingNoticeActivity.
        Activity list = openApp(main, "会议通知");
        click(list, R.id.iv_add);
        return (AddMeetingNoticeActivity) TestApp.next(list);
    }

    /** Fills a meeting tomorrow+1 at 10:00 in 三楼会议室 for 王芳, with WiFi sign-in at 天安门. */
    static void fillMeeting(AddMeetingNoticeActivity form, String title) {
        type(form, R.id.send_notice_name_edit, title);
        type(form, R.id.send_notice_content_edit, "讨论下季度计划");
        // Keeps the first 11 characters of later(2, 0) and appends 10:00, so only the clock part
        // changes. The same string is checked later against the start-time field.
        pickDate(form, R.id.start_time_parent, later(2, 0).substring(0, 11) + "10:00");
        type(form, R.id.send_notice_address_edit, "三楼会议室");
        click(form, R.id.send_notice_person_range);
        choosePeople(form, "王芳");
        // Turning the switch on is what stores wifion as 1 on the sent row. The network name typed
        // next lands in wifiname.
        switchOn(form, R.id.set_wifiLocation_sBtn);
        type(form, R.id.wifi_name_content_edit, "QH-Office");
        click(form, R.id.singIn_location_layout);
        pickLocation(form, "天安门");
    }

    @Test
    public void sendsAMeetingNoticeWithPeoplePlaceAndAttachment() {
        // Location access is granted first because fillMeeting picks a sign-in place.
        allowLocation();
        Activity main = login(ZHANGSAN);
        AddMeetingNoticeActivity form = newMeeting(main);
        // nothing filled in: refused
        click(form, R.id.title_layout_rightRel_send);
        assertEquals("请输入标题", toast());
        type(form, R.id.send_notice_name_edit, "季度例会");
        click(form, R.id.title_layout_rightRel_send);
        assertEquals("请选择开始时间", toast());

        fillMeeting(form, "季度例会");
        assertEquals(later(2, 0).substring(0, 11) + "10:00", text(form, R.id.answer_time));
        // Without its own choice, sign-in opens one hour before the meeting: 10:00 gives 09:00.
        assertEquals(later(2, 0).substring(0, 11) + "09:00", text(form, R.id.singIn_startTime_content));
        assertTrue(text(form, R.id.singIn_location_content), text(form, R.id.singIn_location_content).startsWith("天安门"));
        click(form, R.id.attachment);
        Document doc = new Document();
        doc.filePath = file("议程.doc", "doc");
        // Plays the attachment picker answering request code 10010 with a Document in the "file"
        // extra.
        answer(form, 10010, new Intent().putExtra("file", doc));
        // a second file is attached and taken off again: it is not sent
        Document minutes = new Document();
        minutes.filePath = file("纪要.doc", "doc");
        click(form, R.id.attachment);
        answer(form, 10010, new Intent().putExtra("file", minutes));
        ListView files = form.findViewById(R.id.lv_attachment_file);
        // Closes list row 1, the second file 纪要.doc, leaving 议程.doc in row 0.
        files.getAdapter().getView(1, null, files).findViewById(R.id.attachment_close).performClick();
        click(form, R.id.title_layout_rightRel_send);
        assertEquals("您确认要发送吗？", dialogText());
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        // Sending must lead on to the meeting-notice list.
        Activity list = TestApp.next(form);
        assertTrue(list instanceof MeetingNoticeActivity);
        List<String> rows = rows((ListView) list.findViewById(R.id.lv_message_right));
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("季度例会"));
        List<String[]> sent = query("SELECT subtype, joinplace, wifion, wifiname, signplace, recvusers, localDocFile"
                + " FROM qihua_noticeinfo WHERE SendFlag = 1");
        assertEquals("1", sent.get(0)[0]);
        assertEquals("三楼会议室", sent.get(0)[1]);
        assertEquals("1", sent.get(0)[2]);
        assertEquals("QH-Office", sent.get(0)[3]);
        assertEquals("天安门", sent.get(0)[4]);
        // recvusers holds user ids. Here 1003 is 王芳, matching the ids seen when people are added
        // on the meeting's page.
        assertEquals("1003", sent.get(0)[5]);
        // Only the kept attachment is stored, so the removed file's name must not appear.
        assertTrue(sent.get(0)[6], sent.get(0)[6].endsWith("议程.doc") && !sent.get(0)[6].contains("纪要"));
    }

    @Test
    public void aMeetingIsSavedAsDraftReadByTheInviteeAndRevoked() {
        allowLocation();
        Activity main = login(ZHANGSAN);
        AddMeetingNoticeActivity form = newMeeting(main);
        type(form, R.id.send_notice_name_edit, "项目评审");
        click(form, R.id.title_layout_leftRel_back);
        answerDialog(true);
        // (the form's 保存成功 may not show: the list under it also handles the answer and clears the
        // flag the form reads, whichever comes first)
        Activity list = TestApp.next(form);
        ListView written = list.findViewById(R.id.lv_message_right);
        assertTrue(rows(written).get(0), rows(written).get(0).contains("项目评审"));

        // the draft is finished and sent
        tapRow(written, 1);
        form = (AddMeetingNoticeActivity) TestApp.next(list);
        assertEquals("项目评审", text(form, R.id.send_notice_name_edit));
        fillMeeting(form, "项目评审");
        click(form, R.id.title_layout_rightRel_send);
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        list = TestApp.next(form);
        written = list.findViewById(R.id.lv_message_right);
        // Sending the draft must leave one row, not a draft and a sent copy.
        assertEquals(rows(written).toString(), 1, rows(written).size());

        // 王芳 reads it
        Activity main2 = switchUser(main, WANGFANG);
        Activity list2 = openApp(main2, "会议通知");
        ListView received = list2.findViewById(R.id.lv_message_left);
        assertEquals(rows(received).toString(), 1, rows(received).size());
        tapRow(received, 1);
        Activity page = TestApp.next(list2);
        assertTrue(page instanceof WebViewActivity);
        // Opening the page marks the received copy as seen.
        assertEquals("1", query("SELECT SeeFlag FROM qihua_noticeinfo WHERE RecvFlag = 1").get(0)[0]);

        // 张三 revokes it
        Activity main3 = switchUser(main2, ZHANGSAN);
        list = openApp(main3, "会议通知");
        // 我发出 shows the sent list, where each row has its revoke icon.
        click(list, R.id.wofachu);
        written = list.findViewById(R.id.lv_message_right);
        row(written, 1).findViewById(R.id.reCall_icon).performClick();
        TestApp.idle();
        assertEquals("确定撤销？", dialogText());
        answerDialog(true);
        // After the confirmed revoke, the row shows 已撤回.
        assertTrue(rows(written).get(0), rows(written).get(0).contains("已撤回"));
    }
}
