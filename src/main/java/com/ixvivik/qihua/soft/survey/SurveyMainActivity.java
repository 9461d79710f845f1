/*
 * Shows survey notices from the local notice store with pinned ones moved to the top, and supports
 * keyword search, pull-to-refresh, opening an item in a web page and deleting by long press. The
 * list field is the data shared with SurveyRecyclerViewAdapter: each reload builds a new list,
 * assigns it here and hands it over with setDataList. Reloads come from onResume, edits to the
 * search box, pull-to-refresh, a broadcast with UPDATE_LISTDATA_CODE, and message 200015 in
 * HanderRecvMsg. The full load runs on a ThreadManager worker and swaps the list on the UI thread,
 * while keyword search queries synchronously.
 */
package com.ixvivik.qihua.soft.survey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.recyclerView.OnRecyclerViewItemClickListener;
import com.ixvivik.qihua.view.recyclerView.OnRecyclerViewItemLongClickListener;
import com.ixvivik.qihua.view.recyclerView.YXTRecyclerView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class SurveyMainActivity extends BaseActivity implements View.OnClickListener, TextWatcher, OnRecyclerViewItemClickListener, OnRecyclerViewItemLongClickListener, OnRefreshListener {


    /**
     * Broadcast action that makes this screen reload its full list; senders must use this exact
     * string.
     */
    public static final String UPDATE_LISTDATA_CODE = "com.ixvivik.qihua.soft.survey";
    private RelativeLayout titleleft;
    private TextView title;
    private ClearEditText search_edit;
    /**
     * The adapter receives this instance at construction. Later loads replace the reference, and
     * click handlers index whatever list was last assigned here.
     */
    private ArrayList<Notice> list = new ArrayList<Notice>();
    private ImageView empty_view;
    private SmartRefreshLayout refresh_layout_survey;
    private YXTRecyclerView recyclerView_survey;
    private SurveyRecyclerViewAdapter surveyRecyclerViewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_main_layout);
        initView();
        // Keeps the keyboard hidden on entry even though the search box may take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        registReceiver();
    }


    /**
     * Reloads each time the screen returns to the front, for example after closing the web page,
     * so status tags refresh. A non-empty search box keeps search results instead of the full
     * list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String keyword = search_edit.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            searchData(keyword);
        } else {
            initData();
        }
    }

    private SurveyBroadcastReceiver broadcastReceiver = new SurveyBroadcastReceiver();

    private class SurveyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_LISTDATA_CODE)) {
                initData();
            }
        }
    }


    private void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_LISTDATA_CODE);
        this.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleleft.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("调查");
        search_edit = (ClearEditText) findViewById(R.id.phone_notice_search);
        search_edit.addTextChangedListener(this);
        empty_view = (ImageView) findViewById(R.id.empty_view);

        refresh_layout_survey = (SmartRefreshLayout) findViewById(R.id.refresh_layout_survey);
        refresh_layout_survey.setOnRefreshListener(this);
        refresh_layout_survey.setRefreshHeader(new MaterialHeader(this));
        recyclerView_survey = (YXTRecyclerView) findViewById(R.id.recyclerView_survey);
        recyclerView_survey.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_survey.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView_survey.setItemAnimator(new DefaultItemAnimator());
        // Passes the same list instance and the database service, which the adapter uses on each
        // bind to look up sender names.
        surveyRecyclerViewAdapter = new SurveyRecyclerViewAdapter(this, dbSevice, list);
        surveyRecyclerViewAdapter.setOnRecyclerViewItemClickListener(this);
        surveyRecyclerViewAdapter.setOnRecyclerViewItemLongClickListener(this);
        recyclerView_survey.setAdapter(surveyRecyclerViewAdapter);
        recyclerView_survey.setEmptyView(empty_view);

    }

    @Override
    public void onItemClick(View view, int position) {
        if (FastClickUtil.isFastClick()) return;
        // The see-info call runs before the revoke check, so it happens for revoked surveys as
        // well.
        mQihuaJni.SetSeeInfo(3, list.get(position).ID);
        if (list.get(position).Revoke.equals("1")) {
            new UIAlertView().show("提示", "该调查已被撤回，无法阅读", "", "确定", null, SurveyMainActivity.this);
        } else {
            // Opens the survey URL in WebViewActivity, with the subject as page title and the type
            // converted to text.
            startActivity(new Intent(this, WebViewActivity.class).putExtra("key_webView_loadUrl", list.get(position).URL).putExtra("key_webviewpagetitle", list.get(position).Subject).putExtra("key_compytitle", list.get(position).Type + "").putExtra("titleType", "调查"));
        }

    }


    /**
     * Deletion rules. While voteexpire is 0, an unread item shows the unread toast, a read but
     * unvoted item is refused, and a voted item goes to confirmation. Otherwise only the read flag
     * matters. Example: voteexpire 0, voted 0 and SeeFlag "1" gives "不能删除未投票的调查".
     */
    @Override
    public void onItemLongClick(View view, final int position) {
        Notice m = list.get(position);
        if (m.voteexpire == 0) {
            if (m.voted == 0) {
                if (m.SeeFlag.equals("0")) {
                    showToast("未读，不能删除");
                } else {
                    showToast("不能删除未投票的调查");
                }
            } else {
                deleteSurvey(position);
            }
        } else {
            if (m.SeeFlag.equals("0")) {
                showToast("未读，不能删除");
                return;
            } else {
                deleteSurvey(position);
            }
        }
    }

    private void deleteSurvey(final int position) {
        new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean bConfirm) {
                if (bConfirm) {
                    if (list.contains(list.get(position))) {
                        // Deletes through the native layer first, then from the local database,
                        // then from the in-memory list.
                        mQihuaJni.DeleteNotice(list.get(position).ID);
                        dbSevice.delNoticeById(list.get(position).ID);
                        list.remove(position);
                        // Without a full rebind, rows after the removed one would keep their old
                        // position tags and clicks would open the wrong item.
                        surveyRecyclerViewAdapter.setDataList(list);
                    }
                }
            }
        }, SurveyMainActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

    private void initData() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Runs off the UI thread so the database read does not block the screen.
                final ArrayList<Notice> newList = DBServiceOfNotice.getInstance().getNoticeByType(1, 0);
                ArrayList<Notice> tempArray = new ArrayList<>();
                // Iterating a copy lets pinned items be removed from newList inside the loop
                // without a ConcurrentModificationException.
                tempArray.addAll(0, newList);
                ArrayList<Notice> topArray = new ArrayList<>();
                if (tempArray.size() > 0) {
                    for (Notice m : tempArray) {
                        // A notice is pinned only when SendStatus is "0", toptime is non-null and
                        // StringUtils.isShowTopImg accepts endtoptime and istop.
                        if (m.SendStatus.equals("0")) {
                            if (m.toptime != null && StringUtils.isShowTopImg(m.endtoptime, m.istop)) {
                                newList.remove(m);
                                // Adding at index 0 reverses the order, and the loop below
                                // reverses it again. Pinned A then B gives topArray [B,A], then
                                // newList [A,B,…], so pinned items keep their original relative
                                // order.
                                topArray.add(0, m);
                            }
                        }

                    }
                }
                if (topArray.size() > 0) {
                    for (int i = 0; i < topArray.size(); i++) {
                        newList.add(0, topArray.get(i));
                    }
                }
                // The list field and the adapter are touched only here on the UI thread. The
                // refresh spinner is stopped after the data is in place.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list = newList;
                        surveyRecyclerViewAdapter.setDataList(list);
                        refresh_layout_survey.finishRefresh();
                        refresh_layout_survey.finishLoadMore();
                    }
                });

            }
        });

    }

    @Override
    public void HanderRecvMsg(int recv, int sendto, int msgtype, String tablename, String op, String result) {
        super.HanderRecvMsg(recv, sendto, msgtype, tablename, op, result);
        // Message code 200015 triggers a full reload, even while a search keyword is present.
        if (recv == 200015) {
            initData();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = search_edit.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            searchData(keyword);
        } else {
            initData();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
            }
        }
    }


    private void searchData(String keyword) {
        // Switches the empty-state image to the no-result picture for search.
        empty_view.setImageResource(R.drawable.no_search_result);
        // Runs on the calling UI thread. A null result leaves the adapter showing its earlier
        // rows.
        list = dbSevice.searchNoticeByType(1, 0, keyword);
        if (list != null) {
            surveyRecyclerViewAdapter.setDataList(list);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        String keyword = search_edit.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            searchData(keyword);
            refreshLayout.finishRefresh();
        } else {
            initData();
        }

    }
}
