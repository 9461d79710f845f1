/*
 * Lists the recipients of a notice. Accounts in the "recvUsers" extra are looked up in the local
 * database, unknown ones are skipped, and the rest are shown with a head count. Tapping an entry
 * opens PersonalInfoActivity when its UserID equals mQihuaJni.GetUserID(), and UserInforAcitvity
 * otherwise, passing the user in the "User" extra.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleShareUserListAdapter;

import java.util.ArrayList;

/**
 * 发送范围：扩展 "recvUsers" 是以逗号分隔的账号，列出本地能找到的人，点人看资料。
 */
public class FsfwActivity extends BaseActivity {

    private final ArrayList<UserInfor> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ((TextView) findViewById(R.id.title_layout_title)).setText("发送范围");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String recvUsers = getIntent().getStringExtra("recvUsers");
        if (!TextUtils.isEmpty(recvUsers)) {
            for (String account : recvUsers.split(",")) {
                String acc = account.trim();
                if (acc.isEmpty()) {
                    continue;
                }
                // Trimmed, non-blank accounts only. Duplicates are filtered with contains, which
                // compares UserInfor objects through their equals.
                UserInfor user = dbSevice.getUserInfor(acc);
                if (user != null && !users.contains(user)) {
                    users.add(user);
                }
            }
        }
        TextView count = (TextView) findViewById(R.id.user_list_count);
        // The count is the number of resolved users, not the number of accounts in the string, so
        // unknown accounts are not counted.
        count.setText("共" + users.size() + "人");
        final ListView listView = (ListView) findViewById(R.id.lv_user_list);
        listView.setAdapter(new ScheduleShareUserListAdapter(this, users));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so they are subtracted before indexing
                // users. Taps on headers, or anything else outside the list, are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= users.size()) {
                    return;
                }
                UserInfor user = users.get(index);
                Class<?> target = user.UserID == mQihuaJni.GetUserID() ? PersonalInfoActivity.class : UserInforAcitvity.class;
                startActivity(new Intent(FsfwActivity.this, target).putExtra("User", user));
            }
        });
    }
}
