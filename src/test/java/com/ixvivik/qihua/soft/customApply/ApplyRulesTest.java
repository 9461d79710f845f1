/*
 * Checks the rules behind the approval forms: which required field is reported first, the amount
 * shown grouped and in words, a time range's length, the date picker keeping a valid day, levels
 * approving in order, and revoking. Forms come from ApplyFormTest.openForm, and sent applications
 * from ApplyFlowTest. Outcomes are read from the latest toast, the joined screen text, or rows in
 * ApplyDbManager. submitTap presses submit without confirming, so a failed check's toast can be
 * read, and sent counts the stored rows.
 */
package com.ixvivik.qihua.soft.customApply;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.soft.customApply.activities.ApplyDetailActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyOptCommentActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.view.datepicker.ImproveDatePickerView;
import com.ixvivik.qihua.view.datepicker.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixvivik.qihua.soft.customApply.ApprovalSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class ApplyRulesTest {

    /**
     * A required field left empty is refused by the form's own check and nothing is sent; so is a
     * required time range with only its start.
     */
    @Test
    public void requiredFields() {
        Activity form = ApplyFormTest.openForm(login(ZHANGSAN), "请假申请");
        // With nothing filled, the first failing check speaks; checks run in this order: type,
        // reason, start time, end time.
        submitTap(form);
        assertEquals("请选择请假类型", lastToast());
        tap(editByHint(form, "请选择(必填)"));
        pickFromPopup("病假");
        submitTap(form);
        assertEquals("请填写请假事由", lastToast());
        editByHint(form, "请输入请假事由").setText("发烧");
        submitTap(form);
        assertEquals("请选择开始时间", lastToast());
        // No stored row means the refusal happened before anything was sent.
        assertEquals(0, sent());

        // Only the start is set, so the next refusal is for the missing end.
        pickDate(form.findViewById(R.id.rl1), "2026-03-02 09:00");
        submitTap(form);
        assertEquals("请选择结束时间", lastToast());
        assertEquals(0, sent());
    }

    /** The amount field groups thousands as typed and writes the amount in words (NumberToCN). */
    @Test
    public void sumsAndAmountsInWords() {
        Activity form = ApplyFormTest.openForm(login(ZHANGSAN), "报销申请");
        EditText amount = editByHint(form, "请输入金额");
        TextView words = form.findViewById(R.id.name_tv_Capital);
        // Typing "12345.6" is regrouped in place to "12,345.6", and the words give 万, 仟, 佰, 拾 and
        // 元 with 陆角 for the .6.
        amount.setText("12345.6");
        assertEquals("12,345.6", amount.getText().toString());
        assertEquals("壹万贰仟叁佰肆拾伍元陆角", words.getText().toString());
        amount.setText("1005.07");
        // Inner zeros show as 零: 1005.07 has no hundreds, tens or 角, giving 零伍元 and 零柒分.
        assertEquals("壹仟零伍元零柒分", words.getText().toString());
        amount.setText("100000");
        assertEquals("100,000", amount.getText().toString());
        // A whole amount ends in 整, and 100000 reads as 壹拾万.
        assertEquals("壹拾万元整", words.getText().toString());
        amount.setText("10000000");
        assertEquals("壹仟万元整", words.getText().toString());
        amount.setText("0.5");
        // Below one yuan there is no 元 part, only 伍角.
        assertEquals("伍角", words.getText().toString());

        editByHint(form, "请输入(必填)").setText("差旅");
        amount.setText("2300.5");
        submitTap(form);
        confirm("确定");
        Flow2flowinfo flow = ApplyDbManager.getInstance().getFlow2flowinfoList(1, 0, 0).get(0);
        // The stored description keeps the amount as shown, with its grouping comma.
        assertTrue(flow.descinfo, flow.descinfo.contains("报销金额：2,300.5"));
    }

    /** The length of a time range is worked out from its ends; an end before the start is refused. */
    @Test
    public void timeIntervals() {
        Activity form = ApplyFormTest.openForm(login(ZHANGSAN), "请假申请");
        pickDate(form.findViewById(R.id.rl1), "2026-03-02 09:00");
        pickDate(form.findViewById(R.id.rl2), "2026-03-03 11:30");
        // From 2026-03-02 09:00 to 2026-03-03 11:30 is 26.5 hours, shown as 1天2小时30分.
        assertEquals("1天2小时30分", ((TextView) form.findViewById(R.id.time_picker_time_tv3)).getText().toString());
        pickDate(form.findViewById(R.id.rl2), "2026-03-02 17:45");
        // On the same day, 09:00 to 17:45 is 8 hours 45 minutes, with no 天 part.
        assertEquals("8小时45分", ((TextView) form.findViewById(R.id.time_picker_time_tv3)).getText().toString());

        tap(editByHint(form, "请选择(必填)"));
        pickFromPopup("年假");
        editByHint(form, "请输入请假事由").setText("休假");
        // The end, 03-01 18:00, falls before the start, 03-02 09:00; all other fields are filled,
        // so only this rule refuses.
        pickDate(form.findViewById(R.id.rl2), "2026-03-01 18:00");
        submitTap(form);
        assertEquals("结束时间不能小于开始时间", lastToast());
        assertEquals(0, sent());
    }

    /**
     * The date picker reads a date with seconds, builds its columns once for a second date, and
     * turning 29 February to a common year gives the 28th.
     */
    @Test
    public void datePickerKeepsTheDateValid() {
        Activity form = ApplyFormTest.openForm(login(ZHANGSAN), "加班申请");
        // The row's own text view has no listener, so the loop climbs to the ancestor that opens
        // the picker.
        View row = form.findViewById(R.id.time_picker_time_tv);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImproveDatePickerView picker = dialog.getWindow().findViewById(R.id.datePickerView);
        // The date carries seconds; the child count staying 3 shows that setting a second date did
        // not build the columns again.
        picker.setDate(picker.getType(), "2024-02-29 09:00:30");
        assertEquals(3, picker.getChildCount());

        // The year wheel is the first child of the picker's first child.
        PickerView year = (PickerView) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
        int before = year.getSelection();
        long t = SystemClock.uptimeMillis();
        // The test presses at y 500 and drags upward one pixel at a time until the year selection
        // changes, then releases.
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        for (int y = 499; y > 0 && year.getSelection() == before; y--) {
            year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
        // Waits up to 100 rounds of 20 ms, 2 seconds in all, for the wheel to settle on 2025.
        for (int i = 0; i < 100 && !picker.getYearAndMonth().startsWith("2025"); i++) {
            SystemClock.sleep(20);
            TestApp.idle();
        }
        dialog.getWindow().findViewById(R.id.alertDialog_ok).performClick();
        TestApp.idle();
        // 2025 has no 29 February, so the day becomes 28.
        assertEquals("2025-02-28", ((TextView) form.findViewById(R.id.time_picker_time_tv)).getText().toString());
    }

    /**
     * Levels approve in order: the second level has nothing until the first agrees, and a 不同意 on the
     * first level ends the application before it reaches the second.
     */
    @Test
    public void whoMayApprove() {
        Activity main = login(ZHANGSAN);
        ApplyFlowTest.sendLeave(main, "回老家办事");

        main = switchUser(main, ZHAOMIN);
        // The second approver's unhandled count is 0 while the first level has not acted.
        assertEquals("the second level has nothing yet", 0,
                ApplyDbManager.getInstance().getFLow2CApproveUnhandleCount(0, 1004));

        main = switchUser(main, WANGFANG);
        Activity detail = ApplyFlowTest.openWaiting(main, "请假申请");
        tapText(detail, "不同意");
        Activity comment = next(detail, ApplyOptCommentActivity.class);
        editByHint(comment, "请输入不同意的理由").setText("人手不够");
        comment.findViewById(R.id.title_layout_rightRel).performClick();
        TestApp.idle();
        // The comment screen finished with a result; returnResult passes it to the detail screen,
        // and settle waits for the server events that follow.
        returnResult(comment);
        settle();
        String shown = texts(detail);
        // texts joins views with '|', so "|同意|" would match only a view whose whole text is 同意.
        assertTrue(shown, shown.contains("(不同意)") && !shown.contains("|同意|"));

        main = switchUser(main, ZHAOMIN);
        // The second level's approval list stays empty after the first level refuses.
        assertEquals("a refused application never reaches the next level", 0,
                ApplyDbManager.getInstance().getapproveFlow2flowinfoList(2, 0, 0).size());
    }

    /**
     * Revoking is offered while the application is open and refused by the server once it is approved;
     * 修改 is offered only for a revoked or refused one.
     */
    @Test
    public void revokeAndModify() {
        Activity main = login(ZHANGSAN);
        ApplyFlowTest.sendExpense(main, "出差打车", "230");
        Activity detail = ApplyFlowTest.openMine(main, "报销申请");
        String shown = texts(detail);
        // While the application is open, its owner sees 撤回 and no 修改.
        assertTrue(shown, shown.contains("撤回") && !shown.contains("修改"));

        main = switchUser(main, WANGFANG);
        Activity approval = ApplyFlowTest.openWaiting(main, "报销申请");
        tapText(approval, "同意");
        Activity comment = next(approval, ApplyOptCommentActivity.class);
        // 同意 is confirmed with no comment typed.
        comment.findViewById(R.id.title_layout_rightRel).performClick();
        TestApp.idle();
        returnResult(comment);
        settle();

        main = switchUser(main, ZHANGSAN);
        detail = ApplyFlowTest.openMine(main, "报销申请");
        tapText(detail, "撤回");
        confirm("确定");
        Flow2flowinfo flow = ApplyDbManager.getInstance().getFlow2flowinfoList(1, 0, 0).get(0);
        // After approval, a revoke attempt leaves Revoke at 0 and handlestate at 1, and 修改 is
        // still not offered.
        assertEquals("an approved application is not revoked", 0, flow.Revoke);
        assertEquals(1, flow.handlestate);
        assertFalse(texts(detail), texts(detail).contains("修改"));
    }

    /**
     * Presses submit and idles without confirming, so a refusal's toast can be read right after.
     */
    private static void submitTap(Activity form) {
        form.findViewById(R.id.title_right_menu).performClick();
        TestApp.idle();
    }

    /**
     * The number of stored applications, read with the same query the other tests use for sent
     * forms.
     */
    private static int sent() {
        return ApplyDbManager.getInstance().getFlow2flowinfoList(1, 0, 0).size();
    }
}
