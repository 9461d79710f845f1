/*
 * Lists the flow cars from the local database, filtered by the car-use subtype chosen in the
 * SelectBox's second box, opens a detail screen on tap, deletes on long press, and returns the
 * chosen plate number. The first box works as an "添加" button that opens AddCarActivity. The second
 * box lists "全部" followed by the subtypes, so every query passes the selected index minus one to
 * getFlowCarInfo. Deletions go through native calls and an upload, and the reply with method id
 * 200704 reloads the list on a worker thread. initData runs on every onResume and rebuilds the
 * adapter and listeners each time.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.LimitInfo;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.SelectBox;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择车辆
 */

public class ChooseVehicle extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    private TextView titlecontext;
    private TextView tvRight;
    private DragListView list_choose_vehicle;
    private Context context;
    private ChooseVehicleAdapter adapter;
    /**
     * Left empty by initsetData1; only data2 is filled with labels.
     */
    private List<String> data1 = new ArrayList<String>();
    /**
     * Labels for the second box: entry 0 is "全部" and entry n is useCarTypes.get(n - 1).name.
     */
    private List<String> data2 = new ArrayList<String>();
    private SelectBox selectbox;
    private TextView tv_limit;
    /**
     * Rows shown by the adapter; item listeners read it by position, so it must stay in step with
     * the adapter's data.
     */
    private List<CarInfo> listCar = new ArrayList<>();
    private List<FlowType> useCarTypes = new ArrayList<>();
    /**
     * Request code 160 used to recognise AddCarActivity's result.
     */
    private static final int ADD_CAR = 160;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_vehicle_activity);
        context = this;
        initView();

        // These calls need selectbox, which initView assigns, so initView must run first.
        initsetData1();
        initsetData2();
        selectbox.setData(data1, data2);
        selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {

            @Override
            public void selectedSpinner(int selectMode, int type1, int type2) {
                // Mode 1 opens AddCarActivity instead of filtering; any other mode reloads cars
                // for the chosen subtype.
                if (selectMode == 1) {
                    Intent intent = new Intent(context, AddCarActivity.class);
                    startActivityForResult(intent, ADD_CAR);
                } else {
                    loadMyApplyFlowInfo(type1, type2);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // The second box's index is shifted by one because entry 0 is "全部"; choosing the first
        // subtype (index 1) queries with 0, and "全部" queries with -1.
        listCar = dbSevice.getFlowCarInfo(selectbox.getSelectedIndex2() - 1);
        // A new adapter is created on every resume, so setList calls elsewhere always act on the
        // adapter that is currently attached.
        adapter = new ChooseVehicleAdapter(context,listCar);
        list_choose_vehicle.setAdapter(adapter);
        list_choose_vehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views are subtracted so the position indexes listCar directly.
                position = position - list_choose_vehicle.getHeaderViewsCount();
                Intent intent = new Intent(ChooseVehicle.this,VehicleInstructionActivity.class);
                // CarInfo is passed as a Serializable extra under "carinfo" to the detail screen.
                intent.putExtra("carinfo",(Serializable) listCar.get(position));
                startActivity(intent);

            }
        });


        list_choose_vehicle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The car is removed by carNumber; the list refreshes only after the upload reply
                // triggers loadMyApplyFlowInfo.
                final int pos = position - list_choose_vehicle.getHeaderViewsCount();
                new UIAlertView().show("提示", "删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOk) {
                        if (isOk) {
                            showLoadingDialog();
                            mQihuaJni.RemoveCar(listCar.get(pos).carNumber);
                            mQihuaJni.UploadUserFlowInfoToServer();
                        }
                    }
                },context);
                return true;
            }
        });


    }

    private void initsetData1() {
        data1.clear();
    }

    private void initsetData2() {
        data2.clear();
        useCarTypes.clear();
        // The subtype list is replaced with the database result, and data2 follows its order one
        // slot after "全部".
        useCarTypes = dbSevice.getFlowSubtypeByType(YqflowState.FLOW_TYPE_CAR);
        data2.add("全部");
        for (FlowType t:useCarTypes
             ) {
            data2.add(t.name);
        }
    }

    private void initView() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("确定");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("选择车辆");
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        LimitInfo info = dbSevice.getLimitInfo();
        // The banner is shown only when getLimitInfo returns a record, and its content is inserted
        // into the warning text; otherwise the banner is hidden.
        if (info != null ){
            tv_limit.setVisibility(View.VISIBLE);
            tv_limit.setText("今日停驶尾号"+info.content+"及临时限行，请谨慎选择车辆");
        }else{
            tv_limit.setVisibility(View.GONE);
            tv_limit.setText("今日停驶尾号x和v及临时限行，请谨慎选择车辆");
        }


        selectbox = (SelectBox) findViewById(R.id.selctbox);
        selectbox.interceptBoxClickEvent(true, false);
        selectbox.setSelectedInfo("添加", null);
        selectbox.setArrowVisible(false, true);
        list_choose_vehicle = (DragListView) findViewById(R.id.list_choose_vehicle);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        // Pull-to-refresh and load-more are both turned off because the list is loaded entirely
        // from the local database.
        list_choose_vehicle.setRefreshableAndLoadMoreable(false, false);

    }

    /**
     * Queries the database on a new thread and applies the rows on the UI thread; type2 is the
     * second box's index and is shifted by one, as in initData.
     */
    private void loadMyApplyFlowInfo(final int type1, final int type2) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CarInfo> tempList = dbSevice.getFlowCarInfo(type2-1);
                runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // listCar is updated in place rather than replaced, so the click
                                // listeners that read listCar see the new rows.
                                listCar.clear();
                                listCar.addAll(tempList);
                                adapter.setList(listCar);
                            }
                        });
                // dismissDialog is called from the worker thread once the UI update has been
                // posted.
                dismissDialog();
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            finish();
        } else if (id == R.id.title_layout_rightRel) {
            if (FastClickUtil.isFastClick()){
                return;
            }
            // Confirm stays on the screen with a toast until the adapter reports a non-empty plate
            // number.
            if (TextUtils.isEmpty(adapter.getCarNumber())) {
                showToast("请选择车牌号");
                return;
            }
            Intent intent = new Intent();
            // The plate number is returned under "carI" with result code 0.
            intent.putExtra("carI", adapter.getCarNumber());
            setResult(0, intent);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when AddCarActivity returns data with a "car" extra, using the
        // same index shift as initData.
        if (requestCode == ADD_CAR && data!= null && data.getSerializableExtra("car") != null) {
            listCar = dbSevice.getFlowCarInfo(selectbox.getSelectedIndex2() - 1);
            adapter.setList(listCar);
        }
    }

    @Override
    public void HanderRecvMsg(int methodId, int winid, int pkgid, String data, String data2, String iosactivity) {
        super.HanderRecvMsg(methodId, winid, pkgid, data, data2, iosactivity);
        // 流程信息上传到服务器后的回调
        if (methodId == 200704){
            dismissDialog();
            // Reloads using the second box's current selection so the filter survives the refresh;
            // type1 is passed as 0.
            loadMyApplyFlowInfo(0,selectbox.getSelectedIndex2());
        }
    }


}
