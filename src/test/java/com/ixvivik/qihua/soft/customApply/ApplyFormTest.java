/*
 * Drives the custom approval screens the way a logged-in user would: picking a template from the
 * hub, filling in and submitting a leave form, and saving a draft then reopening and sending it.
 * Each step goes through ApprovalSteps: login, then openTile to reach the hub, then next to build
 * the screen a tap started, then confirm to press a dialog button. After a click, TestApp.idle
 * runs before the next step so the started screen or dialog exists. Results are checked both in
 * the joined screen text and in rows read back from ApplyDbManager. openForm is also used by
 * ApplyRulesTest.
 */
package com.ixvivik.qihua.soft.customApply;

import android.app.Activity;
import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.soft.customApply.activities.ApplyAddActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyCreatedActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyManagerActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyTypeManagerActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixvivik.qihua.soft.customApply.ApprovalSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplyFormTest {

    /** The hub's "+" lists the templates by group; a tap opens that template's form. */
    @Test
    public void pickTemplate() {
        Activity hub = openTile(login(ZHANGSAN), "移动审批");
        hub.findViewById(R.id.iv_add).performClick();
        // next with a class skips any other screens started meanwhile and builds the last
        // ApplyTypeManagerActivity the hub started.
        Activity types = next(hub, ApplyTypeManagerActivity.class);
        String shown = texts(types);
        assertTrue(types instanceof ApplyTypeManagerActivity);
        // The joined screen text is the failure message, so a failing run shows what the screen
        // held; group names and template names must both appear.
        assertTrue(shown, shown.contains("人事") && shown.contains("财务") && shown.contains("请假申请")
                && shown.contains("报销申请"));
        tapText(types, "请假申请");
        Activity form = next(types, ApplyAddActivity.class);
        assertTrue(form instanceof ApplyAddActivity);
        // The form's title joins 新建 with the chosen template's name.
        assertTrue(texts(form), texts(form).contains("新建请假申请"));
    }

    /** Fill in the leave form, keep the template's approvers, submit; the hub shows it in approval. */
    @Test
    public void submitLeaveForm() {
        Activity form = openForm(login(ZHANGSAN), "请假申请");
        fillLeave(form, "回老家办事");
        // title_right_menu is the submit button; idling lets its confirmation dialog appear before
        // confirm looks for 确定.
        form.findViewById(R.id.title_right_menu).performClick();
        TestApp.idle();
        confirm("确定");
        Activity hub = next(form, ApplyManagerActivity.class);
        assertTrue(hub instanceof ApplyManagerActivity);
        // Exactly one stored row is expected after the single submission.
        List<Flow2flowinfo> mine = ApplyDbManager.getInstance().getFlow2flowinfoList(1, 0, 0);
        assertEquals(1, mine.size());
        Flow2flowinfo flow = mine.get(0);
        // The approvers are stored as the template's two ids joined by '|', unchanged because the
        // form kept them.
        assertEquals("1003|1004", flow.approvalusers);
        assertEquals(1, flow.fasttype);
        // fasttype 1 and its text 紧急 come from the last pick in fillLeave.
        assertEquals("紧急", flow.fasttext);
        // The description stores each field as a labelled line, here "请假事由：" followed by the
        // reason.
        assertTrue(flow.descinfo, flow.descinfo.contains("请假事由：回老家办事"));
        assertTrue(texts(hub), texts(hub).contains("1条申请审批中"));
    }

    /** Back with changes saves a draft; the draft reopens filled in and can be sent. */
    @Test
    public void draftThenReEdit() {
        Activity main = login(ZHANGSAN);
        Activity form = openForm(main, "请假申请");
        editByHint(form, "请输入请假事由").setText("先存草稿");
        // Leaving by the back button with an edited field brings up a dialog; 确定 stores the form
        // as a draft.
        form.findViewById(R.id.title_layout_leftRel).performClick();
        TestApp.idle();
        confirm("确定");
        // These query arguments return the draft, which has draftflag 1.
        Flow2flowinfo draft = ApplyDbManager.getInstance().getFlow2flowinfoList(1, 3, 0).get(0);
        assertEquals(1, draft.draftflag);

        Activity hub = next(form, ApplyManagerActivity.class);
        tapText(hub, "我发起的");
        Activity created = next(hub, ApplyCreatedActivity.class);
        tapText(created, "请假申请");
        Activity reopened = next(created, ApplyAddActivity.class);
        assertTrue(reopened instanceof ApplyAddActivity);
        // The reopened draft must show the reason saved before.
        assertEquals("先存草稿", editByHint(reopened, "请输入请假事由").getText().toString());
        fillLeave(reopened, "草稿改好了");
        reopened.findViewById(R.id.title_right_menu).performClick();
        TestApp.idle();
        confirm("确定");
        List<Flow2flowinfo> all = ApplyDbManager.getInstance().getFlow2flowinfoList(1, 0, 0);
        for (Flow2flowinfo f : all) System.out.println("ROW " + f.id + " d" + f.draftflag + " del" + f.deleted + " s" + f.servid + " " + f.mbname);
        // Sending the draft must replace its row rather than add a second one, so exactly one
        // non-draft row remains.
        assertEquals("the draft is replaced by the sent one", 1, all.size());
        assertEquals(0, all.get(0).draftflag);
        assertTrue(all.get(0).descinfo.contains("草稿改好了"));
    }

    /**
     * Follows the same path as pickTemplate and returns the built form for the named template.
     */
    static Activity openForm(Activity main, String template) {
        Activity hub = openTile(main, "移动审批");
        hub.findViewById(R.id.iv_add).performClick();
        Activity types = next(hub, ApplyTypeManagerActivity.class);
        tapText(types, template);
        return next(types, ApplyAddActivity.class);
    }

    /** 事假, the reason, 2026-03-02 09:00 to 2026-03-03 11:30, 紧急. */
    static void fillLeave(Activity form, String reason) {
        // editByHint matches by prefix, so "请选择(必填)" finds the leave-type field, whose tap opens
        // the bottom list.
        tap(editByHint(form, "请选择(必填)"));
        pickFromPopup("事假");
        editByHint(form, "请输入请假事由").setText(reason);
        // rl1 and rl2 are the start and end rows; pickDate opens each one's picker, sets the date
        // and confirms.
        View start = form.findViewById(R.id.rl1);
        pickDate(start, "2026-03-02 09:00");
        pickDate(form.findViewById(R.id.rl2), "2026-03-03 11:30");
        // The trailing "=" makes editByHint require a hint of exactly "请选择", so it cannot hit the
        // "请选择(必填)" field above.
        tap(editByHint(form, "请选择="));
        pickFromPopup("紧急");
    }
}
