/*
 * Shows an AlertDialog holding a DatePickerView for picking a time of day and reports the result
 * through DatePickerCallBack. An optional default time is joined to a fixed 11-character date
 * prefix before it reaches the picker, and on confirm those 11 characters are dropped again,
 * keeping the next five. Cancel reports false with null, and both buttons close the dialog before
 * calling back.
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
import com.ixvivik.qihua.utils.ToolUtils;

/**
 * 选择时间的对话框
 */

public class TimeSelectDialog {
    public interface DatePickerCallBack {
        void onCallBack(boolean isConfirm, String currentTime);
    }

    public void showPickerView(final Context context,String defaultTime, final DatePickerCallBack datePickerCallBack) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown first and its window's layout is set afterwards; the width is then
        // fixed at 85% of the screen width.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.time_select_dialog);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (0.85 * ToolUtils.getScreenWidth(context));
        window.setAttributes(attributes);
        TextView ok = (TextView) window.findViewById(R.id.alertDialog_ok);
        TextView title = (TextView) window.findViewById(R.id.alertDialog_title);
        TextView cancel = (TextView) window.findViewById(R.id.alertDialog_cancel);
        final DatePickerView datePickerView = (DatePickerView) window.findViewById(R.id.datePickerView);
        // Null or empty means the picker keeps its own starting value.
        if (!TextUtils.isEmpty(defaultTime))
            datePickerView.setDate("2017-08-01 "+defaultTime);
        title.setText("选择时间");
        datePickerView.setOnDateChangeListener(new DatePickerView.OnDateChangeListener() {
            @Override
            public void onDateChange(String currentTime) {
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
                    datePickerCallBack.onCallBack(true, datePickerView.getCurrentDate().substring(11,16));
            }
        });
    }

    /**
     * Without a callback the choice is discarded when the dialog closes.
     */
    public void showPickerView(final Context context) {
        showPickerView(context,null,null);
    }

    public void showPickerView(final Context context, final DatePickerCallBack datePickerCallBack) {
        showPickerView(context,null,datePickerCallBack);
    }
}
