/*
 * Shows the type-0 reports from the local database in a pull-to-refresh list and reloads them on
 * every resume and every pull. A tap opens the report's detail page in WebViewActivity, and a long
 * press can delete the report when its flags allow it. RefreshData reads on a worker thread and
 * then builds a fresh adapter on the UI thread. The click handlers index into the same
 * reportEntities list that the last load stored, so a list position has to be turned into a data
 * index first.
 */
package com.ixvivik.qihua.soft.report.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfReport;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.soft.report.adapter.ReportLeftAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class ReportLeftFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DragListView.onRefreshAndLoadMoreListener {

    private View rootView;
    private DragListView report_listview;
    private ImageView emptyView;
    /**
     * Each loadData replaces this list rather than filling it. The click handlers index into it
     * with positions taken from the adapter that initData built from it.
     */
    private List<ReportEntity> reportEntities=new ArrayList<>();
    private ReportLeftAdapter reportLeftAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater parameter is not used. A new inflater from the context inflates the layout
        // with no parent, so nothing is attached to the container here.
        rootView= LayoutInflater.from(getContext()).inflate(R.layout.info_collect_listview_layout,null);
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView loads no data, so this call also fills the list the first time the fragment
        // is shown, not only after it returns from the web view.
        RefreshData();
    }

    public void RefreshData(){
        // The database read runs on a ThreadManager thread. The adapter is set on the UI thread,
        // because views may only be touched there; a fragment left meanwhile has no activity and
        // nothing to fill.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadData();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        });
    }

    public void loadData(){

        // Type 0 selects the reports for this tab; the right tab asks for type 1.
        reportEntities= DBServiceOfReport.getInstance().getAllReportByType(0);

    }

    private void initData() {
        // Every refresh builds a new adapter instead of notifying the old one. completeRefresh
        // ends the pull state whether the refresh came from a pull or from onResume.
        reportLeftAdapter=new ReportLeftAdapter(reportEntities,getContext());
        report_listview.setAdapter(reportLeftAdapter);
        report_listview.completeRefresh();
    }

    private void initView() {
        emptyView = (ImageView) rootView.findViewById(R.id.collect_emptyView);
        emptyView.setBackgroundResource(R.drawable.not_report);
        report_listview=(DragListView)rootView.findViewById(R.id.collect_listview);
        report_listview.setOnItemLongClickListener(this);
        report_listview.setOnItemClickListener(this);
        report_listview.setEmptyView(emptyView);
        // Pull-to-refresh is turned on and load-more off; a pull reaches onRefresh, which calls
        // RefreshData.
        report_listview.setRefreshableAndLoadMoreable(true, false);
        report_listview.setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that FastClickUtil reports as too quick after the previous one are dropped.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // List positions count header and footer rows, and subtracting both gives the data index.
        // For example, with one header and no footer, position 1 becomes index 0.
        int mPosition = position - report_listview.getFooterViewsCount() - report_listview.getHeaderViewsCount();

        ReportEntity reportEntity=reportEntities.get(mPosition);

        // A revoked report only shows an alert with a single confirm button, and nothing opens.
        if(reportEntity.Revoke == 1){
            new UIAlertView().show("提示", "该汇报已被撤回，无法阅读", "", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOK) {

                }
            }, getContext());
            return;
        }
        // The parameters start with '&', so the stored detail URL is expected to already carry a
        // query string.
        String url = reportEntity.detailurl + "&os=ANDROID&userid=" + mQihuaJni.GetUserID();
        mQihuaJni.SetSeeInfo(15, reportEntity.id);
        startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("key_webView_loadUrl", url));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        int mPosition = position - report_listview.getFooterViewsCount() - report_listview.getHeaderViewsCount();

        final ReportEntity reportEntity=reportEntities.get(mPosition);

        // Deletion is offered when a required remark has been given, the report was revoked, or a
        // forwarded report has been seen; only one delete dialog opens.
        if((reportEntity.remarkflag==1&&reportEntity.remarked==1)||reportEntity.Revoke == 1
                ||(reportEntity.fwflag==1&&reportEntity.seeflag==1)){

            deleteItem(reportEntity);

        }else {

            // When no delete condition holds, these two checks run independently, so a report with
            // fwflag 0 and remarkflag 0 shows both toasts one after the other.
            if(reportEntity.fwflag==0){
                showToast("未点评的不能删除");
            }

            if(reportEntity.remarkflag==0){
                showToast("此汇报未读，不能删除");
            }

        }

        // Returning true consumes the long press, so the item click does not also fire.
        return true;
    }

    private void deleteItem(final ReportEntity reportEntity){

        new UIAlertView().show("提示", "确定要删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOK) {
                // Only the confirm button deletes. RefreshData then reloads from the database and
                // rebuilds the adapter.
                if(isOK){
                    DBServiceOfReport.getInstance().deleteReportById(reportEntity.id);
                    RefreshData();
                }
            }
        }, getContext());
    }

    @Override
    public void onRefresh() {
        RefreshData();
    }

    @Override
    public void onLoadMore() {

    }
}
