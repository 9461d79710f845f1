/*
 * Message screen for one custom application: it reads the messages from the local database, while
 * each send or delete goes to the native layer. The reply to that request, handled in
 * HanderRecvMsg, closes the loading dialog and reloads the list from the database. The adapter and
 * the activity share one messages list, which loadMessages refills in place, so the adapter never
 * needs a new reference. A failed reply only shows a toast and leaves the list and the input as
 * they were.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.Flow2text;
import com.ixvivik.qihua.soft.customApply.adapters.ApplyLeaveMessageAdapter;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言 on a custom application (extra "flow2"). Lists the messages newest first, sends a new one
 * with SendFlow2Text (reply 200906) and deletes the user's own with RemoveFlow2Text (reply 200907).
 */
public class ApplyLeaveMessageActivity extends CoreBaseActivity implements ApplyLeaveMessageAdapter.LeaveMessageListener {
    /**
     * Counted in chars after trimming, so a 500-char message is sent and a 501-char one is refused
     * before any request.
     */
    public static final int MAX_LENGTH = 500;
    /**
     * Reply types matched in HanderRecvMsg for the send and delete requests.
     */
    private static final int EVENT_SEND_TEXT = 200906;
    private static final int EVENT_REMOVE_TEXT = 200907;

    private Flow2flowinfo flow2;
    private ListView listView;
    private TextView emptyTv;
    private EditText inputEdit;
    private TextView sendTv;
    private ArrayList<Flow2text> messages = new ArrayList<>();
    private ApplyLeaveMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_leave_message);
        flow2 = (Flow2flowinfo) getIntent().getSerializableExtra("flow2");
        initTitle("留言");
        // A missing extra closes the screen before initView runs, so on that path no views or
        // adapter exist.
        if (flow2 == null) {
            showToast("申请不存在");
            finish();
            return;
        }
        initView();
        loadMessages();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.leave_message_list);
        emptyTv = (TextView) findViewById(R.id.leave_message_empty);
        inputEdit = (EditText) findViewById(R.id.leave_message_edit);
        sendTv = (TextView) findViewById(R.id.leave_message_send);
        // The adapter gets this activity as its LeaveMessageListener and the same messages list
        // that loadMessages refills.
        adapter = new ApplyLeaveMessageAdapter(this, this, messages);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyTv);
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    private void loadMessages() {
        // Reads only the local store; a null result is treated as a thread with no messages.
        List<Flow2text> list = ApplyDbManager.getInstance().getFlow2LeaveMessage(flow2.id);
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        // Needed because the list was changed in place rather than replaced.
        adapter.notifyDataSetChanged();
    }

    private void sendMessage() {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // Spaces at both ends are removed before the checks, so an input of only spaces counts as
        // empty.
        String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast("请输入留言内容");
            return;
        }
        if (text.length() > MAX_LENGTH) {
            showToast("留言不能超过" + MAX_LENGTH + "字");
            return;
        }
        hideKeyboard();
        showLoadingDialog("正在发送...");
        // Only sends the request; the input is cleared and the list reloaded when reply 200906
        // arrives with status 0.
        mQihuaJni.SendFlow2Text(flow2.id, text);
    }

    @Override
    public void removeMsg(int position, int msgId) {
        showLoadingDialog("正在删除...");
        // The message is identified to the native layer by msgId alone; the list refreshes when
        // reply 200907 reports status 0.
        mQihuaJni.RemoveFlow2Text(msgId);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void titleBack() {
        finish();
    }

    @Override
    public void HanderRecvMsg(int type, int status, int id, String s1, String s2, String s3) {
        // super runs first so the base activity still handles every reply; only the two types
        // below are acted on here.
        super.HanderRecvMsg(type, status, id, s1, s2, s3);
        if (type == EVENT_SEND_TEXT) {
            dismissDialog();
            if (status == 0) {
                inputEdit.setText("");
                loadMessages();
                // Scrolls to the first row, where the newest message sits.
                listView.setSelection(0);
            } else {
                showToast("留言发送失败");
            }
        } else if (type == EVENT_REMOVE_TEXT) {
            dismissDialog();
            if (status == 0) {
                loadMessages();
            } else {
                showToast("删除失败");
            }
        }
    }
}
