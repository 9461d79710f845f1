/*
 * Tests custom approval templates, mainly 请假申请 and 报销申请, as seen by the applicant, the approvers
 * and the copied user. The steps at the bottom fill forms through ApplyFormTest and send them.
 * openMine and openWaiting always start again from the 移动审批 tile, so they can be called from any
 * main screen. Tests with several users hand over with switchUser between ZHANGSAN, WANGFANG and
 * ZHAOMIN. State carried from one user to the next lives in ApplyDbManager, which some tests read
 * directly. ApplyConfigAndInboxTest also uses sendExpense from here.
 */
package com.ixvivik.qihua.soft.customApply;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.setting.SettingsSteps;
import com.ixvivik.qihua.soft.customApply.activities.ApplyAddActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyApprovalDetailActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyCreatedActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyDetailActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyLeaveMessageActivity;
import com.ixvivik.qihua.soft.customApply.activities.MessageApplyActivity;
import com.ixvivik.qihua.soft.customApply.activities.SendMeApplyActivity;
import com.ixvivik.qihua.soft.customApply.activities.WaitForApprovalActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyOptCommentActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import static com.ixvivik.qihua.soft.customApply.ApprovalSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplyFlowTest {

    /** 我发起的 lists what I sent; the 消息 row 申请 finds them by template name. */
    @Test
    public void myApplicationsAndSearch() {
        Activity main = login(ZHANGSAN);
        sendLeave(main, "回老家办事");
        // One application of each template, so the search below can tell them apart.
        sendExpense(main, "出差打车", "230");
        Activity hub = openTile(main, "移动审批");
        tapText(hub, "我发起的");
        Activity created = next(hub, ApplyCreatedActivity.class);
        assertTrue(created instanceof ApplyCreatedActivity);
        String shown = texts(created);
        assertTrue(shown, shown.contains("请假申请") && shown.contains("报销申请"));

        Activity search = openServiceRow(main, 16);
        assertTrue(search instanceof MessageApplyActivity);
        EditText box = search.findViewById(R.id.apply_search);
        box.setText("报销");
        // The list is filtered by a watcher on the box, which runs only once idle has let the text
        // change through.
        TestApp.idle();
        shown = texts(search);
        assertTrue(shown, shown.contains("报销申请") && !shown.contains("请假申请"));

        // coming back to the screen keeps one search watcher on the box
        int watchers = Shadows.shadowOf(box).getWatchers().size();
        // Pausing and resuming in front must not add a second watcher, so the count after is
        // compared with the count before.
        SettingsSteps.pauseAndResumeInFront(search);
        assertEquals(watchers, Shadows.shadowOf(box).getWatchers().size());
    }

    /** The first approver finds it under 待我审批的, the copy user under 抄送我的. */
    @Test
    public void waitingForMeAndCopiedToMe() {
        Activity main = login(ZHANGSAN);
        sendExpense(main, "出差打车", "230");

        main = switchUser(main, WANGFANG);
        Activity hub = openTile(main, "移动审批");
        // With one expense waiting, the hub's count line for WANGFANG reads 1.
        assertTrue(texts(hub), texts(hub).contains("1条申请等待我审批"));
        tapText(hub, "待我审批的");
        Activity waiting = next(hub, WaitForApprovalActivity.class);
        assertTrue(waiting instanceof WaitForApprovalActivity);
        assertTrue(texts(waiting), texts(waiting).contains("报销申请"));

        // For the expense template ZHAOMIN is the copied user, so it shows under 抄送我的 and not
        // under waiting.
        main = switchUser(main, ZHAOMIN);
        hub = openTile(main, "移动审批");
        tapText(hub, "抄送我的");
        Activity copied = next(hub, SendMeApplyActivity.class);
        assertTrue(copied instanceof SendMeApplyActivity);
        assertTrue(texts(copied), texts(copied).contains("报销申请"));
    }

    /**
     * My application read-only with its chain, the next level's approver named too; one approver's
     * row opens that approver's opinion.
     */
    @Test
    public void viewApplicationAndApprover() {
        Activity main = login(ZHANGSAN);
        sendLeave(main, "回老家办事");
        Activity detail = openMine(main, "请假申请");
        String shown = texts(detail);
        // WANGFANG's level shows (待审批), 撤回 is offered while approval runs, and ZHAOMIN is listed
        // for the next level.
        assertTrue(shown, shown.contains("事假") && shown.contains("回老家办事") && shown.contains("2026-03-02 09:00")
                && shown.contains("王芳") && shown.contains("(待审批)") && shown.contains("撤回") && shown.contains("赵敏"));
        tapText(detail, "王芳");
        Activity opinion = next(detail, ApplyApprovalDetailActivity.class);
        assertTrue(opinion instanceof ApplyApprovalDetailActivity);
        assertTrue(texts(opinion), texts(opinion).contains("王芳"));
    }

    /** The 费用明细 row of my expense shows on the application. */
    @Test
    public void expenseDetailRowShowsOnTheApplication() {
        Activity main = login(ZHANGSAN);
        Activity form = ApplyFormTest.openForm(main, "报销申请");
        // three entries, the second deleted, one more added and deleted again: two stay
        tapText(form, "+增加费用明细");
        tapText(form, "+增加费用明细");
        ((View) findText(form, "费用明细(2)").getParent()).findViewById(R.id.title_delete).performClick();
        tapText(form, "+增加费用明细");
        ((View) findText(form, "费用明细(3)").getParent()).findViewById(R.id.title_delete).performClick();
        // This holds only if the entries are renumbered after each delete: after deleting (2), the
        // next one added is labelled (3).
        assertTrue(texts(form), texts(form).contains("费用明细(2)") && !texts(form).contains("费用明细(3)"));
        editByHint(form, "请输入(必填)").setText("出差打车");
        editByHint(form, "请输入金额").setText("230");
        editByHint(form, "请输入=").setText("打车费");
        submit(form);
        String shown = texts(openMine(main, "报销申请"));
        // The 费用明细 field shows on the application as 费用类型 with the typed value.
        assertTrue(shown, shown.contains("费用类型") && shown.contains("打车费"));
    }

    /** 王芳 agrees with an opinion; 赵敏, the next level, then has it; her 不同意 ends it and I may modify. */
    @Test
    public void approveThenNextApproverRejectsThenModify() {
        Activity main = login(ZHANGSAN);
        sendLeave(main, "回老家办事");

        main = switchUser(main, WANGFANG);
        Activity detail = openWaiting(main, "请假申请");
        tapText(detail, "同意");
        Activity comment = next(detail, ApplyOptCommentActivity.class);
        editByHint(comment, "请输入审批意见").setText("同意，注意安全");
        comment.findViewById(R.id.title_layout_rightRel).performClick();
        TestApp.idle();
        // The opinion comes back to the detail screen as a result, and settle lets it be stored
        // before the detail text is read.
        returnResult(comment);
        settle();
        assertTrue(texts(detail), texts(detail).contains("(同意)") && texts(detail).contains("同意，注意安全"));

        main = switchUser(main, ZHAOMIN);
        detail = openWaiting(main, "请假申请");
        // 不同意 opens the same comment screen, but with a reason hint in place of the opinion hint.
        tapText(detail, "不同意");
        comment = next(detail, ApplyOptCommentActivity.class);
        editByHint(comment, "请输入不同意的理由").setText("时间冲突");
        comment.findViewById(R.id.title_layout_rightRel).performClick();
        TestApp.idle();
        returnResult(comment);
        settle();
        assertTrue(texts(detail), texts(detail).contains("(不同意)"));

        main = switchUser(main, ZHANGSAN);
        detail = openMine(main, "请假申请");
        // A rejection sets the applicant's flow to handlestate 2, which is what offers 修改.
        assertEquals(2, ApplyDbManager.getInstance().getFlow2flowinfoList(1, 0, 0).get(0).handlestate);
        tapText(detail, "修改");
        Activity form = next(detail, ApplyAddActivity.class);
        assertTrue(form instanceof ApplyAddActivity);
        assertEquals("回老家办事", editByHint(form, "请输入请假事由").getText().toString());
        editByHint(form, "请输入请假事由").setText("换个时间回老家");
        // The edit form keeps the earlier reason and is sent from the same title-bar button as a
        // new one.
        form.findViewById(R.id.title_right_menu).performClick();
        TestApp.idle();
        confirm("确定");
        List<Flow2flowinfo> mine = ApplyDbManager.getInstance().getFlow2flowinfoList(1, 0, 0);
        // Sending the edit leaves a single record, back at handlestate 0, with the new reason in
        // descinfo.
        assertEquals("the modified one replaces the rejected one", 1, mine.size());
        assertEquals(0, mine.get(0).handlestate);
        assertTrue(mine.get(0).descinfo.contains("换个时间回老家"));
    }

    /** I revoke my application while it is being approved; it can then be modified. */
    @Test
    public void revokeOwn() {
        Activity main = login(ZHANGSAN);
        sendLeave(main, "回老家办事");
        Activity detail = openMine(main, "请假申请");
        tapText(detail, "撤回");
        confirm("确定");
        Flow2flowinfo flow = ApplyDbManager.getInstance().getFlow2flowinfoList(1, 0, 0).get(0);
        // A confirmed revoke sets Revoke to 1 on the stored flow, and the detail then offers 修改 in
        // place of 撤回.
        assertEquals(1, flow.Revoke);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("修改") && !shown.contains("撤回"));
    }

    /** Comments on an application: I write one, the approver reads it, I remove mine. */
    @Test
    public void comments() {
        Activity main = login(ZHANGSAN);
        sendLeave(main, "回老家办事");
        Activity detail = openMine(main, "请假申请");
        tapText(detail, "留言");
        Activity messages = next(detail, ApplyLeaveMessageActivity.class);
        assertTrue(messages instanceof ApplyLeaveMessageActivity);
        ((EditText) messages.findViewById(R.id.leave_message_edit)).setText("周一补交假条");
        messages.findViewById(R.id.leave_message_send).performClick();
        // settle lets the new comment be stored and listed before the text is checked.
        settle();
        assertTrue(texts(messages), texts(messages).contains("周一补交假条"));

        main = switchUser(main, WANGFANG);
        detail = openWaiting(main, "请假申请");
        // The approver's detail shows the comment count in the button label.
        assertTrue(texts(detail), texts(detail).contains("留言(1)"));

        main = switchUser(main, ZHANGSAN);
        detail = openMine(main, "请假申请");
        tapText(detail, "留言(1)");
        messages = next(detail, ApplyLeaveMessageActivity.class);
        android.view.View row = findText(messages, "周一补交假条");
        // The delete button belongs to the comment row, so the climb starts at the comment text.
        while (row.findViewById(R.id.delete_message) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(R.id.delete_message).performClick();
        TestApp.idle();
        confirm("删除");
        assertFalse(texts(messages), texts(messages).contains("周一补交假条"));
        // Deleting on screen also removes the stored comment, so the count for this flow is read
        // back as 0.
        assertEquals(0, ApplyDbManager.getInstance().getFlowMessageCount(
                ApplyDbManager.getInstance().getFlow2flowinfoList(1, 0, 0).get(0).id));
    }

    // ---- steps ----

    static void sendLeave(Activity main, String reason) {
        // Opens the leave form, fills it through ApplyFormTest.fillLeave with the given reason,
        // and sends it.
        Activity form = ApplyFormTest.openForm(main, "请假申请");
        ApplyFormTest.fillLeave(form, reason);
        submit(form);
    }

    /**
     * Fills only the reason and amount of the expense form, both found by their hints, before
     * sending.
     */
    static void sendExpense(Activity main, String reason, String amount) {
        Activity form = ApplyFormTest.openForm(main, "报销申请");
        editByHint(form, "请输入(必填)").setText(reason);
        editByHint(form, "请输入金额").setText(amount);
        submit(form);
    }

    /**
     * Sends from the title bar's right menu and answers the confirmation with 确定.
     */
    static void submit(Activity form) {
        form.findViewById(R.id.title_right_menu).performClick();
        TestApp.idle();
        confirm("确定");
    }

    /**
     * Goes through 我发起的 to the detail of the first application matching the title, checking that
     * the detail screen opened.
     */
    static Activity openMine(Activity main, String title) {
        Activity hub = openTile(main, "移动审批");
        tapText(hub, "我发起的");
        Activity created = next(hub, ApplyCreatedActivity.class);
        tapText(created, title);
        Activity detail = next(created, ApplyDetailActivity.class);
        assertTrue(detail instanceof ApplyDetailActivity);
        return detail;
    }

    /**
     * Goes through 待我审批的, so it only finds applications waiting for the current user.
     */
    static Activity openWaiting(Activity main, String title) {
        Activity hub = openTile(main, "移动审批");
        tapText(hub, "待我审批的");
        Activity waiting = next(hub, WaitForApprovalActivity.class);
        tapText(waiting, title);
        Activity detail = next(waiting, ApplyDetailActivity.class);
        assertTrue(detail instanceof ApplyDetailActivity);
        return detail;
    }
}
