/*
 * Entry screen for forwarding a message. It lists recent conversations under a header with rows
 * for picking a contact, picking a group, or sending to the user's own account, and a search box
 * that swaps that list for user search results. Each send path checks connectivity and then goes
 * through ForwardMsgHelper. The helper's callback tells an open ChatMessageAcivity about the
 * forward and finishes with result 7. The two pickers are started with FORWARD_REQUEST_CODE, and
 * when one returns FORWARD_RESULT_CODE this screen finishes with result 6.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.ForwardMsgHelper;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/***
 * 消息转发
 */
public class ForwardMsgActivity extends BaseActivity implements View.OnClickListener, ForwardMsgHelper.ForwardMsgCallback{

	/**
	 * One request code is used for both the contact picker and the group picker.
	 */
	public static final int FORWARD_REQUEST_CODE = 100;
	/**
	 * Result a picker sets after it has forwarded the message itself; onActivityResult checks for
	 * it.
	 */
	public static final int FORWARD_RESULT_CODE = 101;
	private TextView title;
	private RelativeLayout backLayout;
	private ListView  contactListView,searchListView;
	private ArrayList<Message> messageList = new ArrayList<>();
        private ArrayList<UserInfor> userInfoList = new ArrayList<>();
	private ForwardSearchAdapter searchAdapter;
	private MessageNewContactAdapter adapter;
	private ClearEditText searchEdit;
	private Message forwardMsg;
	private ForwardMsgHelper helper;
	private View  headView;
	private RelativeLayout selectContact,selectGroup,file_msg;
	/**
	 * The launching intent is kept so setResult can hand it back as data with result 6 or 7.
	 */
	private Intent intent ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward_msg);	
		intent = getIntent();
		forwardMsg = (Message) intent.getSerializableExtra("message");
		helper = new ForwardMsgHelper(this, mQihuaJni);
		
		initView();
	}

	private void initView(){
		title = (TextView) findViewById(R.id.title_layout_title);
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
		contactListView = (ListView) findViewById(R.id.contactListView);
		searchListView = (ListView) findViewById(R.id.searchlistview);
		
		headView = LayoutInflater.from(this).inflate(R.layout.forward_list_head, null, false);
		selectContact = (RelativeLayout) headView.findViewById(R.id.select_contact);
		selectGroup = (RelativeLayout) headView.findViewById(R.id.select_group);
		file_msg = (RelativeLayout) headView.findViewById(R.id.file_msg);
		// Hides the send-to-self row when the app runs under this package name.
		if (getPackageName().equals("com.ixvivik.qihua.hbgd")){
			file_msg.setVisibility(View.GONE);
		}
		title.setText("发送到");
		backLayout.setOnClickListener(this);
		selectContact.setOnClickListener(this);
		selectGroup.setOnClickListener(this);
		file_msg.setOnClickListener(this);
		searchEdit.addTextChangedListener(textWatcher);
		
		initListView();
	}
	
	private void initListView(){
		messageList = dbSevice.getMessageNewContact();
		adapter = new MessageNewContactAdapter(this, messageList, dbSevice, mQihuaJni);
		// The header is added before setAdapter and cannot be selected, but it still takes list
		// position 0, which is why the item listener reads position-1.
		contactListView.addHeaderView(headView, null, false);
		contactListView.setAdapter(adapter);
		
		searchAdapter = new ForwardSearchAdapter(this, userInfoList, dbSevice);
		searchListView.setAdapter(searchAdapter);
		
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message msg = (Message) adapter.getItem(position-1);

				// When totype is 0, the target is a person, so the name and account come from
				// userInfor; otherwise the name is read from mQihuaJni by group account. When
				// totype is 1, the target is the group account, and any other type sends to an
				// empty id.
				String name = msg.totype == 0 ? msg.userInfor.Name : mQihuaJni.GetGroupName(msg.chatGroup.GroupAccount);
				String groupId = msg.totype == 0 ? msg.userInfor.Account : msg.totype == 1? msg.chatGroup.GroupAccount : "";
				if(ConUtil.isConn(ForwardMsgActivity.this)) {
					helper.sendMsg(groupId, forwardMsg, name, ForwardMsgActivity.this);
				}else{
					showToast("请检查网络是否连接");
				}
			}
		});
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfor info = (UserInfor) searchAdapter.getItem(position);
				// When PhoneVisible returns 0, forwarding to that user is refused with a toast,
				// before the connectivity check.
				int visible = mQihuaJni.PhoneVisible(info.UserID,0);
				if(visible == 0){
					Toast.makeText(ForwardMsgActivity.this, info.Name+"的联系方式保密，不能转发。", Toast.LENGTH_SHORT).show();
					return;
				}
				if(ConUtil.isConn(ForwardMsgActivity.this)) {
					helper.sendMsg(info.Account, forwardMsg, info.Name, ForwardMsgActivity.this);
				}else{
					showToast("请检查网络是否连接");
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_msg:
			if(ConUtil.isConn(ForwardMsgActivity.this)) {
				// Forwards to the signed-in user's own account, with the name looked up in
				// dbSevice.
				helper.sendMsg(mQihuaJni.GetUserAccount(), forwardMsg, dbSevice.getUserInfor(mQihuaJni.GetUserAccount()).Name, this);
			}else{
				showToast("请检查网络是否连接");
			}
			break;
		case R.id.select_contact:
			if(ConUtil.isConn(ForwardMsgActivity.this)) {
				Intent intent = new Intent(this, ForwardChoseContactActivity.class);
				intent.putExtra("message", forwardMsg);
				startActivityForResult(intent, FORWARD_REQUEST_CODE);
			}else{
				showToast("请检查网络是否连接");
			}
			break;
		case R.id.select_group:
			if(ConUtil.isConn(ForwardMsgActivity.this)) {
				Intent intent = new Intent(this, ForwardChoseGroupActivity.class);
				intent.putExtra("message", forwardMsg);
				startActivityForResult(intent, FORWARD_REQUEST_CODE);
			}else{
				showToast("请检查网络是否连接");
			}
			break;
		case R.id.title_layout_leftRel:// 左上角按钮
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes only when a picker used this request code and reported a successful forward;
		// backing out of a picker leaves this screen open.
		if(requestCode == FORWARD_REQUEST_CODE && resultCode == FORWARD_RESULT_CODE){
			setResult(6, intent);
			finish();
		}
	}

	@Override
	public void HanderRecvMsg(int what, int error, int pa3, String arg1,
	                          String arg2, String arg3) {
		super.HanderRecvMsg(what, error, pa3, arg1, arg2, arg3);
		// Event 100209 reports the forward outcome: the progress dialog is dismissed, and error 0
		// means success.
		if(what == 100209)
		{
			dismissDialog();
			if(error == 0)
			{
				showToast("转发成功");
			}else
			{
				showToast("转发失败");
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, hides the soft keyboard if the touch falls outside the focused EditText,
		// then dispatches normally. Other actions go to the window first and fall back to
		// onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	/**
	 * 根据xy坐标，判断是否需要隐藏软键盘
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the touch with the field's window bounds using strict comparisons. For a field
		// at top 200 with height 120, a touch at y 250 keeps the keyboard, while a touch at y 400
		// or exactly at y 200 hides it.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void callback(String groupId, Message message) {
		// If no chat screen is open, the forward is not recorded there, and the result is still
		// set.
		ChatMessageAcivity chatMessageAcivity = (ChatMessageAcivity) ScreenManager.getScreenManager().getActivity(ChatMessageAcivity.class);
		if(chatMessageAcivity != null){
			chatMessageAcivity.addForwardMsg(groupId);
		}
		setResult(7, intent);
		finish();
	}

	TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	 // Reads the field's current text rather than s; that text is also compared again when
        	 // the results arrive.
        	 final String searchContent = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(searchContent)) {
                    //获取搜索的数据
                    contactListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    // The user search runs on a background thread, and only the UI-thread Runnable
                    // touches userInfoList and the adapter.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<UserInfor> found = dbSevice.getFindUserInfor(searchContent);
                            // 数据源只在主线程修改
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops stale results: if the text changed while this query
                                    // ran, a slower earlier search cannot overwrite the list for
                                    // the newer text.
                                    if (!searchContent.equals(searchEdit.getText().toString())) {
                                        return;
                                    }
                                    userInfoList.clear();
                                    userInfoList.addAll(found);
                                    searchAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                } else {
                    //数据源
                    contactListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                    userInfoList.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
