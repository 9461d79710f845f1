/*
 * Shows the sent-notice list in a pull-to-refresh ListView and handles the actions on its rows. On
 * each resume or refresh, initData reads notices from DBServiceOfNotice on a background thread and
 * moves pinned sent items to the top. It then hands the result to the main thread, which replaces
 * the contents of notices, the same ArrayList that NotificationRightAdapter renders. Row taps open
 * a compose or web view screen, long presses delete, and the adapter's tag clicks come back
 * through onRevoke and reSend. Revoke and resend requests go out through mQihuaJni and finish in
 * HanderRecvMsg, which closes the loading dialog and reloads the list on success.
 */
package com.ixvivik.qihua.soft.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.notice.adapter.NotificationRightAdapter;
import com.ixvivik.qihua.soft.notice.notificationInterface.NotificationStateTagClickListener;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.UIAlertView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 通知列表右侧显示
 */
public class NotificationRightFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, NotificationStateTagClickListener,OnRefreshListener, OnLoadMoreListener {

    private ListView listView_notice;
    private NotificationRightAdapter adapter;
    /**
     * Shared by reference with the adapter: this class clears it, fills it and removes from it in
     * place, so each change must be followed by notifyDataSetChanged or setList before the rows
     * redraw.
     */
    private ArrayList<Notice> notices = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Page counter: initData() resets it to 1 before a reload and leaves it at 2 afterwards, and
     * onLoadMore advances it by one.
     */
    private int currentPage=1;
    private ImageView empty_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_layout_right, container, false);

        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        empty_view = (ImageView) rootView.findViewById(R.id.empty_view);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        //设置 Header 为 Material样式
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        // Load-more gestures are switched off here; pull-to-refresh reaches onRefresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        listView_notice=(ListView) rootView.findViewById(R.id.lv_message_right);
        listView_notice.setOnItemLongClickListener(this);
        listView_notice.setOnItemClickListener(this);
        // The ListView shows empty_view whenever the adapter reports zero rows.
        listView_notice.setEmptyView(empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment registers itself as the tag listener, so tag clicks inside a row arrive at
        // onRevoke or reSend.
        adapter = new NotificationRightAdapter(notices,getActivity(),mdbSevice,this);
        adapter.addStateTagClickListener(this);
        listView_notice.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also refreshes the list after returning from the screens
        // opened with request code 100.
        initData();
    }
    public void initData(){
        // Clearing first keeps stale rows off screen until the background query returns.
        if(notices!=null&&notices.size()>0){
            notices.clear();
            adapter.notifyDataSetChanged();
            currentPage = 1;
        }
        initData(currentPage,mQihuaJni.getPageSize());
        currentPage = 2;
    }
    public void initData(int currentPage, int pageSize){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read runs on this worker thread so the UI is not blocked; views are
                // touched only inside runOnUiThread.
                final ArrayList<Notice> tempList = DBServiceOfNotice.getInstance().getNoticeByType(2,1);
                // On an empty result the list is hidden, the refresh indicator stopped and
                // load-more marked as exhausted; notices itself is left as it is.
                if (tempList.size() == 0){
                    // getActivity returns null once the fragment is detached, which can happen
                    // before this thread finishes.
                    if (getActivity() == null){
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView_notice.setVisibility(View.GONE);
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    });
                    return ;
                }

                // Iterating over a copy lets tempList.remove run inside the loop without a
                // ConcurrentModificationException.
                ArrayList<Notice> tempTopList = new ArrayList<Notice>();
                tempTopList.addAll(tempList);
                ArrayList<Notice> topNotices = new ArrayList<Notice>();
                if (tempTopList.size() > 0){
                    for (Notice item : tempTopList){
                        // A notice moves to the top only if its SendStatus is "0", its toptime is
                        // non-null and StringUtils.isShowTopImg accepts its endtoptime and istop;
                        // SendStatus must not be null here.
                        if (item.SendStatus.equals("0")){
                            if(item.toptime != null){
                                if (StringUtils.isShowTopImg(item.endtoptime,item.istop)){
                                    tempList.remove(item);
                                    // Prepending reverses the order, and the loop below reverses
                                    // it again by prepending each item to tempList. For example,
                                    // [A,B,C,D] with B and D pinned gives topNotices [D,B];
                                    // tempList [A,C] then becomes [D,A,C] and finally [B,D,A,C],
                                    // so pinned items keep their relative order.
                                    topNotices.add(0,item);
                                }
                            }
                        }
                    }

                }
                if (topNotices.size() > 0){

                    for (int i = 0;i<topNotices.size();i++){
                        tempList.add(0, topNotices.get(i));
                    }
                }

                if (getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the contents rather than the list object, so the adapter and
                        // the fragment keep sharing one ArrayList; finishRefresh and
                        // finishLoadMore stop whichever indicator started this load.
                        notices.clear();
                        notices.addAll(tempList);
                        adapter.setList(notices);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }
        }).start();
    }

    @Override
    public void HanderRecvMsg(int type, int subType, final int serialno, final String param, String param2, String param3) {
        super.HanderRecvMsg(type, subType, serialno, param, param2, param3);
        // type selects the reply; subType 0 is success and any other value is failure.
        switch (type){
            // Reply to a resend from sendNotify. The toast appears only while
            // NoticeManager.isSendorSave equals SEND_SUCCESS_OR_FAIl, which sendNotify sets, and
            // the list is reloaded only on success.
            case 200016:
                if (subType == 0){
                    dismissDialog();
                    if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl) {
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                    }
                    initData();
                }else{
                    dismissDialog();
                    if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl) {
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Reply to the revoke started in onRevoke: success reloads the list, failure shows a
            // toast.
            case 200017:
                if (subType == 0){
                    dismissDialog();
                    initData();
                }else{
                    dismissDialog();
                    showToast("撤回失败");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Ignores taps that FastClickUtil treats as repeated, so one tap cannot open two screens.
        if (FastClickUtil.isFastClick()){
            return;
        }
        // The notice is marked read in the database before any screen opens, whichever branch
        // follows.
        mdbSevice.setNoticeToReadById(notices.get(position).ID);
        // Drafts (draftflag 1) reopen the compose screen with isflag true, and notices with
        // SendStatus "1" open it with the notice to resend. Other notices open WebViewActivity on
        // their URL.
        if(notices.get(position).draftflag != null && notices.get(position).draftflag == 1){
            Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
            intent.putExtra("title","通知");
            intent.putExtra("reSend",notices.get(position));
            intent.putExtra("isflag",true);
            startActivityForResult(intent,100);
        }else{
            if (notices.get(position).SendStatus.equals("1")){
                Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
                intent.putExtra("reSend",notices.get(position));
                intent.putExtra("title","通知");
                startActivityForResult(intent,100);
            }else{
                startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
                        .putExtra("key_webView_loadUrl", notices.get(position).URL).putExtra("key_webviewpagetitle", notices.get(position).Subject)
                        .putExtra("key_compytitle",""+notices.get(position).Type).putExtra("data",notices.get(position)).putExtra("titleType","通知"),
                        100);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int finalPosition, long id) {
        // Only read notices (SeeFlag "1") and drafts may be deleted; any other notice gets a toast
        // instead.
        if (notices.get(finalPosition).SeeFlag.equals("1") ||
                (notices.get(finalPosition).draftflag != null && notices.get(finalPosition).draftflag == 1)){
            // The Notice object is kept rather than the position, since a reload can replace the
            // contents of notices before the dialog is answered; the contains check then skips a
            // notice that is no longer listed.
            final Notice target = notices.get(finalPosition);
            new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isYes) {
                    if (isYes) {
                        if (notices.contains(target)) {
                            // Deletion goes to mQihuaJni, then to the local database, then to the
                            // in-memory list, without waiting for a reply.
                            mQihuaJni.DeleteNotice(target.ID);
                            mdbSevice.delNoticeById(target.ID);
                            notices.remove(target);
                            adapter.setList(notices);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, getActivity());
        }else{
            showToast("此条未读，禁止删除");
        }
        // Returning true consumes the long press so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onRevoke(final Notice entity) {
        new UIAlertView().show("提示", "确定撤回？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isYes) {
                if(isYes){
                    // The loading dialog stays up until HanderRecvMsg receives type 200017.
                    showLoadingDialog("正在撤回，请稍候");
                    mQihuaJni.RevokeMsgNotice(entity.ID);
                }
            }
        },getActivity());

    }

    @Override
    public void reSend(Notice entity) {
        sendNotify(entity);
    }

    //发送通知
    public void sendNotify(final Notice notice){
        // For subtype 2 the start time must still lie in the future. A startTime one minute ago,
        // for example, is refused with a toast asking the user to edit the details, and nothing is
        // sent.
        if (notice.subtype == 2){
            long nowTime = System.currentTimeMillis();
            long startTime = DateUtils.getDateParse(notice.startTime).getTime();
            if (startTime <= nowTime){
                showToast("开始时间不能小于当前时间，请进入详情修改");
                return;
            }
        }

        showLoadingDialog("发送中...");
        // Static flag that HanderRecvMsg checks in case 200016 to decide whether to show the
        // send-result toast.
        NoticeManager.isSendorSave = NoticeManager.SEND_SUCCESS_OR_FAIl;
        mQihuaJni.RepeatSendMsgNotice(notice.ID);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Runs the same loader, then moves currentPage forward, so after initData() left it at 2
        // this call leaves it at 3.
        initData(currentPage,mQihuaJni.getPageSize());
        currentPage++;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A full reload, the same as on resume: clears notices and resets currentPage.
        initData();
    }
}
