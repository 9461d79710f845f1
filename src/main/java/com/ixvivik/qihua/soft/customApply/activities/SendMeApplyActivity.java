/*
 * Lists the records fetched with query type 3. The user can narrow them by a state choice and,
 * when no template was passed in, by template. A selection change and onResume both call
 * loadMyApplyFlowInfo, which queries on a worker thread and posts the result to the UI thread to
 * refill the shared list and update the adapter. Tapping a row opens the detail screen unless the
 * record is revoked.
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
import com.ixvivik.qihua.soft.customApply.adapters.SendMeApplyAdapter;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

public class SendMeApplyActivity extends CoreBaseActivity implements AdapterView.OnItemClickListener {
    private List<String> stateFilters = new ArrayList<>();
    /**
     * Created in initView and handed to the adapter. Later loads clear and refill this same
     * object, and onItemClick indexes into it.
     */
    private List<Flow2flowinfo> list;
    private SendMeApplyAdapter adapter;
    private Flow2Util flow2Util;
    private SelectBox selectBox;
    private DragListView dragListView;
    /**
     * 模板ID
     */
    private int mbid = 0;
    /**
     * 当前选择的模板ID
     */
    private int selectedMbid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_me_apply);
        mbid = getIntent().getIntExtra("mbid", 0);
        flow2Util = new Flow2Util();
        flow2Util.initFlowTemplate();

        setFilterData();
        initTitle("抄送我的");
        initView();
    }

    private void setFilterData() {
        stateFilters.clear();
        stateFilters.add("全部");
        stateFilters.add("审批中");
        stateFilters.add("审批完成");
        stateFilters.add("其他");
    }

    private void initView() {
        selectBox = (SelectBox) findViewById(R.id.selctbox);
        // A non-zero template id from the intent fixes the template. The box is then preset to the
        // first state label and the first type filter for that id.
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
                // The local copy shadows the field. A template picked here is kept in
                // selectedMbid, so onResume reloads with it.
                int mbid = SendMeApplyActivity.this.mbid;
                if (SendMeApplyActivity.this.mbid == 0) {
                    // With no fixed template, the selected template index is mapped to an id. For
                    // example, picking state 1 and template index 2 loads getMbIdByIndex(2) with
                    // state 1.
                    mbid = flow2Util.getMbIdByIndex(type3);
                }
                selectedMbid = mbid;
                loadMyApplyFlowInfo(state, mbid);
            }
        });

        dragListView = (DragListView) findViewById(R.id.list_back_approval);
        list = ApplyDbManager.getInstance().getFlow2flowinfoList(3, 0, this.mbid);
        adapter = new SendMeApplyAdapter(this, list, mQihuaJni);
        dragListView.setAdapter(adapter);
        dragListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns, using the fixed template if one is set and
        // otherwise the one last picked, which is 0 before any pick.
        loadMyApplyFlowInfo(selectBox.getSelectedIndex1(), this.mbid != 0 ? this.mbid : selectedMbid);
    }

    private void loadMyApplyFlowInfo(final int type, final int mbid) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Flow2flowinfo> list = ApplyDbManager.getInstance().getFlow2flowinfoList(3, type, mbid);
                SendMeApplyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        SendMeApplyActivity.this.list.clear();
                        SendMeApplyActivity.this.list.addAll(list);
                        // The adapter gets the worker's list, while the field list receives a copy
                        // of its rows for onItemClick.
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                });
                SendMeApplyActivity.this.dismissDialog();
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
        // Here SetSeeInfo runs on the UI thread before the revoke check. Any revoked record is
        // blocked, whoever sent it.
        mQihuaJni.SetSeeInfo(13, flow2flowinfo.id);
        //申请被撤回
        if (flow2flowinfo.Revoke == 1) {
            Toast.makeText(SendMeApplyActivity.this, "申请已撤回不能查看", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, ApplyDetailActivity.class);
            intent.putExtra("flow2", flow2flowinfo);
            startActivity(intent);
        }
    }
}
