/*
 * Lists call records from dataGetCallList and reloads them on every resume, after each delete, and
 * when network-call end messages arrive. A tap hands the number and user to CallHelper.call. A
 * long press confirms, then deletes every record for that call's calluser. The title's right menu
 * opens the dial pad. The calls list is shared by reference with CallRecordAdapter and is always
 * refilled in place.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.soft.Voice.activity.CallMainActivity;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录 (the 语音通话 row of the message list): the latest call with each person, newest first.
 * A tap calls back, a long press deletes that person's records; the dial pad is on the right.
 */
public class VoIPofMoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter holds this same list object. Reassigning it would leave the adapter showing a
     * stale list.
     */
    private final List<Call> calls = new ArrayList<>();
    private CallRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip_more);
        ((TextView) findViewById(R.id.title_layout_title)).setText("通话记录");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        TextView right = (TextView) findViewById(R.id.title_right_menu);
        right.setText("拨号");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.voip_list);
        // The empty view shows whenever the adapter count is zero.
        listView.setEmptyView(findViewById(R.id.voip_empty));
        adapter = new CallRecordAdapter(this, calls);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Call call = calls.get(position);
                CallHelper.call(VoIPofMoreActivity.this, view, call.callnumber, call.userInfor);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(calls.get(position));
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
        // the unread missed calls are seen now
        mQihuaJni.ClearUnReadCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up calls made from the dial pad or other screens while
        // this one was hidden.
        loadCalls();
    }

    private void loadCalls() {
        // The list is cleared and refilled in place so the adapter sees the new rows after
        // notifyDataSetChanged.
        calls.clear();
        calls.addAll(dbSevice.dataGetCallList());
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete(final Call call) {
        new UIAlertView().show("删除通话记录", "是否删除与" + CallRecordAdapter.getDisplayName(call) + "的通话记录？",
                "取消", "删除", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean ok) {
                        if (ok) {
                            // Deletion goes by calluser, so all of that user's records go, not
                            // just the row that was pressed.
                            dbSevice.DeleteCallphone(call.calluser);
                            loadCalls();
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
                startActivity(new Intent(this, CallMainActivity.class));
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int methodId, int status, int dialogId, String arg1, String arg2, String arg3) {
        // The base handling runs first, then the list reloads for the matching method ids.
        super.HanderRecvMsg(methodId, status, dialogId, arg1, arg2, arg3);
        // a network call was cleared, failed or released: its record has been written
        if (methodId == 100102 || methodId == 100103 || methodId == 100107) {
            loadCalls();
        }
    }
}
