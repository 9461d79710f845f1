/*
 * Robolectric test that drives a new meeting's start-time picker through its real UI. It logs in,
 * opens the meeting form, taps the start time and then works the dialog: the right arrow moves to
 * the next month and a simulated finger drag moves the hour wheel one row. It then confirms with
 * the OK button and checks that the form shows the same string the picker reported. The helpers
 * send raw touch events to a wheel and read a TextView's text from the dialog.
 */
package com.ixvivik.qihua.view.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    /** Drags a wheel up by one row, as a finger does. */
    static void dragUpOneRow(PickerView wheel) {
        // The drag length is the wheel height / 6.8 * 1.2. For a 340 px wheel that is 50 * 1.2 =
        // 60 px, dragged straight up from the centre.
        float row = wheel.getHeight() / 6.8f * 1.2f;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Down, move and up share one x and are 20 ms apart, so the wheel sees a short vertical
        // drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, y - row, 0));
        TestApp.idle();
        TestApp.idle();
    }

    /** The meeting's start: next month with the arrow, the hour wheel one up, 确定 → the form shows it. */
    @Test
    public void pickMonthAndHourForTheMeetingStart() {
        Activity main = loginZhangSan();
        Activity form = newMeetingForm(main);
        form.findViewById(R.id.start_time_parent).performClick();
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePickerView picker = dialog.findViewById(R.id.datePickerView);
        // This is taken before anything changes, so the month and hour checks below measure their
        // change from this value.
        String before = picker.getCurrentDate();
        String title = text(dialog, R.id.alertDialog_title);

        dialog.findViewById(R.id.date_picker_arrow_right).performClick();
        // A changed title is the only sign checked here that the arrow switched the month.
        assertNotEquals(title, text(dialog, R.id.alertDialog_title));
        // The hour wheel is taken to be the first child of the picker's second child.
        PickerView hours = (PickerView) ((ViewGroup) picker.getChildAt(1)).getChildAt(0);
        dragUpOneRow(hours);
        String chosen = picker.getCurrentDate();
        // Characters 11–12 are parsed as the hour and 5–6 as the month. Both wrap: an hour of 23
        // must become 0, and a month of 12 must become 1 (12 % 12 + 1).
        int hourBefore = Integer.parseInt(before.substring(11, 13));
        assertEquals((hourBefore + 1) % 24, Integer.parseInt(chosen.substring(11, 13)));
        int monthBefore = Integer.parseInt(before.substring(5, 7));
        assertEquals(monthBefore % 12 + 1, Integer.parseInt(chosen.substring(5, 7)));

        dialog.findViewById(R.id.alertDialog_ok).performClick();
        TestApp.idle();
        // This call is fully qualified because the local text(Dialog, int) shadows the statically
        // imported text by name, so the Activity overload can't be reached unqualified.
        assertEquals(chosen, com.ixvivik.qihua.setting.SettingsSteps.text(form, R.id.start_time));
    }

    /**
     * Throws a NullPointerException if the id is not in the dialog and a ClassCastException if the
     * view there is not a TextView.
     */
    static String text(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }
}
