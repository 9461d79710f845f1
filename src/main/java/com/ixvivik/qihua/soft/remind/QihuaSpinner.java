/*
 * Vertical list of reminder rows built in code. Each SpinnerData in rows is the model for one row,
 * and all row views are rebuilt from rows whenever a row is added or removed or the option lists
 * change. Tapping a row's time opens a popup of timeItems, where the custom item opens a date
 * picker instead. Tapping its method opens a popup of typeItems. Either choice is written straight
 * into that row's SpinnerData, and the listener is told the picked position and which list it came
 * from. The delete icon is hidden while there is only one row, so at least one row stays once
 * setData has run.
 */
package com.ixvivik.qihua.soft.remind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒时间的多行选择。每行：提醒时间（data1 中的一项，选"自定义"时弹出时间选择）、
 * 提醒方式（data2 中的一项：1 弹窗提醒，2 电话提醒）、删除按钮（只剩一行时不能删）。
 */
public class QihuaSpinner extends LinearLayout {

    public interface OnSpinnerSelectedListener {
        /**
         * @param position 选中项在列表中的位置
         * @param type     0 提醒时间列表，1 提醒方式列表
         */
        void selectItem(int position, int type);

        /**
         * Called after a row has been removed and the rows rebuilt.
         */
        void deleteItem();
    }

    /** 一行的选择结果 */
    public static class SpinnerData {
        /** 提醒时间：data1 中的文字或自定义的时间 */
        public String time;
        /** 提醒方式：1 弹窗提醒，2 电话提醒 */
        public int type = 1;

        public String getTime() {
            return time;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * A row's type is its 1-based position in typeItems, so typeItems lists the popup method first
     * and the phone method second.
     */
    public static final int TYPE_POPUP = 1;
    public static final int TYPE_PHONE = 2;

    private List<String> timeItems = new ArrayList<>();
    private List<String> typeItems = new ArrayList<>();
    /**
     * Order matches the rows on screen; getSpinnerData returns this same list.
     */
    private final List<SpinnerData> rows = new ArrayList<>();
    private OnSpinnerSelectedListener listener;

    public QihuaSpinner(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public QihuaSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnSpinnerSelectedListener(OnSpinnerSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置两个列表的内容；还没有行时建第一行
     */
    public void setData(List<String> timeItems, List<String> typeItems) {
        // The given lists are kept rather than copied; null becomes an empty list.
        this.timeItems = timeItems == null ? new ArrayList<String>() : timeItems;
        this.typeItems = typeItems == null ? new ArrayList<String>() : typeItems;
        // The first call creates one default row; later calls redraw the existing rows so their
        // labels follow the new lists.
        if (rows.isEmpty()) {
            addItem();
        } else {
            rebuild();
        }
    }

    public int GetCount() {
        return rows.size();
    }

    /**
     * 加一行，默认取第一项时间和弹窗提醒
     */
    public void addItem() {
        SpinnerData data = new SpinnerData();
        // With an empty time list, the row starts with an empty time and shows the "please choose"
        // text.
        data.time = timeItems.isEmpty() ? "" : timeItems.get(0);
        data.type = TYPE_POPUP;
        rows.add(data);
        rebuild();
    }

    public List<SpinnerData> getSpinnerData() {
        return rows;
    }

    /**
     * 是否有一行选了电话提醒
     */
    public boolean isHastTelRemind() {
        for (SpinnerData data : rows) {
            if (data.type == TYPE_PHONE) {
                return true;
            }
        }
        return false;
    }

    private void rebuild() {
        // Every row view is recreated, and each row's listeners capture the SpinnerData for their
        // index at build time.
        removeAllViews();
        for (int i = 0; i < rows.size(); i++) {
            addView(createRow(i));
        }
    }

    private View createRow(final int index) {
        final SpinnerData data = rows.get(index);
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 10dp of padding converted to pixels; for example, 15 px at density 1.5.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);

        final TextView timeView = new TextView(context);
        timeView.setText(TextUtils.isEmpty(data.time) ? "请选择" : data.time);
        timeView.setTextColor(Color.BLACK);
        timeView.setTextSize(15);
        // Weights 3 and 2 split the remaining width between time and method after the delete icon
        // takes its own width.
        row.addView(timeView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));

        final TextView typeView = new TextView(context);
        typeView.setText(getTypeText(data.type));
        typeView.setTextColor(Color.BLACK);
        typeView.setTextSize(15);
        row.addView(typeView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));

        ImageView delete = new ImageView(context);
        delete.setImageResource(R.drawable.del_jianhao);
        // INVISIBLE rather than GONE keeps the icon's width, so a single row lines up with rows
        // that show the icon.
        delete.setVisibility(rows.size() > 1 ? VISIBLE : INVISIBLE);
        row.addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ListPopup(getContext()).show(v, timeItems, new ListPopup.ClickItemListener() {
                    @Override
                    public void onClick(int position) {
                        String item = timeItems.get(position);
                        // The custom entry is matched by its text, so it works wherever it sits in
                        // timeItems.
                        if ("自定义".equals(item)) {
                            pickCustomTime(data, timeView, position);
                        } else {
                            data.time = item;
                            timeView.setText(item);
                            notifySelected(position, 0);
                        }
                    }
                });
            }
        });
        typeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ListPopup(getContext()).show(v, typeItems, new ListPopup.ClickItemListener() {
                    @Override
                    public void onClick(int position) {
                        // Position 0 becomes type 1 (popup) and position 1 becomes type 2 (phone).
                        data.type = position + 1;
                        typeView.setText(getTypeText(data.type));
                        notifySelected(position, 1);
                    }
                });
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rows.size() > 1) {
                    // Removes by object, so the removed row is the one whose icon was tapped.
                    rows.remove(data);
                    rebuild();
                    if (listener != null) {
                        listener.deleteItem();
                    }
                }
            }
        });
        return row;
    }

    private void pickCustomTime(final SpinnerData data, final TextView timeView, final int position) {
        Context context = getContext();
        // The picker needs an Activity; with any other context, choosing the custom item does
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        // The current value goes to the picker only if it has at least 16 characters and starts
        // with a digit; a preset label fails this test, so the picker starts empty.
        String current = data.time != null && data.time.length() >= 16 && Character.isDigit(data.time.charAt(0)) ? data.time : "";
        new QihuaDatePickerDialog(false).showPickerView((Activity) context, current, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean isOk, String time) {
                // Cancelling or an empty time leaves the row unchanged; on success the listener
                // gets the position of the custom item.
                if (isOk && !TextUtils.isEmpty(time)) {
                    data.time = time;
                    timeView.setText(time);
                    notifySelected(position, 0);
                }
            }

            @Override
            public void clearCallBack() {
            }
        });
    }

    private String getTypeText(int type) {
        // Falls back to the first label for an out-of-range type, or to empty when there are no
        // labels; for example, type 3 with two labels shows the first label.
        int index = type - 1;
        if (index >= 0 && index < typeItems.size()) {
            return typeItems.get(index);
        }
        return typeItems.isEmpty() ? "" : typeItems.get(0);
    }

    private void notifySelected(int position, int type) {
        if (listener != null) {
            listener.selectItem(position, type);
        }
    }
}
