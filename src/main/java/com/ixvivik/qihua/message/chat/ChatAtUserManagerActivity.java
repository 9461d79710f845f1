/*
 * Lists the selected users, one row each with avatar, name, post and a remove button. The adapter
 * reads the static list directly with no copy, so each removal takes effect right away. refresh
 * then recounts the title, toggles the empty hint and redraws the list. Every exit reports
 * RESULT_OK to the caller.
 */
package com.ixvivik.qihua.message.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

/**
 * @人选择里"已选择"的管理：列出 ChatChooseUserActivity.chat_group_selected_users，可逐个移除。
 * 直接修改该静态列表；返回后 ChatChooseUserActivity 在 onActivityResult 中刷新计数。
 */
public class ChatAtUserManagerActivity extends CoreBaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private TextView emptyTv;
    private ListView listView;
    private SelectedAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_at_user_manager);
        findViewById(R.id.at_manager_back).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.at_manager_title);
        emptyTv = (TextView) findViewById(R.id.at_manager_empty);
        listView = (ListView) findViewById(R.id.at_manager_listview);
        adapter = new SelectedAdapter();
        listView.setAdapter(adapter);
        // Sets the title count and empty hint for the initial list.
        refresh();
    }

    /**
     * Must run after every change to the list; it keeps the title, the empty hint and the rows in
     * step with the list.
     */
    private void refresh() {
        int size = ChatChooseUserActivity.chat_group_selected_users.size();
        titleTv.setText("已选择(" + size + ")");
        emptyTv.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.at_manager_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every call to finish, including the back button above, returns RESULT_OK, so the caller
        // always recounts.
        setResult(RESULT_OK);
        super.finish();
    }

    private class SelectedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ChatChooseUserActivity.chat_group_selected_users.size();
        }

        @Override
        public Object getItem(int position) {
            return ChatChooseUserActivity.chat_group_selected_users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused but their views are looked up again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_at_user_manager_item, parent, false);
            }
            ImageView head = (ImageView) convertView.findViewById(R.id.at_manager_item_head);
            TextView name = (TextView) convertView.findViewById(R.id.at_manager_item_name);
            TextView post = (TextView) convertView.findViewById(R.id.at_manager_item_post);
            TextView remove = (TextView) convertView.findViewById(R.id.at_manager_item_remove);
            // Final so the remove listener captures this row's user.
            final UserInfor user = ChatChooseUserActivity.chat_group_selected_users.get(position);
            name.setText(user.Name);
            // A null or empty post shows blank.
            post.setText(TextUtils.isEmpty(user.Position) ? "" : user.Position);
            Glide.with(CoreApp.INSTANCE)
                    .load(CoreApp.getSeverUrl(user.user_icon) + user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                    .into(head);
            // The listener is set again on each bind, so a recycled row removes its current user
            // rather than an old one.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by object rather than by index, then refresh updates the title and
                    // the rows.
                    ChatChooseUserActivity.chat_group_selected_users.remove(user);
                    refresh();
                }
            });
            return convertView;
        }
    }
}
