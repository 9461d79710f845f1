/*
 * Builds and shows an AlertDialog around an ImproveDatePickerView whose mode comes from a
 * PickerType, with confirm, cancel and clear buttons. Callers go through Builder, which collects
 * the context, type, initial date, clear flag and callback, then creates a dialog object for one
 * show call. The title and month arrows are chosen per type by configViewByPickerType, which runs
 * after the picker has its date. Each button dismisses the dialog before calling back:
 * onCallBack(true, date) on confirm, onCallBack(false, null) on cancel and clearCallBack on clear.
 */
package com.ixvivik.qihua.view.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;

public class YxtTimePickerDialog {
    public interface DatePickerCallBack {
        void onCallBack(boolean isConfirm, String currentTime);

        /**
         * Called only by the clear button, in place of onCallBack.
         */
        void clearCallBack();
    }

    /**
     * 弹出时间选择器
     *
     * @param context            上下文
     * @param pickerType         弹出选择器类型
     * @param datePickerCallBack 回调
     */
    private void show(final Context context,
                      final PickerType pickerType,
                      String date,
                      boolean showClear,
                      final DatePickerCallBack datePickerCallBack) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.yxt_time_picker_dialog);

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (0.85 * ToolUtils.getScreenWidth(context));
        window.setAttributes(attributes);


        final ImproveDatePickerView datePickerView = (ImproveDatePickerView) window.findViewById(R.id.datePickerView);
        // Type and date go in before configViewByPickerType, because the YMD and ALL titles read
        // the picker's current value.
        datePickerView.setDate(pickerType, date);
        datePickerView.setOnDateChangeListener(new ImproveDatePickerView.OnDateChangeListener() {
            @Override
            public void onDateChange(String currentTime) {

            }
        });

        // For YMD this sets a second date-change listener after the empty one above, to keep the
        // title current.
        configViewByPickerType(window, datePickerView, pickerType);

        TextView clear = (TextView) window.findViewById(R.id.clear);

        // True hides the clear button and false, the Builder default, shows it.
        if (showClear) {
            clear.setVisibility(View.GONE);
        } else {
            clear.setVisibility(View.VISIBLE);
        }

        TextView ok = (TextView) window.findViewById(R.id.alertDialog_ok);

        TextView cancel = (TextView) window.findViewById(R.id.alertDialog_cancel);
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
                // The string's format follows pickerType, as produced by getCurrentDate.
                if (datePickerCallBack != null)
                    datePickerCallBack.onCallBack(true, datePickerView.getCurrentDate(pickerType));
            }
        });
        //清空
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (datePickerCallBack != null)
                    datePickerCallBack.clearCallBack();
            }
        });
    }

    private void configViewByPickerType(Window window, ImproveDatePickerView datePickerView, PickerType pickerType) {
        // pickerType must be non-null, since switching on a null enum throws NullPointerException.
        switch (pickerType) {
            case PICKER_YMD:
                configPickerYMDView(window, datePickerView, pickerType);
                break;
            case PICKER_YM:
                configPickerYMView(window);
                break;
            case PICKER_ALL:
                configPickerAllView(window, datePickerView);
                break;
            case PICKER_HM:
                configPickerHMView(window);
                break;

        }
    }

    /**
     * Only this type shows the month arrows; each click moves the picker one month and rewrites
     * the title from getYearAndMonth.
     */
    private void configPickerAllView(Window window, final ImproveDatePickerView datePickerView) {
        final TextView title = (TextView) window.findViewById(R.id.alertDialog_title);
        title.setText(datePickerView.getYearAndMonth());
        TextView preMonth = (TextView) window.findViewById(R.id.date_picker_arrow_left);
        TextView nextMonth = (TextView) window.findViewById(R.id.date_picker_arrow_right);
        preMonth.setVisibility(View.VISIBLE);
        nextMonth.setVisibility(View.VISIBLE);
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

    }


    private void configPickerYMDView(Window window, final ImproveDatePickerView datePickerView, final PickerType pickerType) {
        final TextView title = (TextView) window.findViewById(R.id.alertDialog_title);
        // The first ten characters of the current date, rewritten on every date change.
        title.setText(datePickerView.getCurrentDate(pickerType).substring(0, 10));
        datePickerView.setOnDateChangeListener(new ImproveDatePickerView.OnDateChangeListener() {
            @Override
            public void onDateChange(String currentTime) {
                title.setText(datePickerView.getCurrentDate(pickerType).substring(0, 10));
            }
        });
    }

    private void configPickerYMView(Window window) {
        TextView title = (TextView) window.findViewById(R.id.alertDialog_title);
        title.setText("选择日期");
    }

    private void configPickerHMView(Window window) {
        TextView title = (TextView) window.findViewById(R.id.alertDialog_title);
        title.setText("选择时间");
    }


    /**
     * Fields start at Java defaults, showClear false and the rest null, so setPickerType must be
     * called before show.
     */
    public static class Builder {

        boolean showClear;
        Context context;
        DatePickerCallBack datePickerCallBack;
        PickerType pickerType;
        String date;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder showClear(boolean showClear) {
            this.showClear = showClear;
            return this;
        }

        public Builder setDate(String date) {
            this.date = date;
            return this;
        }


        public Builder setPickerType(PickerType pickerType) {
            this.pickerType = pickerType;
            return this;
        }

        public Builder setDatePickerCallBack(DatePickerCallBack datePickerCallBack) {
            this.datePickerCallBack = datePickerCallBack;
            return this;
        }

        public void show() {
            // Each call creates a new dialog object, so one Builder can show the same settings
            // repeatedly.
            new YxtTimePickerDialog().show(context, pickerType, date, showClear, datePickerCallBack);
        }
    }
}
