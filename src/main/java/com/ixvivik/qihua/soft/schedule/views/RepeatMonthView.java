/*
 * Builds a picker for monthly repeat days. It shows a grid of 35 cells: the first 31 toggle days
 * 1–31 and the rest are blank. A separate checkbox stands for the last day of the month. Selected
 * days live in checkDates as decimal strings, and the grid adapter both reads that list to colour
 * cells and changes it on click. getRepeatIds, getRepeatLast and getRepeatInfo turn the selection
 * into stored and display forms, and restoreRepeatInfo loads it back. getView must run before the
 * other methods that touch the checkbox, because the checkbox and adapter only exist after
 * inflation.
 */
package com.ixvivik.qihua.soft.schedule.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RepeatMonthView {
    private Context context;
    private View view;
    /**
     * Holds days such as "3" or "15" in click order. They are sorted in place only when ids or
     * text are built, so the order can change after any getter call.
     */
    private List<String> checkDates = new ArrayList<>();
    /**
     * One seventh of this width becomes each grid cell's height.
     */
    private int screenW;
    private OnRepeatInfoChangeListener onRepeatInfoChangeListener;
    private CheckBox checkBox;
    private RepeatMonthAdapter adapter;

    public RepeatMonthView(Context context) {
        this.context = context;
        screenW = ToolUtils.getScreenWidth(context);
    }

    public View getView() {
        // Inflation and adapter creation happen once, so later calls return the same view and the
        // selection survives.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_schedule_repeat_month, null);
            GridView gridView = (GridView) view.findViewById(R.id.gridview_repeat_month);
            adapter = new RepeatMonthAdapter();
            gridView.setAdapter(adapter);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox_repeat_month);
        }
        // This is set again on every call, which replaces the previous listener rather than adding
        // one. setChecked in restoreRepeatInfo also fires it when the checked state actually
        // changes.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onRepeatInfoChangeListener != null) {
                    onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
                }
            }
        });
        return view;
    }

    public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
        this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
    }

    /**
     * Sorts checkDates in place as a side effect. Example: days "15","3" plus the last-day flag
     * give "每月3日、15日重复，每月最后一天重复" (the same text ScheduleConfig.getMonthRepeatInfo
     * gives). With nothing selected it returns "".
     */
    public String getRepeatInfo() {
        sortCheckDates();

        String result = "";
        for (String day : checkDates) {
            result += day + "日、";
        }
        // Example: sorted ["3","15"] builds "3日、15日、" and the trailing "、" is cut to give
        // "3日、15日". With no days the string stays empty and gets no "每月…重复" wrapper.
        if (result.endsWith("、")) {
            result = result.substring(0, result.length() - 1);
        }
        if (!TextUtils.isEmpty(result)) {
            result = "每月" + result + "重复";
        }

        if (getRepeatLast() == 1) {
            if (!TextUtils.isEmpty(result)) {
                result += "，每月最后一天重复";
            } else {
                result = "每月最后一天重复";
            }
        }

        return result;
    }
    
    /**
     * Compares numerically, because string order would put "10" before "9". Integer.valueOf throws
     * NumberFormatException for any entry that is not a plain integer, such as one restored from a
     * malformed id string.
     */
    private void sortCheckDates(){
        Collections.sort(checkDates, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (Integer.valueOf(o1) > Integer.valueOf(o2)){
                    return 1;
                }
                if (Integer.valueOf(o1) < Integer.valueOf(o2)){
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Joins the sorted days with commas, for example ["15","3"] gives "3,15". An empty selection
     * gives "". restoreRepeatInfo splits this same format back apart.
     */
    public String getRepeatIds() {
        sortCheckDates();

        String result = "";
        for (String day : checkDates) {
            result += day + ",";
        }
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Returns 1 when the last-day box is ticked and 0 otherwise. checkBox is null until getView
     * has run.
     */
    public int getRepeatLast() {
        return checkBox.isChecked() ? 1 : 0;
    }

    /**
     * Restores state, checkbox first and then days. For example, "3,15" becomes ["3","15"], and a
     * null or empty string leaves no days. Parts are stored exactly as split, so a cell only
     * highlights for entries written exactly as "1" to "31".
     */
    public void restoreRepeatInfo(String repeatIds, int repeatLast) {
        checkBox.setChecked(repeatLast == 1);
        checkDates.clear();
        if (!TextUtils.isEmpty(repeatIds)) {
            String[] days = repeatIds.split(",");
            checkDates.addAll(Arrays.asList(days));
        }
        // Redraws cell highlights for the restored days.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Sends the rebuilt text once more after the days are loaded, since the checkbox callback,
        // if it fired, saw the old days.
        if (onRepeatInfoChangeListener != null) {
            onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
        }
    }

    class RepeatMonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 35 cells: 31 days plus four blank fillers.
            return 35;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each bind builds a fresh cell and no listener or
            // background carries over from another position.
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenW / 7));
            textView.setTextSize(13);
            textView.setTextColor(Color.BLACK);
            // Position p shows day p+1, so 0 shows "1" and 30 shows "31", while 31–34 show
            // nothing.
            textView.setText(position < 31 ? "" + (position + 1) : "");
            // Filler positions map to "32"–"35", which the click handler never adds, so they only
            // highlight if such strings are restored.
            if (checkDates.contains("" + (position + 1))) {
                textView.setBackgroundResource(R.drawable.bg_schedule_repeat_month_item_selected);
            } else {
                textView.setBackgroundResource(R.drawable.bg_schedule_repeat_month_item);
            }
            if (position < 31) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the day by string equality. The listener is told first;
                        // getRepeatInfo sorts checkDates in place, and the grid is then redrawn.
                        if (checkDates.contains("" + (position + 1))) {
                            checkDates.remove("" + (position + 1));
                        } else {
                            checkDates.add("" + (position + 1));
                        }
                        if (onRepeatInfoChangeListener != null) {
                            onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Blank filler cells do not respond to taps.
                textView.setOnClickListener(null);
            }
            return textView;
        }
    }
}
