/*
 * Loads stored conference records from the local database into one shared list. That list is both
 * the adapter's data and the target of the row click handlers. Scrolling to the last row appends
 * the page that follows the last shown record's CreateTime. Reloading from the first page drops
 * those appended rows. Each change to the list is followed by notifyDataSetChanged. Calling a past
 * group again and starting a new meeting both check the service-5 permission first.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话会议记录 (the 电话会议 row of the message list): past phone conferences from
 * qihua_confhistory, 15 at a time (more when scrolled to the end). A tap calls the same people
 * again through the confirmation screen; "发起" starts a new one; a long press deletes a record.
 * GetConfHistory refreshes the records from the server (reply 200307).
 */
public class MeetingofMoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row positions from the ListView index straight into this list, so its order must match what
     * the adapter shows.
     */
    private final List<Meeting> meetings = new ArrayList<>();
    private MeetingAdapter adapter;
    /**
     * Set when a page comes back with fewer than 15 rows, which stops further loadMore queries
     * until loadFirstPage recomputes it.
     */
    private boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_more);
        ((TextView) findViewById(R.id.title_layout_title)).setText("电话会议");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        TextView right = (TextView) findViewById(R.id.title_right_menu);
        right.setText("发起");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.meeting_list);
        listView.setEmptyView(findViewById(R.id.meeting_empty));
        adapter = new MeetingAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callAgain(meetings.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(meetings.get(position));
                // Returning true consumes the long press, so the same touch does not also fire
                // onItemClick and start a call.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling has stopped with the last row visible. For example,
                // with 15 rows, position 14 >= 14 loads more. With an empty list the bound is -1,
                // and loadMore returns at once.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= meetings.size() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The local page is shown right away. The server refresh is only requested when a network
        // is available, and its reply reloads the list through HanderRecvMsg.
        loadFirstPage();
        if (ConUtil.isConn(this)) {
            mQihuaJni.GetConfHistory();
        }
    }

    /**
     * Replaces the whole list with the first page, discarding rows added by loadMore. It also
     * recomputes noMore from that page: 15 rows leave paging open, and 0 to 14 close it.
     */
    private void loadFirstPage() {
        meetings.clear();
        List<Meeting> page = dbSevice.GetMeetingList(0);
        meetings.addAll(page);
        noMore = page.size() < 15;
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the CreateTime of the last shown record as the cursor, so it relies on the list keeping
     * the order the database returned. A page of exactly 15 keeps paging open; the next call then
     * gets 0 rows and sets noMore without a refresh.
     */
    private void loadMore() {
        if (noMore || meetings.isEmpty()) {
            return;
        }
        String lastTime = meetings.get(meetings.size() - 1).CreateTime;
        List<Meeting> page = dbSevice.GetMeetingListMore(0, lastTime);
        noMore = page.size() < 15;
        if (!page.isEmpty()) {
            meetings.addAll(page);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Two separate checks, each ending with a toast: whether service 5 is enabled, then whether
     * the user may create it. Only after both does it open the confirmation screen, passing a new
     * ArrayList built from the record's Accounts as the "data" extra.
     */
    private void callAgain(Meeting meeting) {
        if (mQihuaJni.SupportService(5) == 0) {
            showToast("您未开通此服务");
            return;
        }
        if (mQihuaJni.AuthServiceCreate(5) == 0) {
            showToast("没有召开会议权限");
            return;
        }
        Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
        intent.putExtra("data", new ArrayList<SelectMeetingPerson>(meeting.Accounts));
        startActivity(intent);
    }

    /**
     * Only the confirming button deletes. DeleteConf is sent with the record's ID, and the row is
     * removed locally at once without waiting for a reply.
     */
    private void confirmDelete(final Meeting meeting) {
        new UIAlertView().show("删除会议记录", "是否删除这条会议记录？", "取消", "删除", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean ok) {
                if (ok) {
                    mQihuaJni.DeleteConf(meeting.ID);
                    meetings.remove(meeting);
                    adapter.notifyDataSetChanged();
                }
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_right_menu:
                // Starting a new meeting checks only the create permission, while callAgain also
                // checks that the service is enabled.
                if (mQihuaJni.AuthServiceCreate(5) == 0) {
                    showToast("没有召开会议权限");
                    return;
                }
                showMeetingAddMemberView(this, 0, 0, null, false);
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int methodId, int status, int dialogId, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodId, status, dialogId, arg1, arg2, arg3);
        // 200307: history downloaded; 200301: a meeting was created; 100408: a meeting ended
        if (methodId == 200307 || methodId == 200301 || methodId == 100408) {
            // Reloading discards pages added by scrolling, so after any of these events the list
            // shows only the first page again.
            loadFirstPage();
        }
    }

    /**
     * Reads the activity's meetings list directly and keeps no copy; item IDs are the record IDs.
     */
    private class MeetingAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        MeetingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return meetings.size();
        }

        @Override
        public Object getItem(int position) {
            return meetings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return meetings.get(position).ID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a new row is inflated only when none is offered. Every text
            // below is rewritten, so nothing from the previous record remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_meeting_history, parent, false);
            }
            TextView subject = (TextView) convertView.findViewById(R.id.meeting_history_subject);
            TextView time = (TextView) convertView.findViewById(R.id.meeting_history_time);
            TextView persons = (TextView) convertView.findViewById(R.id.meeting_history_persons);

            Meeting meeting = meetings.get(position);
            // A record without a subject shows the generic title. An empty CreateTime shows blank
            // instead of being formatted.
            subject.setText(TextUtils.isEmpty(meeting.Subject) ? "电话会议" : meeting.Subject);
            time.setText(TextUtils.isEmpty(meeting.CreateTime) ? "" : StringUtils.getNewsData(meeting.CreateTime));
            // Names are joined with '、': accounts A, B, C give "A、B、C", and the label reads
            // 参会人（3）：A、B、C.
            StringBuilder names = new StringBuilder();
            for (SelectMeetingPerson person : meeting.Accounts) {
                if (names.length() > 0) {
                    names.append('、');
                }
                names.append(person.name);
            }
            persons.setText("参会人（" + meeting.Accounts.size() + "）：" + names);
            return convertView;
        }
    }
}
