/*
 * Shows one common group: it filters the members received in the launching intent, lays them out
 * in a grid with "add" and "delete" tiles, and offers group notice, meeting notice, phone meeting
 * and SMS actions built from the member list. Renaming, deleting the group and removing a member
 * each call mQihuaJni and show a loading dialog. The results arrive later in HanderRecvMsg, which
 * reloads the group from dbSevice and refreshes the views. The field comGroup is shared state: the
 * activity replaces it, and the inner adapter reads it directly on every bind.
 */
package com.ixvivik.qihua.contacts.commonGroup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MyGridView;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.UIAlertViewEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Handles every click in one onClick switch on the view id; the adapter handles avatar and
 * delete-tile taps separately.
 */
public class GroupInfo extends BaseActivity implements View.OnClickListener{
	private RelativeLayout groupInfo_back;//返回
	private RelativeLayout groupInfo_edit;//编辑
	private TextView groupInfo_groupName;//组名
	private MyGridView groupinfo_gridView;//联系人头像GridView
	private ImageView com_group_notice,com_group_conf_notice,com_group_phone_meeting,com_group_sms;//通知，会议通知，电话会议，短信
	private TextView more_person;//全部组员
	private TextView updateBtn_groupName;//修改组名按钮
	private Button  del_Group;//删除组
	private RelativeLayout update_groupName;//修改组名布局
	private RelativeLayout more_person_layout;//全部组员布局
	private GroupInfoAdapter adapter;
	
	/**
	 * Set once from the intent, then replaced wholesale by database reloads. Because the adapter
	 * reads it live, each replacement must be followed by notifyDataSetChanged.
	 */
	private ComGroup comGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupinfo_layout);
		if (getIntent().getSerializableExtra("ComGroup")!= null) {
			comGroup = (ComGroup) getIntent().getSerializableExtra("ComGroup");
			// Only company members (isInCompany == 0) are checked against the user table; every
			// other contact is kept. The iterator's remove is used so the list can shrink while it
			// is walked. Filtering runs before initView and initData, so the first grid and the
			// member count already see the reduced list. Later reloads from dbSevice do not repeat
			// this step.
			if (comGroup!=null&&comGroup.GroupMembers.size()>0) {
				Iterator<CommonContact> iterator = comGroup.GroupMembers.iterator();
				while (iterator.hasNext()) {
					CommonContact next = iterator.next();
					if (next.isInCompany == 0) {
						UserInfor findUserInfoFromDB = dbSevice.getUserInfor(next.Account);
						//去掉查不到、已停用或不可见的组员
						if (findUserInfoFromDB==null||(findUserInfoFromDB.userstate!=null&&findUserInfoFromDB.userstate==1) || findUserInfoFromDB.SeeFlag==0) {
							iterator.remove();
						}
					}
				}
			}
		}
		// initView must run first, because initData writes into the views that initView looks up.
		initView();
		initData();
	}
	private void initView() {
		groupInfo_back = (RelativeLayout) findViewById(R.id.groupInfo_back);
		groupInfo_back.setOnClickListener(this);
		groupInfo_groupName = (TextView) findViewById(R.id.groupInfo_group_name);
		groupInfo_edit = (RelativeLayout) findViewById(R.id.groupInfo_edit);
		groupInfo_edit.setOnClickListener(this);
		
		com_group_notice = (ImageView) findViewById(R.id.com_group_notice);
		com_group_conf_notice = (ImageView) findViewById(R.id.com_group_conf_notice);
		com_group_phone_meeting = (ImageView) findViewById(R.id.com_group_phone_meeting);
		com_group_sms = (ImageView) findViewById(R.id.com_group_sms);
		com_group_notice.setOnClickListener(this);
		com_group_conf_notice.setOnClickListener(this);
		com_group_phone_meeting.setOnClickListener(this);
		com_group_sms.setOnClickListener(this);
		
		groupinfo_gridView = (MyGridView) findViewById(R.id.gridView_group_member);
		more_person = (TextView) findViewById(R.id.more_person);
		del_Group = (Button) findViewById(R.id.del_Group);
		del_Group.setOnClickListener(this);
		more_person_layout = (RelativeLayout) findViewById(R.id.more_person_layout);
		more_person_layout.setOnClickListener(this);
		update_groupName = (RelativeLayout) findViewById(R.id.update_groupName);
		update_groupName.setOnClickListener(this);
		updateBtn_groupName = (TextView) findViewById(R.id.updateBtn_groupName);
		
		// A button is hidden when either call returns 0 for its service id: 3 gates the notice
		// button, 13 the meeting-notice button and 5 the phone-meeting button. The SMS button is
		// never hidden here.
		if (mQihuaJni.SupportService(3)==0 || mQihuaJni.AuthServiceCreate(3) ==0) {
			com_group_notice.setVisibility(View.GONE);
		}
		
		if (mQihuaJni.SupportService(13)==0 || mQihuaJni.AuthServiceCreate(13) ==0) {
			com_group_conf_notice.setVisibility(View.GONE);
		}
		
		if (mQihuaJni.SupportService(5)==0 || mQihuaJni.AuthServiceCreate(5) ==0) {
			com_group_phone_meeting.setVisibility(View.GONE);
		}
		
	}
	private void initData() {
		adapter = new GroupInfoAdapter(this);
		groupinfo_gridView.setAdapter(adapter);
		if (comGroup!=null) {
			groupInfo_groupName.setText(comGroup.Groupname);
			updateBtn_groupName.setText(comGroup.Groupname);
		}
		setShowAllMember();
	}
	/**
	 * 判断成员个数，超过10个要加更多按钮
	 */
	private void setShowAllMember() {
		if (comGroup!=null) {
			// The threshold of 10 matches the adapter's cap. For example, with 11 members the grid
			// shows 10 member cells plus the two tiles, and this row reads "全部组成员  ( 11 )".
			if (comGroup.GroupMembers.size() > 10) {
				more_person_layout.setVisibility(View.VISIBLE);
				more_person.setText("全部组成员  ( " + comGroup.GroupMembers.size() + " )");
			} else  {
				more_person_layout.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only rebinds the grid; comGroup is not reloaded here, so the list shown is whatever the
		// activity currently holds.
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupInfo_back://返回
			finish();
			break;
		case R.id.del_Group://删除常用组
			delCommnGroup();
			break;
		case R.id.more_person_layout://全部组员
			ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
			for (CommonContact contact : comGroup.GroupMembers) {
				if (contact.isInCompany==0) {
					userInfors.add(dbSevice.getUserInfor(contact.Account));
				}
			}
			// The group is passed under the key "comGroup", which differs in case from the
			// "ComGroup" key read in onCreate.
			Intent intent = new Intent(GroupInfo.this,MoreGroupPersonActivity.class);
			intent.putExtra("comGroup", comGroup);
			startActivity(intent);
			break;
		case R.id.update_groupName://修改组名
			showChangeNameAlert();
			break;
		case R.id.com_group_notice://通知
			sendNotice();
			break;
		case R.id.com_group_conf_notice://会议通知
			sendConfNotice();
			break;
		case R.id.com_group_phone_meeting://电话会议
			createMeeting();
			break;
		case R.id.com_group_sms://短信
			sendSms();
			break;
		default:
			break;
		}
	}
	/**
	 * 发会议通知
	 */
	private void sendConfNotice() {
		String noSendUser = "";//不能接收通知
		String sendUser = "";//能接收通知
		if (comGroup!=null) {
			// Collects only company members that pass the same filter as onCreate; local contacts
			// are left out. For example, accounts a and b give "a,b," here, which becomes "a,b"
			// after the trim below.
			for (CommonContact person : comGroup.GroupMembers) {
				if (person.isInCompany==0) {
					UserInfor userInfor = dbSevice.getUserInfor(person.Account);
					if (userInfor!=null && (userInfor.userstate==null||userInfor.userstate!=1) && userInfor.SeeFlag!=0) {
						sendUser +=person.Account+",";
					}
				}
			}
		}
		// If no member qualifies, sendUser stays "" and the empty string is passed on as is.
		if (sendUser.length()>1) {
			sendUser = sendUser.substring(0,sendUser.length()-1);
		}
		// The service and permission checks run only after the list is built; if either fails, the
		// list is discarded and a toast is shown.
		if (mQihuaJni.SupportService(13)==0) {
			showToast("您未开通此服务");
			return;
		}
		if (mQihuaJni.AuthServiceCreate(13) ==0) {
			showToast("没有发送权限");
			return;
		}
		if (TextUtils.isEmpty(noSendUser)) {
			sendConfNotice(sendUser);
		}else {
			String st = noSendUser.substring(0,noSendUser.length()-1);
			final String sendUser1 = sendUser;
			new UIAlertView().show("提示",st+"的联系方式保密，不能发通知，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean isRight) {
					if (isRight) {
						sendConfNotice(sendUser1);
					}
				}
			}, GroupInfo.this);
		}
	}
	/**
	 * Opens the meeting-notice editor with the comma-separated accounts and fromtype 3, the same
	 * fromtype that sendNotice(String) passes.
	 */
	private void sendConfNotice(String sendUser){
		Intent confNotice = new Intent(GroupInfo.this,AddMeetingNoticeActivity.class);
		confNotice.putExtra("sendUser", sendUser);
		confNotice.putExtra("fromtype", 3);
		startActivity(confNotice);
	}
	/**
	 * 发通知
	 */
	private void sendNotice() {
		// Same recipient rules and flow as sendConfNotice, but gated on service 3 and ending in
		// NewSendMessageActivity.
		String noSendUser = "";//不能接收通知
		String sendUser = "";//能接收通知
		if (comGroup!=null) {
			for (CommonContact person : comGroup.GroupMembers) {
				if (person.isInCompany==0) {
					UserInfor userInfor = dbSevice.getUserInfor(person.Account);
					if (userInfor!=null && (userInfor.userstate==null||userInfor.userstate!=1) && userInfor.SeeFlag!=0) {
						sendUser +=person.Account+",";
					}
				}
			}
		}
		if (sendUser.length()>1) {
			sendUser = sendUser.substring(0,sendUser.length()-1);
		}
		if (mQihuaJni.SupportService(3)==0) {
			showToast("您未开通此服务");
			return;
		}
		if (mQihuaJni.AuthServiceCreate(3) ==0) {
			showToast("没有发送权限");
			return;
		}
		if (TextUtils.isEmpty(noSendUser)) {
			sendNotice(sendUser);
		}else {
			String st = noSendUser.substring(0,noSendUser.length()-1);
			final String sendUser1 = sendUser;
			new UIAlertView().show("提示",st+"的联系方式保密，不能发通知，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean isRight) {
					if (isRight) {
						sendNotice(sendUser1);
					}
				}
			}, GroupInfo.this);
		}
	}
	/**
	 * The compose screen gets its title and field hints as extras, along with the recipients.
	 */
	private void sendNotice(String sendUser){
		Intent notice = new Intent(GroupInfo.this,NewSendMessageActivity.class);
		notice.putExtra("sendUser", sendUser);
		notice.putExtra("title", "通知");
		notice.putExtra("titleStr", "通知标题");
		notice.putExtra("contentStr", "通知内容");
		notice.putExtra("fromtype", 3);
		startActivity(notice);
	}
	//召开电话会议
	private void createMeeting() {
		// Service support is checked before any work is done, but the create permission
		// (AuthServiceCreate(5)) is checked only after the participant list is built.
		if(mQihuaJni.SupportService(5)==0){
			Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
			return;
		}
		String noPhoneStr = "";
		final ArrayList<SelectMeetingPerson> smpList = new ArrayList<SelectMeetingPerson>();
		if (comGroup!=null) {
			boolean isContainSelf = false;
			// Local contacts skip every check and are added straight away. A company member with
			// no user record is skipped silently, without being named in the prompt.
			for (CommonContact contact : comGroup.GroupMembers) {
				if (contact.isInCompany==0) {
					UserInfor userInfor = dbSevice.getUserInfor(contact.Account);
					if (userInfor == null) {
						continue;
					}
					// Records whether the signed-in account is already a member; if it is not, it
					// is appended after the loop, so the list always contains the current user.
					if (userInfor.Account.equals(mQihuaJni.GetUserAccount())) {
						isContainSelf = true;
					}
					boolean mob = false;
					boolean phone1 = false;
					boolean phone2 = false;
					boolean phone3 = false;
					// The PhoneVisible index is 0 for Mobile and 2, 3 and 4 for Phone1 to Phone3.
					// A number counts only when it is non-empty and its visibility returns 1.
					if (!TextUtils.isEmpty(userInfor.Mobile) && mQihuaJni.PhoneVisible(userInfor.UserID, 0) == 1) {//1为显示
						mob = true;
					}
					if (!TextUtils.isEmpty(userInfor.Phone1) && mQihuaJni.PhoneVisible(userInfor.UserID, 2) == 1) {//1为显示
						phone1 = true;
					}
					if (!TextUtils.isEmpty(userInfor.Phone2) && mQihuaJni.PhoneVisible(userInfor.UserID, 3) == 1) {//1为显示
						phone2 = true;
					}
					if (!TextUtils.isEmpty(userInfor.Phone3) && mQihuaJni.PhoneVisible(userInfor.UserID, 4) == 1) {//1为显示
						phone3 = true;
					}

					// A company member with no visible mobile, Phone1, Phone2 or Phone3 is left out of
					// the meeting and named in the prompt. Local contacts are always included.
					if(!mob && !phone1 && !phone2 && !phone3)
					{
						noPhoneStr +=userInfor.Name+",";
						continue;
					}
				}
				
				SelectMeetingPerson smp = new SelectMeetingPerson();
				smp.isincompany = contact.isInCompany;
				smp.name = contact.Name;
				smp.Account = contact.Account;
				// moble receives the account, not any of the numbers checked above; those checks
				// only decide whether the member is included.
				smp.moble = contact.Account;
				smpList.add(smp);
			}
			if (!isContainSelf) {
				SelectMeetingPerson smp = new SelectMeetingPerson();
				UserInfor findUserInfoFromDB = dbSevice.getUserInfor(mQihuaJni.GetUserAccount());
				// The self entry is always marked as a company member, and its account fills both
				// Account and moble.
				smp.isincompany = 0;
				smp.name = findUserInfoFromDB.Name;
				smp.Account = findUserInfoFromDB.Account;
				smp.moble = findUserInfoFromDB.Account;
				smpList.add(smp);
			}
		}
		if (mQihuaJni.AuthServiceCreate(5) ==0) {
			showToast("没有召开会议权限");
			return;
		}
		// smpList is final so that the dialog callback can start the same list after the user
		// confirms. The trailing comma is cut from the names, so "A,B," becomes "A,B".
		if (TextUtils.isEmpty(noPhoneStr)) {
			Intent intent = new Intent(GroupInfo.this,ConfirmationMeetingInforAcitvity.class);
			intent.putExtra("data",  smpList);
			startActivity(intent);
		}else {
			String st = noPhoneStr.substring(0,noPhoneStr.length()-1);
			new UIAlertView().show("提示",st+"的联系方式保密，不能拨打，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean isRight) {
					if (isRight) {
						Intent intent = new Intent(GroupInfo.this,ConfirmationMeetingInforAcitvity.class);
						intent.putExtra("data",  smpList);
						startActivity(intent);
					}
				}
			}, GroupInfo.this);
								
		}
	}
	/**
	 * 群发短信
	 */
	private void sendSms() {
		// Builds a ";"-separated number list for an smsto: URI. Local contacts contribute their
		// Account, and company members contribute Mobile only when PhoneVisible(…, 0) returns 1;
		// Mobile itself is not checked for emptiness. For example, members [local 111, hidden
		// company X, visible company Y with Mobile 222] give storeStr "111;222" and noPhoneStr
		// "X,".
		String noPhoneStr = "";
		String storeStr = "";
		if(comGroup!=null){
			for (int i = 0; i < comGroup.GroupMembers.size(); i++) {
				CommonContact contact = comGroup.GroupMembers.get(i);
				if (contact.isInCompany==0) {
					UserInfor userInfor = dbSevice.getUserInfor(contact.Account);
					if (userInfor!=null) {
						if (mQihuaJni.PhoneVisible(userInfor.UserID, 0) != 1) {//1为显示
							noPhoneStr +=userInfor.Name+",";
						} else if (i == comGroup.GroupMembers.size()-1) {
							storeStr += userInfor.Mobile;
						} else {//最后一个联系人的号码后面不加";"
							storeStr += userInfor.Mobile+";";
						}
					}
				}else {
					if (i == comGroup.GroupMembers.size()-1) {
						storeStr += contact.Account;
					} else {//最后一个联系人的号码后面不加";"
						storeStr += contact.Account+";";
					}
				}
			}
			// When the last member adds no number (it is hidden, or a company member without a
			// record), the previous member left a trailing ";". It is removed here: "111;" becomes
			// "111".
			if (storeStr.endsWith(";")) {
				storeStr = storeStr.substring(0, storeStr.length()-1);
			}
			if (TextUtils.isEmpty(noPhoneStr)) {
				Intent sendMsg=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+storeStr));
				startActivity(sendMsg);
			}else {
				final String storeStr1 = storeStr;
				String st = noPhoneStr.substring(0,noPhoneStr.length()-1);
				new UIAlertView().show("提示",st+"的联系方式保密，不能发短信，是否继续？", "取消", "继续", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean isRight) {
						if (isRight) {
							Intent sendMsg1=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+storeStr1));
							startActivity(sendMsg1);
						}
					}
				}, GroupInfo.this);
			}
		}
	}
	/**
	 * 显示添加联系人到常用组界面
	 */
	private void showAddMemberView() {
		// The database lookups run on a background thread behind a loading dialog, and then the
		// chooser opens on the UI thread. Company members are passed by UserID and local contacts
		// by the Account found in the local-call table, so the chooser can mark both as already
		// chosen. Members missing from their table are not passed.
		showLoadingDialog("请稍候...");
		new Thread(){
			public void run() {
				/**
				 * 已添加的组员：组织内联系人的UserID存在一个list，本地联系人的号码存在另一个list，传给下个界面筛选
				 */
				final ArrayList<String> memberIdArray = new ArrayList<String>();
				final ArrayList<String> personArray = new ArrayList<String>();
				for (CommonContact person : comGroup.GroupMembers) {
					if (person.isInCompany == 0) {
						UserInfor findUserInfoFromDB = dbSevice.getUserInfor(person.Account);
						if (findUserInfoFromDB!=null) {
							memberIdArray.add(findUserInfoFromDB.UserID+"");
						}
					}else {
						UserInfor findLocalCall = dbSevice.getLocalContactFromQihua_LocalCall(person.Account);
						if (findLocalCall!=null) {
							personArray.add(findLocalCall.Account);
						}
					}
				}
				// Starting the activity and dismissing the dialog both touch the UI, so they are
				// posted back to the main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissDialog();
						Intent intent = new Intent(GroupInfo.this, ComGroup_Choose.class);
						intent.putExtra("GROUP_NAME", comGroup.Groupname);
						intent.putExtra("GROUP_ID", comGroup.GroupID);
						intent.putExtra("GROUP_TYPE", 200);
						intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
						intent.putStringArrayListExtra("person_allReadyChoosed_contacts", personArray);
						startActivity(intent);
					}
				});
			};
		}.start();
	}
	/**
	 * 删除常用组
	 */
	private void delCommnGroup() {
		/*判断是否连接了网络*/
		if(!ConUtil.isConn(this)){
			showToast("请检测网络连接");
			return;
		}
		// A return of 0 means the request failed at once. Otherwise the dialog stays up until
		// HanderRecvMsg receives 200404, which finishes the activity on result 0.
		if (mQihuaJni.RemoveCommonGroup(comGroup.GroupID)==0) {
			showToast("删除常用组失败, 稍后再试");
			return;
		}
		showLoadingDialog("删除中...");
	}
	private void showChangeNameAlert() {
		final UIAlertViewEdit alertViewEdit = new UIAlertViewEdit();
		// The field is pre-filled with the current name; input that is empty after trimming is
		// ignored, so no request is sent.
		alertViewEdit.show("修改组名", comGroup != null ? comGroup.Groupname : "", "取消", "确认", "", new UIAlertViewEdit.AlertCallBackEdit() {
			@Override
			public void onCallBackEdit(boolean isRight) {
				if (isRight) {
					String name = alertViewEdit.alertDialog_content.getText().toString().trim();
					if (name!=null && name.length()>0) {
						updateName(name);
					}
				}
			}
		}, this);
	}
	/**
	 * 修改组名
	 */
	private void updateName(String name){
		/*判断是否连接了网络*/
		if(!ConUtil.isConn(this)){
			showToast("请检测网络连接");
			return;
		}
		// The new name is not shown yet. The title views change only when 200402 reports success
		// and the group is reloaded from the database.
		if (mQihuaJni.ModifyCommonGroupName(comGroup.GroupID,name)==0) {
			showToast("修改组名失败, 稍后再试");
			return;
		}
		showLoadingDialog("修改中...");
	}
	
	/**
	 * 删除联系人
	 * @param position
	 */
	private void delMember(int position) {
		/*判断是否连接了网络*/
		if(!ConUtil.isConn(this)){
			showToast("请检测网络连接");
			return;
		}
		// The member is removed from the local list before the server call. HanderRecvMsg 200403,
		// or an immediate failure in updateMember, reloads the list from the database, which
		// restores the server's view if the change failed.
		comGroup.GroupMembers.remove(position);
		updateMember();
	}
	/**
	 * 更新成员
	 */
	private void updateMember() {
		// The server receives the whole remaining list, not the removed member.
		// StartCommonGroupUsers begins a batch, each AddCommonGroupUsers appends one member,
		// EncodeCommonGroupUsers returns the payload and ModifyCommonGroupUsers sends it, so this
		// order is required. A 0 result or an empty payload at any step shows a toast and reloads
		// the database copy.
		if (mQihuaJni.StartCommonGroupUsers()==0) {
			showToast("删除联系人失败, 稍后再试");
			reloadMembers();
			return;
		}
		for (CommonContact contact : comGroup.GroupMembers) {
			if (mQihuaJni.AddCommonGroupUsers(contact.isInCompany, contact.Account, contact.Name)==0) {
				showToast("删除联系人失败, 稍后再试");
				reloadMembers();
				return;
			}
		}
		String encodeCommonGroupUsers = mQihuaJni.EncodeCommonGroupUsers();
		if (encodeCommonGroupUsers!=null && encodeCommonGroupUsers.length()!=0) {
			if (mQihuaJni.ModifyCommonGroupUsers(comGroup.GroupID,encodeCommonGroupUsers)==0) {
				showToast("删除联系人失败, 稍后再试");
				reloadMembers();
				return;
			}else {
				showLoadingDialog("删除中...");
			}
		}else {
			showToast("删除联系人失败, 稍后再试");
			reloadMembers();
			return;
		}
	}
	/**
	 * If the database has no row for this group, the current in-memory list is kept, but the count
	 * row and the grid are still refreshed.
	 */
	private void reloadMembers() {
		ComGroup comGroupNew = dbSevice.getCommGroupById(comGroup.GroupID);
		if(comGroupNew!=null){
			comGroup = comGroupNew;
		}
		setShowAllMember();
		adapter.notifyDataSetChanged();
	}
	@Override
	public void HanderRecvMsg(int msgID, int result, int refValue,String strMsg1, String strMsg2, String strMsg3) {
		// Each branch dismisses the loading dialog opened by the matching request. For member
		// updates, the group is reloaded whatever the result, so the grid always ends up matching
		// the database.
		if (msgID == 200403) {//更新组成员
			dismissDialog();
			if (result!=0) {
				showToast("联系人删除失败");
			}
			/*组成员获取更新*/
			ComGroup comGroupNew = dbSevice.getCommGroupById(comGroup.GroupID);
			if(comGroupNew!=null){
				comGroup = comGroupNew;
			}
			setShowAllMember();
			adapter.notifyDataSetChanged();
		}else if (msgID == 200402) {//修改组名
			dismissDialog();
			if (result==0) {
				/*组名获取更新*/
				ComGroup comGroupNew = dbSevice.getCommGroupById(comGroup.GroupID);
				if(comGroupNew!=null){
					comGroup = comGroupNew;
				}
				groupInfo_groupName.setText(comGroup.Groupname);
				updateBtn_groupName.setText(comGroup.Groupname);
			}else {
				showToast("组名修改失败");
			}
		}else if (msgID == 200404) {//删除组
			dismissDialog();
			if (result == 0) {
				finish();
			}else {
				showToast("删除组失败");
			}
		}
	}
	/**
	 * The grid holds getCount() - 2 member cells, then an "添加" tile and then a "删除" tile. Tapping
	 * the delete tile switches flag, which shows or hides the per-member delete badges.
	 */
	public class GroupInfoAdapter extends BaseAdapter implements View.OnClickListener{
		private boolean flag = false;
		boolean isFlag = true;
		private GroupInfo groupInfo;
		public GroupInfoAdapter(GroupInfo groupInfo){
			this.groupInfo = groupInfo;
		}
		public void setFlag(boolean flag) {
			this.flag = flag;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// For example, 15 members give 12 cells (members 0 to 9, add at 10, delete at 11), and
			// 3 members give 5 cells.
			if (comGroup != null && comGroup.GroupMembers.size() > 10) {
				return 12;
			} else {
				return comGroup.GroupMembers.size() + 2;
			}
		}
		@Override
		public Object getItem(int position) {
			// Indexes the member list directly, so it is called only for positions below
			// getCount() - 2.
			return comGroup.GroupMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(groupInfo).inflate(R.layout.groupinfo_gridview_item_layout, null);
				holder.hand_Img = (ImageView) convertView.findViewById(R.id.groupinfo_hand_img);
				holder.head_text = (TextView) convertView.findViewById(R.id.groupInfo_head_text);
				holder.person_Name = (TextView) convertView.findViewById(R.id.groupinfo_person_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener and the position tag are reset on every bind, because a recycled cell
			// may now stand for a different position; onClick reads the tag. del_Img is looked up
			// again on every bind instead of being kept from the first inflate.
			holder.hand_Img.setClickable(true);
			holder.hand_Img.setOnClickListener(this);
			holder.hand_Img.setTag(position);
			holder.del_Img = (ImageView) convertView.findViewById(R.id.groupinfo_del_img);
			if (position < getCount() - 2) {
				CommonContact person = ((CommonContact) getItem(position));
				if (person!=null) {
					holder.person_Name.setText(person.Name);
					// The default icon is loaded first so that a recycled cell never shows the
					// previous avatar. A company member with a user record then loads its server
					// icon, whose URL is getSeverUrl(user_icon) followed by user_icon.
					Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
					if (person.isInCompany==0) {//企业通讯返回联系人
						UserInfor userInfor = dbSevice.getUserInfor(person.Account);
						if (userInfor!=null) {
							holder.head_text.setVisibility(View.GONE);
							holder.hand_Img.setVisibility(View.VISIBLE);
							String url = QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon;
							Glide.with(QIhuaAPP.getInstance()).load(url).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
						}
					}else  {//非企业的，显示name第一个字
						holder.hand_Img.setVisibility(View.GONE);
						holder.head_text.setVisibility(View.VISIBLE);
						// A local contact shows the first character of its name, or "无" when the
						// name is empty. The loop keeps only the last of getCount() draws from 0
						// to 9, and % 6 then picks a color. Values 0 to 3 are hit twice as often
						// as 4 and 5, and the color can change on each rebind.
						holder.head_text.setText(TextUtils.isEmpty(person.Name) ? "无": person.Name.substring(0, 1));
						Random rand = new Random();
						int colorIndex = 0;
						for (int i = 0; i < getCount(); i++) {
							colorIndex = rand.nextInt(10);
						}
						switch (colorIndex % 6) {
						case 0:
							holder.head_text.setBackgroundResource(R.drawable.color_blue);
							break;
						case 1:
							holder.head_text.setBackgroundResource(R.drawable.color_green);
							break;
						case 2:
							holder.head_text.setBackgroundResource(R.drawable.color_light_blue);
							break;
						case 3:
							holder.head_text.setBackgroundResource(R.drawable.color_orange);
							break;
						case 4:
							holder.head_text.setBackgroundResource(R.drawable.color_yellow);
							break;
						case 5:
							holder.head_text.setBackgroundResource(R.drawable.color_pink);
							break;
						}
					}
				}else {
					Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
				}
				// INVISIBLE, unlike GONE, keeps the badge's space, so member cells keep the same
				// size when badge mode is switched.
				if (flag) {
					holder.del_Img.setVisibility(View.VISIBLE);
				} else {
					holder.del_Img.setVisibility(View.INVISIBLE);
				}
				holder.del_Img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When only one member cell remains, deleting it deletes the whole group
						// instead of sending an empty member list. With more than 10 members,
						// getCount() - 2 is 10, so this branch is reached only when the group has
						// exactly one member.
						if ((getCount() - 2) == 1) {
							delCommnGroup();
						} else {
							delMember(position);
						}
					}
				});
			} else if (position == getCount() - 2) {
				// The tile cells hide the delete badge and the initial letter and show only an
				// icon and a label.
				holder.person_Name.setText("添加");
				holder.del_Img.setVisibility(View.INVISIBLE);
				holder.head_text.setVisibility(View.GONE);
				holder.hand_Img.setVisibility(View.VISIBLE);
				Glide.with(QIhuaAPP.getInstance()).load(R.drawable.add_jiahao).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
			} else if (position == getCount() - 1) {
				holder.del_Img.setVisibility(View.INVISIBLE);
				holder.person_Name.setText("删除");
				holder.head_text.setVisibility(View.GONE);
				holder.hand_Img.setVisibility(View.VISIBLE);
				Glide.with(QIhuaAPP.getInstance()).load(R.drawable.del_jianhao).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
			}
			return convertView;
		}
		/**
		 * Caches the cell's child views in the view's tag, so a recycled cell skips findViewById.
		 */
		class ViewHolder {
			ImageView hand_Img;//头像
			ImageView del_Img;//删除
			TextView head_text;//头像为空时显示的文本
			TextView person_Name;//联系人名字
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.groupinfo_hand_img:
				// Taps on local contacts (isInCompany == 1) do nothing. The user's own entry opens
				// the personal-info screen with its UserInfor; any other company member opens the
				// contact-info screen with the contact.
				Integer position = (Integer) v.getTag();
				if (position < getCount() - 2) {
					if (v.getTag()!=null) {
						CommonContact person = (CommonContact) getItem(position);
						if(person.isInCompany == 1){
							return;
						}
						if(person !=null && person.userInfor != null && person.userInfor.UserID == mQihuaJni.GetUserID()){
							groupInfo.startActivity(new Intent(groupInfo, PersonalInfoActivity.class).putExtra("User", person.userInfor));
						}else{
							groupInfo.startActivity(new Intent(groupInfo,UserInforAcitvity.class).putExtra("contact", person));
						}
					}
				}else if((Integer)v.getTag()==(getCount()-2)){
					showAddMemberView();
				}else if((Integer)v.getTag()==(getCount()-1)){
					// isFlag is always the opposite of flag, so each tap on the delete tile
					// switches badge mode, and setFlag then rebinds the grid.
					if(isFlag){
						this.setFlag(true);
						isFlag=false;
					}else{
						this.setFlag(false);
						isFlag=true;
					}
				}
				break;
			}
		}
	}
}
