/*
 * Shows the schedules returned by getSendScheduleList in a pull-to-refresh DragListView, through
 * an adapter that shares this fragment's schedules list. onCreateView must run before
 * onActivityCreated, which builds the adapter and then loads data. After that, initData,
 * searchData, the long-press delete and HanderRecvMsg all change that one shared list in place and
 * ask the adapter to redraw. A tap opens the detail screen for the pressed schedule. A long press
 * deletes it from the database and from the list once the dialog is confirmed.
 */
package com.ixvivik.qihua.soft.schedule.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleCreateFragmentAdapter;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleCreateFragment extends BaseFragment {
    private ImageView empty_view;
    /**
     * The adapter is given this same instance, so every reload clears and refills it rather than
     * replacing it, and notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();
    private DragListView dragListView;
    private ScheduleCreateFragmentAdapter adapter;
    /**
     * The last schedule confirmed for deletion by a long press; message 200802 in HanderRecvMsg
     * acts on it again.
     */
    private Schedule revokeSchedule;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_create,
                container, false);
        dragListView = (DragListView) view.findViewById(R.id.lv_announcement_left);
        empty_view = (ImageView) view.findViewById(R.id.empty_view);
        // Refresh is on and load-more is off, which is why onLoadMore below is empty.
        dragListView.setRefreshableAndLoadMoreable(true, false);
        dragListView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // initData reads the database on this thread, so the list is already filled when
                // the refresh header is closed.
                initData();
                dragListView.completeRefresh();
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
        // The adapter only exists from here on; initData run earlier would reach a null adapter,
        // which its try block catches.
        adapter = new ScheduleCreateFragmentAdapter(schedules, getActivity());
        dragListView.setAdapter(adapter);
        dragListView.setEmptyView(empty_view);
        dragListView.setOnItemClickListener(onItemClickListener);
        dragListView.setOnItemLongClickListener(delonItemLongClickListener);
        initData();
    }

    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
            // The index is worked out and the item is read when it is pressed, so a reload while
            // the dialog is open does not change which schedule is deleted.
            final int index = position - dragListView.getFooterViewsCount() - dragListView.getHeaderViewsCount();
            final Schedule pressedSchedule = schedules.get(index);
            new UIAlertView().show("提示", "确定从列表中删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    // Only a true flag deletes; a false flag leaves the database and list
                    // unchanged.
                    if (flag == true) {
                        // Kept in the field so a later 200802 message can mark and remove the same
                        // object.
                        revokeSchedule = pressedSchedule;
                        // The database row goes first, then List.remove(Object) drops the first
                        // element equal to it from the shown list.
                        ScheduleDbManager.getInstance().deleteScheduleById(revokeSchedule.ID);
                        schedules.remove(revokeSchedule);
                        adapter.notifyDataSetChanged();
                    }
                }
            },getActivity());
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
    };

    public void initData() {
        // The local name shadows the field, so the field is reached through this.
        List<Schedule> schedules = ScheduleDbManager.getInstance().getSendScheduleList();
        this.schedules.clear();
        this.schedules.addAll(schedules);
        // The adapter is null until onActivityCreated, so an early call (for example from a
        // message) fails here and is only logged.
        try {
            adapter.notifyDataSetChanged();
            // Both calls are made because initData serves refresh and message reloads, and either
            // indicator may be showing.
            dragListView.completeLoadMore();
            dragListView.completeRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Taps that FastClickUtil reports as fast clicks are ignored.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            // List positions include header and footer rows; with one header and no footers,
            // position 3 maps to index 2.
            int index = position - dragListView.getFooterViewsCount() - dragListView.getHeaderViewsCount();
            Schedule schedule = schedules.get(index);
            mQihuaJni.SetSeeInfo(11, schedule.ID);
            Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
            intent.putExtra("schedule", schedule);
            // Started from the host activity, so the result goes to that activity's
            // onActivityResult and not to this fragment.
            getActivity().startActivityForResult(intent, ScheduleConfig.SCHEDULE_DETAIL_REQUEST_CODE);
        }
    };

    /**
     * The query runs on the calling thread; only the list and view updates are posted to the UI
     * thread, and they are dropped if the fragment has no activity.
     */
    public void searchData(String mSearchStr) {
        final List<Schedule> list = ScheduleDbManager.getInstance().searchSendSchedule(mSearchStr);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // An empty result now shows the no-search-result image as the empty view.
                    empty_view.setImageResource(R.drawable.no_search_result);
                    schedules.clear();
                    schedules.addAll(list);
                    adapter.setList(schedules);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Reacts to numbered messages: 200802 closes the dialog and may remove revokeSchedule, and
     * three other ids reload the whole list.
     */
    public void HanderRecvMsg(int msg_id, int arg1, int arg2, String serial,
                              String extra, String result) {
        super.HanderRecvMsg(msg_id, arg1, arg2, serial, extra, result);
        switch (msg_id) {
            case 200802:
                dismissDialog();
                // Only arg1 equal to 0 removes the schedule; the redraw below runs for 200802
                // whatever arg1 is.
                if (arg1 == 0) {
                    if (revokeSchedule != null) {
                        revokeSchedule.RevokeFlag = 1;
                        ScheduleDbManager.getInstance().deleteScheduleById(revokeSchedule.ID);
                        schedules.remove(revokeSchedule);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 100004:
            case 200015:
            case 200019:
                initData();
                break;
        }
    }
}
