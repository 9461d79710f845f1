/*
 * Shows the user's notices in a pull-to-refresh list and lets them open or delete one. initData
 * runs a local database query on a background thread, moves pinned notices to the front, and posts
 * the result to the UI thread. That UI-thread step refills the shared notices list, which the
 * adapter also displays. onResume, pull-to-refresh and some incoming native messages all reload
 * the list. Tapping a notice marks it seen and opens its URL in WebViewActivity; long-pressing a
 * notice deletes it from both the native layer and the database.
 */
package com.ixvivik.qihua.soft.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.notice.adapter.NotificationLeftAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.UIAlertView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class NotificationLeftFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnRefreshListener, OnLoadMoreListener {
    private SmartRefreshLayout refreshLayout;
    private NotificationLeftAdapter adapter;
    private ListView notice_listView;
    private ImageView empty_view;
    /**
     * Backing list shared by reference with the adapter; only mutated on the UI thread, and every
     * change is followed by adapter.setList.
     */
    private ArrayList<Notice> notices = new ArrayList<>();
    /**
     * Next page number; initData resets it to 1 and leaves it at 2, and onLoadMore advances it.
     */
    private int currentPage = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_layout_left, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        empty_view = view.findViewById(R.id.empty_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        // Load-more is switched off here, so onLoadMore only runs if something re-enables it.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        notice_listView = view.findViewById(R.id.lv_message_left);
        notice_listView.setOnItemLongClickListener(this);
        notice_listView.setOnItemClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in initView because the adapter needs the database service and
        // the activity; onActivityCreated precedes onResume, so the adapter exists before the
        // first initData.
        adapter = new NotificationLeftAdapter(notices, getActivity(), mdbSevice);
        notice_listView.setAdapter(adapter);
        // The image is shown whenever the adapter reports no rows.
        notice_listView.setEmptyView(empty_view);
    }

    /**
     * Clears any rows and resets paging so each call loads from scratch, then marks page 2 as the
     * next page.
     */
    public void initData() {
        if (notices != null && notices.size() > 0) {
            notices.clear();
            currentPage = 1;
        }
        initData(currentPage, mQihuaJni.getPageSize());
        currentPage = 2;
    }

    /**
     * 加载通知数据，置顶通知排在前面
     */
    public void initData(int i, int count) {
        // The try only covers creating and starting the thread; exceptions thrown inside run() are
        // not caught here.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //获取通知列表
                    ArrayList<Notice> result = DBServiceOfNotice.getInstance().getNoticeByType(2, 0);
                    // With no rows, the list is left as it was. The refresh spinner stops and the
                    // footer is marked as having no more data.
                    if (result != null && result.size() == 0) {
                        // The fragment may have been detached while the query ran; without an
                        // activity there is no UI thread to post to.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setList(notices);
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        });
                        return;
                    }
                    // finalResult is the list that gets reordered; snapshot is a separate copy to
                    // iterate over, so removing from finalResult inside the loop does not disturb
                    // the iteration.
                    final ArrayList<Notice> finalResult = new ArrayList<>();
                    finalResult.addAll(result);
                    ArrayList<Notice> snapshot = new ArrayList<Notice>();
                    snapshot.addAll(finalResult);

                    //置顶通知集合
                    final ArrayList<Notice> topNoticeList = new ArrayList<>();
                    //将置顶的通知进行分类
                    if (snapshot.size() > 0) {
                        for (Notice notice : snapshot) {
                            //toptime = null 通知不是置顶的
                            if (notice.SendStatus.equals("0")) {
                                if (notice.toptime != null) {
                                    Boolean isShowTop = StringUtils.isShowTopImg(notice.endtoptime, notice.istop);
                                    if (isShowTop) {
                                        finalResult.remove(notice);
                                        // Inserting at index 0 stores pinned notices in reverse
                                        // order. For pinned A, B, C, this list becomes C, B, A.
                                        topNoticeList.add(0, notice);
                                    }
                                }
                            }
                        }
                    }

                    if (topNoticeList.size() > 0) {
                        // Inserting each one at index 0 reverses the order again. C, B, A goes
                        // into finalResult as A, B, C ahead of the unpinned notices, so pinned
                        // ones keep their original order.
                        for (int j = 0; j < topNoticeList.size(); j++) {
                            finalResult.add(0, topNoticeList.get(j));
                        }
                    }

                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The query returns the full list, so it replaces what notices held.
                            notices.clear();
                            notices.addAll(finalResult);
                            adapter.setList(notices);
                            refreshLayout.finishLoadMore();
                            refreshLayout.finishRefresh();
                        }
                    });

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void HanderRecvMsg(int fromType, int msgType, int chatType, String jsonArray, String longTimeAgo, String result) {
        super.HanderRecvMsg(fromType, msgType, chatType, jsonArray, longTimeAgo, result);
        // These message types signal that notices changed, so the list is emptied and reloaded
        // with a size covering every page seen so far.
        switch (fromType) {
            case 100004:
            case 200015:
            case 200019:
                notices.clear();
                int pageSize = mQihuaJni.getPageSize() * currentPage;
                initData(1, pageSize);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps that come too soon after the previous one, so one tap cannot open the page
        // twice.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        if (notices.get(position).Revoke.equals("1")) {
            new UIAlertView().show("提示", "该通知已被撤回，无法阅读", "", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOK) {
                }
            }, getActivity());
        } else {
            // Marks the notice as seen in the native layer and removes any status-bar notification
            // posted under the notice's ID.
            mQihuaJni.SetSeeInfo(1, notices.get(position).ID);
            NotificationManagerCompat.from(getContext()).cancel(notices.get(position).ID);
            // Request code 100 identifies this launch when a result comes back.
            startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
                    .putExtra("key_webView_loadUrl", notices.get(position).URL)
                    .putExtra("data", notices.get(position))
                    .putExtra("titleType", "通知"), 100);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Because && binds tighter than ||, this reads (read notice) or (revoked notice); only
        // notices that are unread and not revoked are refused.
        if (notices != null && notices.get(position).SeeFlag.equals("1") || notices.get(position).Revoke.equals("1")) {
            // Captured now so the dialog callback acts on this exact notice even if the list has
            // been reloaded while the dialog was open.
            final Notice target = notices.get(position);
            new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOK) {
                    if (isOK) {
                        // Deletes only if the notice is still in the list, so a reload during the
                        // dialog does not lead to a native or database delete for a row that is
                        // gone.
                        if (notices.contains(target)) {
                            mQihuaJni.DeleteNotice(target.ID);
                            mdbSevice.delNoticeById(target.ID);
                            notices.remove(target);
                            adapter.setList(notices);
                        }
                    }
                }
            }, getActivity());
        } else {
            Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notices.clear();
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        initData(currentPage, mQihuaJni.getPageSize());
        // The page counter advances after the load is started, so the next load-more asks for the
        // page that follows.
        currentPage++;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        initData();
    }
}
