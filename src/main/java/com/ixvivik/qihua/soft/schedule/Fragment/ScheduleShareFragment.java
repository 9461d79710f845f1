/*
 * Shows the schedules returned by getSharedScheduleList in a pull-to-refresh DragListView, through
 * an adapter that shares this fragment's schedules list. onCreateView finds the views, and
 * onActivityCreated then builds the adapter, wires the tap and long-press listeners and loads
 * data. Refresh, load-more, search and delete all change that one list in place before the adapter
 * redraws. A tap opens the detail screen unless the schedule is flagged as revoked or deleted. A
 * long press asks for confirmation, then removes the schedule from the database and the list.
 */
package com.ixvivik.qihua.soft.schedule.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleShareFragmentAdapter;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleShareFragment extends BaseFragment {
    /**
     * Public, so other classes can redraw it; it holds the same list instance as schedules.
     */
    public ScheduleShareFragmentAdapter adapter;
    private ImageView empty_view;
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();
    private UIAlertView uialert = new UIAlertView();
    private DragListView lv_announcement_right;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_share,
                container, false);
        lv_announcement_right =(DragListView) view
                .findViewById(R.id.lv_announcement_right);
        empty_view = (ImageView) view.findViewById(R.id.empty_view);
        // Load-more is turned off here, though the listener still maps it to initData.
        lv_announcement_right.setRefreshableAndLoadMoreable(true, false);
        lv_announcement_right.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // initData closes both the refresh and load-more indicators itself.
                initData();
            }

            @Override
            public void onLoadMore() {
                initData();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter only exists from here on; earlier initData calls fail on the null adapter
        // and are only logged.
        adapter = new ScheduleShareFragmentAdapter(schedules, getActivity());
        lv_announcement_right.setEmptyView(empty_view);
        lv_announcement_right.setAdapter(adapter);
        lv_announcement_right.setOnItemClickListener(lv_messageOnClick);
        lv_announcement_right
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // List positions include header and footer rows; with one header and no
                        // footers, position 3 maps to index 2.
                        int index = position - lv_announcement_right.getFooterViewsCount() - lv_announcement_right.getHeaderViewsCount();
                        // Read at press time and kept final, so confirming deletes this object
                        // even if the list is reloaded while the dialog is open.
                        final Schedule schedule = schedules.get(index);
                        new UIAlertView().show("提示", "确定从列表中删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean flag) {
                                // Only a true flag deletes; the database row goes first, then the
                                // in-memory entry.
                                if (flag == true) {
                                    ScheduleDbManager.getInstance().deleteScheduleById(schedule.ID);
                                    schedules.remove(schedule);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        },getActivity());
                        // Returning true consumes the long press, so the tap listener does not
                        // also fire.
                        return true;
                    }
                });
        initData();
    }

    public void initData() {
        // The local name shadows the field, so the field is reached through this.
        List<Schedule> schedules = ScheduleDbManager.getInstance().getSharedScheduleList();
        // Resource id 0 clears the image, so the no-search-result picture set by searchData does
        // not stay after a normal reload.
        empty_view.setImageResource(0);
        this.schedules.clear();
        this.schedules.addAll(schedules);
        try {
            adapter.notifyDataSetChanged();
            lv_announcement_right.completeLoadMore();
            lv_announcement_right.completeRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Taps that FastClickUtil reports as fast clicks are ignored.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            int index = position
                    - lv_announcement_right.getFooterViewsCount()
                    - lv_announcement_right.getHeaderViewsCount();
            Schedule schedule = schedules.get(index);
            // RevokeFlag is checked first. If both flags are 1, the revoked message wins.
            if (schedule.RevokeFlag == 1) {
                Toast.makeText(getActivity(), "该日程已被删除，不可看", Toast.LENGTH_SHORT)
                        .show();
            } else if (schedule.DeleteMe == 1) {
                Toast.makeText(getActivity(), "该日程不可看", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Reached only when neither RevokeFlag nor DeleteMe is 1; the ID is sent to the
                // native layer before the detail screen opens.
                mQihuaJni.SetSeeInfo(11, schedule.ID);
                Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
                intent.putExtra("schedule", schedule);
                // Started from the host activity, so the result goes to that activity's
                // onActivityResult and not to this fragment.
                getActivity().startActivityForResult(intent, ScheduleConfig.SCHEDULE_DETAIL_REQUEST_CODE);
            }

        }
    };

    /**
     * The query runs on the calling thread; only the list and view updates are posted to the UI
     * thread, and they are dropped if the fragment has no activity.
     */
    public void searchData(String mSearchStr) {
        final List<Schedule> list = ScheduleDbManager.getInstance().searchShareSchedule(mSearchStr);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    empty_view.setImageResource(R.drawable.no_search_result);
                    schedules.clear();
                    schedules.addAll(list);
                    // setList receives the same list instance the adapter already shares, then the
                    // redraw shows the search results.
                    adapter.setList(schedules);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
