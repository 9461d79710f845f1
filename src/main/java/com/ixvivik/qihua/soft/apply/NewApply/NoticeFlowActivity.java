/*
 * Lists the current user's application flows from the local database, filtered by type, and lets
 * the user open or delete them. onCreate builds the title bar, the list and the filter panel.
 * Every onResume reloads the list through initData using the filter chosen in the panel, so the
 * list is fresh after coming back from a detail screen. The list field backs the adapter: initData
 * refills it in place and the long-press delete removes from it directly. Tapping a row opens the
 * car or seal detail screen for that flow's ID.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.apply.adapters.NoticeFlowAdapter;
import com.ixvivik.qihua.soft.appmsg.AppMessageFilterAdapter;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class NoticeFlowActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout title_btnBack;
    private ImageView iv_filter;
    private RelativeLayout flow_filter;
    private ListView flow_filter_list;
    private NoticeFlowAdapter adapterflow;

    /**
     * Rows shown by adapterflow. The adapter is built over this same list, so it must be cleared
     * and refilled in place, never replaced by a new list.
     */
    private List<YqflowInfo> list = new ArrayList<>();
    private DragListView lv_flow_msg;
    private AppMessageFilterAdapter filterAdapter;
    /**
     * Filter labels, in the order that getCurrentFilter turns into the codes 0, 1 and 2.
     */
    private ArrayList<String> filters = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fow_notice);
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. This relies on initView having already created filterAdapter
        // and filled filters during onCreate.
        initData(getCurrentFilter());
    }

    private void initTitle(){
        title_btnBack = (RelativeLayout)findViewById(R.id.title_btnBack);
        iv_filter = (ImageView)findViewById(R.id.iv_filter);

        title_btnBack.setOnClickListener(this);
        iv_filter.setOnClickListener(this);
    }

    private void initView() {
        lv_flow_msg = (DragListView) findViewById(R.id.lv_flow_msg);
        adapterflow = new NoticeFlowAdapter(this, list);
        lv_flow_msg.setAdapter(adapterflow);
        initFilter();
        lv_flow_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views, so the header count is subtracted to
                // index list. With one header, position 1 is list item 0.
                int headerviewcount = lv_flow_msg.getHeaderViewsCount();
                int index = position - headerviewcount;
                YqflowInfo info = list.get(index);
                // Calls SetSeeInfo with this flow's ID before leaving the screen.
                mQihuaJni.SetSeeInfo(10, info.ID);
                // Car flows open the car detail screen, and every other flow type opens the seal
                // detail screen. Both are keyed by the flow ID.
                if (info.flowtype == YqflowState.FLOW_TYPE_CAR){
                    Intent intent = new Intent(NoticeFlowActivity.this,ApplyCarDetailActivity.class);
                    intent.putExtra("flowId",info.ID);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(NoticeFlowActivity.this,ApplySealDetailActivity.class);
                    intent.putExtra("flowId",info.ID);
                    startActivity(intent);
                }
            }
        });
        lv_flow_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int headerviewcount = lv_flow_msg.getHeaderViewsCount();
                final int index = position - headerviewcount;
                final YqflowInfo yqflowInfo =  list.get(index);
                if (( yqflowInfo.draftFlag == 1 || yqflowInfo.revoke == 1 ) //草稿或撤回的流程允许删除，根据流程状态判断是否最终流程
                        || yqflowInfo.handlestate == YqflowState.STATE_FINISHED || yqflowInfo.handlestate == YqflowState.STATE_CANNOT_HANDLE || yqflowInfo.handlestate == YqflowState.STATE_CANCELLED){
                    // Only flows that pass the check above get the delete prompt. A long press on
                    // any other row does nothing.
                    new UIAlertView().show("删除信息", "是否要删除此条",
                            "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean okButton) {
                            // Only 确定 deletes. Removes both the stored row and the list entry, so
                            // the list stays in step without a reload.
                            if (okButton) {
                                dbSevice.delFlowInfoById(yqflowInfo.ID);
                                list.remove(index);
                                adapterflow.notifyDataSetChanged();
                            }
                        }
                    }, NoticeFlowActivity.this);
                }
                // Returning true consumes the long press, so no item click follows it, even when
                // deletion was not offered.
                return true;
            }
        });
    }

    private void initData(int auditor) {
        // Clears and refills the list the adapter holds, so the adapter shows the new rows after
        // notifyDataSetChanged.
        list.clear();
        // auditor is the filter code from getCurrentFilter, and the user ID from mQihuaJni scopes
        // the query.
        List<YqflowInfo> dbInfo = dbSevice.getFlowAll(auditor, mQihuaJni.GetUserID());
        list.addAll(dbInfo);
        adapterflow.notifyDataSetChanged();
    }
    private int getCurrentFilter(){
        // Maps the selected label to a code: car applications give 1, seal applications give 2,
        // and all, or any other label, give 0.
        String  filter = filters.get(filterAdapter.getSelected());
        if(filter.equals("车辆申请")) {
            return 1;
        }else if(filter.equals("用章申请")){
            return 2;
        }else{
            return 0;
        }
    }
    private void initFilter() {
        flow_filter = (RelativeLayout)findViewById(R.id.flow_filter);
        flow_filter.setOnClickListener(this);
        flow_filter_list = (ListView)findViewById(R.id.flow_filter_list);
        filters.add("全部");
        filters.add("车辆申请");
        filters.add("用章申请");

        filterAdapter = new AppMessageFilterAdapter(this, filters);
        flow_filter_list.setAdapter(filterAdapter);
        flow_filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapter.setSelected(position);
                // Choosing a filter hides the panel and reloads the list with the new code.
                showOrHideFilter();
                initData(getCurrentFilter());
            }
        });
    }

    private void showOrHideFilter() {
        if(flow_filter.getVisibility() == View.VISIBLE) {
            flow_filter.setVisibility(View.GONE);
        }else{
            flow_filter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                // Back first closes an open filter panel. It finishes the activity only when the
                // panel is already hidden.
                if(flow_filter.getVisibility() == View.VISIBLE) {
                    flow_filter.setVisibility(View.GONE);
                }else {
                    finish();
                }
                break;
            case R.id.iv_filter:
                showOrHideFilter();
                break;
        }
    }
}
