/*
 * Shows a time-range field with a start row, an end row and an optional duration row that shows
 * the gap between them. setViewType parses the JSON attrs into a TimeInterval, which sets the
 * picker type, the required flag, the titles and hints, optional current-time defaults, and
 * whether the duration row shows. A stored "start,end" value then fills both ends. Tapping the
 * start or end row opens a YxtTimePickerDialog, and a confirmed pick is written into that row and
 * recomputes the duration. The dialog callback, getValue and isValueEnable all go through
 * startDayAndEndDay, which re-reads both text views into startTime and endTime, so those fields
 * are only as fresh as the last such call.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.customApply.JsonBean.TimeInterval;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.soft.customApply.utils.StringUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.datepicker.PickerType;
import com.ixvivik.qihua.view.datepicker.YxtTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimePickerDoubleView extends BaseComponentView {

    private TextView timeTv, timeTv2, timeTv3, timeKey, timeKey2, timeKey3;
    private ImageView timePickerArrow, timePickerArrow2, timePickerArrow3;
    private PickerType pickerType = PickerType.PICKER_YMD;
    private RelativeLayout rl1, rl2, rl3;
    /**
     * Cached copies of the two ends' text. startDayAndEndDay refreshes them, and isValueEnable
     * checks them only after getValue has refreshed them.
     */
    private String startTime = "", endTime = "";
    private boolean isRequired = false;
    private TimeInterval timeInterval;
    private Activity activity;
    /**
     * isDataFormate codes the date format as 1 to 4, and stays 0 if no format label matched.
     * isTime is 1 when the duration row is on. getExtData sends both out.
     */
    private int isDataFormate = 0, isTime = 0;

    /**
     * Only this constructor calls initView itself.
     */
    public TimePickerDoubleView(Activity context) {
        super(context);
        this.activity = context;
        initView();
    }


    /**
     * setEditable reads activity, and both constructors assign it.
     */
    public TimePickerDoubleView(Activity context, String key, String desc) {
        super(context, key, desc);
        this.activity = context;
    }

    @Override
    protected void initView() {

        rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
        rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
        rl3 = (RelativeLayout) view.findViewById(R.id.rl3);
        timePickerArrow = (ImageView) view.findViewById(R.id.time_picker_arrow);
        timePickerArrow2 = (ImageView) view.findViewById(R.id.time_picker_arrow2);
        timePickerArrow3 = (ImageView) view.findViewById(R.id.time_picker_arrow3);
        timeTv = (TextView) view.findViewById(R.id.time_picker_time_tv);
        timeKey = (TextView) view.findViewById(R.id.time_picker_key_tv);

        timeTv2 = (TextView) view.findViewById(R.id.time_picker_time_tv2);
        timeKey2 = (TextView) view.findViewById(R.id.time_picker_key_tv2);

        timeTv3 = (TextView) view.findViewById(R.id.time_picker_time_tv3);
        timeKey3 = (TextView) view.findViewById(R.id.time_picker_key_tv3);

        // Seeds the cached ends from whatever text the layout's views start with.
        startTime = timeTv.getText().toString();
        endTime = timeTv2.getText().toString();
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTime(timeTv);
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTime(timeTv2);
            }
        });
    }

    /**
     * Opens the picker for one end of the range, and returns at once when the component is not
     * editable.
     */
    private void selectTime(View view) {
        if (!editable) return;
        final TextView timeView = (TextView) view;
        String text = timeView.getText().toString();
        // The two placeholder prompts count as no selection, so the dialog is not handed them as a
        // date.
        if (text.equals("请选择(非必填)") || text.equals("请选择(必填)")) {
            text = "";
        }
        // The dialog offers its clear button only for required fields, following isRequired.
        YxtTimePickerDialog.Builder builder = new YxtTimePickerDialog.Builder(context)
                .showClear(isRequired)
                .setDate(text)
                .setPickerType(pickerType)
                .setDatePickerCallBack(new YxtTimePickerDialog.DatePickerCallBack() {
                    @Override
                    public void onCallBack(boolean flag, String date) {
                        if (flag) {
                            timeView.setText(date);
                            // A confirmed pick recomputes the duration from the current pair of
                            // ends.
                            startDayAndEndDay();
                        }
                    }

                    @Override
                    public void clearCallBack() {
                        // Clearing either end also blanks the duration, since a range with one end
                        // missing has none.
                        timeView.setText("");
                        timeTv3.setText("");
                    }
                });
        builder.show();
    }

    @Override
    public void setViewType(int type) {
        super.setViewType(type);
        // Without attrs nothing is configured, and pickerType keeps its default PICKER_YMD.
        if (this.attrs == null) {
            return;
        }
        MLog.i("aaa","时间区间attrs："+attrs);
        // Fills both ends from a stored comma-separated value that has at least two parts.
        if (!TextUtils.isEmpty(value)) {
            String[] time = value.split(",");
            if (time.length > 1) {
                timeTv.setText(time[0]);
                if (time[1] != null) {
                    timeTv2.setText(time[1]);
                }
            }
        }
        // Maps the format label to both the picker type and the isDataFormate code; for example
        // "年-月" gives PICKER_YM and code 3. An unmatched label leaves both at their previous
        // values.
        timeInterval = JsonUtils.parseJsonWithGson(attrs, TimeInterval.class);
        if (timeInterval != null) {
            if (timeInterval.getDateFormat().equals("年-月-日 时:分")) {
                pickerType = PickerType.PICKER_ALL;
                isDataFormate = 1;
            } else if (timeInterval.getDateFormat().equals("年-月-日")) {
                pickerType = PickerType.PICKER_YMD;
                isDataFormate = 2;
            } else if (timeInterval.getDateFormat().equals("年-月")) {
                pickerType = PickerType.PICKER_YM;
                isDataFormate = 3;
            } else if (timeInterval.getDateFormat().equals("时:分")) {
                pickerType = PickerType.PICKER_HM;
                isDataFormate = 4;
            }
            isRequired = timeInterval.isRequired();
            timeKey.setText("" + StringUtils.CheckTitle(timeInterval.getTitle()));
            timeKey2.setText("" + StringUtils.CheckTitle(timeInterval.getTitle2()));
            timeKey3.setText("时长:");
            startDayAndEndDay();
            timeTv.setHint(timeInterval.getPlaceholder() + "");
            timeTv2.setHint(timeInterval.getPlaceholder() + "");
            // With systemTime on, both ends start at the current time in the matching format.
            if (timeInterval.isSystemTime()) {
                if (timeInterval.getDateFormat().equals("年-月-日 时:分")) {
                    timeTv.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeYmdhm());
                    timeTv2.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeYmdhm());
                } else if (timeInterval.getDateFormat().equals("年-月-日")) {
                    timeTv.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeYmd());
                    timeTv2.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeYmd());
                } else if (timeInterval.getDateFormat().equals("年-月")) {
                    timeTv.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeYm());
                    timeTv2.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeYm());
                } else if (timeInterval.getDateFormat().equals("时:分")) {
                    timeTv.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeMd());
                    timeTv2.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeMd());
                }
            }
            // isTime is only ever set to 1 here. Turning autoCompute off hides the row but leaves
            // isTime as it was.
            if (timeInterval.isAutoCompute()) {
                isTime = 1;
                rl3.setVisibility(View.VISIBLE);
            } else {
                rl3.setVisibility(View.GONE);
            }
            // This runs after the system-time defaults, so a stored pair of exactly two parts
            // overrides them.
            if (!TextUtils.isEmpty(value)) {
                String[] time = value.split(",");
                if (time.length == 2) {
                    timeTv.setText(time[0]);
                    timeTv2.setText(time[1]);
                }
            }
        }
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Only a value that splits into exactly two parts is shown; "a" or "a,b,c" leaves the text
        // views unchanged.
        if (!TextUtils.isEmpty(value)) {
            String[] time = value.split(",");
            if (time.length == 2) {
                timeTv.setText(time[0]);
                timeTv2.setText(time[1]);
            }
        }
    }

    // Updates the duration label and returns "start,end", or "" if either end is unset.
    private String startDayAndEndDay() {

        // The cached fields are refreshed here, and isValueEnable depends on that through
        // getValue.
        startTime = timeTv.getText().toString();
        endTime = timeTv2.getText().toString();
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            timeTv3.setText("");
            return "";
        }
        // Appends ":00" to each end before friendly_time, so "09:30" and "11:00" are passed as
        // "09:30:00" and "11:00:00".
        String dayAdnMinute = com.ixvivik.qihua.utils.StringUtils.friendly_time(pickerType, startTime + ":00", endTime + ":00");
        timeTv3.setText(dayAdnMinute);
        return startTime + "," + endTime;
    }

    public void setPickerType(PickerType pickerType) {
        this.pickerType = pickerType;
    }

    @Override
    public String getValue() {
        // As a side effect, this also refreshes the duration label and the cached ends.
        return startDayAndEndDay();
    }

    @Override
    public String getExtData() {
        // Encodes "format code,duration flag"; for example, a 年-月-日 field with autoCompute gives
        // "2,1".
        return isDataFormate + "," + isTime;
    }

    @Override
    public void setExtData(String extData) {

        super.setExtData(extData);
        // Only the second part is read back, and isDataFormate is left to setViewType. If the
        // string does not split into exactly two parts, isTime keeps its previous value but the
        // row visibility is still reapplied. A non-numeric second part makes Integer.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(extData)) {
            String[] arr = extData.split(",");
            if (arr.length == 2) {
                isTime = Integer.valueOf(arr[1]);
            }
            if (isTime == 1) {
                rl3.setVisibility(View.VISIBLE);
            } else {
                rl3.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void setName(String name) {

        super.setName(name);
        if (!TextUtils.isEmpty(name)) {
            // A name of the form "A-B" becomes the two row labels. A name with no hyphen or with
            // several leaves the labels as setViewType set them.
            String[] strings = name.split("-");
            if (strings.length == 2) {
                MLog.i("aaa", "时间区间控件1：" + strings[0]);
                MLog.i("aaa", "时间区间控件2：" + strings[1]);
                timeKey.setText(StringUtils.CheckTitle(strings[0]));
                timeKey2.setText(StringUtils.CheckTitle(strings[1]));
            }
        }
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Read-only mode hides both arrows, greys all three labels, removes the hints and shows
        // the stored value again. Passing true changes nothing here.
        if (!editable) {
            timePickerArrow.setVisibility(View.INVISIBLE);
            timePickerArrow2.setVisibility(View.INVISIBLE);
            timeKey.setTextColor(activity.getResources().getColor(R.color.flow2_name_color));
            timeKey2.setTextColor(activity.getResources().getColor(R.color.flow2_name_color));
            timeKey3.setTextColor(activity.getResources().getColor(R.color.flow2_name_color));
            timeTv.setHint("");
            timeTv2.setHint("");
            timeTv3.setHint("");
            setValue(value);
        }
    }

    @Override
    public boolean isValueEnable() {

        // Called for its side effect of refreshing startTime and endTime from the text views.
        getValue();
        // When the field is required, both the start and end times are checked for presence here.
        if (isRequired && TextUtils.isEmpty(startTime)) {
            Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isRequired && TextUtils.isEmpty(endTime)) {
            Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // The ":00" suffix fills the seconds field of the patterns that end in ss. For the
            // date-only patterns, parse(String) stops once the pattern is matched, so the extra
            // text is ignored.
            SimpleDateFormat sdf = null;
            if (timeInterval.getDateFormat().equals("年-月-日 时:分")) {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            } else if (timeInterval.getDateFormat().equals("年-月-日")) {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
            } else if (timeInterval.getDateFormat().equals("年-月")) {
                sdf = new SimpleDateFormat("yyyy-MM");
            } else if (timeInterval.getDateFormat().equals("时:分")) {
                sdf = new SimpleDateFormat("HH:mm:ss");
            }
            Date startDate = sdf.parse(startTime + ":00");
            Date endDate = sdf.parse(endTime + ":00");
            MLog.i("aaa", "时间区间startDt：" + startDate);
            MLog.i("aaa", "时间区间  stopDtt：" + endDate);
            if (startDate != null && endDate != null) {
                // For example, a start of 10:00 and an end of 09:00 in 时:分 fail here, while equal
                // ends pass.
                if (endDate.getTime() < startDate.getTime()) {
                    Toast.makeText(context, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } catch (Exception e) {
            // Parse failures land here and skip the order check instead of failing validation.
            // Examples are an empty end on an optional field, or an unmatched format that leaves
            // sdf null.
            e.printStackTrace();
        }

        // Once the range checks pass, the base class's own check decides the result.
        return super.isValueEnable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_time_picker_double_view;
    }
}
