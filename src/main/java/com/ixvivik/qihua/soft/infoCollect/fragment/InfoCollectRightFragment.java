/*
 * Lists the info-collect entries of type 1 from the local database and lets the user open, delete,
 * revoke or resend them. Loading here runs on the calling thread. RefreshList reloads into the
 * existing adapter and is used after deletes, after pull-to-refresh and after server responses.
 * Revoke and resend are confirmed locally, then handed to the native layer while a loading dialog
 * shows. The outcome arrives later through HanderRecvMsg, keyed by message id, which dismisses the
 * dialog, updates the list and broadcasts. reSend_Object carries the entry being resent across
 * that gap so that its old local record can be removed once the response reports success.
 */
package com.ixvivik.qihua.soft.infoCollect.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.soft.infoCollect.FillInInfoCollectActivity;
import com.ixvivik.qihua.soft.infoCollect.NewInfoCollectActivity;
import com.ixvivik.qihua.soft.infoCollect.adapter.InfoCollectRightAdapter;
import com.ixvivik.qihua.soft.infoCollect.infoCollectInterface.InfoCollectTagClickListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoCollectRightFragment extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, InfoCollectTagClickListener, DragListView.onRefreshAndLoadMoreListener {
    private View rootView;
    private DragListView collect_listview;
    private ImageView emptyView;
    private List<InfocollectEntity> infoCollects = new ArrayList<>();
    private InfoCollectRightAdapter infoCollectRightAdapter;
    /**
     * This holds the entry last passed to reSend. It is read when message 201001 arrives and stays
     * set after that.
     */
    private InfocollectEntity reSend_Object;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.info_collect_listview_layout,null);
        // This runs on the UI thread before the views exist; initView must then come before
        // initData, which needs collect_listview.
        loadData();
        initView();
        initData();
        return rootView;
    }

    public void loadData() {
        // Type 1 picks the entries this list shows.
        infoCollects = DBServiceOfInfoCollect.getInstance().getAllInfoCollectByType(1);
    }

    private void initData() {
        infoCollectRightAdapter = new InfoCollectRightAdapter(infoCollects, getContext());
        // This gives the adapter this fragment as its InfoCollectTagClickListener, through which
        // onRevoke and reSend are reached.
        infoCollectRightAdapter.addRevokeClickListener(this);
        collect_listview.setAdapter(infoCollectRightAdapter);
    }

    public void RefreshList() {
        loadData();
        // Before initData the adapter is null and only the data reloads; the refresh state is
        // ended either way.
        if (infoCollectRightAdapter != null) {
            infoCollectRightAdapter.setDate(infoCollects);
            infoCollectRightAdapter.notifyDataSetChanged();
        }
        collect_listview.completeRefresh();
    }


    private void initView() {
        emptyView = (ImageView) rootView.findViewById(R.id.collect_emptyView);
        collect_listview = (DragListView) rootView.findViewById(R.id.collect_listview);
        collect_listview.setOnItemLongClickListener(this);
        collect_listview.setOnItemClickListener(this);
        collect_listview.setEmptyView(emptyView);
        collect_listview.setRefreshableAndLoadMoreable(true, false);
        collect_listview.setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // This subtracts header and footer counts; for example, with one header and no footers,
        // position 2 becomes index 1.
        int posit = position - collect_listview.getFooterViewsCount() - collect_listview.getHeaderViewsCount();
        InfocollectEntity infoCollect = infoCollects.get(posit);
        // The draft check comes first, so a draft reopens for editing whatever its sendstatus.
        // Sendstatus 0 opens the fill-in screen with FROM_TYPE_CODE 1, and any other combination
        // does nothing.
        if (infoCollect.draftflag == 1 || infoCollect.sendstatus == 1 || infoCollect.sendstatus == 2) {
            startActivity(new Intent(getContext(), NewInfoCollectActivity.class).putExtra("infoCollect", infoCollect));
        } else if (infoCollect.sendstatus == 0) {
            startActivity(new Intent(getContext(), FillInInfoCollectActivity.class).putExtra("infoCollect", infoCollect).putExtra("FROM_TYPE_CODE", 1));
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The entity is captured when the dialog opens, not looked up in infoCollects when the
        // user confirms.
        final int posit = position - collect_listview.getFooterViewsCount() - collect_listview.getHeaderViewsCount();
        final InfocollectEntity infoCollect = infoCollects.get(posit);
        // Unlike the left list, any entry may be deleted here; the confirmation dialog is the only
        // gate.
        new UIAlertView().show("提示", "确定要删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean confirm) {
                if (confirm) {
                    DBServiceOfInfoCollect.getInstance().deleteInfoCollectById(infoCollect.id);
                    // RefreshList reloads on this thread, so the deleted row is gone before the
                    // broadcast is sent.
                    RefreshList();
                    sendBroadcast();
                }
            }
        }, getContext());
        return true;
    }

    private void sendBroadcast() {
        Intent intent = new Intent("com.ixvivik.qihua.soft.infoCollect.refresh");
        getActivity().sendBroadcast(intent);
    }


    @Override
    public void onRevoke(final InfocollectEntity infoCollect) {
        // The network is checked before the dialog, so the user is not asked to confirm an action
        // that cannot be sent.
        if (!ConUtil.isConn(getContext())) {
            showToast("请检测网络连接");
            return;
        }
        new UIAlertView().show("提示", "确定撤回吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean confirm) {
                if (confirm) {
                    // The loading dialog stays up until case 201003 in HanderRecvMsg dismisses it.
                    showLoadingDialog("撤回中...");
                    mQihuaJni.RevokeInfoCollect(infoCollect.id);
                }
            }
        }, getContext());
    }

    @Override
    public void reSend(InfocollectEntity infoCollect) {
        if (!ConUtil.isConn(getContext())) {
            showToast("请检测网络连接");
            return;
        }
        // An empty deadline skips this check. Otherwise a deadline at or before now is rejected;
        // for example, one equal to the current millisecond fails because the test is <=.
        if (!TextUtils.isEmpty(infoCollect.deadline)) {
            Date infoCollectTime = DateUtils.getDateParse(infoCollect.deadline);
            if (infoCollectTime.getTime() <= System.currentTimeMillis()) {
                showToast("填报截止时间不能小于当前时间");
                return;
            }
        }

        showLoadingDialog("发送中...");
        // This is set only after every check passes, so a rejected resend leaves the previous
        // value in place.
        reSend_Object = infoCollect;
        // This sends the entry's fields as a new info collect, and the result comes back as
        // message 201001.
        mQihuaJni.CreateInfoCollect(infoCollect.mbid, infoCollect.title, infoCollect.descinfo, infoCollect.deadline, infoCollect.recvusers, 0);
    }


    @Override
    public void HanderRecvMsg(int msgid, int result, int data, String str1, String str2, String str3) {
        super.HanderRecvMsg(msgid, result, data, str1, str2, str3);
        switch (msgid) {
            // result of creating (re-sending) an info collect
            case 201001: {
                dismissDialog();
                if (result == 0) {
                    // The old local record is removed, with a success toast, only when an entry
                    // with a non-zero id was recorded. Either way the list reloads and the refresh
                    // broadcast goes out.
                    if (reSend_Object != null && reSend_Object.id != 0) {
                        DBServiceOfInfoCollect.getInstance().deleteInfoCollectById(reSend_Object.id);
                        showToast("发送成功");
                    }
                    RefreshList();
                    Intent intent = new Intent("com.ixvivik.qihua.soft.infoCollect.refresh");
                    getActivity().sendBroadcast(intent);
                } else {
                    showToast("发送失败");
                }
                break;
            }
            // result of revoking an info collect
            case 201003: {
                dismissDialog();
                if (result == 0) {
                    showToast("撤回成功");
                    // A revoke announces its own action, separate from the plain refresh action.
                    Intent intent = new Intent("com.ixvivik.qihua.soft.infoCollect.RevokeBroadcast");
                    getActivity().sendBroadcast(intent);
                    // The list reloads after the broadcast here, the reverse of the order in case
                    // 201001.
                    RefreshList();
                } else {
                    showToast("撤回失败");
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        RefreshList();
    }

    /**
     * Load-more was turned off in initView, so nothing is paged here.
     */
    @Override
    public void onLoadMore() {

    }
}
