/*
 * Lists the records fetched with query type 2, filtered by a state choice (all, unhandled,
 * handled, other) and by template. loadMyApplyFlowInfo queries on a worker thread. For the
 * unhandled and handled choices it checks the current user's approval entry for each record before
 * posting the filtered list to the UI thread. Approval actions come back from the adapter through
 * handleFlow2 and are run by an ApplyOptManager, which also receives activity results. Incoming
 * native messages either reload the list or close the loading dialog, and a long press deletes a
 * record that is a draft, revoked or already handled.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Flow2approvalinfo;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.soft.customApply.adapters.WaitForApprovalAdapter;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.customApply.utils.ApplyOptManager;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.SelectBox;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * 待我审批的
 */
public class WaitForApprovalActivity extends CoreBaseActivity implements AdapterView.OnItemClickListener, WaitForApprovalAdapter.OnHandleFlow2infoListener {
    private List<String> stateFilters = new ArrayList<>();
    /**
     * Rows the adapter shows. loadMyApplyFlowInfo replaces this reference with the worker's
     * filtered list, and the click and long-press handlers index into whichever list is current.
     */
    private List<Flow2flowinfo> list = new ArrayList<>();
    private WaitForApprovalAdapter adapter;
    /**
     * Manager for the latest approval action, kept so onActivityResult can forward results to it.
     * Each handleFlow2 call replaces it.
     */
    private ApplyOptManager manager;
    private Flow2Util flow2Util;
    private ListView dragListView;
    private SelectBox selectBox;
    /**
     * 模板ID
     */
    private int mbid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_for_approval);
        mbid = getIntent().getIntExtra("mbid", 0);
        flow2Util = new Flow2Util();
        flow2Util.initFlowTemplate();

        setFilterData();
        initTitle("待我审批的");
        initView();
    }

    private void setFilterData() {
        stateFilters.clear();
        stateFilters.add("全部");
        stateFilters.add("未处理");
        stateFilters.add("已处理");
        stateFilters.add("其他");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the fixed template when one was passed in. Otherwise it maps the second selector's
        // current index to a template id. The first selector's index is the state filter.
        loadMyApplyFlowInfo(selectBox.getSelectedIndex1(), mbid != 0 ? mbid : flow2Util.getMbIdByIndex(selectBox.getSelectedIndex2()));
    }

    private void initView() {
        selectBox = (SelectBox) findViewById(R.id.selctbox);
        if (mbid != 0) {
            selectBox.interceptBoxClickEvent(false, true);
            selectBox.setSelectedInfo(stateFilters.get(0), (String) flow2Util.getTypeFilters(mbid).get(0));
            selectBox.setArrowVisible(true, false);
        }
        selectBox.setData(stateFilters, flow2Util.getTypeFilters(mbid));
        selectBox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void selectedSpinner(int type1, int type2, int type3) {
                int state = type2;
                // The local copy shadows the field. Unlike in SendMeApplyActivity, a template
                // picked here is not stored, and onResume reads it back from the selector instead.
                int mbid = WaitForApprovalActivity.this.mbid;
                if (WaitForApprovalActivity.this.mbid == 0) {
                    mbid = flow2Util.getMbIdByIndex(type3);
                }
                loadMyApplyFlowInfo(state, mbid);
            }
        });
        dragListView = (ListView) findViewById(R.id.list_approval);
        // The first rows come straight from the database with state 0 for the intent's template.
        // The filtered load in onResume then replaces them.
        list = ApplyDbManager.getInstance().getFlow2flowinfoList(2, 0, this.mbid);
        adapter = new WaitForApprovalAdapter(this, list, mQihuaJni, this);
        dragListView.setAdapter(adapter);
        dragListView.setOnItemClickListener(this);

        //item长按
        dragListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new UIAlertView().show("提示",
                        "确定从列表中删除吗?",
                        "取消", "确定", new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean isOk) {
                                if (isOk) {
                                    // The position minus header rows is computed when the dialog
                                    // is confirmed, so it indexes the list that is current at that
                                    // moment.
                                    int index = position - dragListView.getHeaderViewsCount();
                                    Flow2flowinfo flow2flowinfo = list.get(index);
                                    if (isOk) {
                                        //只能删除已完成申请
                                        if (flow2flowinfo.draftflag == 1 || flow2flowinfo.Revoke == 1 || flow2flowinfo.handlestate != 0) {
                                            // The row is removed from the database and from the
                                            // shown list at the same index, so the two stay
                                            // aligned.
                                            ApplyDbManager.getInstance().delFlow2InfoById(flow2flowinfo.id);
                                            list.remove(index);
                                            adapter.setList(list);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(WaitForApprovalActivity.this, "不能删除流程未结束的申请", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }, WaitForApprovalActivity.this);
                return true;
            }
        });
    }

    private void loadMyApplyFlowInfo(final int type, final int mbid) {
        showLoadingDialog();
        // Cleared on the UI thread. The worker fills its own list, which replaces the field list
        // and is handed to the adapter afterwards.
        list.clear();
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Flow2flowinfo> list = ApplyDbManager.getInstance().getapproveFlow2flowinfoList(2, type, mbid);
                final List<Flow2flowinfo> result = new ArrayList<>();
                ApplyDbManager.getInstance().getFlow2flowinfoList(2, 0, mbid);
                // For states 1 and 2, each record is checked against the current user's approval
                // entry. An entry with state 0 counts as unhandled, while a missing entry or any
                // other state counts as handled, and revoked records are left out of handled.
                // Example: record A with entry state 0, B with state 1 and a revoked C with no
                // entry give [A] for type 1, [B] for type 2 and all three for any other type.
                if (type == 1 || type == 2) {
                    for (Flow2flowinfo flow2flowinfo : list) {

                        Flow2approvalinfo flow2approvalinfo = ApplyDbManager.getInstance().getFlow2ApprovalInfoById(flow2flowinfo.id, mQihuaJni.GetUserID());

                        //已审批、未审批处理
                        if (flow2approvalinfo != null && flow2approvalinfo.state == 0) {
                            //未处理
                            if (type == 1) {
                                result.add(flow2flowinfo);
                            }
                        } else {
                            //已处理(不包括已撤回)
                            if (type == 2 && flow2flowinfo.Revoke != 1) {
                                result.add(flow2flowinfo);
                            }
                        }
                    }
                } else {
                    result.addAll(list);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter receives the list the worker filtered, not the raw query
                        // result.
                        WaitForApprovalActivity.this.list = result;
                        adapter.setList(WaitForApprovalActivity.this.list);
                        dragListView.requestLayout();
                        adapter.notifyDataSetChanged();
                    }
                });
                WaitForApprovalActivity.this.dismissDialog();
            }
        }).start();
    }


    @Override
    protected void titleBack() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (FastClickUtil.isFastClick())
            return;
        position = position - dragListView.getHeaderViewsCount();
        Flow2flowinfo flow2flowinfo = list.get(position);
        // SetSeeInfo is called before the revoke check, so it runs even for a revoked record that
        // cannot be opened.
        mQihuaJni.SetSeeInfo(13, flow2flowinfo.id);
        //申请被撤回
        if (flow2flowinfo.Revoke == 1) {
            Toast.makeText(WaitForApprovalActivity.this, "申请已撤回不能查看", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, ApplyDetailActivity.class);
            intent.putExtra("flow2", flow2flowinfo);
            startActivity(intent);
        }

    }

    @Override
    public void handleFlow2(int result, Flow2flowinfo flow2flowinfo) {
        // The record goes through SetSeeInfo first. A new manager then runs the approval with the
        // result code from the adapter.
        mQihuaJni.SetSeeInfo(13, flow2flowinfo.id);
        manager = new ApplyOptManager(WaitForApprovalActivity.this, flow2flowinfo);
        manager.approvalFlow(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before any handleFlow2 call are ignored, because there is no manager
        // yet.
        if (manager != null) {
            manager.dealActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void HanderRecvMsg(int type, int subtype, int msgid, String srcname, String desname, String msgbody) {
        super.HanderRecvMsg(type, subtype, msgid, srcname, desname, msgbody);
        switch (type) {
            case 200900:
                // Reloads through onResume with the current state filter and selected template.
                onResume();
                break;
            // Codes 200901 and 200903 only close the loading dialog.
            case 200901:
                dismissDialog();
                break;
            case 200903:
                dismissDialog();
                break;
            case 200904:
                dismissDialog();
                // Subtype 0 reloads the list with the current filters. Any other subtype shows a
                // failure toast.
                if (subtype == 0) {
                    mQihuaJni.SetSeeInfo(13, msgid);
                    // A fixed template (this.mbid) stays; otherwise the second selector's index
                    // gives the template id.
                    loadMyApplyFlowInfo(selectBox.getSelectedIndex1(), mbid != 0 ? mbid : flow2Util.getMbIdByIndex(selectBox.getSelectedIndex2()));

                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
