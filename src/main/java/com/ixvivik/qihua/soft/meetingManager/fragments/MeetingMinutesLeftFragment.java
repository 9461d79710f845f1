/*
 * Lists meeting minutes from the local database and lets the user open or delete them. The
 * subclass for the written tab reuses this class by overriding written, newAdapter and open.
 * initData reloads list from getMinutesByType(written()) on resume, on pull-to-refresh and when
 * one of several native messages arrives. searchData replaces the same list with search results.
 * list backs the adapter, so each change to it is followed by notifyDataSetChanged.
 */
package com.ixvivik.qihua.soft.meetingManager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingMinutesLeftAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

/**
 * 我收到的会议纪要：未读在前；点击看详情（标已读），已读的可长按删除。我编写的一页（MeetingMinutesRightFragment）
 * 是它的子类。
 */
public class MeetingMinutesLeftFragment extends BaseFragment {

    private DragListView listView;
    private ImageView emptyView;
    private BaseAdapter adapter;
    /**
     * Backing list passed to the adapter; it is protected so the subclass's adapter is built on it
     * too.
     */
    protected ArrayList<ConfNoticeSummary> list = new ArrayList<>();

    /** false: 我收到的；true: 我编写的 */
    protected boolean written() {
        return false;
    }

    protected BaseAdapter newAdapter() {
        return new MeetingMinutesLeftAdapter(list, getActivity(), mdbSevice);
    }

    /** 点击一行：标已读，看详情 */
    protected void open(ConfNoticeSummary summary) {
        // Reports the item as seen through the native call and sets SeeFlag locally, so the row
        // redraws as read without a reload.
        mQihuaJni.SetSeeInfo(9, summary.id);
        summary.SeeFlag = 1;
        adapter.notifyDataSetChanged();
        openPage(summary);
    }

    protected void openPage(ConfNoticeSummary summary) {
        startActivity(new Intent(getActivity(), WebViewActivity.class)
                .putExtra("key_webView_loadUrl", summary.URL)
                .putExtra("data", summary)
                .putExtra("titleType", "会议纪要"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_minutes, container, false);
        listView = (DragListView) view.findViewById(R.id.lv_minutes);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
        // Pull-to-refresh only; load-more is off, so onLoadMore is left empty.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // adapter stays null until this runs, which is why initData returns early when it is
        // called before this point.
        adapter = newAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                // List positions include header rows, so the header count is subtracted; taps on
                // headers or past the end are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= list.size()) {
                    return;
                }
                open(list.get(index));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= list.size()) {
                    return true;
                }
                final ConfNoticeSummary summary = list.get(index);
                // On the received tab a row can be deleted only once SeeFlag is 1; written rows
                // skip this check.
                if (!written() && summary.SeeFlag != 1) {
                    showToast("此条未读，禁止删除");
                    return true;
                }
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOk) {
                        if (isOk) {
                            // Deletes the row from the database, then from list, then refreshes
                            // the adapter, so the row disappears without a reload.
                            mdbSevice.deleteConNoticeSummary(summary.id);
                            list.remove(summary);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, getActivity());
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    public void initData() {
        // Guards against calls that arrive before onActivityCreated, such as a native message or a
        // tab refresh.
        if (adapter == null || emptyView == null) {
            return;
        }
        // The no-notice image is set here and swapped for the no-result image in searchData, so
        // the empty view matches the last action.
        emptyView.setImageResource(R.drawable.wutongzhi);
        list.clear();
        list.addAll(mdbSevice.getMinutesByType(written()));
        adapter.notifyDataSetChanged();
        listView.completeRefresh();
    }

    /**
     * 按主题搜索；可在工作线程调用
     */
    public void searchData(String key) {
        // The query runs on the calling thread; only the list update is posted to the UI thread,
        // and it is skipped if the fragment is detached.
        final ArrayList<ConfNoticeSummary> result = mdbSevice.searchConfNoticeSummaryByType(written(), key);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setImageResource(R.drawable.no_search_result);
                list.clear();
                list.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        switch (msgId) {
            case 100025:
            case 100030:
            case 200032:
            case 200033:
                // These message ids trigger a reload, but only while the fragment is attached.
                if (getActivity() != null) {
                    initData();
                }
                break;
        }
    }
}
