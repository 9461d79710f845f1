package com.ixvivik.qihua.soft.remind;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.view.datepicker.DatePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reminders and the reminder-time rule: a reminder with one time "立即发送" and one later time; a time
 * in the past is refused; the immediate one reaches the colleague at once, the later one only at its time.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindJobTest {

    /** Taps the time of row `row` of the reminder times and picks an item of its menu. */
    static void remindTime(Activity form, int row, String item) {
        ViewGroup times = form.findViewById(R.id.qihua_spinner);
        ((ViewGroup) times.getChildAt(row)).getChildAt(0).performClick();
        TestApp.idle();
        popupItem(item);
    }

    /** In the date picker the last tap opened: picks this time. */
    static void pick(String time) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePickerView) dialog.findViewById(R.id.datePickerView)).setDate(time);
        dialog.findViewById(R.id.alertDialog_ok).performClick();
        TestApp.idle();
    }

    @Test
    public void aReminderReachesTheColleagueAtItsTimes() {
        Activity main = login(ZHANGSAN);
        Activity list = openApp(main, "提醒");
        click(list, R.id.iv_add);
        Activity form = TestApp.next(list);
        type(form, R.id.remind_description, "客户回访");
        click(form, R.id.set_txfw);
        choosePeople(form, "王芳");
        remindTime(form, 0, "立即发送");
        click(form, R.id.btn_addremind);
        remindTime(form, 1, "自定义");
        pick(later(-1, 0));
        click(form, R.id.title_layout_rightRel);
        assertEquals("提醒时间不能小于当前时间", toast());
        String tomorrow = later(1, 0);
        remindTime(form, 1, "自定义");
        pick(tomorrow);
        click(form, R.id.title_layout_rightRel);
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        List<String[]> sent = query("SELECT RemintTime, RecvUsers FROM qihua_sendremind ORDER BY RemintTime");
        assertEquals(2, sent.size());
        assertEquals(tomorrow + ":00", sent.get(1)[0]);
        assertTrue(sent.get(0)[1], sent.get(0)[1].contains("1001003"));

        // 王芳: the immediate reminder is there, tomorrow's comes tomorrow
        Activity main2 = switchUser(main, WANGFANG);
        Activity list2 = openApp(main2, "提醒");
        ListView received = pageList(list2, R.id.pager, 0, R.id.lv_minutes);
        List<String> rows = rows(received);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("客户回访"));
        assertEquals(1, query("SELECT ID FROM qihua_recvremind").size());
    }
}
