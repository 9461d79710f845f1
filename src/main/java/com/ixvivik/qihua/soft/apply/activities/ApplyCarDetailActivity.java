/*
 * Car-application form of the shared detail screen. It supplies the car's own field rows, the
 * handler menu entries for each state, and a chain of two pickers that leads to dispatch. A 派车 tap
 * clears the remembered plate and opens the car picker. The chosen plate is stored, the driver
 * picker opens, and a remark dialog then calls FlowOutCar with the stored plate. From there the
 * base class's busy flag and result messages take over.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.text.TextUtils;

import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseDriver;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseVehicle;
import com.ixvivik.qihua.soft.apply.YqflowState;

import java.util.List;

/**
 * 车辆申请 detail. The handler dispatches a car (派车: pick a car, then a driver, then
 * FlowOutCar(flowId, driverUserId, carNumber, remark)), or records its return (收车:
 * FlowCloseCar(flowId, time, mileage, remark)), or marks it 无法办理.
 */
public class ApplyCarDetailActivity extends ApplyFlowDetailActivity {
    /**
     * These codes work out to 3160 and 3150, apart from the base class's 3001 to 3005, so
     * onActivityResult can tell picker results from comment results.
     */
    private static final int REQUEST_CHOOSE_CAR = 160 + 3000;
    private static final int REQUEST_CHOOSE_DRIVER = 150 + 3000;
    private static final String MENU_OUT_CAR = "派车";
    private static final String MENU_CLOSE_CAR = "收车";

    /**
     * Carries the plate from the car picker's result to the driver picker's result. It is cleared
     * at each 派车 so an earlier choice cannot be reused.
     */
    private String chosenCarNumber;

    @Override
    protected void addTypeFields(YqflowInfo info) {
        // The car-use subtype is looked up by useCarType. A missing subtype becomes an empty
        // value, which addField shows as 无.
        FlowType type = dbSevice.getFlowSubtypeByTypeID(YqflowState.FLOW_TYPE_CAR, info.useCarType);
        addField("用车类型", type == null ? "" : type.name);
        addField("开始时间", info.startTime);
        addField("结束时间", info.endTime);
        addField("出发地", info.fromPlace);
        addField("目的地", info.toPlace);
        addField("途经地", info.passPlace);
        // A count of zero or below is passed as empty and so shows as 无.
        addField("乘车人数", info.personCount > 0 ? String.valueOf(info.personCount) : "");
        // The driver row appears only once driverMan is set. It may hold several ids, which
        // userNames turns into names.
        if (!TextUtils.isEmpty(info.driverMan)) {
            addField("驾驶员", userNames(info.driverMan));
        }
    }

    @Override
    protected void addHandlerMenus(YqflowInfo info, List<String> menus) {
        // A waiting flow offers 派车 and 无法办理, and a dispatched car offers 收车; every other state
        // adds nothing. 无法办理 goes through addCannotHandleMenu so that the base class's own
        // dispatch recognises the label.
        if (info.handlestate == YqflowState.STATE_WAIT_HANDLE) {
            menus.add(MENU_OUT_CAR);
            addCannotHandleMenu(menus);
        } else if (info.handlestate == YqflowState.STATE_OUT_CAR) {
            menus.add(MENU_CLOSE_CAR);
        }
    }

    @Override
    protected boolean onHandlerMenu(String menu) {
        if (MENU_OUT_CAR.equals(menu)) {
            chosenCarNumber = null;
            startActivityForResult(new Intent(this, ChooseVehicle.class), REQUEST_CHOOSE_CAR);
            return true;
        }
        if (MENU_CLOSE_CAR.equals(menu)) {
            // Returning the car asks for mileage as well as a remark. The close time sent is the
            // device's current time from now().
            askRemark("收车", true, new RemarkCallback() {
                @Override
                public void onRemark(String mileage, String remark) {
                    startBusy();
                    mQihuaJni.FlowCloseCar(flowInfo.ID, now(), mileage, remark);
                }
            });
            return true;
        }
        // Returning false lets the caller know the label is not a car-handling entry.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both pickers answer with result code 0 and their choice in the data.
        if (requestCode == REQUEST_CHOOSE_CAR) {
            // The pickers' results bypass the base class's RESULT_OK check because these codes
            // return before super is called. An empty or missing plate ends the chain with no
            // message.
            String carNumber = data == null ? null : data.getStringExtra("carI");
            if (!TextUtils.isEmpty(carNumber)) {
                chosenCarNumber = carNumber;
                startActivityForResult(new Intent(this, ChooseDriver.class), REQUEST_CHOOSE_DRIVER);
            }
            return;
        }
        if (requestCode == REQUEST_CHOOSE_DRIVER) {
            // A driver id of 0 with data present shows a toast. With no data at all, as when the
            // picker is left without a choice, the chain ends silently.
            final int driverId = data == null ? 0 : data.getIntExtra("chooseDriver", 0);
            if (driverId == 0) {
                if (data != null) {
                    showToast("请选择驾驶员");
                }
                return;
            }
            // A final copy of the plate is captured so the dialog callback sends the plate chosen
            // for this dispatch.
            final String carNumber = chosenCarNumber;
            // The title shows the plate and the driver's name, or the raw id if the user is
            // unknown. No mileage field is asked for here.
            askRemark("派车：" + carNumber + " / " + userName(driverId), false, new RemarkCallback() {
                @Override
                public void onRemark(String mileage, String remark) {
                    startBusy();
                    mQihuaJni.FlowOutCar(flowInfo.ID, driverId, carNumber, remark);
                }
            });
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
