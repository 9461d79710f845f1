/*
 * Lets the user choose whether a repeating schedule never ends or ends on a picked day, and
 * returns that choice when 确定 is pressed. endType and endText hold the state. Every change goes
 * through refresh, which puts the check mark on one of the two rows and shows the date only in the
 * by-date case.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.view.datepicker.PickerType;
import com.ixvivik.qihua.view.datepicker.YxtTimePickerDialog;

/**
 * 结束重复的设置：从不，或到某天（yyyy-MM-dd）为止。
 * 进：endType、endText（可无）；点"确定"以结果码 0 返回 endType、endText。
 */
public class ScheduleRepeatFinishActivity extends BaseActivity implements View.OnClickListener {

    private int endType = ScheduleConfig.REPEAT_FINISH_NONE;
    private String endText = "";
    private ImageView neverCheck;
    private ImageView dateCheck;
    private TextView dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_repeat_finish);
        endType = getIntent().getIntExtra("endType", ScheduleConfig.REPEAT_FINISH_NONE);
        endText = getIntent().getStringExtra("endText");
        if (endText == null) {
            endText = "";
        }
        // Any incoming type other than by-date is reset to never with empty text, so the two
        // fields only ever hold one of those two states.
        if (endType != ScheduleConfig.REPEAT_FINISH_DATE) {
            endType = ScheduleConfig.REPEAT_FINISH_NONE;
            endText = "";
        }

        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.title_bar_menu).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_bar_title)).setText("结束重复");
        ((TextView) findViewById(R.id.title_bar_menu_tv)).setText("确定");
        findViewById(R.id.repeat_finish_never).setOnClickListener(this);
        findViewById(R.id.repeat_finish_date).setOnClickListener(this);
        neverCheck = (ImageView) findViewById(R.id.repeat_finish_never_check);
        dateCheck = (ImageView) findViewById(R.id.repeat_finish_date_check);
        dateText = (TextView) findViewById(R.id.repeat_finish_date_text);
        refresh();
    }

    private void refresh() {
        boolean byDate = endType == ScheduleConfig.REPEAT_FINISH_DATE;
        neverCheck.setVisibility(byDate ? View.INVISIBLE : View.VISIBLE);
        dateCheck.setVisibility(byDate ? View.VISIBLE : View.INVISIBLE);
        // The date text is cleared when switching to never, so an old date does not stay on
        // screen.
        dateText.setText(byDate ? endText : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                // Back finishes without setResult, so the caller receives no data.
                finish();
                break;
            case R.id.title_bar_menu:
                ensure();
                break;
            case R.id.repeat_finish_never:
                endType = ScheduleConfig.REPEAT_FINISH_NONE;
                endText = "";
                refresh();
                break;
            case R.id.repeat_finish_date:
                pickDate();
                break;
        }
    }

    private void pickDate() {
        // The picker starts at the stored end date only when one is set, and it offers year, month
        // and day only.
        new YxtTimePickerDialog.Builder(this)
                .showClear(false)
                .setDate(endType == ScheduleConfig.REPEAT_FINISH_DATE ? endText : "")
                .setPickerType(PickerType.PICKER_YMD)
                .setDatePickerCallBack(new YxtTimePickerDialog.DatePickerCallBack() {
                    @Override
                    public void onCallBack(boolean isOk, String time) {
                        // Cancelling, or getting an empty time, keeps the previous state,
                        // including any earlier date.
                        if (isOk && !TextUtils.isEmpty(time)) {
                            endType = ScheduleConfig.REPEAT_FINISH_DATE;
                            // Keeps only the first 10 characters, the yyyy-MM-dd part, so a value
                            // with a trailing time is cut down to its date.
                            endText = time.length() > 10 ? time.substring(0, 10) : time;
                            refresh();
                        }
                    }

                    @Override
                    public void clearCallBack() {
                    }
                }).show();
    }

    private void ensure() {
        // Confirming by-date without a date shows a toast and keeps the screen open.
        if (endType == ScheduleConfig.REPEAT_FINISH_DATE && TextUtils.isEmpty(endText)) {
            showToast("请选择结束日期");
            return;
        }
        Intent data = new Intent();
        data.putExtra("endType", endType);
        data.putExtra("endText", endText);
        // 调用方按结果码 0 且 data 不为空读取
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
