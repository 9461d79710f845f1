/*
 * Builds a grouped attendance list for one phone notice, loaded from the local database by the
 * "id" extra. onCreate loads the notice, and buildRows turns its comma-separated account strings
 * into the shared rows list: each group header is followed by that group's people. RowAdapter
 * draws that list, hiding the views that do not fit each row kind. A missing notice leaves rows
 * empty and only shows a message in the count line. The count line shows the number of distinct
 * recipients, not the number of rows.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话通知的参加情况。扩展 "id" 是通知的本地 ID。
 * 需答复的通知分为 参加 / 不参加（带原因）/ 待定 / 未答复；不需答复的分为 已接通 / 未接通。
 */
public class JoinStatusActivity extends BaseActivity {

    /** 列表行：分组标题或一个人 */
    private static class Row {
        /**
         * Set only on header rows; getView treats a non-null title as the sign of a header.
         */
        String title;
        String name;
        /**
         * Filled only for the not-joining group; when it is null or empty, the detail line stays
         * hidden.
         */
        String detail;
    }

    /**
     * Filled once in onCreate and read by RowAdapter, with headers and people interleaved in
     * display order.
     */
    private final List<Row> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ((TextView) findViewById(R.id.title_layout_title)).setText("参加情况");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The ID defaults to 0 when the extra is absent; the null check below handles an ID with
        // no stored notice.
        TelNotice notice = dbSevice.getTelNoticeById(getIntent().getIntExtra("id", 0));
        TextView count = (TextView) findViewById(R.id.user_list_count);
        if (notice == null) {
            count.setText("通知不存在");
        } else {
            buildRows(notice);
            // Counts distinct recipients after split drops blanks and repeats, so "a,b,a" gives 2.
            int all = split(notice.RecvUsers).size();
            count.setText("共" + all + "人");
        }
        ListView listView = (ListView) findViewById(R.id.lv_user_list);
        listView.setAdapter(new RowAdapter());
    }

    /**
     * A recipient found in none of the reply lists goes to the last group. For example, recipients
     * a,b,c with joined "a" and notJoin "b" leave c under 未答复.
     */
    private void buildRows(TelNotice notice) {
        List<String> all = split(notice.RecvUsers);
        if (notice.NeedAnswer == 1) {
            List<String> joined = split(notice.Joined);
            List<String> notJoin = split(notice.NotJoin);
            List<String> notDecide = split(notice.NotDecide);
            List<String> noAnswer = new ArrayList<>();
            for (String account : all) {
                if (!joined.contains(account) && !notJoin.contains(account) && !notDecide.contains(account)) {
                    noAnswer.add(account);
                }
            }
            // Only the not-joining group passes the notice, so only its rows look up a reason.
            addGroup("参加", joined, null);
            addGroup("不参加", notJoin, notice);
            addGroup("待定", notDecide, null);
            addGroup("未答复", noAnswer, null);
        } else {
            List<String> received = split(notice.Received);
            List<String> notReceived = new ArrayList<>();
            for (String account : all) {
                if (!received.contains(account)) {
                    notReceived.add(account);
                }
            }
            addGroup("已接通", received, null);
            addGroup("未接通", notReceived, null);
        }
    }

    /**
     * Appends a header whose title carries the group size, such as 参加（2人）, then one row per
     * account. An empty group still gets its header, showing 0.
     */
    private void addGroup(String title, List<String> accounts, TelNotice reasonOf) {
        Row header = new Row();
        header.title = title + "（" + accounts.size() + "人）";
        rows.add(header);
        for (String account : accounts) {
            Row row = new Row();
            UserInfor user = dbSevice.getUserInfor(account);
            // Falls back to the raw account when the user is unknown locally or has no name.
            row.name = user != null && !TextUtils.isEmpty(user.Name) ? user.Name : account;
            if (reasonOf != null) {
                String reason = dbSevice.getNotJoinReason(account, reasonOf.ID);
                row.detail = TextUtils.isEmpty(reason) ? "" : "原因：" + reason;
            }
            rows.add(row);
        }
    }

    /**
     * Trims each comma-separated piece and drops blanks and repeats, keeping first-seen order; "
     * a, b,,a " yields [a, b], and null or empty input yields an empty list.
     */
    private static List<String> split(String accounts) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(accounts)) {
            for (String s : accounts.split(",")) {
                String t = s.trim();
                if (!t.isEmpty() && !list.contains(t)) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views may last have shown the other row kind, so every visibility and text
            // below is reset on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(JoinStatusActivity.this).inflate(R.layout.item_join_status, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.join_status_group);
            TextView name = (TextView) convertView.findViewById(R.id.join_status_name);
            TextView detail = (TextView) convertView.findViewById(R.id.join_status_detail);
            Row row = rows.get(position);
            boolean isHeader = row.title != null;
            title.setVisibility(isHeader ? View.VISIBLE : View.GONE);
            name.setVisibility(isHeader ? View.GONE : View.VISIBLE);
            detail.setVisibility(!isHeader && !TextUtils.isEmpty(row.detail) ? View.VISIBLE : View.GONE);
            title.setText(isHeader ? row.title : "");
            name.setText(isHeader ? "" : row.name);
            detail.setText(row.detail == null ? "" : row.detail);
            return convertView;
        }
    }
}
