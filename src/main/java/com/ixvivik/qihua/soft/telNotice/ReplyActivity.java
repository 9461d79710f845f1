/*
 * Shows the replies stored locally for one phone notice and lets the user send a new reply or
 * delete their own. load refills the shared replies list from the database and notifies the
 * adapter; it runs at start, after a local delete, and after a successful send. Sending is
 * asynchronous: onClick checks the input and the network, shows a loading dialog and calls the JNI
 * layer, then HanderRecvMsg closes the dialog when the matching result arrives. On success the
 * activity sets RESULT_OK so the caller can tell that a reply was sent.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

/**
 * 电话通知的回复：列出回复（新的在前），底部输入框发回复（SendTelNotifyReply，结果消息 200606）。
 * 扩展 "id" 是通知的本地 ID；自己的回复可长按删除（本地）。
 */
public class ReplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local notice ID from the "id" extra, 0 if absent; it selects the replies to load and is the
     * target of a sent reply.
     */
    private int noticeId;
    private EditText input;
    /**
     * Backing list for ReplyAdapter; load refills it in place, so the adapter keeps the same
     * reference.
     */
    private final ArrayList<TelNoticeReply> replies = new ArrayList<>();
    private ReplyAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel_notice_reply);
        noticeId = getIntent().getIntExtra("id", 0);
        ((TextView) findViewById(R.id.title_layout_title)).setText("回复");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.reply_send).setOnClickListener(this);
        input = (EditText) findViewById(R.id.reply_input);
        listView = (ListView) findViewById(R.id.lv_reply);
        listView.setEmptyView(findViewById(R.id.empty_view));
        adapter = new ReplyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header rows so the list position indexes into replies.
                final TelNoticeReply reply = replies.get(position - listView.getHeaderViewsCount());
                // Only the current user's own replies can be deleted; long presses on other
                // replies are consumed with no action.
                if (reply.account == null || !reply.account.equals(mQihuaJni.GetUserAccount())) {
                    return true;
                }
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOk) {
                        if (isOk) {
                            // Deletes from the local database only, then reloads the list so the
                            // row disappears.
                            dbSevice.deleteReplyNoticeById(reply.ID);
                            load();
                        }
                    }
                }, ReplyActivity.this);
                return true;
            }
        });
        load();
    }

    private void load() {
        replies.clear();
        replies.addAll(dbSevice.getReplyByTelNoticeID(noticeId));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            finish();
        } else if (id == R.id.reply_send) {
            String content = input.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToast("请输入回复内容");
                return;
            }
            // The network is checked before the loading dialog appears, so no dialog is left
            // waiting for a request that was never made.
            if (!ConUtil.isConn(this)) {
                showToast("请检查网络是否打开");
                return;
            }
            showLoadingDialog("发送中...");
            mQihuaJni.SendTelNotifyReply(noticeId, 0, content);
        }
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        // The base class handles the message first; this screen reacts only to the reply-send
        // result.
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        if (msgId == 200606) {
            // The loading dialog closes on both success and failure.
            dismissDialog();
            if (status == 0) {
                // Clearing the box and hiding the keyboard happen only on success, so failed text
                // stays for another try.
                input.setText("");
                ConUtil.hideKeyBoard(this, input);
                load();
                setResult(RESULT_OK);
            } else {
                showToast("发送失败");
            }
        }
    }

    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public Object getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses the attendance row layout: the group header is hidden, the name line
                // shows the sender plus the formatted time, and the detail line shows the reply
                // text.
                convertView = LayoutInflater.from(ReplyActivity.this).inflate(R.layout.item_join_status, parent, false);
            }
            TelNoticeReply reply = replies.get(position);
            TextView group = (TextView) convertView.findViewById(R.id.join_status_group);
            TextView name = (TextView) convertView.findViewById(R.id.join_status_name);
            TextView detail = (TextView) convertView.findViewById(R.id.join_status_detail);
            // Prefers the attached user's name and falls back to the account; null fields below
            // become empty strings before setText.
            String who = reply.userInfor != null && !TextUtils.isEmpty(reply.userInfor.Name) ? reply.userInfor.Name : reply.account;
            String time = TextUtils.isEmpty(reply.CreateTime) ? "" : StringUtils.getNewsData(reply.CreateTime);
            group.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            detail.setVisibility(View.VISIBLE);
            name.setText((who == null ? "" : who) + "  " + time);
            detail.setText(reply.SendContent == null ? "" : reply.SendContent);
            return convertView;
        }
    }
}
