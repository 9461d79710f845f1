/*
 * Shows the current user's own application flows, for vehicle and seal requests, filtered by two
 * dropdowns for state and type. onCreate fills the filter labels before initView hands them to the
 * SelectBox. onResume reloads the list from dbSevice on a background thread with the selected
 * indices, so coming back from an editor or detail screen refreshes it. Tapping a row opens a
 * draft in its editor or a submitted flow in its detail screen, and a long press offers deletion
 * for drafts, revoked, cancelled or finished flows only. yqflowInfos is cleared, refilled or
 * shrunk in place, each time followed by notifyDataSetChanged.
 */
package com.ixvivik.qihua.soft.apply.MyApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.SelectBox;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class MyApplyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_add;
    private RelativeLayout iv_back;
    private SelectBox selectbox;
    private DragListView list_apply;
    private MyApplyAdapter adapter;
    /**
     * The selected positions in these two label lists are the indices passed straight to
     * getMyApplyFlowInfo, so reordering entries changes what each filter queries.
     */
    private List<String> stateFilters = new ArrayList<>();
    private List<String> typeFilters = new ArrayList<>();
    /**
     * The adapter is built with this list, so the code changes its contents in place rather than
     * assigning a new list.
     */
    private List<YqflowInfo> yqflowInfos = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_apply_activity);
        setFilterData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so selectbox already exists; reloading here picks up drafts or
        // flows added or changed on other screens.
        loadMyApplyFlowInfo(selectbox.getSelectedIndex1(), selectbox.getSelectedIndex2());
    }

    /**
     * Clearing first keeps the labels from being added twice if this is called again.
     */
    private void setFilterData() {
        stateFilters.clear();
        stateFilters.add("全部");
        stateFilters.add("审批中");
        stateFilters.add("已审批");
        stateFilters.add("待办理");
        stateFilters.add("已办理");
        stateFilters.add("其他");
        typeFilters.clear();
        typeFilters.add("全部");
        typeFilters.add("车辆申请");
        typeFilters.add("用章申请");
    }

    private void initView() {
        this.iv_add = findViewById(R.id.iv_add);
        this.iv_back = findViewById(R.id.title_btnBack);
        this.selectbox = findViewById(R.id.selctbox);
        iv_add.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        selectbox.setData(stateFilters, typeFilters);
        // The spinner argument is ignored: a change in either dropdown reloads with both current
        // indices.
        selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void selectedSpinner(int spinner, int index1, int index2) {
                loadMyApplyFlowInfo(index1, index2);
            }
        });
        list_apply = findViewById(R.id.list_apply);
        adapter = new MyApplyAdapter(this, yqflowInfos);
        list_apply.setAdapter(adapter);
        list_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // DragListView positions count header rows, so the header count is subtracted to
                // get an index into yqflowInfos.
                position -= list_apply.getHeaderViewsCount();
                YqflowInfo yqflowInfo = yqflowInfos.get(position);
                // Drafts go back to an editor with the whole object as an extra; any flowtype
                // other than the car type opens the seal editor.
                if (yqflowInfo.draftFlag == 1) { // 草稿继续编辑
                    //继续添加
                    if (yqflowInfo.flowtype == YqflowState.FLOW_TYPE_CAR) {
                        Intent intent = new Intent(MyApplyActivity.this, AddVehicleApply.class);
                        intent.putExtra("YqflowInfo", yqflowInfo);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyApplyActivity.this, AddChapterApply.class);
                        intent.putExtra("YqflowInfo", yqflowInfo);
                        startActivity(intent);
                    }
                } else {
                    if (yqflowInfo.flowtype == YqflowState.FLOW_TYPE_CAR) { //车辆申请
                        // Both detail branches make the same native call with the flow ID, then
                        // pass only the ID and the "Apply" origin rather than the object.
                        mQihuaJni.SetSeeInfo(10, yqflowInfo.ID);
                        Intent detailIntent = new Intent(MyApplyActivity.this, ApplyCarDetailActivity.class);
                        detailIntent.putExtra("flowId", yqflowInfo.ID);
                        detailIntent.putExtra("from", "Apply");
                        startActivity(detailIntent);
                    } else {
                        mQihuaJni.SetSeeInfo(10, yqflowInfo.ID);
                        Intent detailIntent = new Intent(MyApplyActivity.this, ApplySealDetailActivity.class);
                        detailIntent.putExtra("flowId", yqflowInfo.ID);
                        detailIntent.putExtra("from", "Apply");
                        startActivity(detailIntent);
                    }
                }
            }
        });

        list_apply.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position -= list_apply.getHeaderViewsCount();
                // Copied to a final local so the dialog callback, which runs later, can remove the
                // same row.
                final int fPos = position;
                final YqflowInfo yqflowInfo = yqflowInfos.get(position);
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean result) {
                        if (result) {
                            //判断当前流程是否允许删除
                            if (yqflowInfo.draftFlag == 1 || yqflowInfo.revoke == 1 || yqflowInfo.handlestate == YqflowState.STATE_CANCELLED || yqflowInfo.handlestate == YqflowState.STATE_FINISHED) {
                                // The row is removed from the database and then from the local
                                // list, so no reload is needed to update the screen.
                                dbSevice.delFlowInfoById(yqflowInfo.ID);
                                yqflowInfos.remove(fPos);
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(MyApplyActivity.this, "不能删除流程未结束的申请", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, MyApplyActivity.this);
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    private void loadMyApplyFlowInfo(final int index1, final int index2) {
        showLoadingDialog();
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on the worker thread; the result is swapped into yqflowInfos on
                // the UI thread because the adapter reads that list while drawing.
                final List<YqflowInfo> tempList = dbSevice.getMyApplyFlowInfo(index1, index2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        yqflowInfos.clear();
                        yqflowInfos.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                });
                dismissDialog();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both the back button and the add icon use this activity as their listener, so the view
        // ID selects the action.
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.iv_add:
                addApply();
                break;
        }
    }

    private void addApply() {
        // A new application starts at the type chooser, and onResume reloads this list when the
        // user comes back.
        Intent intent = new Intent(this, ChooseApplyTypeActivity.class);
        startActivity(intent);
    }
}
