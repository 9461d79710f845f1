/*
 * Shows a single labelled time field that opens a YxtTimePickerDialog when the component's view is
 * tapped. setViewType parses the JSON attrs into a Time, which sets the picker type, the required
 * flag, a required hint, the label and an optional current-time default. A stored value then
 * overrides that default. The field's text may hold one of two placeholder prompts. selectTime and
 * getValue both treat those prompts as empty, and the clear callback writes the optional prompt
 * back, so the field reads as unset.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.customApply.JsonBean.Time;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.datepicker.PickerType;
import com.ixvivik.qihua.view.datepicker.YxtTimePickerDialog;

public class TimePickerView extends BaseComponentView {

    private TextView timeKey, timeTv;
    private ImageView timePickerArrow;
    private PickerType pickerType = PickerType.PICKER_ALL;
    private boolean isRequired = false;
    private Time time;
    private Activity activity ;

    /**
     * Only this constructor calls initView itself.
     */
    public TimePickerView(Activity context) {
        super(context);
        this.activity = context ;
        initView();
    }

    /**
     * setEditable reads activity, and both constructors assign it.
     */
    public TimePickerView(Activity context, String key, String desc) {
        super(context, key ,desc);
        this.activity = context ;
    }

    @Override
    public void setViewType(int type) {
        super.setViewType(type);
        if (this.attrs == null) {
            return;
        }

        // An unmatched format label leaves pickerType at its default PICKER_ALL.
        time = JsonUtils.parseJsonWithGson(attrs, Time.class);
        if (time != null) {
            if (time.getDateFormat().equals("年-月-日 时:分")) {
                pickerType = PickerType.PICKER_ALL;
            } else if (time.getDateFormat().equals("年-月-日")) {
                pickerType = PickerType.PICKER_YMD;
            } else if (time.getDateFormat().equals("年-月")) {
                pickerType = PickerType.PICKER_YM;
            } else if (time.getDateFormat().equals("时:分")) {
                pickerType = PickerType.PICKER_HM;
            }
            isRequired = time.isRequired();
            if (time.isSystemTime()) {
                if (time.getDateFormat().equals("年-月-日 时:分")) {
                    timeTv.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeYmdhm());
                } else if (time.getDateFormat().equals("年-月-日")) {
                    timeTv.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeYmd());
                } else if (time.getDateFormat().equals("年-月")) {
                    timeTv.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeYm());
                } else if (time.getDateFormat().equals("时:分")) {
                    timeTv.setText(com.ixvivik.qihua.utils.StringUtils.getSystemTimeMd());
                }
            }
            // A required field's hint is the placeholder from attrs with "(必填)" appended.
            if (isRequired) {
                timeTv.setHint(time.getPlaceholder() + "(必填)");
            }
            setName("" + time.getTitle());
            // This runs after the system-time default, so a stored value wins; it is trimmed
            // before display.
            if (!TextUtils.isEmpty(this.value)) {
                this.value = this.value.trim();
                timeTv.setText(value);
            }
        }
    }

    @Override
    protected void initView() {
        timePickerArrow = (ImageView) view.findViewById(R.id.time_picker_arrow);
        timeTv = (TextView) view.findViewById(R.id.time_picker_time_tv);
        timeKey = (TextView) view.findViewById(R.id.time_picker_key_tv);
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
            timeTv.setText(value);
        }

        // The listener sits on the whole component view, so tapping the label also opens the
        // picker.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTime(timeTv);
            }
        });
    }

    private void selectTime(View view) {
        // Tapping does nothing while the component is not editable.
        if (!editable)
            return;
        final TextView timeView = (TextView) view;
        String text = timeView.getText().toString().trim();

        if (text.equals("请选择(非必填)") || text.equals("请选择(必填)")) {
            text = "";
        }

        YxtTimePickerDialog.Builder builder = new YxtTimePickerDialog.Builder(context)
                .showClear(isRequired)
                .setDate(text)
                .setPickerType(pickerType)
                .setDatePickerCallBack(new YxtTimePickerDialog.DatePickerCallBack() {
                    @Override
                    public void onCallBack(boolean flag, String date) {
                        if (flag) {
                            timeView.setText(date);
                        }
                    }

                    @Override
                    public void clearCallBack() {
                        // Writes the optional prompt instead of an empty string. getValue maps
                        // that prompt back to "", so a cleared field reads as unset.
                        timeView.setText("请选择(非必填)");
                    }
                });
        builder.show();
    }

    public void setPickerType(PickerType pickerType) {
        this.pickerType = pickerType;
    }

    @Override
    public String getValue() {
        // Maps either placeholder prompt to "", so callers see an empty value for an unset field.
        String text = timeTv.getText().toString().trim();
        if (text.equals("请选择(非必填)") || text.equals("请选择(必填)")) {
            text = "";
        }
        return text;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // The label text always goes through CheckTitle, and "" + turns a null result into "null"
        // text.
        timeKey.setText("" + com.ixvivik.qihua.soft.customApply.utils.StringUtils.CheckTitle(name));
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        if (!TextUtils.isEmpty(value)) {
            timeTv.setText(value);
        } else {
            // isRequired only becomes true after setViewType has parsed time, so time is non-null
            // whenever this branch runs.
            if (isRequired) {
                timeTv.setHint(time.getPlaceholder() + "(必填)");
            }
        }
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Read-only mode hides the arrow, greys the label and shows the stored value again;
        // passing true changes nothing here.
        if (!editable) {
            timePickerArrow.setVisibility(View.INVISIBLE);
            timeKey.setTextColor(activity.getResources().getColor(R.color.flow2_name_color));
            setValue(value);
        }
    }

    @Override
    public boolean isValueEnable() {
        // getValue has already removed the prompts, so an unset field gives an empty string here.
        // A required field then fails with a toast naming the field.
        String time = getValue().trim();
        if (isRequired) {
            if (TextUtils.isEmpty(time)) {
                Toast.makeText(context, "请选择" + name, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Optional or filled fields are left to the base class's check.
        return super.isValueEnable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_time_picker_view;
    }
}
