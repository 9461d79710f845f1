/*
 * Exercises the meeting web page that opens from 会议通知. Under Robolectric the page never finishes
 * loading on its own, so openMeeting calls the WebView client's onPageFinished by hand.
 * pageAnswers plays the page's script answering a prompt the app raised, and menu picks an item
 * from the page's overflow popup. The tests add people, change a meeting, and route an invitee's
 * leave request through the organiser's approval to the minutes form.
 */
package com.ixvivik.qihua.soft.meetingManager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.shadows.MeetingsServer;
import com.ixvivik.qihua.soft.customApply.ApprovalSteps;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The meeting items of the web page's menu and asking for leave: a meeting's page,
 * opened from 会议通知, with its people added, the meeting changed, and an invitee's leave agreed.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingPageTest {

    /** Opens row 1 of a 会议通知 list (received, or 我发出) and the page has loaded. */
    static WebViewActivity openMeeting(Activity main, boolean sent) {
        Activity list = openApp(main, "会议通知");
        if (sent) {
            click(list, R.id.wofachu);
        }
        // The sent flag picks 我发出's right-hand list and the left-hand list for received notices.
        tapRow((ListView) list.findViewById(sent ? R.id.lv_message_right : R.id.lv_message_left), 1);
        WebViewActivity page = (WebViewActivity) TestApp.next(list);
        WebView web = web(page);
        // Runs the activity's page-ready logic for the last loaded URL, which a real load would
        // have triggered.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadedUrl());
        TestApp.idle();
        return page;
    }

    static WebView web(WebViewActivity page) {
        return ((ADWebView) page.findViewById(R.id.webview_layout_webViewRel)).webView;
    }

    /** The page's script answers the prompt the app asked it (its answer and the prompt's code). */
    static void pageAnswers(WebViewActivity page, String answer, String code) {
        // The answer goes in the message slot and the code in the default-value slot, e.g. answer
        // "1" with code "500" for the empty-form question.
        page.onJsPrompt(web(page), web(page).getUrl(), answer, code, null);
        TestApp.idle();
    }

    static void menu(WebViewActivity page, String item) {
        click(page, R.id.web_title_right_more);
        popupItem(item);
    }

    @Test
    public void theOrganiserAddsPeopleAndChangesTheMeetingFromItsPages() {
        MeetingsServer.organisedOnPc(ZHANGSAN, "季度例会", 120, 90, 130, "QH-Office", "三楼会议室",
                39.915119, 116.403963, WANGFANG);
        Activity main = login(ZHANGSAN);
        WebViewActivity page = openMeeting(main, true);

        menu(page, "追加与会人");
        choosePeople(page, "赵敏");
        // The confirm dialog names the people being added before anything is sent.
        assertEquals("发送给：赵敏", dialogText());
        answerDialog(true);
        assertTrue(toasted("添加与会人成功"));
        // The added person's id is appended after the existing invitee's.
        assertEquals("1003,1004", query("SELECT recvusers FROM qihua_noticeinfo WHERE SendFlag = 1").get(0)[0]);

        menu(page, "变更");
        // The change dialog refuses an empty change first and accepts only after content is typed.
        Dialog change = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.modify_send_btn).performClick();
        assertEquals("请填写变更内容", toast());
        ((EditText) change.findViewById(R.id.modify_content)).setText("改到四楼会议室");
        change.findViewById(R.id.modify_send_btn).performClick();
        TestApp.idle();
        assertTrue(toasted("变更成功"));

        // the page's sign-in list (toMeetingSign.do) has 加人
        followLink(page, "http://127.0.0.1:8000/PZDF_MS_MOBILE/notice/toMeetingSign.do?id=1");
        // Every link followed needs the finished-page call again before its title buttons act.
        Shadows.shadowOf(web(page)).getWebViewClient().onPageFinished(web(page), lastLoaded(page));
        // On the sign-in list page this title button is 加人.
        click(page, R.id.web_right_menu2);
        choosePeople(page, "李四");
        answerDialog(true);
        assertTrue(toasted("添加人成功"));
        // modifyid = 0 selects the original meeting row, not the change row that 变更 added.
        assertEquals("1003,1004,1002", query("SELECT recvusers FROM qihua_noticeinfo WHERE SendFlag = 1 AND modifyid = 0").get(0)[0]);

        // 赵敏 has the meeting and its change
        Activity main2 = switchUser(main, ZHAOMIN);
        // 赵敏 must hold two rows: the original meeting with modifyid 0, then the change carrying
        // its text and a non-zero modifyid.
        List<String[]> got = query("SELECT Subject, content, modifyid FROM qihua_noticeinfo WHERE RecvFlag = 1 ORDER BY ID");
        assertEquals(2, got.size());
        assertEquals("0", got.get(0)[2]);
        assertEquals("改到四楼会议室", got.get(1)[1]);
        assertFalse("0".equals(got.get(1)[2]));
        assertEquals(2, rows((ListView) openApp(main2, "会议通知").findViewById(R.id.lv_message_left)).size());
    }

    @Test
    public void anInviteeAsksForLeaveOnThePageAndTheOrganiserAgrees() {
        MeetingsServer.organisedOnPc(ZHANGSAN, "季度例会", 120, 90, 130, "QH-Office", "三楼会议室",
                39.915119, 116.403963, WANGFANG, ZHAOMIN);
        Activity main = login(WANGFANG);
        WebViewActivity page = openMeeting(main, false);
        // Her copy's server id goes into the leave URL and into the server's record of the
        // request.
        String servId = query("SELECT ServID FROM qihua_noticeinfo WHERE RecvFlag = 1").get(0)[0];

        // the page's 请假 opens its leave form; going back asks the page whether the form is empty
        followLink(page, "http://127.0.0.1:8000/PZDF_MS_MOBILE/notice/toRequestLeave.do?id=" + servId);
        // Going back on the leave form makes the app load a script URL that calls isEmptyForm with
        // code '500'. The page's answer "1" then leads the app to ask whether to give up the
        // request.
        click(page, R.id.web_title_leftRel);
        assertTrue(lastLoaded(page), lastLoaded(page).contains("isEmptyForm") && lastLoaded(page).contains("'500'"));
        pageAnswers(page, "1", "500");
        assertEquals("确定放弃当前请假申请吗？", dialogText());
        // Declining must keep the page open.
        answerDialog(false);
        assertFalse(page.isFinishing());
        // the form is sent by the page to the server
        MeetingsServer.leaveAsked(WANGFANG, Integer.parseInt(servId), "出差");

        // 张三, the meeting's manager, agrees in 消息 → 审批
        Activity main2 = switchUser(main, ZHANGSAN);
        Activity inbox = ApprovalSteps.openServiceRow(main2, 13);
        assertTrue(ApprovalSteps.texts(inbox), ApprovalSteps.texts(inbox).contains("会议请假")
                && ApprovalSteps.texts(inbox).contains("出差"));
        View row = ApprovalSteps.findText(inbox, "会议请假");
        // Walks up from the matched text to the nearest ancestor holding an arrow, which is the
        // approval row for that text.
        while (row.findViewById(R.id.arrow) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.arrow).performClick();
        TestApp.idle();
        ApprovalSteps.pickFromPopup("同意");
        ApprovalSteps.settle();
        // Agreeing sets State to 1 on the meeting-leave approval, servtype 2.
        assertEquals("1", query("SELECT State FROM qihua_approvemsg WHERE servtype = 2").get(0)[0]);

        // the minutes written from the meeting's page leave her out of the attendees
        inbox.finish();
        WebViewActivity meeting = openMeeting(main2, true);
        menu(meeting, "编写会议纪要");
        // Answering prompt code 400 with "1" lets the 编写会议纪要 item open the minutes form.
        pageAnswers(meeting, "1", "400");
        AddMinuteActivity minutes = (AddMinuteActivity) TestApp.next(meeting);
        // Attendees are filled in the background, so the test idles up to 50 times until the field
        // is non-empty.
        for (int i = 0; i < 50 && text(minutes, R.id.minute_join_content).isEmpty(); i++) {
            TestApp.idle();
        }
        // 王芳's agreed leave keeps her out, leaving 赵敏 as the only attendee.
        assertEquals("赵敏", text(minutes, R.id.minute_join_content));
    }
}
