/*
 * Shows a modal dialog that wraps a DatePickerView, with a title that follows the view's year and
 * month and arrow buttons that step a month at a time. The clear, cancel and ok buttons each
 * dismiss the dialog first and then report through DatePickerCallBack, if one was given. An
 * initial time string is trimmed, cut to its first 16 characters and strictly parsed before it
 * reaches the view, so a bad value leaves the view on its own starting date.
 */
package com.ixvivik.qihua.view.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 年月日时分选择对话框，结果格式 "yyyy-MM-dd HH:mm"。
 * 构造参数 showClear 为 true 时显示"清空"按钮，点击它回调 clearCallBack。
 */
public class QihuaDatePickerDialog {

    /**
     * 取消时 onCallBack(false, null)，确定时 onCallBack(true, 选中的时间)，清空时 clearCallBack()
     */
    public interface DatePickerCallBack {
        void onCallBack(boolean isConfirm, String currentTime);

        void clearCallBack();
    }

    /**
     * Fixed at construction; it only decides whether the clear button is visible.
     */
    private final boolean showClear;

    public QihuaDatePickerDialog(boolean showClear) {
        this.showClear = showClear;
    }

    public void showPickerView(Context context, DatePickerCallBack datePickerCallBack) {
        // A null default time makes normalize return null, so setDate is skipped and the view
        // keeps its own starting date.
        showPickerView(context, null, datePickerCallBack);
    }

    /**
     * @param defaultTime 初始时间 "yyyy-MM-dd HH:mm"，为空或格式不对时从当前时间开始
     */
    public void showPickerView(Context context, String defaultTime, final DatePickerCallBack datePickerCallBack) {
        // AlertDialog installs its own layout when it is first shown, so the custom layout is set
        // on the window only after show().
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.qihua_date_picker_dialog);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog is 85% of the screen width, for example 918 px on a screen 1080 px wide.
        attributes.width = (int) (0.85 * context.getResources().getDisplayMetrics().widthPixels);
        window.setAttributes(attributes);

        final DatePickerView datePickerView = (DatePickerView) window.findViewById(R.id.datePickerView);
        final TextView title = (TextView) window.findViewById(R.id.alertDialog_title);
        TextView preMonth = (TextView) window.findViewById(R.id.date_picker_arrow_left);
        TextView nextMonth = (TextView) window.findViewById(R.id.date_picker_arrow_right);
        TextView clear = (TextView) window.findViewById(R.id.clear);
        TextView ok = (TextView) window.findViewById(R.id.alertDialog_ok);
        TextView cancel = (TextView) window.findViewById(R.id.alertDialog_cancel);

        String time = normalize(defaultTime);
        if (time != null) {
            datePickerView.setDate(time);
        }
        // Set once for the starting month; later changes come through the date listener and the
        // arrow handlers, which also refresh it right after stepping.
        title.setText(datePickerView.getYearAndMonth());
        datePickerView.setOnDateChangeListener(new DatePickerView.OnDateChangeListener() {
            @Override
            public void onDateChange(String date) {
                title.setText(datePickerView.getYearAndMonth());
            }
        });
        preMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerView.preMonth();
                title.setText(datePickerView.getYearAndMonth());
            }
        });
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerView.nextMonth();
                title.setText(datePickerView.getYearAndMonth());
            }
        });

        // GONE rather than INVISIBLE, so a hidden clear button takes no space in the row.
        clear.setVisibility(showClear ? View.VISIBLE : View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button dismisses before calling back, so the callback runs with the dialog
                // already closed; a null callback only closes it.
                dialog.dismiss();
                if (datePickerCallBack != null)
                    datePickerCallBack.clearCallBack();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (datePickerCallBack != null)
                    datePickerCallBack.onCallBack(false, null);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (datePickerCallBack != null)
                    datePickerCallBack.onCallBack(true, datePickerView.getCurrentDate());
            }
        });
    }

    /**
     * 取前16位 "yyyy-MM-dd HH:mm"，不能解析时返回 null（DatePickerView.setDate 要求这个格式）
     */
    private static String normalize(String time) {
        // Null and empty input both mean there is no starting time.
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        time = time.trim();
        // Anything shorter than "yyyy-MM-dd HH:mm" cannot hold a full minute value and is rejected
        // before parsing.
        if (time.length() < 16) {
            return null;
        }
        // Extra trailing text, such as a ":ss" seconds part, is dropped so that only the
        // minute-precision prefix is validated and passed on.
        time = time.substring(0, 16);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Non-lenient parsing makes out-of-range fields such as month 13 or hour 25 throw, instead
        // of rolling over into a different valid date.
        format.setLenient(false);
        try {
            // The parsed Date is discarded; parsing only validates, and the checked substring
            // itself is returned.
            format.parse(time);
            return time;
        } catch (ParseException e) {
            return null;
        }
    }
}
