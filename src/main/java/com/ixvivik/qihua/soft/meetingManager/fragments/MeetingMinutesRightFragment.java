package com.ixvivik.qihua.soft.meetingManager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingMinutesRightAdapter;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

/**
 * 我编写的会议纪要（含草稿和发送失败的）。草稿点开继续编辑；行上的图标：发送失败的重发，其余修改。
 */
public class MeetingMinutesRightFragment extends BaseFragment {

    private DragListView listView;
    private ImageView emptyView;
    private MeetingMinutesRightAdapter adapter;
    private ArrayList<ConfNoticeSummary> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_minutes, container, false);
        listView = (DragListView) view.findViewById(R.id.lv_minutes);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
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
        adapter = new MeetingMinutesRightAdapter(list, getActivity(), mdbSevice, this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= list.size()) {
                    return;
                }
                ConfNoticeSummary summary = list.get(index);
                if (summary.draftflag == 1 || summary.SendStatus == 1) {
                    editMinute(summary);
                } else {
                    startActivity(new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("key_webView_loadUrl", summary.URL)
                            .putExtra("data", summary)
                            .putExtra("titleType", "会议纪要"));
                }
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
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOk) {
                        if (isOk) {
                            mdbSevice.deleteConNoticeSummary(summary.id);
                            list.remove(summary);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, getActivity());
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
        if (adapter == null || emptyView == null) {
            return;
        }
        emptyView.setImageResource(R.drawable.wutongzhi);
        list.clear();
        list.addAll(mdbSevice.getMinutesByType(true));
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        listView.completeRefresh();
    }

    /**
     * 按主题搜索；可在工作线程调用
     */
    public void searchData(String key) {
        final ArrayList<ConfNoticeSummary> result = mdbSevice.searchConfNoticeSummaryByType(true, key);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setImageResource(R.drawable.no_search_result);
                list.clear();
                list.addAll(result);
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 行上图标：发送失败的重发，其余打开编辑
     */
    public void ImgOnClick(ConfNoticeSummary summary) {
        if (summary == null) {
            return;
        }
        if (summary.SendStatus == 1) {
            if (!ConUtil.isConn(getActivity())) {
                showToast("请检查网络");
                return;
            }
            showLoadingDialog("发送中...");
            if (mQihuaJni.RepeatSendConfNoticeSummary(summary.id) == 0) {
                dismissDialog();
                showToast("发送失败");
            }
        } else {
            editMinute(summary);
        }
    }

    private void editMinute(ConfNoticeSummary summary) {
        Intent intent = new Intent(getActivity(), AddMinuteActivity.class);
        intent.putExtra("confNoticeSummary", summary);
        startActivity(intent);
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        switch (msgId) {
            case 200033:
                dismissDialog();
                if (getActivity() != null) {
                    if (status != 0) {
                        showToast("发送失败");
                    }
                    initData();
                }
                break;
            case 100025:
            case 200032:
                if (getActivity() != null) {
                    initData();
                }
                break;
        }
    }
}
