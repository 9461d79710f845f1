/*
 * Lists reminds from the local database in a pull-to-refresh list, either received or sent
 * depending on the "type" argument. initData reloads the whole list from the database; it runs on
 * resume, on pull-down and when the base fragment delivers one of three message ids. searchData
 * filters a fresh load by subject and swaps the result in on the UI thread. The shared items list
 * backs the adapter, and tap and long press map list positions into it to open or delete a remind.
 * Opening a received remind marks it seen and may jump to a telephone notice or a notice page.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒列表。参数 "type"：0 收到的提醒（qihua_recvremind），1 我发出的提醒（qihua_sendremind）。
 */
public class RemindListFragment extends BaseFragment {

    public static final int TYPE_RECEIVED = 0;
    public static final int TYPE_SENT = 1;

    /**
     * Set from the arguments in onCreateView and stays TYPE_RECEIVED when there are none; any
     * other value loads sent reminds.
     */
    private int type = TYPE_RECEIVED;
    private DragListView listView;
    private ImageView emptyView;
    private RemindAdapter adapter;
    /**
     * Holds either Recvremind or Sendremind objects, because each load reads a single table. The
     * adapter and the click handlers index into it directly.
     */
    private final List<Object> items = new ArrayList<>();

    public static RemindListFragment newInstance(int type) {
        RemindListFragment fragment = new RemindListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            type = getArguments().getInt("type", TYPE_RECEIVED);
        }
        View view = inflater.inflate(R.layout.fragment_meeting_minutes, container, false);
        listView = (DragListView) view.findViewById(R.id.lv_minutes);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
        // Pull-to-refresh is on and load-more is off, because all rows come from one database
        // read, so onLoadMore has nothing to do.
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
        adapter = new RemindAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows such as the refresh header, so those are
                // subtracted, and the bounds check drops taps on headers or footers. Example: with
                // one header, position 3 is items[2].
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < items.size() && !FastClickUtil.isFastClick()) {
                    open(items.get(index));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < items.size()) {
                    // Long press skips the fast-click check and always returns true, which
                    // consumes the event so a normal click does not also fire.
                    delete(items.get(index));
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    public void initData() {
        // adapter is created in onCreateView, so a call that comes before the view exists, such as
        // a refresh from the activity, does nothing.
        if (adapter == null) {
            return;
        }
        // Puts back the no-notice empty image, which searchData replaces with the no-result image.
        emptyView.setImageResource(R.drawable.wutongzhi);
        items.clear();
        items.addAll(load());
        adapter.notifyDataSetChanged();
        listView.completeRefresh();
    }

    private List<?> load() {
        List<?> list = type == TYPE_RECEIVED ? mdbSevice.getRecvRemindAll() : mdbSevice.getSendRemindAll();
        // A null result from the database becomes an empty list, so callers can iterate without a
        // check.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * 按提醒描述过滤；可在工作线程调用
     */
    public void searchData(String key) {
        final List<Object> result = new ArrayList<>();
        for (Object item : load()) {
            // Anything that is not a Recvremind is cast to Sendremind, because items come only
            // from load(). Reminds with no subject never match.
            String subject = item instanceof Recvremind ? ((Recvremind) item).Subject : ((Sendremind) item).Subject;
            if (subject != null && subject.contains(key)) {
                result.add(item);
            }
        }
        // The filtering needs no views, but the list swap has to happen on the UI thread; a
        // detached fragment drops the result.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setImageResource(R.drawable.no_search_result);
                items.clear();
                items.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void open(Object item) {
        if (item instanceof Recvremind) {
            Recvremind remind = (Recvremind) item;
            // Reports the remind as seen to the native side and updates the local copy, so the
            // unread label goes away at once without a reload.
            mQihuaJni.SetSeeInfo(6, remind.ID);
            remind.SeeFlag = 1;
            adapter.notifyDataSetChanged();
            // Type 5 opens the matching telephone notice, and types 2 to 4 open a notice page.
            // When that record is missing locally, and for any other type, control reaches the
            // plain detail dialog below.
            if (remind.RemindType == 5) {
                TelNotice tel = mdbSevice.getTelNoticeByServId(remind.NotifyId);
                if (tel != null && tel.ID != 0) {
                    // The telephone notice itself is also reported as seen, under its own server
                    // id.
                    mQihuaJni.SetSeeInfo(5, remind.NotifyId);
                    startActivity(new Intent(getActivity(), TelNoticeDetailActivity.class).putExtra("TelNotice", tel));
                    return;
                }
            } else if (remind.RemindType >= 2 && remind.RemindType <= 4) {
                Notice notice = mdbSevice.getNoticeByServId(remind.NotifyId);
                if (notice != null) {
                    startActivity(new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("key_webView_loadUrl", notice.URL)
                            .putExtra("data", notice)
                            .putExtra("titleType", "通知"));
                    return;
                }
            }
            showDetail(remind.Subject, "提醒时间：" + nullToEmpty(remind.RemintTime) + "\n来自：" + nullToEmpty(remind.SendName));
        } else if (item instanceof Sendremind) {
            Sendremind remind = (Sendremind) item;
            // Sent reminds only show a dialog. The recipients line is added only when recipients
            // are set, and the failure line only when sendfail is 1.
            String text = "提醒时间：" + nullToEmpty(remind.RemintTime);
            if (!TextUtils.isEmpty(remind.RecvUsers)) {
                text += "\n提醒对象：" + remind.RecvUsers;
            }
            if (remind.sendfail == 1) {
                text += "\n发送失败";
            }
            showDetail(remind.Subject, text);
        }
    }

    private void showDetail(String title, String content) {
        // An empty subject falls back to the generic remind title.
        new UIAlertView().show(TextUtils.isEmpty(title) ? "提醒" : title, content, "", "确定", null, getActivity());
    }

    private void delete(final Object item) {
        new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOk) {
                if (!isOk) {
                    return;
                }
                // Deletes from the table that matches the item's class, then removes that same
                // object from items so the list updates without a reload.
                if (item instanceof Recvremind) {
                    mdbSevice.deleteRecvremind(((Recvremind) item).ID);
                } else {
                    mdbSevice.deleteSendmind(((Sendremind) item).ID);
                }
                items.remove(item);
                adapter.notifyDataSetChanged();
            }
        }, getActivity());
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        // Any of these three message ids triggers a full reload, and the activity check skips it
        // once the fragment is detached.
        switch (msgId) {
            case 100019:
            case 200620:
            case 200621:
                if (getActivity() != null) {
                    initData();
                }
                break;
        }
    }

    /**
     * Rows reuse the schedule-record layout, and getView's position indexes items directly.
     */
    class RemindAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_schedule_record, parent, false);
            }
            TextView subject = (TextView) convertView.findViewById(R.id.schedule_item_subject);
            TextView time = (TextView) convertView.findViewById(R.id.schedule_item_time);
            TextView from = (TextView) convertView.findViewById(R.id.schedule_item_from);
            TextView create = (TextView) convertView.findViewById(R.id.schedule_item_create_time);
            TextView state = (TextView) convertView.findViewById(R.id.schedule_item_state);
            Object item = items.get(position);
            String stateText = "";
            if (item instanceof Recvremind) {
                Recvremind remind = (Recvremind) item;
                subject.setText(nullToEmpty(remind.Subject));
                time.setText("提醒时间：" + nullToEmpty(remind.RemintTime));
                // Visibility is set on every bind because a recycled view keeps whatever
                // visibility its last bind gave it.
                from.setVisibility(View.VISIBLE);
                from.setText("来自：" + nullToEmpty(remind.SendName));
                create.setText(TextUtils.isEmpty(remind.CreateTime) ? "" : StringUtils.getNewsData(remind.CreateTime));
                // A received remind shows 未读 while SeeFlag is 0, and a sent one shows a failure
                // label when sendfail is 1. Otherwise the state view is hidden.
                if (remind.SeeFlag == 0) {
                    stateText = "未读";
                }
            } else {
                Sendremind remind = (Sendremind) item;
                subject.setText(nullToEmpty(remind.Subject));
                time.setText("提醒时间：" + nullToEmpty(remind.RemintTime));
                from.setVisibility(View.GONE);
                create.setText(TextUtils.isEmpty(remind.CreateTime) ? "" : StringUtils.getNewsData(remind.CreateTime));
                if (remind.sendfail == 1) {
                    stateText = "发送失败";
                }
            }
            state.setText(stateText);
            state.setVisibility(TextUtils.isEmpty(stateText) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
