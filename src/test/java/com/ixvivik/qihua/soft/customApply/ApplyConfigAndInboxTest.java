/*
 * Tests two parts of the custom approval module. The first turns a template's switch on in the
 * settings screen and expects a tile of that name on the app grid, opening a hub for just that
 * template. The second has ZHANGSAN send an expense through ApplyFlowTest.sendExpense, and
 * WANGFANG agrees to it from the shared approval inbox through a row popup and the opinion screen.
 * Her answer is checked in ApplyDbManager and in how the inbox views list the item.
 */
package com.ixvivik.qihua.soft.customApply;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.Flow2approvalinfo;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyConfigSoftActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyManagerActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.soft.customApply.ApprovalSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplyConfigAndInboxTest {

    /** Switching a template on puts its tile on the 应用 grid, which opens the hub for that template. */
    @Test
    public void templateTileOnAppGrid() {
        Activity main = login(ZHANGSAN);
        Activity hub = openTile(main, "移动审批");
        tapText(hub, "设置应用页的申请入口");
        Activity config = next(hub, ApplyConfigSoftActivity.class);
        View row = findText(config, "请假申请");
        // The switch sits in the row, not beside the label, so the climb stops at the first parent
        // that holds it.
        while (row.findViewById(R.id.set_switch_btn) == null) {
            row = (View) row.getParent();
        }
        ((SwitchButton) row.findViewById(R.id.set_switch_btn)).setChecked(true);
        // The switch change has to settle before the grid is read again, or the new tile is not
        // there.
        settle();

        Activity leaveHub = openTile(main, "请假申请");
        assertTrue(leaveHub instanceof ApplyManagerActivity);
        String shown = texts(leaveHub);
        // A hub opened from a template tile shows only that template, without the entry for
        // setting up tiles.
        assertTrue(shown, shown.contains("请假申请") && !shown.contains("设置应用页的申请入口"));
    }

    /** The approver agrees from the shared inbox (消息 → 审批) through the opinion screen. */
    @Test
    public void approveFromInbox() {
        Activity main = login(ZHANGSAN);
        ApplyFlowTest.sendExpense(main, "出差打车", "230");
        main = switchUser(main, WANGFANG);
        Activity inbox = openServiceRow(main, 13);
        assertTrue(inbox instanceof ApprovalMsgActivity);
        assertTrue(texts(inbox), texts(inbox).contains("报销申请"));
        inbox.findViewById(R.id.lv_msg);
        View row = findText(inbox, "报销申请");
        // Each inbox row has an arrow that opens a popup of answers; picking 同意 there opens the
        // opinion screen.
        while (row.findViewById(R.id.arrow) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.arrow).performClick();
        TestApp.idle();
        pickFromPopup("同意");
        Activity opinion = next(inbox, InputCommentsActivity.class);
        ((EditText) opinion.findViewById(R.id.tv_content_infor)).setText("票据齐全");
        opinion.findViewById(R.id.title_layout_rightRel).performClick();
        TestApp.idle();
        returnResult(opinion);
        settle();

        Flow2flowinfo flow = ApplyDbManager.getInstance().getapproveFlow2flowinfoList(2, 0, 0).get(0);
        Flow2approvalinfo mine = ApplyDbManager.getInstance().getFlow2ApprovalInfoById(flow.id, 1003);
        // State 1 with the typed content is the approver's own record for this flow.
        assertEquals(1, mine.state);
        assertEquals("票据齐全", mine.content);
        // With one approval level, one agreement sets the whole flow's handlestate to 1.
        assertEquals("the only level agreed", 1, flow.handlestate);
        // Once answered, the item leaves the pending view and only shows again under tv_do_ok,
        // with its answer.
        assertFalse(texts(inbox), texts(inbox).contains("报销申请"));
        inbox.findViewById(R.id.tv_do_ok).performClick();
        TestApp.idle();
        assertTrue(texts(inbox), texts(inbox).contains("报销申请") && texts(inbox).contains("同意"));
    }
}
