/*
 * Shows the type-1 reports in a pull-to-refresh list. A tap opens drafts and unsent items in
 * NewReportInfoActivity and sent items as a web page, and a long press deletes any item after
 * confirmation. Revoke and resend requests come from the adapter through ReportTagClickListener
 * and are handed to mQihuaJni; their outcomes arrive later in HanderRecvMsg. The
 * isCheckCurrentReSend flag links each request to its result, and RefreshList reloads the database
 * into the existing adapter.
 */
package com.ixvivik.qihua.soft.report.fragment;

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
import com.ixvivik.qihua.soft.report.activity.NewReportInfoActivity;
import com.ixvivik.qihua.soft.report.adapter.ReportRightAdapter;
import com.ixvivik.qihua.soft.report.reportInterface.ReportTagClickListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class ReportRightFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ReportTagClickListener, DragListView.onRefreshAndLoadMoreListener {
    private View rootView;
    private List<ReportEntity> reportEntities = new ArrayList<>();
    private DragListView report_listview;
    private ImageView emptyView;
    private ReportRightAdapter reportRightAdapter;
    /**
     * Set when this fragment starts a revoke or a resend, and cleared once the result has been
     * handled. One flag serves both operations, and HanderRecvMsg ignores send and revoke results
     * while it is false.
     */
    private boolean isCheckCurrentReSend=false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Data is read synchronously on the calling thread before the views exist. initData needs
        // report_listview, so initView must run before it.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.info_collect_listview_layout, null);
        loadData();
        initView();
        initData();
        return rootView;
    }

    public void loadData() {
        reportEntities= DBServiceOfReport.getInstance().getAllReportByType(1);
    }

    private void initData() {
        reportRightAdapter = new ReportRightAdapter(reportEntities, getContext());
        reportRightAdapter.addRevokeClickListener(this);
        report_listview.setAdapter(reportRightAdapter);
    }

    /**
     * Runs loadData on the calling thread and hands the new list to the existing adapter. The null
     * check covers a call made before onCreateView has built the adapter.
     */
    public void RefreshList(){
        loadData();
        if(reportRightAdapter!=null){
            reportRightAdapter.setDate(reportEntities);
            reportRightAdapter.notifyDataSetChanged();
        }
        report_listview.completeRefresh();
    }

    private void initView() {
        emptyView = (ImageView) rootView.findViewById(R.id.collect_emptyView);
        emptyView.setBackgroundResource(R.drawable.not_report);
        report_listview = (DragListView) rootView.findViewById(R.id.collect_listview);
        report_listview.setOnItemLongClickListener(this);
        report_listview.setOnItemClickListener(this);
        report_listview.setEmptyView(emptyView);
        report_listview.setRefreshableAndLoadMoreable(true, false);
        report_listview.setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // Same header and footer adjustment as a data index: with one header, position 1 becomes
        // index 0.
        int mPosition = position - report_listview.getFooterViewsCount() - report_listview.getHeaderViewsCount();
        final ReportEntity reportEntity = reportEntities.get(mPosition);
        // Only a report that is not a draft and has sendstatus 0 opens its detail URL. Any other
        // report is passed whole as the "reportEntity" extra.
        if (reportEntity.draftflag == 1 || reportEntity.sendstatus != 0) {
            startActivity(new Intent(getContext(), NewReportInfoActivity.class).putExtra("reportEntity", reportEntity));
        } else {
            String url = reportEntity.detailurl + "&os=ANDROID&userid=" + mQihuaJni.GetUserID();
            startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("key_webView_loadUrl", url));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int mPosition = position - report_listview.getFooterViewsCount() - report_listview.getHeaderViewsCount();
        final ReportEntity reportEntity = reportEntities.get(mPosition);

        // Unlike the left tab, no flags are checked here; every report can be deleted once the
        // user confirms.
        new UIAlertView().show("提示", "确定要删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOK) {
                if (isOK) {
                    DBServiceOfReport.getInstance().deleteReportById(reportEntity.id);
                    RefreshList();
                }
            }
        }, getContext());
        return true;
    }

    @Override
    public void onRevoke(final ReportEntity entity) {

        new UIAlertView().show("提示", "确定撤回吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOK) {
                if (isOK) {
                    isCheckCurrentReSend=true;
                    showLoadingDialog("撤回中...");
                    // This only starts the revoke. The loading dialog stays open until
                    // HanderRecvMsg receives the result.
                    mQihuaJni.RevokeReport(entity.id);
                }
            }
        }, getContext());
    }

    @Override
    public void reSend(final ReportEntity entity) {
        // The connection check returns before the flag and dialog are set, so a refused resend
        // leaves no loading dialog waiting for a reply.
        if (!ConUtil.isConn(getContext())) {
            showToast("请检测网络连接");
            return;
        }
        isCheckCurrentReSend=true;
        showLoadingDialog("发送中...");
        // The stored subject, content, local files and recipients are sent again together with the
        // report's existing id.
        mQihuaJni.CreateReport(entity.subject, entity.content, entity.LocalDocFile, entity.LocalPicFile, entity.LocalRecFile,
                entity.remarkusers, entity.fwusers, 0, entity.id);
    }

    @Override
    public void HanderRecvMsg(int operFlag, int errcode, int index, String s1, String s2, String s3) {
        // The base class handles the message first; the switch then reacts to three operation
        // codes.
        super.HanderRecvMsg(operFlag, errcode, index, s1, s2, s3);
        switch (operFlag) {
            case 201100:
                // This code reloads the list unconditionally, whether or not this fragment started
                // a request.
                RefreshList();
                break;
            case 201101:
                // A send result that arrives while the flag is clear returns at once, leaving any
                // dialog as it is.
                if(!isCheckCurrentReSend){
                    return;
                }
                dismissDialog();
                if (errcode == 0) {
                    showToast("发送成功");
                    RefreshList();
                } else {
                    showToast("发送失败");
                }
                isCheckCurrentReSend=false;
                break;
            case 201102:
                // Here the dialog is dismissed before the flag check, so it also closes for
                // results this fragment did not request.
                dismissDialog();
                if(!isCheckCurrentReSend){
                    return;
                }
                if (errcode == 0) {
                    showToast("撤回成功");
                    RefreshList();
                } else {
                    showToast("撤回失败");
                }
                // The flag is cleared after either outcome, so later results are ignored until a
                // new revoke or resend sets it again.
                isCheckCurrentReSend=false;
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull reloads synchronously through RefreshList, which also ends the pull state.
        RefreshList();
    }

    @Override
    public void onLoadMore() {

    }
}
