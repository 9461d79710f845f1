/*
 * Shows one car, passed in the intent extra "carinfo", as read-only rows, plus a line about
 * today's driving restriction read from the local database. All the work happens in onCreate. If
 * the extra is missing it finishes at once with a toast. Otherwise it fills each row through
 * setText and then shows or hides the restriction line.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.LimitInfo;

/**
 * 车辆信息: the details of one car (extra "carinfo") and today's driving restriction.
 */
public class VehicleInstructionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_instruction);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_layout_title)).setText("车辆信息");
        // A missing extra ends the screen before any field is read. The return is needed because
        // finish() does not stop the rest of onCreate.
        CarInfo car = (CarInfo) getIntent().getSerializableExtra("carinfo");
        if (car == null) {
            showToast("车辆信息不存在");
            finish();
            return;
        }
        setText(R.id.car_number_tv, car.carNumber);
        setText(R.id.car_type_tv, ChooseVehicleAdapter.getCarTypeName(car.carType));
        setText(R.id.car_brand_tv, car.carBrand);
        setText(R.id.car_model_tv, car.carModel);
        // The mileage is concatenated, so this row never falls back to 无: a car with kmValue 0
        // shows "0 公里".
        setText(R.id.car_km_tv, car.kmValue + " 公里");
        setText(R.id.car_state_tv, ChooseVehicleAdapter.getCarStateText(car.carState));
        setText(R.id.car_desc_tv, car.cardesc);
        TextView limitTv = (TextView) findViewById(R.id.car_limit_tv);
        LimitInfo limit = dbSevice.getLimitInfo();
        // The restriction line is hidden both when there is no restriction row and when its
        // content is empty.
        if (limit != null && !TextUtils.isEmpty(limit.content)) {
            limitTv.setVisibility(View.VISIBLE);
            limitTv.setText("今日停驶尾号" + limit.content);
            String number = car.carNumber == null ? "" : car.carNumber;
            // Only the plate's last character is checked, with a plain contains on the restriction
            // text. For example, a plate ending in "7" and content "2和7" appends the notice. An
            // empty or null plate skips the check.
            if (number.length() > 0 && limit.content.contains(number.substring(number.length() - 1))) {
                limitTv.append("，本车今日限行");
            }
        } else {
            limitTv.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty values show as 无 instead of an empty row.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(text) ? "无" : text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout_leftRel) {
            finish();
        }
    }
}
