/*
 * Lists the members of the chat group passed in as the "chatGroup" extra. Pages are loaded from
 * the local message database on background threads and merged into one list that backs a
 * DragListView. Typing in the search box replaces the list with the first page of matches, and
 * scrolling to the end loads the next page using the current row count as the offset. With the
 * "account" extra equal to 1, the screen picks a member to receive group management and returns it
 * as the result. Otherwise a tap opens a profile, a manager's long press deletes a member, and the
 * title button adds members, with the list updated when HanderRecvMsg receives response 200205 or
 * 200206.
 */
package com.ixvivik.qihua.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

public class MoreGroupChatPersonActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Rows behind the adapter: the page loader appends to it, the search replaces it, and its size
	 * is the offset for the next page.
	 */
	private ArrayList<UserInfor> userInfors = new ArrayList<>();
	private DragListView more_geoupperson_lv;
	private MorePersonAdapter adapter;
	private RelativeLayout title_layout_leftRel,title_layout_rightRel;
	private TextView title_layout_title;
	private ChatGroup chatGroup;
	/**
	 * Total member count from the database. Zero means not yet read, so initData fetches it again
	 * after the add and delete handlers reset it to 0.
	 */
	private int groupMemberCount = 0;
	private ClearEditText editText;
	private ImageView searchhide;
	/**
	 * Member confirmed for deletion, kept until response 200206 so the right row can be removed,
	 * then cleared on success.
	 */
	private UserInfor pendingDelUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_groupperson_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must run before initData, because the loader reads the search box and fills the
		// adapter that initView creates.
		chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
		initView();
		initData(0);
		sethideInputOnTouchOutside(true);
	}
	
	public void initView(){
		more_geoupperson_lv = (DragListView)findViewById(R.id.more_geoupperson_lv);
		more_geoupperson_lv.setOnItemLongClickListener(onItemLongClickListener);
		more_geoupperson_lv.setOnItemClickListener(onItemClickListener);

		title_layout_leftRel = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
		title_layout_leftRel.setOnClickListener(this);
		title_layout_title = (TextView)findViewById(R.id.title_layout_title);
		title_layout_rightRel = (RelativeLayout)findViewById(R.id.title_layout_rightRel);
		title_layout_rightRel.setOnClickListener(this);

		editText = (ClearEditText)findViewById(R.id.searchEdit);
		editText.setHintTextColor(ContextCompat.getColor(this,R.color.hint_color));
		searchhide = (ImageView)findViewById(R.id.searchhide);
		Glide.with(QIhuaAPP.getInstance()).load(R.drawable.search_bar_icon_normal).into(searchhide);
		// In transfer mode the add-members button is hidden and the title is fixed.
		if(getIntent().getIntExtra("account",0) == 1){
			title_layout_rightRel.setVisibility(View.GONE);
			title_layout_title.setText("转让组管理权");
		}else {
			setTitle();
			// A non-manager sees the add button only when GroupMode returns 1 for the group; a
			// manager, or a missing chatGroup, always sees it.
			if (chatGroup != null && mQihuaJni.IsGroupManager(chatGroup.GroupAccount, mQihuaJni.GetUserAccount()) != 1) {
				if (mQihuaJni.GroupMode(chatGroup.GroupID) == 1) {
					title_layout_rightRel.setVisibility(View.VISIBLE);
				} else {
					title_layout_rightRel.setVisibility(View.GONE);
				}
			} else {
				title_layout_rightRel.setVisibility(View.VISIBLE);
			}
		}
		// Pull-to-refresh is off, matching the empty onRefresh, and load-more stays on until every
		// member is shown.
		more_geoupperson_lv.setRefreshableAndLoadMoreable(false, true);
		more_geoupperson_lv.setOnRefreshAndLoadMoreListener(onAndLoadMoreListener);
		adapter = new MorePersonAdapter(this);
		more_geoupperson_lv.setAdapter(adapter);

		initEdit();
	}

	@SuppressLint("SetTextI18n")
    private void setTitle(){
		// For example, groupSize 12 appends "(12)" to the title, while 0 or a missing extra shows
		// the bare title.
		if(getIntent().getIntExtra("account",0) != 1) {
			int groupSize = getIntent().getIntExtra("groupSize", 0);
			title_layout_title.setText("讨论组成员" + (groupSize > 0 ? "(" + groupSize + ")" : ""));
		}
	}

	private void initEdit(){
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is captured here so the result can later be compared with what is in
				// the box.
				final String searchText = editText.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Search always starts at offset 0, so a new query drops any pages loaded
						// earlier.
						final  ArrayList<UserInfor>  trmpuserInfors= DBServiceOfChatMessage.getInstance().searchChatGroupPerson(chatGroup.GroupID, chatGroup.UserAccount+"", 0,searchText);
						if (getIntent().getIntExtra("account",0) == 1){
							// Removing inside the for-each works only because the loop breaks
							// right after, before the iterator is used again.
							for (UserInfor infor :trmpuserInfors){
								if(infor.UserID == mQihuaJni.GetUserID()){
									trmpuserInfors.remove(infor);
									break;
								}
							}
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Each keystroke starts its own thread, so results may arrive out
								// of order; a result whose text no longer matches the box is stale
								// and is dropped.
								if (!searchText.equals(editText.getText().toString())) return;
								// The list is replaced wholesale, so load-more continues from this
								// result's size with the current search text.
								userInfors.clear();
								userInfors.addAll(trmpuserInfors);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}).start();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void initData(final  int fromindex){
		// The dialog is dismissed in the UI callback below, once the page has been merged.
		showLoadingDialog("请稍候...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The count is read once and reused for every later page until a handler resets
				// it.
				if(groupMemberCount == 0){
					groupMemberCount = DBServiceOfChatMessage.getInstance().GetChatGroupCount(chatGroup.GroupID);
				}

				// The current search text filters the page, so paging after a search stays within
				// the matches.
				String s = editText.getText().toString();

				final  ArrayList<UserInfor>  trmpuserInfors = DBServiceOfChatMessage.getInstance().searchChatGroupPerson(chatGroup.GroupID, chatGroup.UserAccount+"", fromindex,s);
				// In transfer mode the current user is left out.
				if (getIntent().getIntExtra("account",0) == 1){
					for (UserInfor infor :trmpuserInfors){
						if(infor.UserID == mQihuaJni.GetUserID()){
							trmpuserInfors.remove(infor);
							break;
						}
					}
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The offset is the number of rows shown, so a page after the current
						// user's row starts with the last row already shown; that one is skipped.
						for (UserInfor infor : trmpuserInfors) {
							// Each incoming row is compared by UserID against every shown row, and
							// only unmatched rows are appended.
							boolean shown = false;
							for (UserInfor old : userInfors) {
								shown |= old.UserID == infor.UserID;
							}
							if (!shown) {
								userInfors.add(infor);
							}
						}

						adapter.notifyDataSetChanged();
						dismissDialog();
						setTitle();
						more_geoupperson_lv.completeLoadMore();
						// When the shown rows reach the member count, load-more is switched off;
						// the toast is skipped when the count is 0.
						if (userInfors.size() == groupMemberCount) {
							if (groupMemberCount != 0)
								showToast("已显示全部内容");
							more_geoupperson_lv.setRefreshableAndLoadMoreable(false, false);
						}
					}
				});
			}
		}).start();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private DragListView.onRefreshAndLoadMoreListener onAndLoadMoreListener = new DragListView.onRefreshAndLoadMoreListener() {
		
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// The row count is passed as the offset, so with 20 rows shown the next query starts
			// at index 20.
			initData(userInfors.size());
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int realPosition, long id) {
			// ListView positions include header views, so the header count is subtracted before
			// indexing userInfors.
			final  int  position = realPosition - more_geoupperson_lv.getHeaderViewsCount();
			//管理员可以删除成员
			if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount,QIhuaAPP.getUserAccount(MoreGroupChatPersonActivity.this)) != 1) return true;
				if(userInfors.get(position).Account.equals(mQihuaJni.GetUserAccount())){
					showToast("不能删除自己");
				}else {
					new UIAlertView().show("提示", "确定要删除" + userInfors.get(position).Name + "吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean result) {
							if (result == true) {
								try {
									// The user is stored before the request so the 200206 handler
									// knows which row to drop.
									pendingDelUser = userInfors.get(position);
									mQihuaJni.GroupDelUser(
											chatGroup.GroupAccount,
											userInfors.get(position).Account);
									// The row is removed when response 200206 reports success.
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, MoreGroupChatPersonActivity.this);
				}
			
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int realPosition,
				long id) {
			int position = realPosition - more_geoupperson_lv.getHeaderViewsCount();
			final  UserInfor  userInfor = userInfors.get(position);
			// In transfer mode, after confirmation the chosen member is returned with result code
			// 0 and the screen closes.
			if (getIntent().getIntExtra("account",0) == 1){
				new UIAlertView().show("确定将组管理权转让给：", userInfor.Name +"("+userInfor.Position+")", "取消", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean result) {
						if (result == true) {
							Intent intent  = new Intent();
							intent.putExtra("user", userInfor);
							setResult(0,intent);
							finish();
						}
					}
				}, MoreGroupChatPersonActivity.this);
			}else {
				// The current user opens their own profile screen, and anyone else opens the user
				// info screen.
				if ( userInfor.UserID == mQihuaJni.GetUserID() ) {
					startActivity(new Intent(
							MoreGroupChatPersonActivity.this,
							PersonalInfoActivity.class).putExtra("User",
							userInfor));
				} else {
					startActivity(new Intent(
							MoreGroupChatPersonActivity.this,
							UserInforAcitvity.class).putExtra("User",
							userInfor));
				}
			}
		}
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.title_layout_rightRel:
			// The chosen people are handled in onActivityResult when it returns as request 1001
			// with RESULT_OK.
			showChatGroupAddMemberView(this,2,chatGroup.GroupAccount,chatGroup.Groupname);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode== 1001&&resultCode== RESULT_OK){
			// This local list shadows the field, so the displayed rows are untouched here; it
			// holds the people picked in ChooseHelper.allSelectedUser.
			ArrayList<UserInfor>  userInfors = new ArrayList<>();
			userInfors.addAll(ChooseHelper.allSelectedUser);
			if(userInfors.size() == 0){
				showToast("请选择人员");
				return;
			}

			String account = "";
			// Accounts are joined with commas, so picks "a", "b" and "c" give "a,b,c".
			for (int i = 0;i < userInfors.size();i++){
				if(account.equals("")){
					account = userInfors.get(i).Account;
				}else {
					account +=","+userInfors.get(i).Account;
				}
			}
			mQihuaJni
					.GroupAddUser(""+chatGroup.GroupAccount, ""+account);
			// The dialog stays open until response 200205 dismisses it.
			showLoadingDialog("添加中...");
		}
	}

	@Override
	public void HanderRecvMsg(int msgType, int error, int Value, String error_msg,
							  String result_1, String result_2) {
		super.HanderRecvMsg(msgType, error, Value, error_msg, result_1, result_2);
		switch (msgType) {
			// response to adding group members
			case 200205:
				dismissDialog();
				// Error 0 means success, 1 a connection failure, and any other value a failed add.
				if (0 == error) {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "添加成功");
					// After an add, the list is rebuilt from offset 0 and the count is reset so
					// the new total is read; load-more is reopened because it may have been
					// switched off.
					more_geoupperson_lv.setRefreshableAndLoadMoreable(false, true);
					userInfors.clear();
					adapter.notifyDataSetChanged();
					groupMemberCount = 0;
					initData(0);
				} else if (1 == error) {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "连接服务器失败，请检查网络");
				} else {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "添加用户失败");
				}
				break;

			// response to deleting a group member
			case 200206:
				if (0 == error) {
					// On success, load-more is reopened and the count is reset so the next page
					// re-reads the smaller total; the row is removed locally without a reload.
					more_geoupperson_lv.setRefreshableAndLoadMoreable(false, true);
					if (pendingDelUser != null) userInfors.remove(pendingDelUser);
					pendingDelUser = null;
					groupMemberCount = 0;
					adapter.notifyDataSetChanged();
				} else if (1 == error) {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "连接服务器失败，请检查网络");
				} else {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "删除用户失败");
				}
				break;

			default:
				break;
		}
	}

	public class MorePersonAdapter extends BaseAdapter{
		private MoreGroupChatPersonActivity mContextActivity;
		
		public MorePersonAdapter(MoreGroupChatPersonActivity mContext){
			this.mContextActivity = mContext;
		}
		
		@Override
		public int getCount() {
			
			// The row count tracks the shared list, so notifyDataSetChanged must follow every
			// change to it.
			return userInfors.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Returns the position itself, not the UserInfor.
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder  holder =null;
			// Rows are recycled, and the holder caches the child views so findViewById runs only
			// when a row is first inflated.
			if(null==convertview){
				holder  = new ViewHolder();
				convertview  = LayoutInflater.from(mContextActivity).inflate(R.layout.more_groupperson_item_layout, null);
				holder.hand_Img = (ImageView)convertview.findViewById(R.id.groupperson_headimg);
				holder.person_Name = (TextView)convertview.findViewById(R.id.person_name);
				holder.person_profession = (TextView)convertview.findViewById(R.id.person_profession);
				holder.person_post = (TextView)convertview.findViewById(R.id.person_post);
				convertview.setTag(holder);
			}else {
				holder  = (ViewHolder)convertview.getTag();
			}
			// The avatar URL is the server prefix from getSeverUrl followed by the icon path.
			// The default icon is shown when there is no icon.
			if(userInfors.get(position).user_icon!=null){
				Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfors.get(position).user_icon)+userInfors.get(position).user_icon)
						.placeholder(R.drawable.moren_icon)
						.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
						.into(holder.hand_Img);
			}else {
				// Clearing cancels any load still pending for a recycled row, so an older avatar
				// cannot land on this one.
				Glide.clear(holder.hand_Img);
				holder.hand_Img.setImageResource(R.drawable.moren_icon);
			}
			holder.person_Name.setText(userInfors.get(position).Name);
			// The department text is looked up by UserID through the inherited database service on
			// every bind.
			holder.person_profession.setText(dbSevice.getUserDeptStrAll(userInfors.get(position).UserID));
			if(userInfors.get(position).Position!=null){
				holder.person_post.setText(""+userInfors.get(position).Position);
			}else {
				// The post is emptied explicitly, because a recycled row would otherwise keep the
				// previous member's post.
				holder.person_post.setText("");
			}
			return convertview;
		}
		
		class  ViewHolder{
			ImageView hand_Img;
			TextView person_Name;
			TextView person_profession;
			TextView person_post;
		}
		
	}

}
