/*
 * Lets the user pick how a schedule is reminded from a fixed list of nine rows: none, at the
 * event, six lead times, and a custom time. The current choice comes in through the intent and is
 * marked with a check icon. Tapping a row returns the new type, text and display label at once;
 * the custom row first opens a date picker and returns only when a time is confirmed.
 * getRemindInfo is static and uses no activity state.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

/**
 * 日程提醒设置。进：RemindType、RemindText；选中后以结果码 0 返回 RemindType、RemindText 和显示用的 RemindInfo。
 * RemindType：0 不提醒，1 事件发生时，2 提前（RemindText 为分钟数），3 自定义时间（RemindText 为时间）。
 */
public class RemindViewActivity extends BaseActivity implements View.OnClickListener {

    /** 提前提醒的分钟数，与 ScheduleConfig.getRemindBeforeTime 的取值一致 */
    private static final String[] BEFORE_MINUTES = {"15", "30", "120", "240", "1440", "2880"};

    /**
     * Hold the incoming choice. They only drive the check marks and the custom label, and a tap
     * does not update them because the screen closes with the result.
     */
    private int remindType;
    private String remindText;
    private ListView listView;
    private RemindAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_remind_setting);
        remindType = getIntent().getIntExtra("RemindType", ScheduleConfig.SCHEDULE_REMIND_HAPPEN);
        remindText = getIntent().getStringExtra("RemindText");
        // A missing text becomes empty, so isChecked and getLabel can compare and test it without
        // null checks.
        if (remindText == null) {
            remindText = "";
        }
        RelativeLayout back = (RelativeLayout) findViewById(R.id.title_bar_back);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_bar_title)).setText("提醒");
        findViewById(R.id.title_bar_menu).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listview_schedule_remind);
        adapter = new RemindAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_back) {
            finish();
        }
    }

    /**
     * 第 position 行的提醒：0 不提醒，1 事件发生时，2..7 提前，最后一行自定义
     */
    private void onItemChosen(int position) {
        if (position == 0) {
            returnResult(ScheduleConfig.SCHEDULE_REMIND_NONE, "");
        } else if (position == 1) {
            returnResult(ScheduleConfig.SCHEDULE_REMIND_HAPPEN, "");
        } else if (position < 2 + BEFORE_MINUTES.length) {
            returnResult(ScheduleConfig.SCHEDULE_REMIND_BEFORE, BEFORE_MINUTES[position - 2]);
        } else {
            // The picker opens at the stored custom time only when the current type is custom;
            // otherwise it starts empty.
            String current = remindType == ScheduleConfig.SCHEDULE_REMIND_DEFINE ? remindText : "";
            new QihuaDatePickerDialog(false).showPickerView(this, current, new QihuaDatePickerDialog.DatePickerCallBack() {
                @Override
                public void onCallBack(boolean isOk, String time) {
                    // Cancelling, or getting an empty time, leaves the activity open with nothing
                    // returned.
                    if (isOk && !TextUtils.isEmpty(time)) {
                        returnResult(ScheduleConfig.SCHEDULE_REMIND_DEFINE, time);
                    }
                }

                @Override
                public void clearCallBack() {
                }
            });
        }
    }

    private void returnResult(int type, String text) {
        Intent data = new Intent();
        data.putExtra("RemindType", type);
        data.putExtra("RemindText", text);
        // RemindInfo is built from the same type and text through getRemindInfo, so the label
        // always matches the returned values.
        data.putExtra("RemindInfo", getRemindInfo(type, text));
        // 调用方按结果码 0 读取
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * 与新建日程页显示的文字一致
     */
    public static String getRemindInfo(int type, String text) {
        // An unknown type gives an empty label, and the custom type shows its text unchanged.
        switch (type) {
            case ScheduleConfig.SCHEDULE_REMIND_NONE:
                return "不提醒";
            case ScheduleConfig.SCHEDULE_REMIND_HAPPEN:
                return "事件发生时";
            case ScheduleConfig.SCHEDULE_REMIND_BEFORE:
                return ScheduleConfig.getRemindBeforeTime(text) + "前";
            case ScheduleConfig.SCHEDULE_REMIND_DEFINE:
                return text;
            default:
                return "";
        }
    }

    private boolean isChecked(int position) {
        if (position == 0) {
            return remindType == ScheduleConfig.SCHEDULE_REMIND_NONE;
        } else if (position == 1) {
            return remindType == ScheduleConfig.SCHEDULE_REMIND_HAPPEN;
        } else if (position < 2 + BEFORE_MINUTES.length) {
            // A lead-time row is checked only when its minute string equals RemindText exactly, so
            // "120" matches but " 120" does not.
            return remindType == ScheduleConfig.SCHEDULE_REMIND_BEFORE && BEFORE_MINUTES[position - 2].equals(remindText);
        }
        return remindType == ScheduleConfig.SCHEDULE_REMIND_DEFINE;
    }

    private String getLabel(int position) {
        if (position == 0) {
            return "不提醒";
        } else if (position == 1) {
            return "事件发生时";
        } else if (position < 2 + BEFORE_MINUTES.length) {
            return "提前" + ScheduleConfig.getRemindBeforeTime(BEFORE_MINUTES[position - 2]);
        }
        // The custom row shows the chosen time in parentheses only when a custom time is the
        // current choice.
        if (remindType == ScheduleConfig.SCHEDULE_REMIND_DEFINE && !TextUtils.isEmpty(remindText)) {
            return "自定义（" + remindText + "）";
        }
        return "自定义";
    }

    class RemindAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Nine rows: two fixed rows, one per entry of BEFORE_MINUTES, and the custom row last;
            // a new array entry adds a row and shifts the custom row down.
            return 3 + BEFORE_MINUTES.length;
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(RemindViewActivity.this).inflate(R.layout.item_schedule_check, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.schedule_check_name);
            ImageView check = (ImageView) convertView.findViewById(R.id.schedule_check_icon);
            name.setText(getLabel(position));
            check.setVisibility(isChecked(position) ? View.VISIBLE : View.INVISIBLE);
            // The listener is set again on each bind, so a recycled row always reports its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemChosen(position);
                }
            });
            return convertView;
        }
    }
}
