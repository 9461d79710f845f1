/*
 * Shows received and sent reports as two ViewPager pages with tab-styled buttons, plus a keyword
 * search list over them that queries the report database for whichever page is current. Search
 * rows can revoke or resend a report through the search adapter's callbacks. These calls go to the
 * native layer, and HanderRecvMsg later gets their results and refreshes both fragments and the
 * search list. The isCheckCurrentReSend flag links each request to its result, so a result that
 * arrives while the flag is false only closes the loading dialog. A broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, switches to the sent page on demand.
 */
package com.ixvivik.qihua.soft.report.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfReport;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.soft.report.adapter.ReportPagerAdapter;
import com.ixvivik.qihua.soft.report.adapter.ReportSearchListAdapter;
import com.ixvivik.qihua.soft.report.fragment.ReportLeftFragment;
import com.ixvivik.qihua.soft.report.fragment.ReportRightFragment;
import com.ixvivik.qihua.soft.report.reportInterface.ReportTagClickListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class ReportInfoListActivity extends BaseActivity implements View.OnClickListener, ReportTagClickListener,
        AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    /**
     * Action of the broadcast that ReportBroadcast listens for; receiving it selects the sent page
     * (index 1) and refreshes that page's list.
     */
    public static final String CURRENT_ITEM_BROADCAST_CODE = "com.ixvivik.qihua.soft.report.activity";
    private TextView title;
    private TextView receive_report;
    private TextView send_report;
    private ViewPager report_pager;
    private ClearEditText report_search_edit;
    private DragListView report_searchList;
    private ReportPagerAdapter myAdapter;
    /**
     * Pager pages in order: index 0 is the left (received) fragment and index 1 the right (sent)
     * one; the pager adapter is given this same list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ReportLeftFragment reportLeftFragment;
    private ReportRightFragment reportRightFragment;
    private ReportSearchListAdapter searchListAdapter;
    /**
     * Rows of the search list; the click handlers index into this field, so it must stay the list
     * last handed to searchListAdapter.
     */
    private List<ReportEntity> searchInfos = new ArrayList<ReportEntity>();
    /**
     * Set true just before RevokeReport or CreateReport is called, and reset to false once
     * HanderRecvMsg has handled the matching result.
     */
    private boolean isCheckCurrentReSend = false;  //是否接收当前请求反馈
    /**
     * Stays null until the first text change; searchInfoss treats null like empty and hides the
     * list.
     */
    private String keyWord;  //搜索关键字
    private ReportBroadcast reportBroadcast = new ReportBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_layout);
        // Registered here so that it pairs with the unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CURRENT_ITEM_BROADCAST_CODE);
        registerReceiver(reportBroadcast, filter);
        // initView must run before defaultTab, which styles the views it finds, and switchFragment
        // must run before initDate, which hands the filled fragment list to the pager adapter.
        initView();
        switchFragment();
        defaultTab();
        initDate();
    }

    private void switchFragment() {
        // Clearing first keeps the list at exactly two entries if this runs again; fragment
        // instances that already exist are reused, not recreated.
        fragments.clear();
        if (null == reportLeftFragment)
            reportLeftFragment = new ReportLeftFragment();
        if (null == reportRightFragment)
            reportRightFragment = new ReportRightFragment();
        fragments.add(reportLeftFragment);
        fragments.add(reportRightFragment);
    }

    /**
     * Styles the received tab as selected, the same way onPageSelected does for page 0. This is
     * needed because the page listener is added only after the pager is already set to page 0.
     */
    private void defaultTab() {
        receive_report.setBackgroundResource(R.drawable.corners_bgleft);
        receive_report.setTextColor(ContextCompat.getColor(this, R.color.white));
        send_report.setBackgroundResource(R.drawable.corners_bgright1);
        send_report.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("汇报");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setVisibility(View.VISIBLE);
        receive_report = (TextView) findViewById(R.id.receive_report);
        receive_report.setOnClickListener(this);
        send_report = (TextView) findViewById(R.id.send_report);
        send_report.setOnClickListener(this);
        report_search_edit = (ClearEditText) findViewById(R.id.report_search_edit);
        report_search_edit.addTextChangedListener(textWatcher);
        report_pager = (ViewPager) findViewById(R.id.report_pager);
        report_searchList = (DragListView) findViewById(R.id.report_searchList);
        report_searchList.setOnItemClickListener(this);
        report_searchList.setOnItemLongClickListener(this);
    }

    private void initDate() {
        searchListAdapter = new ReportSearchListAdapter(searchInfos, this);
        searchListAdapter.addRevokeClickListener(this);
        report_searchList.setAdapter(searchListAdapter);
        // The cast holds because fragments is created as an ArrayList.
        myAdapter = new ReportPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) fragments);
        report_pager.setAdapter(myAdapter);
        // With only two pages, a limit of 2 keeps both fragments from being destroyed when the
        // user swipes away from them.
        report_pager.setOffscreenPageLimit(2);
        report_pager.setCurrentItem(0);
        report_pager.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onClick(View v) {
        // The tab buttons only change the page; restyling of the tabs follows through
        // onPageSelected.
        switch (v.getId()) {
            case R.id.receive_report:
                report_pager.setCurrentItem(0);
                break;
            case R.id.send_report:
                report_pager.setCurrentItem(1);
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                startActivity(new Intent(this, NewReportInfoActivity.class));
                break;
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Swaps the selected and unselected drawables and colours between the two tab buttons;
            // case 0 gives the same look as defaultTab.
            switch (arg0) {
                case 0:
                    receive_report.setBackgroundResource(R.drawable.corners_bgleft);
                    receive_report.setTextColor(ContextCompat.getColor(ReportInfoListActivity.this, R.color.white));
                    send_report.setBackgroundResource(R.drawable.corners_bgright1);
                    send_report.setTextColor(ContextCompat.getColor(ReportInfoListActivity.this, R.color.qihua_blue_style));
                    break;
                case 1:
                    receive_report.setBackgroundResource(R.drawable.corners_bgleft1);
                    receive_report.setTextColor(ContextCompat.getColor(ReportInfoListActivity.this, R.color.qihua_blue_style));
                    send_report.setBackgroundResource(R.drawable.corners_bgright);
                    send_report.setTextColor(ContextCompat.getColor(ReportInfoListActivity.this, R.color.white));
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {
            // Runs a fresh database search on every edit. keyWord is kept so that the result
            // handlers and deletions can repeat the same search later.
            keyWord = arg0.toString();
            searchInfoss(arg0.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    };

    /**
     * 显示搜索结果列表
     *
     * @param keyword
     */
    private void searchInfoss(String keyword) {
        // A non-empty keyword queries the database for the current page: true for received (page
        // 0), false for sent. It then shows the list and passes the page index so the adapter can
        // render rows for that tab. An empty or null keyword hides the list and leaves the pager
        // visible.
        if (!TextUtils.isEmpty(keyword)) {
            searchInfos.clear();
            if (report_pager.getCurrentItem() == 0) {
                // The query result replaces the searchInfos reference, so the list given to the
                // adapter below is the same one the click handlers read.
                searchInfos = DBServiceOfReport.getInstance().getReportByKeyWord(keyword, true);
            } else {
                searchInfos = DBServiceOfReport.getInstance().getReportByKeyWord(keyword, false);
            }
            searchListAdapter.setDate(searchInfos,report_pager.getCurrentItem());
            report_searchList.setVisibility(View.VISIBLE);
            searchListAdapter.notifyDataSetChanged();
        } else {
            report_searchList.setVisibility(View.GONE);
            searchInfos.clear();
        }
    }

    /**
     * 撤回汇报
     *
     * @param entity
     */
    @Override
    public void onRevoke(final ReportEntity entity) {
        // Connectivity is checked before the confirmation dialog, so an offline user never sees
        // it.
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }
        new UIAlertView().show("提示", "确定撤回吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isPositive) {
                if (isPositive) {
                    // The flag is set before the native call so that the 201102 result in
                    // HanderRecvMsg is acted on rather than only closing the dialog.
                    isCheckCurrentReSend = true;
                    showLoadingDialog("撤回中...");
                    mQihuaJni.RevokeReport(entity.id);
                }
            }
        }, this);
    }

    /**
     * 重新发送
     *
     * @param ent
     */
    @Override
    public void reSend(ReportEntity ent) {
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }
        // Unlike onRevoke there is no confirmation step. The report is rebuilt from the stored
        // entity's subject, content, local attachment paths and user lists, with its id passed as
        // the last argument.
        isCheckCurrentReSend = true;
        showLoadingDialog("发送中...");
        mQihuaJni.CreateReport(ent.subject, ent.content, ent.LocalDocFile, ent.LocalPicFile,
                ent.LocalRecFile, ent.remarkusers, ent.fwusers, 0, ent.id);
    }

    @Override
    public void HanderRecvMsg(int commandID, int errorCode, int sessionID, String downloadState, String localFile,
                              String serverFile) {
        // The base handler runs first for every command; this switch only adds refreshes for this
        // screen.
        super.HanderRecvMsg(commandID, errorCode, sessionID, downloadState, localFile, serverFile);
        switch (commandID) {
            // report list change notifications
            case 100050:
            case 100052:
                // Refreshes only if the fragment is attached, so a notification that arrives
                // before the pager has added it is skipped.
                if (null != reportLeftFragment && reportLeftFragment.isAdded()) {
                    reportLeftFragment.RefreshData();
                }
                break;
            // result of CreateReport
            case 201101:
                // The loading dialog is closed even when the flag is false; the result itself is
                // then ignored.
                dismissDialog();
                if(!isCheckCurrentReSend){
                    return;
                }
                if (errorCode == 0) {
                    showToast("发送成功");
                    if (null != reportRightFragment) {
                        reportRightFragment.RefreshList();
                    }
                    if (null != reportLeftFragment) {
                        reportLeftFragment.RefreshData();
                    }
                    // Repeats the last search so the overlay shows the new send status; with
                    // keyWord null or empty this just hides the list.
                    searchInfoss(keyWord);
                } else {
                    showToast("发送失败");
                }
                // Reset after both success and failure, so the next result is ignored unless a new
                // request sets the flag again.
                isCheckCurrentReSend =false;
                break;
            // result of RevokeReport
            case 201102:
                // Same handling as the 201101 branch, but with revoke messages.
                dismissDialog();
                if(!isCheckCurrentReSend){
                    return;
                }
                if (errorCode == 0) {
                    showToast("撤回成功");
                    if (null != reportRightFragment) {
                        reportRightFragment.RefreshList();
                    }
                    if (null != reportLeftFragment) {
                        reportLeftFragment.RefreshData();
                    }
                    searchInfoss(keyWord);
                } else {
                    showToast("撤回失败");
                }
                isCheckCurrentReSend =false;
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of searchInfos indexes; for example, position 1 reads
        // searchInfos.get(0).
        ReportEntity entity = searchInfos.get(position - 1);
        // On the received page a revoked report cannot be opened and shows an alert with only a
        // confirm button. Otherwise its detail page loads in a web view, with the os and the user
        // id appended to detailurl.
        if(report_pager.getCurrentItem()==0){
            if(entity.Revoke==1){  //已经撤回了
                new UIAlertView().show("提示", "该汇报已被撤回，无法阅读", "", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isPositive) {

                    }

                }, this);
                return;
            }
            String url = entity.detailurl + "&os=ANDROID&userid=" + mQihuaJni.GetUserID();
            startActivity(new Intent(this, WebViewActivity.class).putExtra("key_webView_loadUrl", url));

        }else{
            // On the sent page, drafts (draftflag 1) and reports with a nonzero sendstatus open in
            // NewReportInfoActivity, with the entity passed as "reportEntity". Other sent reports
            // open their detail page the same way as received ones.
            if(entity.draftflag==1||entity.sendstatus!=0){
                Intent intent = new Intent(this,NewReportInfoActivity.class);
                intent.putExtra("reportEntity",entity);
                startActivity(intent);
            }else {
                String url = entity.detailurl + "&os=ANDROID&userid=" + mQihuaJni.GetUserID();
                startActivity(new Intent(this, WebViewActivity.class).putExtra("key_webView_loadUrl", url));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same one-position offset as in onItemClick.
        ReportEntity entity = searchInfos.get(position - 1);
        if(report_pager.getCurrentItem()==0){
            // A received report may be deleted if it is revoked with remarkflag 1, if remarked is
            // 1, or if both fwflag and seeflag are 1. Otherwise, fwflag 0 gives the first toast,
            // then remarkflag 0 gives the second, and any other case does nothing.
            if((entity!=null&&entity.remarkflag==1&&entity.Revoke==1)||entity.remarked==1  //汇报撤回并且点评了
                    ||(entity.fwflag==1&&entity.seeflag==1)){ //已经查看并且反馈了
                deleteInfo(entity,0);
            }else if(entity.fwflag==0){
                showToast("未点评的不能删除");
            }else if(entity.remarkflag==0){
                showToast("此汇报未读，不能删除");
            }
        }else{
            // Sent reports can always be deleted once the user confirms.
            deleteInfo(entity,1);
        }
        // Returning true marks the long press as handled.
        return true;
    }

    /**
     * After confirmation, deletes the report row by id, reruns the current search, and refreshes
     * only the fragment for pageindex: 0 for received, 1 for sent. Cancelling does nothing.
     */
    private void deleteInfo(final ReportEntity info,final int pageindex) {
        new UIAlertView().show("提示", "确定要删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isPositive) {
                if (isPositive) {
                    DBServiceOfReport.getInstance().deleteReportById(info.id);  //删除数据库中的数据
                    searchInfoss(keyWord);      //////刷新列表
                    if(pageindex==0){
                        reportLeftFragment.RefreshData();
                    }else{
                        reportRightFragment.RefreshList();
                    }
                }
            }
        }, this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate; otherwise the receiver stays
        // registered after the activity is gone.
        unregisterReceiver(reportBroadcast);
    }

    public class ReportBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Selecting the sent page also restyles the tabs through onPageSelected; the sent list
            // is then refreshed only if its fragment is attached.
            if(intent.getAction().equals(CURRENT_ITEM_BROADCAST_CODE)){
                report_pager.setCurrentItem(1);
                if (null != reportRightFragment && reportRightFragment.isAdded()) {
                    reportRightFragment.RefreshList();
                }
            }
        }
    }
}
