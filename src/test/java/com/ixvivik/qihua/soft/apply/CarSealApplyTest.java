/*
 * Tests two fixed application types, a seal and a car, each passing through three users. ZHANGSAN
 * fills and submits the form, WANGFANG approves it from the approval inbox, and ZHAOMIN does the
 * handling: sealing, or sending a car with a driver and taking it back. Each step helper at the
 * bottom clicks a view, then takes the screen that click started and hands results back with
 * returnResult. That chain only works if the helpers are called in the order the screens open.
 * Outcomes are checked both in screen texts and in the database through dbSevice, where flow() and
 * car() read the stored state.
 */
package com.ixvivik.qihua.soft.apply;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.contacts.ChooserSteps;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.InformMe.InformMeActivity;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseDriver;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseVehicle;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixvivik.qihua.soft.customApply.ApprovalSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CarSealApplyTest {

    /** A seal application: apply, the approver agrees from the 审批 row, the handler seals it; one opinion. */
    @Test
    public void sealApplyApproveSeal() {
        Activity main = login(ZHANGSAN);
        // The type button picks which form opens, and the form class passed in is the screen
        // expected to open.
        Activity form = newApplication(main, R.id.apply_type_seal, AddChapterApply.class);
        form.findViewById(R.id.apply_seal_type).performClick();
        // The type popup is only there once the click's queued work has run, so the pick comes
        // after idle.
        TestApp.idle();
        pickFromPopup("合同章");
        ((EditText) form.findViewById(R.id.apply_seal_count)).setText("2");
        // the picker widget takes its preset as "yyyy-MM-dd HH:mm" and shows the day part here
        pickDate(form.findViewById(R.id.apply_start_time), "2026-03-05 09:00");
        fillCommon(form, "签订采购合同");
        submit(form);
        // The first stored application of the applicant is read back from the database, and its
        // state text must read 审批中 right after submit.
        YqflowInfo sent = QIhuaAPP.getInstance().dbSevice().getMyApplyFlowInfo(0, 2).get(0);
        assertEquals("审批中", YqflowState.getStateText(sent));

        main = switchUser(main, WANGFANG);
        // The assertion below pins this service row to the approval inbox.
        Activity inbox = openServiceRow(main, 13);
        assertTrue(inbox instanceof ApprovalMsgActivity);
        tapText(inbox, "签订采购合同");
        Activity detail = next(inbox, ApplySealDetailActivity.class);
        String shown = texts(detail);
        // The handler chosen in fillCommon must show right after the 知会人 label, so the handler is
        // also the notified person.
        assertTrue(shown, shown.contains("合同章") && shown.contains("2026-03-05") && shown.contains("知会人|赵敏|"));
        answer(detail, "同意", "同意盖章");

        main = switchUser(main, ZHAOMIN);
        Activity notices = openServiceRow(main, 12);
        assertTrue(notices instanceof NoticeFlowActivity);
        tapText(notices, "签订采购合同");
        detail = next(notices, ApplySealDetailActivity.class);
        // The handler's answer uses the same bottom-bar and opinion path as the approver's, with
        // 已盖章 as the menu entry.
        answer(detail, "已盖章", "已盖两次");
        assertTrue(texts(detail), texts(detail).contains("已盖章"));

        main = switchUser(main, ZHANGSAN);
        notices = openServiceRow(main, 12);
        tapText(notices, "签订采购合同");
        detail = next(notices, ApplySealDetailActivity.class);
        // The applicant sees both the new state and the handler's remark, through the same notice
        // row the handler used.
        assertTrue(texts(detail), texts(detail).contains("已盖章") && texts(detail).contains("已盖两次"));
        // Tapping the approver's name opens that approver's opinion only, with the text entered in
        // the approval step.
        tapText(detail, "王芳");
        Activity opinion = next(detail, SpecificApprovalOpinionActivity.class);
        assertTrue(texts(opinion), texts(opinion).contains("王芳") && texts(opinion).contains("同意盖章"));
    }

    /** A car application: approved, the handler sends a car with a driver and takes it back. */
    @Test
    public void carApplyOutAndBack() {
        Activity main = login(ZHANGSAN);
        Activity form = newApplication(main, R.id.apply_type_car, AddVehicleApply.class);
        form.findViewById(R.id.apply_car_type).performClick();
        TestApp.idle();
        pickFromPopup("轿车");
        pickDate(form.findViewById(R.id.apply_start_time), "2026-03-05 09:00");
        pickDate(form.findViewById(R.id.apply_end_time), "2026-03-05 17:00");
        ((EditText) form.findViewById(R.id.apply_from_place)).setText("公司");
        ((EditText) form.findViewById(R.id.apply_to_place)).setText("机场");
        ((EditText) form.findViewById(R.id.apply_person_count)).setText("3");
        ((android.widget.CheckBox) form.findViewById(R.id.apply_fast)).setChecked(true);
        fillCommon(form, "接送客户");
        submit(form);

        main = switchUser(main, WANGFANG);
        // urgent (加急) and waiting for 王芳: it pops up when her screen comes back on
        main.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
        main.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_ON));
        settle();
        assertEquals(ScreenPopupActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Activity inbox = openServiceRow(main, 13);
        tapText(inbox, "接送客户");
        // An empty opinion is enough to agree.
        answer(next(inbox, ApplyCarDetailActivity.class), "同意", "");

        main = switchUser(main, ZHAOMIN);
        Activity informed = openTile(main, "知会我的");
        assertTrue(String.valueOf(informed), informed instanceof InformMeActivity);
        assertTrue(texts(informed), texts(informed).contains("接送客户"));
        tapText(informed, "接送客户");
        Activity detail = next(informed, ApplyCarDetailActivity.class);
        // Sending a car opens the vehicle chooser first; the driver chooser is only started by the
        // detail after the vehicle result has come back.
        tapText(detail, "派车");
        Activity cars = next(detail, ChooseVehicle.class);
        tickRow(cars, "京A12345");
        cars.findViewById(R.id.title_layout_rightRel).performClick();
        returnResult(cars);
        Activity drivers = next(detail, ChooseDriver.class);
        tickRow(drivers, "赵敏");
        drivers.findViewById(R.id.title_layout_rightRel).performClick();
        returnResult(drivers);
        // A last confirmation dialog follows both choices, and only its OK stores the dispatch.
        dialogOk();
        assertEquals("已派车", YqflowState.getStateText(flow()));
        // A sent car is stored with carState 1 and goes back to 0 once it is taken back.
        assertEquals(1, car("京A12345").carState);

        tapText(detail, "收车");
        // The mileage field is found in the latest dialog's view tree by its hint.
        EditText mileage = (EditText) findHint(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "里程(公里)");
        mileage.setText("86");
        dialogOk();
        assertEquals("已收车", YqflowState.getStateText(flow()));
        assertEquals(0, car("京A12345").carState);
        // The expected value adds the 86 typed above to the car's earlier reading, which puts that
        // reading at 12000.
        assertEquals(12086, car("京A12345").kmValue);
    }

    // ---- steps ----

    /** 应用 → 我的申请 → "+" → the type. */
    static Activity newApplication(Activity main, int typeId, Class<?> form) {
        // Opens the application list from the grid tile, taps "+" and picks the type by its view
        // id, checking each screen's class on the way, and returns the form of the class asked
        // for.
        Activity mine = openTile(main, "我的申请");
        assertTrue(String.valueOf(mine), mine instanceof MyApplyActivity);
        mine.findViewById(R.id.iv_add).performClick();
        TestApp.idle();
        Activity types = next(mine, ChooseApplyTypeActivity.class);
        types.findViewById(typeId).performClick();
        TestApp.idle();
        return next(types, form);
    }

    /** Reason, urgent, 王芳 as approver and 赵敏 as handler, through the people chooser. */
    static void fillCommon(Activity form, String reason) {
        ((EditText) form.findViewById(R.id.apply_reason)).setText(reason);
        choose(form, R.id.apply_approval_users, "王芳");
        choose(form, R.id.apply_exe_users, "赵敏");
    }

    /**
     * Opens the people chooser from a form field, ticks one person by name in the organization
     * view, confirms, and hands the choice back to the form; the form must be in front when it is
     * called.
     */
    static void choose(Activity form, int field, String name) {
        form.findViewById(field).performClick();
        TestApp.idle();
        Activity chooser = next(form, Message_Choose.class);
        ChooserSteps.tick(ChooserSteps.organize(chooser), name);
        ChooserSteps.confirm(chooser);
        returnResult(chooser);
    }

    /**
     * Sends from the title bar's right button and answers the confirmation with 确定.
     */
    static void submit(Activity form) {
        form.findViewById(R.id.title_layout_rightRel).performClick();
        TestApp.idle();
        confirm("确定");
    }

    /** A menu entry of the detail's bottom bar, then the opinion screen with this text. */
    static void answer(Activity detail, String menu, String text) {
        tapText(detail, menu);
        Activity comments = next(detail, InputCommentsActivity.class);
        ((EditText) comments.findViewById(R.id.tv_content_infor)).setText(text);
        comments.findViewById(R.id.title_layout_rightRel).performClick();
        TestApp.idle();
        returnResult(comments);
        // Once the opinion is handed back, settle lets the detail screen store and show the new
        // state before anything is asserted.
        settle();
    }

    /**
     * Climbs from the matching text up through its parents to the row that holds the tick box; if
     * no ancestor has img_check the climb runs off the top and throws.
     */
    static void tickRow(Activity list, String text) {
        View row = findText(list, text);
        while (row.findViewById(R.id.img_check) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.img_check).performClick();
        TestApp.idle();
    }

    /**
     * Takes the most recent dialog, which must be an AlertDialog, and presses its positive button.
     */
    static void dialogOk() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Depth-first search in child order that returns the first EditText whose hint matches, or
     * null; a missing hint compares as the string "null".
     */
    static View findHint(View v, String hint) {
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findHint(((android.view.ViewGroup) v).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first flow record in the database that the state assertions read.
     */
    static YqflowInfo flow() {
        return QIhuaAPP.getInstance().dbSevice().getFlowAll(0, 1004).get(0);
    }

    /**
     * Linear search over all stored cars by plate number; a missing car fails the test with that
     * number instead of returning null.
     */
    static CarInfo car(String number) {
        for (CarInfo car : QIhuaAPP.getInstance().dbSevice().getFlowCarInfo(-1)) {
            if (number.equals(car.carNumber)) {
                return car;
            }
        }
        throw new AssertionError("no car " + number);
    }
}
