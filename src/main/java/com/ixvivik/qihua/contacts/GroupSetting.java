/*
 * Runs the settings screen for one chat, which is either a one-to-one chat (intent extra
 * "UserInfor", with the partner in "ToUserInfor") or a group (extra "chatGroup"). onCreate picks
 * the mode. initView binds the widgets, shows or hides them for that mode and creates the grid
 * adapter. initData then loads the members on a worker thread and hands them to the adapter on the
 * UI thread. User actions send requests through the inherited mQihuaJni, and the replies arrive
 * later in HanderRecvMsg, keyed by message type and result code, which reloads data, rebuilds the
 * group views or finishes the screen. The fields chatGroup, userInfor, modeId, forbid and
 * arrayList are shared by all these paths.
 */
package com.ixvivik.qihua.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixvivik.qihua.listener.CreatgroupListener;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MyGridView;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.UIAlertViewEdit;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

public class GroupSetting extends BaseActivity implements View.OnClickListener,
		CreatgroupListener, SwitchButton.OnCheckedChangeListener {
	/**
	 * Request code for the member picker opened by rl_transfer; its result names the account that
	 * becomes the new manager.
	 */
	public static final int GROUP_CHOOSE_PERSON = 154;
	/**
	 * Result code handed back to the caller when the user taps the chat-history entry.
	 */
	public static final int SEACH_MESSAGE = 777;
	/**
	 * Result code set only after a leave request is confirmed by reply 200207 with code 0.
	 */
	public static final int LEVEAGROUP = 1022;
	
	private TextView setting_seeMessage;
	private TextView setting_cleanMessage;
	private TextView setting_user_name;
	private TextView setting_user_position;
	private TextView setting_create_group;
	private TextView TXTnotifi;
	private ImageView setting_user_icon;
	private LinearLayout setting_user_parent;
	private RelativeLayout setting_user_info_parent;
	private RelativeLayout setting_group_parent;
	private RelativeLayout update_chatgroup;
	private RelativeLayout groupChat_count_layout;
	private RelativeLayout rl_istop;
	private RelativeLayout rl_exit;
	private RelativeLayout rl_transfer;
	private RelativeLayout rl_dismiss;
	private LinearLayout ll_manger_all;
	/**
	 * Shows the group name, truncated by setGroupContent, and carries the trailing arrow that
	 * modeState adds or removes.
	 */
	TextView update_arrow;
	private Button  qiut;

	/**
	 * The signed-in user: from the "UserInfor" extra in one-to-one mode, or from QIhuaAPP in group
	 * mode; used to delete one-to-one history.
	 */
	private UserInfor  MyUser;
	/**
	 * The chat partner, read from "ToUserInfor"; stays null in group mode, which addUserInfo
	 * relies on to choose the mode.
	 */
	private UserInfor  userInfor;
	/**
	 * Last text taken from the rename dialog; only sent on when it is non-empty and at most 16
	 * characters.
	 */
	public String newGroupName = "";
	private ChatGroup chatGroup;
	/**
	 * Members shown in the grid; group loading replaces the whole list object, while one-to-one
	 * loading clears it and adds only the signed-in user.
	 */
	ArrayList<UserInfor> arrayList = new ArrayList<UserInfor>();
	/**
	 * Copy of the picker's selection, used to build the comma-separated account list for
	 * GroupAddUser; cleared again when adding fails.
	 */
	ArrayList<UserInfor> tempList = new ArrayList<UserInfor>();
	private ChatGroupSettingAdapter settingAdapter;
	private TextView groupChat_count;
	private MyGridView gView;
	/**
	 * Member count read from the local database; it decides whether the "more members" row shows
	 * and is passed on as "groupSize".
	 */
	private int groupMemberCount = 0;
    UIAlertViewEdit viewedit = new UIAlertViewEdit();
    /**
     * Group mode flag, 1 or 0, read from native code in setGroupContent, changed by the mode
     * switch and sent back with every ModifyGroup call.
     */
    int modeId = 0 ;
    /**
     * Exit flag sent with ModifyGroup: 0 is shown as the exit switch on and, for non-managers in
     * mode 1, shows the quit button; 1 turns both off.
     */
    int forbid = 0 ;
	private SwitchButton istop;
	private SwitchButton mode;
	private SwitchButton exit;
	/**
	 * When 1, the one-to-one view shows a fixed name, text and icon, hides group creation and does
	 * not open a profile page.
	 */
	private int fileHelper=0;//是否为文件助手
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// 200202 (a group created from this page) reaches statuas; onDestroy clears it.
		mQihuaJni.creatgroupListener = this;
		// The "UserInfor" extra takes priority; "chatGroup" is only checked when it is absent, and
		// every later mode test follows the same order.
		if (getIntent().getSerializableExtra("UserInfor") != null) {
			userInfor = (UserInfor)getIntent().getSerializableExtra("ToUserInfor");
			MyUser=(UserInfor)getIntent().getSerializableExtra("UserInfor");
		} else if (getIntent().getSerializableExtra("chatGroup") != null) {
			chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
			MyUser=QIhuaAPP.getUserInfor(this);
		}
		// Missing extra defaults to 0, a normal chat.
		fileHelper=getIntent().getIntExtra("fileHelper", 0);
		initView();
		initData();
		// Listeners are attached only after initView, so the setChecked calls made inside
		// setGroupContent during setup reach no listener.
		mode.setOnCheckedChangeListener(this);
		exit.setOnCheckedChangeListener(this);
		istop.setOnCheckedChangeListener(this);
		
		// The pin state is restored from local storage per account, the same key onCheckedChanged
		// writes.
		if (getIntent().getSerializableExtra("UserInfor") != null) {
			if (Save.getTopState(this, userInfor.Account)){
				istop.setChecked(true);
			}else {
				istop.setChecked(false);
			}
		} else if (getIntent().getSerializableExtra("chatGroup") != null) {
			if (Save.getTopState(this, chatGroup.GroupAccount)){
				istop.setChecked(true);
			}else {
				istop.setChecked(false);
			}
		}
	}

	/**
	 * Called on create and again after several successful server replies, so it must stay safe to
	 * run many times.
	 */
	private void initData() {
		if (getIntent().getSerializableExtra("UserInfor") != null) {
			setUerinforMemberCount();
			setSingleUserView();
		} else if (getIntent().getSerializableExtra("chatGroup") != null) {
			setgroupMemberCount();
		}
	}

	/**
	 * Loads the grid for one-to-one mode on a worker thread, then applies it on the UI thread,
	 * where the adapter and views may be touched.
	 */
	private void setUerinforMemberCount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				arrayList.clear();
				arrayList.add(QIhuaAPP.getUserInfor(getApplicationContext()));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Closes any loading dialog opened by the action that caused this reload.
						dismissDialog();
						settingAdapter.setData(arrayList);
						if (arrayList.size() > 10) {
							groupChat_count_layout.setVisibility(View.VISIBLE);
							groupChat_count.setText("讨论组成员("
									+ arrayList.size() + ")");
						} else {
							groupChat_count_layout.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the member count and the member list from the local database off the UI thread; the
	 * count, not the list size, drives the summary row.
	 */
	private void setgroupMemberCount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				groupMemberCount = DBServiceOfChatMessage
						.getInstance().GetChatGroupCount(
								chatGroup.GroupID);
				// Replaces the list object rather than filling it, so the adapter gets the new
				// list in the UI-thread step below.
				arrayList = DBServiceOfChatMessage
						.getInstance().GetChatGroupPerson(
								chatGroup.GroupID,
								"" + chatGroup.UserAccount, 0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						settingAdapter.setData(arrayList);
						// The summary row shows only above 10 members: 12 gives "讨论组成员(12)", while
						// 10 hides the row.
						if (groupMemberCount > 10) {
							groupChat_count_layout.setVisibility(View.VISIBLE);
							groupChat_count.setText("讨论组成员("
									+ groupMemberCount + ")");
						} else {
							groupChat_count_layout.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Binds every widget, then runs the mode-specific setup, which creates settingAdapter; the
	 * adapter must exist before initData's UI-thread step calls setData.
	 */
	private void initView() {
		update_arrow=(TextView) findViewById(R.id.update_arrow);
		findViewById( R.id.title_layout_leftRel).setOnClickListener(this);
		findViewById( R.id.title_layout_rightRel).setVisibility(View.GONE);
		qiut = (Button) findViewById( R.id.qiut);
		((TextView) findViewById( R.id.title_layout_title)).setText("工作群设置");
		findViewById( R.id.setting_setrel).setOnClickListener(this);
		TXTnotifi = (TextView) findViewById(R.id.TXTnotifi);
		setting_seeMessage = (TextView) findViewById(R.id.setting_seeMessage);
		setting_cleanMessage = (TextView) findViewById(R.id.setting_cleanMessage);
		update_chatgroup = (RelativeLayout) findViewById(R.id.update_chatgroup);
		groupChat_count = (TextView) findViewById(R.id.groupChat_count);
		groupChat_count_layout = (RelativeLayout) findViewById(R.id.groupChat_count_layout);
		groupChat_count_layout.setOnClickListener(this);
		setting_group_parent = (RelativeLayout) findViewById(R.id.setting_group_parent);
		setting_user_parent = (LinearLayout) findViewById(R.id.setting_user_parent);
		setting_user_info_parent = (RelativeLayout) findViewById(R.id.setting_user_info_parent);
		setting_user_icon = (ImageView) findViewById(R.id.setting_user_icon);
		setting_user_name = (TextView) findViewById(R.id.setting_user_name);
		setting_user_position = (TextView) findViewById(R.id.setting_user_position);
		setting_create_group = (TextView) findViewById(R.id.setting_create_group);
		
		findViewById( R.id.qiut).setOnClickListener(this);
		gView = (MyGridView) findViewById(R.id.gridView1);
		istop = (SwitchButton) findViewById(R.id.istop);
		mode = (SwitchButton) findViewById(R.id.mode);
		exit = (SwitchButton) findViewById(R.id.exit);
		rl_istop=(RelativeLayout) findViewById(R.id.rl_istop);
		// The pin row is hidden in both modes, although its switch state is still restored and
		// handled.
		rl_istop.setVisibility(View.GONE);
		rl_exit=(RelativeLayout)findViewById(R.id.rl_exit);
		rl_transfer=(RelativeLayout)findViewById(R.id.rl_transfer);
		rl_dismiss=(RelativeLayout)findViewById(R.id.rl_dismiss);
		ll_manger_all=(LinearLayout)findViewById(R.id.ll_manger_all);
		rl_transfer.setOnClickListener(this);
		rl_dismiss.setOnClickListener(this);
		setting_seeMessage.setOnClickListener(this);
		setting_cleanMessage.setOnClickListener(this);
		if (getIntent().getSerializableExtra("UserInfor") != null) {
			setUserinfroContent();
		} else if (getIntent().getSerializableExtra("chatGroup") != null) {
			setGroupContent();
		}
		// arrayList is still empty at this point because initData has not run yet, so the row
		// starts hidden and the loaders decide again.
		if (arrayList.size() > 10) {
			groupChat_count_layout.setVisibility(View.VISIBLE);
			groupChat_count.setText("讨论组成员(" + arrayList.size()+ ")");
		} else {
			groupChat_count_layout.setVisibility(View.GONE);
		}
	}

	private void setSingleUserView() {
		setting_user_parent.setVisibility(View.VISIBLE);
		setting_group_parent.setVisibility(View.GONE);
		// Looks up the same views initView already bound, then fills them with the partner's
		// details.
		setting_user_icon = (ImageView) findViewById(R.id.setting_user_icon);
		setting_user_name = (TextView) findViewById(R.id.setting_user_name);
		setting_user_position = (TextView) findViewById(R.id.setting_user_position);
		setting_create_group = (TextView) findViewById(R.id.setting_create_group);
		
		String Name=userInfor.Name;
		// A partner marked Deleted == 1 gets a suffix on the name; other nonzero values show the
		// plain name but still block the profile tap in onClick.
		if (userInfor.Deleted==1) {
			Name=userInfor.Name+"(已删除)";
		}
		setting_user_name.setText(Name);
		setting_user_position.setText(userInfor.Position);
		// The avatar URL is the server prefix chosen for the icon followed by the icon path,
		// cropped to a circle, with a placeholder until it loads.
		Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(setting_user_icon);
		// The file-helper case overwrites the name, text and icon that were set just above.
		if (fileHelper==1) {
			setting_user_name.setText("文件助手");
			setting_user_position.setText("电脑与手机轻松互传文件，文字、图片、文件等类型");
			Glide.with(QIhuaAPP.getInstance()).load(R.drawable.fliehelper)
		                .placeholder(R.drawable.moren_icon)
		                .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(setting_user_icon);
			setting_create_group.setVisibility(View.GONE);
			setting_seeMessage.setText("查看历史记录");
			setting_cleanMessage.setText("清空所有记录");
		}else{
			setting_seeMessage.setText("查看聊天记录");
			setting_cleanMessage.setText("清空聊天记录");
		}
		setting_create_group.setOnClickListener(this);
		setting_user_info_parent.setOnClickListener(this);

	}

	/**
	 * Hides the quit button, notification row, rename row and manager controls, which only apply
	 * to groups.
	 */
	private void setUserinfroContent() {
		findViewById(R.id.qiut).setVisibility(View.GONE);
		((TextView) findViewById( R.id.title_layout_title)).setText("聊天设置");
		if (fileHelper==1) {
			((TextView) findViewById( R.id.title_layout_title)).setText("文件助手");
		}
		rl_istop.setVisibility(View.GONE);
		ll_manger_all.setVisibility(View.GONE);
		findViewById( R.id.setting_setrel).setVisibility(View.GONE);
		update_chatgroup.setVisibility(View.GONE);
		TXTnotifi.setVisibility(View.GONE);
		// The adapter is built with false and no group for one-to-one mode.
		settingAdapter = new ChatGroupSettingAdapter(GroupSetting.this,false, null);
		gView.setAdapter(settingAdapter);
	}

	private void setGroupContent() {
		update_chatgroup.setVisibility(View.VISIBLE);
		update_chatgroup.setOnClickListener(this);
		// Type 0 and type 1 each set a label; any other value leaves the layout's default text.
		if (mQihuaJni.GetGroupMsgShowType(""+ chatGroup.GroupAccount) == 0) {
			TXTnotifi.setText("接收并提醒");
		} else if (mQihuaJni.GetGroupMsgShowType("" + chatGroup.GroupAccount) == 1) {
			TXTnotifi.setText("接收不提醒");
		}
		((TextView) findViewById( R.id.title_layout_title)).setText("讨论组设置");
		((Button) findViewById(R.id.qiut)).setText("退出讨论组");
		String name=mQihuaJni.GetGroupName(chatGroup.GroupAccount);
		// Names longer than 6 characters are cut to their first 7 plus "...": "ABCDEFGHIJ" becomes
		// "ABCDEFG...", and a 7-character name keeps all 7 and still gets "...".
		if (name!=null&&name.length()>6) {
			update_arrow.setText(name.substring(0, 7) + "...");
		}else{
			update_arrow.setText(name);
		}
		TextView mes_receive_set=(TextView) findViewById(R.id.mes_receive_set);
		mes_receive_set.setText("消息免打扰");
        // Both flags are read fresh from native code on every call, so a rebuild after a reply
        // shows the server's current values.
        modeId = mQihuaJni.GroupMode(chatGroup.GroupID);
        forbid = mQihuaJni.GroupForbidExit(chatGroup.GroupID);

		// Managers get the mode and exit switches; in both branches the exit switch is on exactly
		// when forbid is 0, and the exit row shows only in mode 1.
		if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount, mQihuaJni.GetUserAccount())==1) {
			ll_manger_all.setVisibility(View.VISIBLE);
			MLog.i("aaa", " ChatGroup mode== "+modeId + "---forbidexit ==" +forbid);
			if (modeId==1) {
				rl_exit.setVisibility(View.VISIBLE);
				mode.setChecked(true);
				if (forbid == 0) {
					exit.setChecked(true);
				} else {
					exit.setChecked(false);
				}
				
			}else {
				rl_exit.setVisibility(View.GONE);
				mode.setChecked(false);
				if (forbid == 1) {
					exit.setChecked(false);
				} else {
					exit.setChecked(true);
				}
			}
		}else{
			MLog.i("aaa", " 非管理员 modeId== "+modeId + "---forbidexit ==" +forbid);
			// For non-managers, mode 1 enables renaming; the quit button shows only when mode is 1
			// and forbid is 0, e.g. mode 1 with forbid 1 hides it.
			if (modeId==1) {
				modeState(true);
				if (forbid==0) {
					qiut.setVisibility(View.VISIBLE);
				}else{
					qiut.setVisibility(View.GONE);
				}
			}else{
				qiut.setVisibility(View.GONE);
				modeState(false);
			}
			ll_manger_all .setVisibility(View.GONE);
		}
		// A new adapter is created on every call, including the rebuilds after replies 100301 and
		// 200210.
		settingAdapter = new ChatGroupSettingAdapter(GroupSetting.this,true, chatGroup);
		gView.setAdapter(settingAdapter);
}

	public void addUserInfo() {
		// In one-to-one mode, type 1 and the partner's account are passed; otherwise type 2 with
		// the group's account and name.
		if (userInfor != null) {
			showChatGroupAddMemberView(GroupSetting.this, 1, userInfor.Account, "");
		} else if (chatGroup != null) {
			showChatGroupAddMemberView(GroupSetting.this, 2, chatGroup.GroupAccount, chatGroup.Groupname);
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches this screen from native group-creation callbacks so statuas is no longer called
		// once it is gone.
		mQihuaJni.creatgroupListener = null;
		super.onDestroy();
	}

	/**
	 * 获取添加用户的返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen members are read from the static ChooseHelper.allSelectedUser, not from the
		// returned Intent.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			/**
			 * 返回值
			 */
			tempList.clear();
			// The selection is copied so the later failure path can clear tempList without
			// touching the picker's shared list.
			tempList.addAll(ChooseHelper.allSelectedUser);
	    	// An empty selection only shows a toast, and no request is sent.
	    	if (tempList.size() == 0) {
				ConUtil.showToast(GroupSetting.this, "请选择人员");
				return;
			}			
			String accounts = "" ;
			// Joins the accounts with commas and no trailing separator: accounts a, b, c give
			// "a,b,c".
			for (int i = 0; i < tempList.size(); i++) {
				if (accounts.equals("")) {
					accounts = tempList.get(i).Account;
				}else {
					accounts = accounts + ","+tempList.get(i).Account;
				}
			}
			// The loading dialog stays until reply 200205 dismisses it.
			mQihuaJni.GroupAddUser("" + chatGroup.GroupAccount, "" + accounts);
			showLoadingDialog("添加中...");
		}else if(requestCode == GROUP_CHOOSE_PERSON){
			if(data!=null&&data.getSerializableExtra("user")!=null){
				UserInfor userInfor=(UserInfor) data.getSerializableExtra("user");
				 MLog.i("aaa","user.account"+userInfor.Account);
				 MLog.i("aaa","chargroupid"+chatGroup.GroupID);
				 mQihuaJni.GroupChangeManager(chatGroup.GroupAccount,  userInfor.Account);
				 
			}
		}
	}

	/**
	 * 清除聊天缓存弹框
	 */
	public void showCleanDataOut() {
		// The dialog is shown first and its window content then replaced with the custom layout,
		// so the layout's own buttons handle confirm and cancel.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(true);
		alertDialog.show();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.set_logout_dialog_item, null,false);
		Window window = alertDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(view);
		TextView dialog_title = ((TextView) view.findViewById(R.id.dialog_title));
		dialog_title.setText("清空聊天记录");
		TextView dialog_content = ((TextView) view.findViewById(R.id.dialog_content));
		dialog_content.setText("您确定要清空聊天记录吗？");
		Button set_logout_dialog_item_cancleBtn = (Button) view.findViewById(R.id.set_logout_dialog_item_cancleBtn);
		Button set_logout_dialog_item_sureBtn = (Button) view.findViewById(R.id.set_logout_dialog_item_sureBtn);
		set_logout_dialog_item_cancleBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.cancel();
					}
				});
		set_logout_dialog_item_sureBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A group deletes by group account; a one-to-one chat deletes by the pair
						// of the signed-in user and the partner.
						if (chatGroup!=null) {
							DBServiceOfChatMessage.getInstance().DeleteGroupMessageId(chatGroup.GroupAccount);
						}else{
							DBServiceOfChatMessage.getInstance().DeleteUserMessageId(MyUser.Account,userInfor.Account);
						}
						Intent intent = new Intent();
						// The local broadcast lets the open chat screen reload after the history
						// is gone.
						intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
						LocalBroadcastManager.getInstance(GroupSetting.this).sendBroadcast(intent);
						alertDialog.cancel();
						// The result code tells the caller the history was cleared before this
						// screen closes.
						setResult(100099);
						finish();
					}
				});
	}

	/**
	 * 消息通知弹框
	 */
	public void showNewsDialog() {
		// Reached only from the notification row, which is hidden in one-to-one mode, so chatGroup
		// is set here.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(true);
		alertDialog.show();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.set_wifi_dialog_item, null, false);
		Window window = alertDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(view);
		final Button set_wifi_dialog_item_linkBtn = (Button) view.findViewById(R.id.set_wifi_dialog_item_linkBtn);
		final Button set_wifi_dialog_item_systemBtn = (Button) view.findViewById(R.id.set_wifi_dialog_item_systemBtn);
		RelativeLayout set_wifi = (RelativeLayout) view.findViewById(R.id.set_wifi);
		RelativeLayout item_system = (RelativeLayout) view.findViewById(R.id.item_system);
		// Type 0 highlights the first option, and any other value highlights the second.
		if (mQihuaJni.GetGroupMsgShowType("" + chatGroup.GroupAccount) == 0) {
			set_wifi_dialog_item_linkBtn.setBackgroundResource(R.drawable.select_p);
			set_wifi_dialog_item_systemBtn.setBackgroundResource(R.drawable.select_n);
		} else {
			set_wifi_dialog_item_linkBtn.setBackgroundResource(R.drawable.select_n);
			set_wifi_dialog_item_systemBtn.setBackgroundResource(R.drawable.select_p);
		}
		set_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label changes at once; the setting is saved natively only when a group is
				// present.
				TXTnotifi.setText("接收并提醒");
				if (chatGroup != null) {
					mQihuaJni.SetGroupMsgShowType("" + chatGroup.GroupAccount, 0);
				}
				alertDialog.cancel();
			}
		});
		item_system.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TXTnotifi.setText("接收不提醒");
				if (chatGroup != null) {
					mQihuaJni.SetGroupMsgShowType("" + chatGroup.GroupAccount, 1);
				}
				alertDialog.cancel();
			}
		});

	}

	/**
	 * 排序
	 * 将管理员放在首显示
	 */
	private void sortMembers() {
		// Moves the first member who is a manager to the front and stops, so a list A, B, M, C
		// becomes M, A, B, C.
		if (chatGroup != null) {
			for (int i = 0; i < arrayList.size(); i++) {
				UserInfor userinfor = arrayList.get(i);
				if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount,userinfor.Account) == 1) {
					arrayList.remove(i);
					arrayList.add(0, userinfor);
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			// Returns result 12 together with the intent this screen was started with.
			setResult(12, getIntent());
			finish();
			break;
		case R.id.update_chatgroup:
			//修改讨论组名称			
			updatechatgroup();
			break;
		case R.id.setting_setrel:
			//设置新消息提醒			
			showNewsDialog();
			break;	
		case R.id.qiut:
			setqiut();
			break;
		case R.id.setting_seeMessage:
			// The caller opens the history search after this screen closes.
			setResult(SEACH_MESSAGE);
			finish();
			break;
		case R.id.setting_cleanMessage:
			showCleanDataOut();
			break;
		case R.id.setting_create_group:
			addUserInfo();
			break;
		case R.id.groupChat_count_layout:
			// Opens the full member list with the stored count; in one-to-one mode chatGroup is
			// null here.
			Intent intent2 = new Intent(GroupSetting.this, MoreGroupChatPersonActivity.class);
			intent2.putExtra("chatGroup", chatGroup);
			intent2.putExtra("groupSize", groupMemberCount);
			startActivity(intent2);
			break;
		case R.id.setting_user_info_parent:
			//点击进入个人信息界面
			if(fileHelper==1)break;
			if (userInfor.Deleted!=0) break;
			// The signed-in user's own entry opens the editable personal page; anyone else opens
			// the read-only user page.
			if(userInfor.UserID==mQihuaJni.GetUserID()){
				startActivity(new Intent(GroupSetting.this,
						PersonalInfoActivity.class).putExtra("User", userInfor));
			}else{
				startActivity(new Intent(GroupSetting.this,
						UserInforAcitvity.class).putExtra("User", userInfor));
			}


			break;
		case R.id.rl_transfer:
			// The "account" extra set to 1 opens the member list as a picker, and its result goes
			// to onActivityResult under GROUP_CHOOSE_PERSON.
			intent= new Intent(GroupSetting.this, MoreGroupChatPersonActivity.class);
			intent.putExtra("account", 1);
			intent.putExtra("chatGroup", chatGroup);
			startActivityForResult(intent, GROUP_CHOOSE_PERSON);
			break;
		case R.id.rl_dismiss:
			dimissChatgoup();
			break;
		}
	}

	private void dimissChatgoup(){
		new UIAlertView().show("", "解散后所有成员将退出讨论组,确定解散吗?", "取消",
				"确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean isSure) {
						if (isSure) {
							showLoadingDialog();
							// Dropping the group also removes its pinned entry; reply 200204
							// reports the outcome.
							mQihuaJni.DropGroup(chatGroup.GroupAccount);
							mQihuaJni.DelMessageTop(chatGroup.GroupAccount, 0, 0);
						}
					}
				}, GroupSetting.this);
	}
	private void setqiut() {
		// A result of 0 means no network, so the request is not sent and only a toast is shown.
		if(Utility.isNetworkAvailable(GroupSetting.this)==0){
			ConUtil.showToast(GroupSetting.this, "连接服务器失败，请检查网络");
			return;
		}
		new UIAlertView().show("退出", "您确定退出讨论组吗?", "取消",
				"确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean isSure) {
						if (isSure) {
							if (chatGroup != null) {
								// One-to-one mode sends nothing and shows no loading dialog; a
								// group's leave result comes back as 200207.
								mQihuaJni.LeaveGroup(""+ chatGroup.GroupAccount);
							} else {
								// 单聊没有讨论组可退出
								return;
							}
							showLoadingDialog("退出中...");
						}
					}
				}, GroupSetting.this);
	}

	/**
	 * Reply 200203 reports the rename result and refreshes the title elsewhere.
	 */
	private void updatechatgroup() {
			viewedit.show("修改讨论组名称", null, "取消", "确定", "讨论组名称修改限制16个字",
					new UIAlertViewEdit.AlertCallBackEdit() {
						@Override
						public void onCallBackEdit(boolean isSure) {
							if (isSure) {
								newGroupName = viewedit.alertDialog_content
										.getText().toString();
								if (!TextUtils.isEmpty(newGroupName)) {
									// At most 16 characters are accepted: 16 passes, and 17 shows
									// the over-length toast.
									if (newGroupName.length() < 17) {
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												viewedit.alertDialog_content
														.getWindowToken(), 0);
										// The current modeId and forbid are passed along so a
										// rename keeps the group's mode and exit settings; the
										// bulletin is sent as an empty string.
										mQihuaJni.ModifyGroup(chatGroup.GroupAccount, newGroupName, "",modeId,forbid);
										showLoadingDialog("修改中，请稍候...");
									} else {
										ConUtil.showLongToast(
												GroupSetting.this,
												"讨论组名称超过16个字，请重新修改");
									}
								} else {
									ConUtil.showLongToast(GroupSetting.this,
											"讨论组名称不能为空");
								}
							} else {
								// Cancelling also hides the keyboard the edit dialog opened.
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										viewedit.alertDialog_content
												.getWindowToken(), 0);
							}

						}
					}, GroupSetting.this);

		
	}

	@Override
	public void HanderRecvMsg(int msgtype, int code, int groupid, String szGroupName, String szGroupAccount, String szUserName) {
		// The base class handles the message first; the cases below only add this screen's
		// reactions.
		super.HanderRecvMsg(msgtype, code, groupid, szGroupName,szGroupAccount, szUserName);
		switch (msgtype) {
		case 100308:
			break;
		// Reloads the group record from the database so later calls see the current fields, such
		// as Bulletin in ModifyGroup.
		case 100203:
			if (chatGroup != null) {
				chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroup(
						chatGroup.GroupID);
			}
			break;
		case 100301:
			// Updates for other groups, or for a one-to-one chat, are ignored.
			if (chatGroup == null || chatGroup.GroupID != groupid) {
				break;
			}
			dismissDialog();
			initData();
			// Without the effect setChecked switches at once and tells no listener.
			mode.setEnableEffect(false);
			exit.setEnableEffect(false);
			setGroupContent();
			mode.setEnableEffect(true);
			exit.setEnableEffect(true);
			break;

		// This message closes the screen without checking which group it names.
		case 100302:
			finish();
			break;
		case 200204:
			// Only code 0 counts as success; the screen then closes because the group no longer
			// exists.
			if (code == 0) {
				showToast("已经成功解散");
				finish();
			} else {
				showToast("解散失败");
			}

			break;
		case 200203:
			dismissDialog();
			if (code == 0) {
				// On success the new name is shown in full, without the 7-character cut, and
				// broadcast to the chat title.
				initData();// 改名字之后重新加载群聊头部信息
				if (!TextUtils.isEmpty(szGroupName)) {
					update_arrow.setText(szGroupName);
					Intent intent = new Intent("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE");
					intent.putExtra("title", szGroupName);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			} else {
				ConUtil.showToast(GroupSetting.this, "修改讨论组名称失败");
			}
			break;
			
		case 200205:
			dismissDialog();
			if (code == 0) {
				ConUtil.showToast(GroupSetting.this, "添加成功");
				initData();
			} else if(code==1){
				// Code 1 means no server connection; any other nonzero code is a failure and also
				// drops the pending selection.
				ConUtil.showToast(GroupSetting.this, "连接服务器失败，请检查网络");
			}else {
				tempList.clear();
				ConUtil.showToast(GroupSetting.this, "添加用户失败");
			}
			break;
		case 200206:// 踢人
			// No dialog is dismissed here, unlike the other replies, and success just reloads the
			// member grid.
			if (code == 0) {
				initData();
			} else if(code==1){
				ConUtil.showToast(GroupSetting.this, "连接服务器失败，请检查网络");
			}else {
				ConUtil.showToast(GroupSetting.this, "删除用户失败");
			}
			break;
		case 200210:// 转让管理员
			dismissDialog();
			// After a transfer this user is no longer the manager, so the group views are rebuilt
			// to hide the manager controls.
			if (code == 0) {
				initData();
				setGroupContent();
			} else {
				showToast("转让管理员失败");
			}
			break;
			
		case 200207:// 退出
			dismissDialog();
			// The LEVEAGROUP result tells the caller the user has left the group.
			if (code == 0) {
				ConUtil.showToast(GroupSetting.this, "退出成功");
				setResult(LEVEAGROUP);
				finish();
			} else {
				ConUtil.showToast(GroupSetting.this, "退出失败");
			}
			break;
		}
	}

	@Override
	public void statuas(int code, String msg) {
		// The new group's chat has been opened; this page belongs to the old chat.
		if (code == 0) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(SwitchButton view, boolean isChecked) {
		// The istop branch handles both modes; the mode and exit branches assume a group is
		// loaded.
		switch (view.getId()) {
		case R.id.istop:
			// 会话置顶
			if (getIntent().getSerializableExtra("UserInfor") != null) {
				if(isChecked){
					mQihuaJni.AddMessageTop(userInfor.Account, 0, 0);
				}else{
					mQihuaJni.DelMessageTop(userInfor.Account, 0, 0);
				}
				// The state is also saved locally under the account so onCreate can restore the
				// switch.
				Save.putTopState(this, isChecked, userInfor.Account);
			} else if (getIntent().getSerializableExtra("chatGroup") != null) {
				if (isChecked) {
					mQihuaJni.AddMessageTop(chatGroup.GroupAccount, 0, 0);
				}else{
					mQihuaJni.DelMessageTop(chatGroup.GroupAccount, 0, 0);
				}
				Save.putTopState(this, isChecked, chatGroup.GroupAccount);
			}
			break;
		case R.id.mode:
			 // Changing the mode always resets the exit switch to off, with forbid 1, without
			 // calling this listener again because the effect is disabled during setChecked.
			 showLoadingDialog();
			 exit.setEnableEffect(false);
			 exit.setChecked(false);
			 exit.setEnableEffect(true);
			 // For example, turning mode on sets modeId 1, forbid 1 and shows the exit row with
			 // its switch off; turning it off sets modeId 0 and hides the row.
			 forbid = 1;
			 if (isChecked) {
				  modeId = 1;
				  rl_exit.setVisibility(View.VISIBLE);
			}else {
				  modeId = 0;
				  rl_exit.setVisibility(View.GONE);
			}
			 MLog.i("aaa", "mode=="+modeId);
			 // Sends the current name and bulletin unchanged, with exit forced to 1 to match the
			 // reset switch.
			 mQihuaJni.ModifyGroup(chatGroup.GroupAccount, mQihuaJni.GetGroupName(chatGroup.GroupAccount), chatGroup.Bulletin,modeId,1);
			break;
		case R.id.exit:
			// The loading dialog stays up until a reply handler calls dismissDialog.
			showLoadingDialog();
			 if (isChecked) {
				  forbid = 0;
			}else {
				  forbid = 1;
			}
			 // The mode is read from its switch so the request always carries the mode that is
			 // currently shown.
			 modeId = mode.isChecked()?1:0;
			 MLog.i("aaa", "exit mode== "+modeId + "---forbidexit ==" +forbid);
			 mQihuaJni.ModifyGroup(chatGroup.GroupAccount, mQihuaJni.GetGroupName(chatGroup.GroupAccount), chatGroup.Bulletin,modeId,forbid);
			break;

		}
	}
	
	/**
	 * Enables or disables the rename row and shows its arrow only when enabled; used for
	 * non-managers according to the group mode.
	 */
	private void modeState(boolean enable){
		
		// setCompoundDrawables uses the drawable's bounds, so they are set to its natural size
		// before it is attached.
		Drawable drawable= getResources().getDrawable(R.drawable.arrow);
		drawable.setBounds(0, 0,
				drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (enable) {
			update_chatgroup.setEnabled(true);
			update_arrow.setCompoundDrawables(null, null, drawable, null);
		} else {
			update_chatgroup.setEnabled(false);
			update_arrow.setCompoundDrawables(null, null, null, null);
		}
		
	}
}
