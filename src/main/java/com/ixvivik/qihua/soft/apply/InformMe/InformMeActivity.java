/*
 * Lists the flow applications that notify the current user, filtered through a SelectBox built
 * from a handling-state list and an application-type list. Every selection change and every
 * onResume runs a local database query on a background thread and then refills listApply on the UI
 * thread. listApply is shared by reference with InformMeAdapter, which renders it after
 * notifyDataSetChanged. Tapping a row passes its id to mQihuaJni.SetSeeInfo and opens the car or
 * seal detail screen; long-pressing a closed application offers to delete it.
 */
package com.ixvivik.qihua.soft.apply.InformMe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.SelectBox;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class InformMeActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout iv_back;
    private SelectBox selectbox;
    private DragListView list_inform;
    private InformMeAdapter adapter;
    /**
     * Filter labels for the SelectBox; index 0 in each list is the "all" option, and the indexes
     * the SelectBox reports are passed unchanged to the query.
     */
    private List<String> stateFilters = new ArrayList<String>();
    private List<String> typeFilters = new ArrayList<String>();
    /**
     * Backing list shared with the adapter; it is cleared and refilled rather than replaced so the
     * adapter's reference stays valid.
     */
    private List<YqflowInfo> listApply = new ArrayList<YqflowInfo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inform_me_activity);
        // Must run before initView, because initView passes these lists to the SelectBox.
        setFilterData();

        initView();
    }

    private void setFilterData() {
        stateFilters.clear();
        stateFilters.add("全部");
        stateFilters.add("未办理");
        stateFilters.add("已办理");
        typeFilters.clear();
        typeFilters.add("全部");
        typeFilters.add("车辆申请");
        typeFilters.add("用章申请");
    }
    private void initView() {
        iv_back = (RelativeLayout)findViewById(R.id.title_btnBack);
        selectbox = (SelectBox)findViewById(R.id.selctbox);
        iv_back.setOnClickListener(this);
        selectbox.setData(stateFilters,typeFilters);
        selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void selectedSpinner(int m, int type, int state) {
                // The first argument is ignored; the two indexes go straight to the reload.
                loadInformMeFlowInfo(type, state);
            }
        });
         list_inform = (DragListView)findViewById(R.id.list_inform);
         adapter = new InformMeAdapter(this, listApply);
         list_inform.setAdapter(adapter);
        list_inform.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // DragListView positions count header views, so they are subtracted to index
                // listApply; with one header, tapping position 1 reads listApply[0].
                position -= list_inform.getHeaderViewsCount();
                YqflowInfo info = listApply.get(position);
                mQihuaJni.SetSeeInfo(10,info.ID);
                // Every flowtype other than car opens the seal detail screen; both screens receive
                // the flow id and a "from" value of "inform".
                if(info.flowtype == YqflowState.FLOW_TYPE_CAR){
                    Intent intent = new Intent(InformMeActivity.this,ApplyCarDetailActivity.class);
                    intent.putExtra("flowId",info.ID);
                    intent.putExtra("from","inform");
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(InformMeActivity.this,ApplySealDetailActivity.class);
                    intent.putExtra("flowId",info.ID);
                    intent.putExtra("from","inform");
                    startActivity(intent);
                }
            }
        });

        list_inform.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                i = i - list_inform.getHeaderViewsCount();
                final YqflowInfo yqflowInfo = listApply.get(i);
                // Copied into a final local so the dialog callback can remove the same index
                // later.
                final int position = i;
                // Only finished, cancelled or cannot-handle applications offer deletion, but the
                // listener returns true in every case, so the long press is always consumed.
                if(yqflowInfo.handlestate == YqflowState.STATE_FINISHED || yqflowInfo.handlestate == YqflowState.STATE_CANCELLED || yqflowInfo.handlestate == YqflowState.STATE_CANNOT_HANDLE) {
                    new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean positive) {
                            // Only 确定 deletes. The row is deleted from the local database first
                            // and then from the in-memory list, so a reload does not bring it back.
                            if (positive) {
                                // Deleting from the local database before removing from the list
                                // means the next reload does not bring the row back.
                                dbSevice.delFlowInfoById(yqflowInfo.ID);
                                listApply.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, InformMeActivity.this);
                }
            return true;
            }
        });
    }

    private void loadInformMeFlowInfo(final int type, final int state) {
        // The loading dialog opens before the query thread starts.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database query runs off the UI thread.
                final List<YqflowInfo> tempList = dbSevice.getInformMeFlowInfo(type, state);
                // listApply is changed only on the UI thread, where the adapter also reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listApply.clear();
                        listApply.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                });
                // The dialog is dismissed right after the UI update is posted, without waiting for
                // that update to run.
                dismissDialog();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the SelectBox's current indexes each time the screen returns to the
        // foreground, including the first display after onCreate.
        loadInformMeFlowInfo(selectbox.getSelectedIndex1(),selectbox.getSelectedIndex2());
    };
    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes the screen.
        switch (v.getId()){
            case R.id.title_btnBack:
                finish();
                break;
        }
    }
}
