/*
 * Shows the info-collect entries of type 0 from the local database in a pull-to-refresh list.
 * refreshData reads them on a worker thread, then builds a fresh adapter on the UI thread and ends
 * the refresh state. Tapping an entry opens it for filling in unless it was revoked. Long-pressing
 * offers deletion only for filled, revoked or expired entries, after which the list reloads and a
 * refresh broadcast goes out. The click handlers share the infoCollects field with the loader and
 * index it by list position minus the header and footer counts.
 */
package com.ixvivik.qihua.soft.infoCollect.fragment;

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
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.soft.infoCollect.FillInInfoCollectActivity;
import com.ixvivik.qihua.soft.infoCollect.adapter.InfoCollectLeftAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class InfoCollectLeftFragment extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, DragListView.onRefreshAndLoadMoreListener {
    private View rootView;
    private DragListView collect_listview;
    private ImageView emptyView;
    /**
     * loadData replaces this list outright rather than changing it, and the click handlers read
     * whichever list was last assigned.
     */
    private List<InfocollectEntity> infoCollects = new ArrayList<>();
    private InfoCollectLeftAdapter infoCollectLeftAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.info_collect_listview_layout,null);
        // initView must run before refreshData so that initData finds collect_listview set when
        // the background load finishes.
        initView();
        refreshData();
        return rootView;
    }

    @Override
    public void onResume() {
        // Nothing is reloaded on resume; the list reloads only on pull-to-refresh or after a
        // deletion.
        super.onResume();
    }

    public void refreshData() {
        // The database read runs off the UI thread, and the adapter and list view are touched only
        // inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                InfoCollectLeftFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        }).start();

    }

    public void loadData() {
        // Type 0 picks the entries this list shows, and the result becomes the new backing list.
        infoCollects = DBServiceOfInfoCollect.getInstance().getAllInfoCollectByType(0);
    }

    private void initData() {
        // A new adapter is built on every refresh, pointing at the list that loadData just
        // assigned.
        infoCollectLeftAdapter =  new InfoCollectLeftAdapter(infoCollects, getContext());
        collect_listview.setAdapter(infoCollectLeftAdapter);
        // This ends the pull-to-refresh state, and it also runs after the first load.
        collect_listview.completeRefresh();
    }

    private void initView() {
        emptyView = (ImageView) rootView.findViewById(R.id.collect_emptyView);

        collect_listview = (DragListView) rootView.findViewById(R.id.collect_listview);
        collect_listview.setOnItemLongClickListener(this);
        collect_listview.setOnItemClickListener(this);
        collect_listview.setEmptyView(emptyView);
        // Pull-to-refresh is on and load-more is off, so only onRefresh does any work.
        collect_listview.setRefreshableAndLoadMoreable(true, false);
        collect_listview.setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // This turns the list view position into an index in infoCollects; for example, with one
        // header and no footers, position 3 becomes index 2.
        int posit = position - collect_listview.getFooterViewsCount() - collect_listview.getHeaderViewsCount();
        InfocollectEntity infoCollect = infoCollects.get(posit);
        // Revoke is a string flag and must be non-null here; "1" blocks reading and only shows a
        // notice.
        if (infoCollect.Revoke.equals("1")) {
            new UIAlertView().show("提示", "该信息收集已被撤回，无法阅读", "确定", "", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean confirm) {
                }
            }, getActivity());
        } else {
            mQihuaJni.SetSeeInfo(14, infoCollect.id);
            startActivity(new Intent(getContext(), FillInInfoCollectActivity.class).putExtra("infoCollect", infoCollect));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int posit = position - collect_listview.getFooterViewsCount() - collect_listview.getHeaderViewsCount();
        InfocollectEntity infoCollect = infoCollects.get(posit);
        // Any one of filled, revoked or expired allows deletion. An unfilled entry that is neither
        // revoked nor expired gets a toast, and any other filled value does nothing.
        if (infoCollect.filled == 1 || infoCollect.Revoke.equals("1") || infoCollect.expired == 1) {
            deleteInfoCollect(infoCollect);
        } else if (infoCollect.filled == 0) {
            showToast("信息未填写，不能删除！");
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    private void deleteInfoCollect(final InfocollectEntity infoCollect) {
        new UIAlertView().show("提示", "确定要删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean confirm) {
                if (confirm) {
                    DBServiceOfInfoCollect.getInstance().deleteInfoCollectById(infoCollect.id);
                    // The list reloads on a background thread, and the broadcast is sent without
                    // waiting for that reload.
                    refreshData();
                    sendBroadcast();
                }
            }
        }, getContext());
    }

    private void sendBroadcast() {
        // Other components can register for this action to reload after a local change.
        Intent intent = new Intent("com.ixvivik.qihua.soft.infoCollect.refresh");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Load-more was turned off in initView, so no paging is done here.
     */
    @Override
    public void onLoadMore() {

    }

}
