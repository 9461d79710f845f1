/*
 * Form that creates a car record. It collects plate, type, state, brand, model, mileage and
 * description into a CarInfo. save() validates the form, adds the car through the native layer,
 * then starts an upload of the car list. Only the upload's reply (200704), received while a save
 * is pending, ends the save, and on status 0 the screen closes with the car in the result. If the
 * upload fails, the next save only retries the upload, because the car was already added.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 添加车辆. AddCar takes the qihua_flowcarinfo columns in their order (carnumber, cartype,
 * carstate, carbrand, carmodel, kmvalue, cardesc); the car list is then uploaded and reply 200704
 * returns RESULT_OK with the new CarInfo in "car".
 */
public class AddCarActivity extends BaseActivity implements View.OnClickListener {
    private static final int EVENT_UPLOAD_FLOW_INFO = 200704;
    /**
     * The state stored in CarInfo is the index in this list, so 0 is the first entry, which is
     * also the default.
     */
    private static final List<String> CAR_STATES = Arrays.asList("空闲", "使用中", "停用");

    private EditText numberEdit;
    private TextView typeTv;
    private EditText brandEdit;
    private EditText modelEdit;
    private EditText kmEdit;
    private TextView stateTv;
    private EditText descEdit;
    private CarInfo carInfo = new CarInfo();
    private boolean typeChosen = false;
    /**
     * Set while waiting for the upload reply. It blocks repeated saves and lets HanderRecvMsg
     * ignore replies it did not ask for.
     */
    private boolean saving = false;
    /**
     * Set once AddCar has run, so a retry after a failed upload does not add the same car twice.
     */
    private boolean carAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        View right = findViewById(R.id.title_layout_rightRel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        ((TextView) findViewById(R.id.tvRight)).setText("保存");
        ((TextView) findViewById(R.id.title_layout_title)).setText("添加车辆");
        numberEdit = (EditText) findViewById(R.id.car_number_edit);
        typeTv = (TextView) findViewById(R.id.car_type_tv);
        brandEdit = (EditText) findViewById(R.id.car_brand_edit);
        modelEdit = (EditText) findViewById(R.id.car_model_edit);
        kmEdit = (EditText) findViewById(R.id.car_km_edit);
        stateTv = (TextView) findViewById(R.id.car_state_tv);
        descEdit = (EditText) findViewById(R.id.car_desc_edit);
        typeTv.setOnClickListener(this);
        stateTv.setOnClickListener(this);
        carInfo.carState = 0;
        stateTv.setText(CAR_STATES.get(0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            finish();
        } else if (id == R.id.title_layout_rightRel) {
            save();
        } else if (id == R.id.car_type_tv) {
            chooseType();
        } else if (id == R.id.car_state_tv) {
            new ListPopup(this).show(stateTv, CAR_STATES, new ListPopup.ClickItemListener() {
                @Override
                public void onClick(int index) {
                    carInfo.carState = index;
                    stateTv.setText(CAR_STATES.get(index));
                }
            });
        }
    }

    private void chooseType() {
        final List<FlowType> types = dbSevice.getFlowSubtypeByType(YqflowState.FLOW_TYPE_CAR);
        if (types == null || types.isEmpty()) {
            showToast("暂无车辆类型");
            return;
        }
        List<String> names = new ArrayList<>();
        for (FlowType type : types) {
            names.add(type.name == null ? "" : type.name);
        }
        new ListPopup(this).show(typeTv, names, new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int index) {
                // The stored type is the chosen entry's subtype, not its position in the popup.
                carInfo.carType = types.get(index).subtype;
                typeChosen = true;
                typeTv.setText(types.get(index).name);
            }
        });
    }

    private void save() {
        if (FastClickUtil.isFastClick() || saving) {
            return;
        }
        // The car is already added locally, so only the upload is repeated. Edits made after the
        // first save are not sent.
        if (carAdded) {
            saving = true;
            showLoadingDialog("正在保存...");
            mQihuaJni.UploadUserFlowInfoToServer();
            return;
        }
        // The plate is stored in upper case, and the duplicate check below also ignores case, so
        // "ab123" matches an existing "AB123".
        carInfo.carNumber = numberEdit.getText().toString().trim().toUpperCase();
        carInfo.carBrand = brandEdit.getText().toString().trim();
        carInfo.carModel = modelEdit.getText().toString().trim();
        carInfo.cardesc = descEdit.getText().toString().trim();
        if (TextUtils.isEmpty(carInfo.carNumber)) {
            showToast("请输入车牌号");
            return;
        }
        // A type is required only when the database has car types. With none, carType keeps its
        // default.
        if (!typeChosen && !dbSevice.getFlowSubtypeByType(YqflowState.FLOW_TYPE_CAR).isEmpty()) {
            showToast("请选择车辆类型");
            return;
        }
        String km = kmEdit.getText().toString().trim();
        try {
            // Empty mileage saves 0. Values such as "12.5" or ones beyond int range stop the save
            // with a toast.
            carInfo.kmValue = TextUtils.isEmpty(km) ? 0 : Integer.parseInt(km);
        } catch (NumberFormatException e) {
            showToast("里程请输入整数");
            return;
        }
        for (CarInfo car : dbSevice.getFlowCarInfo(-1)) {
            if (carInfo.carNumber.equalsIgnoreCase(car.carNumber)) {
                showToast("该车牌号已存在");
                return;
            }
        }
        saving = true;
        showLoadingDialog("正在保存...");
        // From here on the save is committed locally. carAdded is set right after, so a failed
        // upload leads to a retry of the upload alone.
        mQihuaJni.AddCar(carInfo.carNumber, carInfo.carType, carInfo.carState, carInfo.carBrand, carInfo.carModel,
                carInfo.kmValue, carInfo.cardesc);
        carAdded = true;
        mQihuaJni.UploadUserFlowInfoToServer();
    }

    @Override
    public void HanderRecvMsg(int type, int status, int id, String s1, String s2, String s3) {
        super.HanderRecvMsg(type, status, id, s1, s2, s3);
        // Replies of other types, or ones arriving when no save is pending, are left to the base
        // class. Status 0 means success. Any other status keeps the screen open for a retry.
        if (type == EVENT_UPLOAD_FLOW_INFO && saving) {
            saving = false;
            dismissDialog();
            if (status == 0) {
                showToast("添加成功");
                Intent intent = new Intent();
                intent.putExtra("car", carInfo);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showToast("添加失败");
            }
        }
    }
}
