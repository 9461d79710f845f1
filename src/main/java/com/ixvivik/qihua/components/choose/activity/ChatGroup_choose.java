/*
 * Lets the user pick people for a discussion group and either creates a new group (type 0 or 1) or
 * hands the picks back to the caller (type 2). onCreate sets the picker limits, then reads the
 * mode and the group from the intent. btnYesClicked dedupes the internal users in selectedArray
 * and builds a comma-separated string of their accounts. Creation goes to the native layer, and
 * its outcome comes back later through HanderRecvMsg. In type 2 the list goes through ChooseHelper
 * instead.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.utils.ConUtil;

import java.util.ArrayList;

/**
 * 新建/添加讨论组(新建/添加用到同一个Activity)
 */
public class ChatGroup_choose  extends ChoosePeopleActivity {


	private int type = 0;
	private ChatGroup chatGroup;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both values are assigned before super.onCreate, so they are already set when the base
		// class's onCreate runs.
		maxSelectedUser = 1000;
		choose_people_type = 2;
		super.onCreate(savedInstanceState);
		// An absent extra gives 0. Types 0 and 1 create a group, 2 returns the selection, and any
		// other value does nothing on confirm.
		type = getIntent().getIntExtra("type", 0);
		chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");

	}


	@Override
	public void btnYesClicked() {
		super.btnYesClicked();
		ArrayList<UserInfor> chatGroupList=new ArrayList<>();
		String myAccount;
		String admingroup="";
		// Without a logged-in account, confirming does nothing beyond the base class's work.
		if(QIhuaAPP.getUserInfor(this)==null || TextUtils.isEmpty(QIhuaAPP.getUserInfor(this).Account)){
			return;
		}else{
			myAccount=QIhuaAPP.getUserInfor(this).Account;
		}
		// Only entries with isInCompany 0 are kept. A repeated UserID keeps its first entry.
		for(UserInfor ui:selectedArray) {
			if (ui.isInCompany == 0) {
				boolean isAlready = false;
				for(UserInfor ui2:chatGroupList){
					if(ui2.UserID == ui.UserID){
						isAlready = true;
						break;
					}
				}
				if(!isAlready){
					if(type==2){
						// When adding to an existing group, users already chosen for it are
						// skipped, so only new members are returned.
						if(isInAlreadyChosenUser(ui.UserID)){
							continue;
						}
					}
					// 自己的账号不拼入成员串
					if(admingroup.equals("")){
						// Example: picks A, me, B with myAccount "me" give "A,B". The own entry is
						// still added to chatGroupList.
						if(!ui.Account.equals(myAccount)) {
							admingroup = ui.Account;
						}
					}else {
						if (!ui.Account.equals(myAccount)) {
							admingroup = admingroup + "," + ui.Account;
						}
					}
					chatGroupList.add(ui);
				}
			}
		}
		switch (type) {
			case 0:
			case 1:
				// The count includes the user's own entry, so the user plus two others passes.
				if(chatGroupList.size()<3){
					showToast("新建讨论组需要至少三个人");
					return;
				}
				// The request is asynchronous, and the loading dialog stays up until message
				// 200202 arrives.
				String groupAccount = mQihuaJni.CreateGroupAccount(1);
				mQihuaJni.CreateGroupChat(groupAccount + "", "", admingroup + "", 1, 0);
				showLoadingDialog("创建中...");
				break;
			case 2:
				Intent intent = new Intent();
				// The member list travels through ChooseHelper. Only chatGroup goes in the result
				// intent.
				ChooseHelper.setAllSelectedUser(chatGroupList);
				intent.putExtra("chatGroup", chatGroup);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	public void HanderRecvMsg(int msgWhat, int wParam, int lParam, String sData, String sTitle, String sUrl) {
		super.HanderRecvMsg(msgWhat, wParam, lParam, sData, sTitle, sUrl);
		switch (msgWhat) {
			case 200202:
				dismissDialog();
				// Success opens the chat for the group found by sData, but only in creating modes.
				// wParam 1 means a connection failure, and any other value is a generic failure.
				if (wParam == 0) {
					if (type == 0 || type == 1) {
						Intent intent = new Intent(ChatGroup_choose.this, ChatMessageAcivity.class);
						// CLEAR_TOP drops activities above an existing chat screen instead of
						// stacking another one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("ChatGroup", DBServiceOfChatMessage.getInstance().GetChatGroupAccont(sData));
						startActivity(intent);
						finish();
					}
				} else if (wParam == 1) {
					ConUtil.showToast(ChatGroup_choose.this, "连接服务器失败，请检查网络");
				} else {
					ConUtil.showToast(ChatGroup_choose.this, "创建讨论组失败");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public int getAlreadyChosenNodeType() {
		return 0;
	}
}
