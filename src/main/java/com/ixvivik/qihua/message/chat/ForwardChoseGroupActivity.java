/*
 * Lets the user pick a chat group as the target for the Message passed in the "message" extra.
 * Groups are read from DBServiceOfChatMessage on a background thread and copied into the adapter's
 * list on the main thread through mHandler. Tapping a group passes the message to
 * ForwardMsgHelper. Its callback sets FORWARD_RESULT_CODE and closes this screen, which lets
 * ForwardMsgActivity close as well.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.contacts.PersonChatGroupAdapter;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.utils.ForwardMsgHelper;

import java.util.ArrayList;

/***
 * 转发，选择群组
 */
public class ForwardChoseGroupActivity extends BaseActivity implements View.OnClickListener, ForwardMsgHelper.ForwardMsgCallback{

	private TextView title;
	private RelativeLayout backLayout;
	private ListView listView;
	/**
	 * The adapter shares this list and is built over it; it is only changed on the main thread,
	 * inside the posted Runnable.
	 */
	private ArrayList<ChatGroup> messages = new ArrayList<>();
	private PersonChatGroupAdapter adapter;
	private Message forwardMsg;
	private ForwardMsgHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward_chose_group);
		Intent intent = getIntent();
		forwardMsg = (Message) intent.getSerializableExtra("message");
		// The helper must exist before initView installs the item listener that uses it.
		helper = new ForwardMsgHelper(this, mQihuaJni);
		
		initView();
		getChatGroup();
	}

	private void initView(){
		title = (TextView) findViewById(R.id.title_layout_title);
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		listView = (ListView) findViewById(R.id.listview);

		title.setText("发送到");
		backLayout.setOnClickListener(this);
		adapter = new PersonChatGroupAdapter(messages, mQihuaJni);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatGroup chatGroup = messages.get(position);
				// The group account is both the send target and the key for the display name
				// fetched from mQihuaJni.
				String groupName = mQihuaJni.GetGroupName(chatGroup.GroupAccount);
				String groupId = chatGroup.GroupAccount;
				helper.sendMsg(groupId, forwardMsg, groupName, ForwardChoseGroupActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_layout_leftRel) {// 左上角按钮
			this.finish();
		}
	}

	private void getChatGroup(){

        // The database read runs off the main thread; a null result leaves the list empty rather
        // than failing.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ChatGroup> tempList = DBServiceOfChatMessage
                        .getInstance().GetAllChatGroup();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        messages.clear();
                        if (tempList != null) {
                            messages.addAll(tempList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

	@Override
	public void callback(String groupId, Message message) {

		// ForwardMsgActivity finishes too when it gets this result.
		setResult(ForwardMsgActivity.FORWARD_RESULT_CODE);
		finish();
	}
}
