/*
 * Car-use form built on BaseYqflowApplyActivity: it supplies the car flow type, the layout and the
 * title, and adds car type, start and end time, three places and a passenger count to the shared
 * fields. initFormView fills the views from flowInfo and wires the pickers, and readFormView
 * copies the edits back. checkFormView runs its checks in a fixed order and reports only the first
 * failure.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.view.datepicker.PickerType;

/**
 * 车辆申请: car type, start and end time, from / to / via, number of people, reason, urgency,
 * approvers and informed users. Extra "YqflowInfo" reopens a draft.
 */
public class AddVehicleApply extends BaseYqflowApplyActivity {
    /**
     * Shows the chosen car subtype's name; the picker callback stores the number straight into
     * flowInfo.useCarType.
     */
    private TextView carTypeTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private EditText fromPlaceEdit;
    private EditText toPlaceEdit;
    private EditText passPlaceEdit;
    private EditText personCountEdit;

    @Override
    protected int getFlowType() {
        return YqflowState.FLOW_TYPE_CAR;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_vehicle_apply;
    }

    @Override
    protected String getFormTitle() {
        return "车辆申请";
    }

    @Override
    protected void initFormView() {
        carTypeTv = (TextView) findViewById(R.id.apply_car_type);
        startTimeTv = (TextView) findViewById(R.id.apply_start_time);
        endTimeTv = (TextView) findViewById(R.id.apply_end_time);
        fromPlaceEdit = (EditText) findViewById(R.id.apply_from_place);
        toPlaceEdit = (EditText) findViewById(R.id.apply_to_place);
        passPlaceEdit = (EditText) findViewById(R.id.apply_pass_place);
        personCountEdit = (EditText) findViewById(R.id.apply_person_count);

        // Only a reopened record has a car type to show; for a new form the view stays blank until
        // one is picked.
        if (sourceInfo != null) {
            carTypeTv.setText(getSubtypeName(flowInfo.useCarType));
        }
        startTimeTv.setText(flowInfo.startTime == null ? "" : flowInfo.startTime);
        endTimeTv.setText(flowInfo.endTime == null ? "" : flowInfo.endTime);
        fromPlaceEdit.setText(flowInfo.fromPlace == null ? "" : flowInfo.fromPlace);
        toPlaceEdit.setText(flowInfo.toPlace == null ? "" : flowInfo.toPlace);
        passPlaceEdit.setText(flowInfo.passPlace == null ? "" : flowInfo.passPlace);
        // A passenger count of 0 is shown as an empty box.
        personCountEdit.setText(flowInfo.personCount > 0 ? String.valueOf(flowInfo.personCount) : "");

        carTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSubtype(carTypeTv, new SubtypeListener() {
                    @Override
                    public void onSubtype(int subtype) {
                        flowInfo.useCarType = subtype;
                    }
                });
            }
        });
        startTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PICKER_ALL is used for both ends of the trip, so the two strings share one
                // format, which the order check below relies on.
                pickTime(startTimeTv, PickerType.PICKER_ALL);
            }
        });
        endTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(endTimeTv, PickerType.PICKER_ALL);
            }
        });
    }

    @Override
    protected void readFormView() {
        flowInfo.startTime = startTimeTv.getText().toString().trim();
        flowInfo.endTime = endTimeTv.getText().toString().trim();
        flowInfo.fromPlace = fromPlaceEdit.getText().toString().trim();
        flowInfo.toPlace = toPlaceEdit.getText().toString().trim();
        flowInfo.passPlace = passPlaceEdit.getText().toString().trim();
        // Empty or non-numeric text gives 0 here, which checkFormView reports as a missing
        // passenger count.
        flowInfo.personCount = parseInt(personCountEdit.getText().toString());
    }

    @Override
    protected boolean checkFormView() {
        // The car type is checked by its shown name rather than by flowInfo.useCarType.
        if (TextUtils.isEmpty(carTypeTv.getText())) {
            showToast("请选择用车类型");
            return false;
        }
        if (TextUtils.isEmpty(flowInfo.startTime)) {
            showToast("请选择开始时间");
            return false;
        }
        if (TextUtils.isEmpty(flowInfo.endTime)) {
            showToast("请选择结束时间");
            return false;
        }
        // Both come from the same picker format, so text order is time order.
        if (flowInfo.endTime.compareTo(flowInfo.startTime) <= 0) {
            // Equal start and end strings give compareTo 0, so identical times are refused as
            // well.
            showToast("结束时间必须晚于开始时间");
            return false;
        }
        // The via place is not checked, so it may be left empty.
        if (TextUtils.isEmpty(flowInfo.fromPlace)) {
            showToast("请填写出发地");
            return false;
        }
        if (TextUtils.isEmpty(flowInfo.toPlace)) {
            showToast("请填写目的地");
            return false;
        }
        // Reached only after the times and places pass; because personCount comes from parseInt, 0
        // covers both empty and invalid input.
        if (flowInfo.personCount <= 0) {
            showToast("请填写乘车人数");
            return false;
        }
        return true;
    }
}
