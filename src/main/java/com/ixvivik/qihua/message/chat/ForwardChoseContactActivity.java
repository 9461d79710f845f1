/*
 * Lets the user pick a contact to forward the message passed as the "message" extra. It shows a
 * department tree, loaded on a worker thread with the company as root, and swaps in a search list
 * while the query is non-empty. Tapping a user forwards through ForwardMsgHelper only when
 * PhoneVisible returns 1. The helper's callback sets FORWARD_RESULT_CODE and finishes. Touches
 * outside the focused EditText hide the soft keyboard.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ForwardMsgHelper;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class ForwardChoseContactActivity extends BaseActivity implements
		View.OnClickListener, ForwardMsgHelper.ForwardMsgCallback {
	private TextView title;
	private RelativeLayout backLayout;
	private ClearEditText searchEdit;
	private ListView contactListView;
	private ForwardChoseContactAdapter adapter;
	private ListView searchListView;
	private ForwardSearchAdapter searchAdapter;
	private ArrayList<UserInfor> userInfoList = new ArrayList<UserInfor>();
	private Message forwardMsg;
	private ForwardMsgHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_chose_contact);
		forwardMsg = (Message) getIntent().getSerializableExtra("message");
		helper = new ForwardMsgHelper(this, mQihuaJni);
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_layout_title);
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
		contactListView = (ListView) findViewById(R.id.contactListView);
		searchListView = (ListView) findViewById(R.id.searchlistview);

		title.setText("发送到");
		backLayout.setOnClickListener(this);
		searchEdit.addTextChangedListener(textWatcher);
		adapter = new ForwardChoseContactAdapter(this, dbSevice);
		contactListView.setAdapter(adapter);
		adapter.setUserItemClickListener(new ForwardChoseContactAdapter.UserItemClickListener() {

			@Override
			public void clickUserItem(UserInfor user) {
				// A result of 1 allows forwarding; any other value shows a toast saying the
				// contact's details are confidential.
				int canTransfer = mQihuaJni.PhoneVisible(user.UserID, 0);
				if(canTransfer == 1){
					helper.sendMsg(user.Account, forwardMsg, user.Name, ForwardChoseContactActivity.this);
				}else{
					Toast.makeText(ForwardChoseContactActivity.this, user.Name + "的联系方式保密，不能转发", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The search adapter is given userInfoList itself, so clearing or refilling that list and
		// then notifying changes the results shown.
		searchAdapter = new ForwardSearchAdapter(this, userInfoList, dbSevice);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				UserInfor infor = (UserInfor) searchAdapter.getItem(position);
				int canTransfer = mQihuaJni.PhoneVisible(infor.UserID, 0);
				if(canTransfer == 1){
					helper.sendMsg(infor.Account, forwardMsg, infor.Name, ForwardChoseContactActivity.this);
				}else{
					Toast.makeText(ForwardChoseContactActivity.this, infor.Name + "的联系方式保密，不能转发", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			this.finish();
			break;
		}

	}

	private void initData() {
		showLoadingDialog("请稍候...");
		new Thread() {
			public void run() {
				final ArrayList<Department> parrentD = dbSevice
						.getAllParrentDepartment();
				// 以公司作为根部门，挂载所有顶级部门
				Department department = new Department();
				// The company's display name is used unless it is blank after trimming, in which
				// case the company name is used instead.
				if(mQihuaJni.GetCompDiaplay().trim().equals("")||(mQihuaJni.GetCompDiaplay().trim().length() == 0))
					department.Deptname= mQihuaJni.GetCompName();
				else
					department.Deptname= mQihuaJni.GetCompDiaplay();
				department.DeptID =mQihuaJni.GetCompID();
				department.ParentID=0;
				ArrayList<Department> dlist= new ArrayList<Department>();
				// Each top-level department is re-parented under the company root. The root is
				// then inserted at index 0 of the same list, so the adapter receives the root
				// followed by the departments that are also its children.
				for(Department dt:parrentD){
					dt.ParentID=department.DeptID;
					dt.parrentDept=department;
					dlist.add(dt);
    			}
				department.childDepts=dlist;

				parrentD.add(0, department);
				mHandler.post(new Runnable() {
					public void run() {
						dismissDialog();
						adapter.setAllDataSource(parrentD);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// A non-empty query swaps to the search list and queries off the UI thread.
			// userInfoList is cleared and refilled on the UI thread, where the adapter is notified.
			final String searchContent = searchEdit.getText().toString();
			if (!TextUtils.isEmpty(searchContent)) {
				contactListView.setVisibility(View.GONE);
				searchListView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						final ArrayList<UserInfor> found = new ArrayList<UserInfor>(dbSevice
								.getFindUserInfor(searchContent));
						ForwardChoseContactActivity.this
								.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// A result is dropped if the text changed while the query
										// ran. For example, typing "a" then "ab" starts two
										// queries; if the "a" query finishes last, its result is
										// discarded.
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
				// An empty query goes back to the contact tree and empties the search results.
				contactListView.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
				userInfoList.clear();
				searchAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch-down the keyboard is hidden and normal dispatch follows. Other actions go to
		// the window first and then fall back to onTouchEvent.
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
	 * Returns true only when the focused view is an EditText and the touch lies strictly outside
	 * its bounds in the window. A tap inside keeps the keyboard open.
	 */
	public boolean isShouldHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void callback(String toSendMsgId, Message forwardMessage) {
		// Both arguments are ignored; the caller only needs the result code.
		setResult(ForwardMsgActivity.FORWARD_RESULT_CODE);
		finish();
	}
}
