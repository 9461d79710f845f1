/*
 * Lists the applications the current user has sent, filtered by approval state and, when opened
 * for all flows, by flow type. The flow id comes from the "mbid" extra; 0 means every flow type
 * and leaves the type filter usable. The list is first filled synchronously from ApplyDbManager,
 * then reloaded on a background thread on each resume, each filter change and each 200900 message,
 * with a sequence counter so only the newest load updates the shared list and adapter. A tap opens
 * a draft for editing or a sent application's detail; a long press deletes an entry after
 * confirmation.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.soft.customApply.adapters.ApplyCreatedAdapter;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.SelectBox;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class ApplyCreatedActivity extends CoreBaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
    private DragListView dragListView;
    private List<Flow2flowinfo> list;
    private ApplyCreatedAdapter adapter;
    private SelectBox selectBox;
    private List<String> stateFilters = new ArrayList<>();
    private Flow2Util flow2Util;
    /**
     * Flow id from the intent, fixed for the screen's life; 0 means the screen covers every flow
     * type.
     */
    private int mbid = 0;
    /**
     * Flow id behind the current type filter; equals mbid unless mbid is 0 and the user picked a
     * type.
     */
    private int selectedMbid = 0;
    /**
     * Incremented by each load so a late result from an older load can be recognised and dropped.
     */
    private int loadSeq = 0;
    private List<Flow2flowinfo> flow2flowinfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_created);
        init();
        // Must run before initView, which hands stateFilters to the select box; the first label,
        // 全部, is also the preset for a fixed flow.
        setFilterData();
        initTitle("我发起的");
        showAddIcon();
        initView();
    }

    @Override
    protected void addAction() {
        super.addAction();
        // 从单个流程查看时新增该流程的申请；从全部流程列表查看时先选择流程类型
        if (mbid != 0) {
            Intent intent = new Intent(ApplyCreatedActivity.this,ApplyAddActivity.class);
            intent.putExtra("mbid",mbid);
            startActivity(intent);
        } else {
            startActivity(new Intent(ApplyCreatedActivity.this,ApplyTypeManagerActivity.class));
        }
    }

    private void init(){
        mbid = getIntent().getIntExtra("mbid",0);
        selectedMbid = mbid;
        flow2Util = new Flow2Util();
        flow2Util.initFlowTemplate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns, so changes made in the add or detail screens
        // appear; uses the box's selected index as the state and the selected flow id.
        loadMyApplyFlowInfo(selectBox.getSelectedIndex1(),selectedMbid);
    }

    private void setFilterData(){
        stateFilters.clear();
        stateFilters.add("全部");
        stateFilters.add("审批中");
        stateFilters.add("审批完成");
        stateFilters.add("其他");
    }

    private void initView(){
        selectBox = (SelectBox)findViewById(R.id.selctbox);
        // With a fixed flow, the type box is locked, preset to the first entry of that flow's type
        // list, and its arrow hidden.
        if (mbid != 0) {
            selectBox.interceptBoxClickEvent(false,true);
            selectBox.setSelectedInfo(stateFilters.get(0),flow2Util.getTypeFilters(mbid).get(0));
            selectBox.setArrowVisible(true,false);
        }
        selectBox.setData(stateFilters,flow2Util.getTypeFilters(mbid));
        selectBox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void selectedSpinner(int i, int i1, int i2) {
                // Example: opened with mbid 0 and the user picks type index 2, the flow id comes
                // from getMbIdByIndex(2); opened with mbid 5, the type pick is ignored and 5 is
                // used.
                int resultMbid = mbid;
                if (mbid == 0) {
                    resultMbid = flow2Util.getMbIdByIndex(i2);
                }
                selectedMbid = resultMbid;
                loadMyApplyFlowInfo(i1,resultMbid);
            }
        });

        dragListView = (DragListView)findViewById(R.id.list_apply);
        // Initial synchronous fill with state 0; this same list object is later cleared and
        // refilled, so the click handlers index into what the adapter shows.
        list = ApplyDbManager.getInstance().getFlow2flowinfoList(1,0,mbid);
        adapter = new ApplyCreatedAdapter(ApplyCreatedActivity.this,list,mQihuaJni);
        dragListView.setAdapter(adapter);
        dragListView.setOnItemClickListener(this);
        dragListView.setOnItemLongClickListener(this);
    }

    private void loadMyApplyFlowInfo(final int state,final int mbid){
        showLoadingDialog();
        // Captured per call and compared with loadSeq on the UI thread. Example: loads 1 and 2
        // start and load 1 finishes last; its seq 1 differs from loadSeq 2, so its result is
        // discarded.
        final int seq = ++loadSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Flow2flowinfo> result = ApplyDbManager.getInstance().getFlow2flowinfoList(1,state,mbid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != loadSeq) {
                            return;
                        }
                        flow2flowinfos = result;
                        // Refilled in place rather than replaced, because onItemClick and
                        // onItemLongClick read positions from list.
                        list.clear();
                        list.addAll(flow2flowinfos);
                        adapter.setList(flow2flowinfos);
                        adapter.notifyDataSetChanged();
                    }
                });
                dismissDialog();
            }
        }).start();
    }

    @Override
    protected void titleBack() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (FastClickUtil.isFastClick())
            return;

        Flow2flowinfo flow2;
        // List-view positions include header rows, so the header count is subtracted before
        // indexing list.
        int pos = i - dragListView.getHeaderViewsCount();
        flow2= list.get(pos);
        // draftflag 1 marks a draft, which reopens in the add screen for editing.
        if (flow2.draftflag == 1) {
            Intent intent = new Intent(ApplyCreatedActivity.this,ApplyAddActivity.class);
            intent.putExtra("flow2",flow2);
            startActivity(intent);
        } else {
            // Calls SetSeeInfo with 13 and the flow id before the detail screen opens.
            mQihuaJni.SetSeeInfo(13,flow2.id);
            Intent intent = new Intent(ApplyCreatedActivity.this,ApplyDetailActivity.class);
            intent.putExtra("flow2",flow2);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        final int pos = position - dragListView.getHeaderViewsCount();
        final Flow2flowinfo flow2;
        flow2= list.get(pos);
        UIAlertView alertView = new UIAlertView();
        alertView.show("提示", "确定从列表中删除吗？", "取消", "确定",
                new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean result) {
                        if(result){
                            // Deletion is refused only when the entry is not a draft, not revoked
                            // and has handlestate 0; otherwise it is removed from ApplyDbManager
                            // and from the shown list by position.
                            if (flow2.draftflag != 1 && flow2.Revoke !=1 && flow2.handlestate == 0) {
                                Toast.makeText(ApplyCreatedActivity.this,"不能删除流程未结束的申请",Toast.LENGTH_SHORT).show();
                            } else {
                                ApplyDbManager.getInstance().delFlow2InfoById(flow2.id);
                                list.remove(pos);
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();

                            }
                        }
                    }
                }, ApplyCreatedActivity.this);
        // Returning true consumes the long press so no click follows it.
        return true;
    }

    @Override
    public void HanderRecvMsg(int MsgType, int code, int type, String who, String name, String content) {
        super.HanderRecvMsg(MsgType, code, type, who, name, content);
        switch (MsgType){
            case 200900:
                // Message type 200900 triggers a reload with the selected state index and the
                // intent's flow id.
                loadMyApplyFlowInfo(selectBox.getSelectedIndex1(),mbid);
                break;
        }
    }

}
