/*
 * Picks up to eight participants for a conference call. It dedupes the selection and keeps only
 * internal users who are visible and have at least one visible phone number, with the user's own
 * entry moved to the front. In type 0 the list goes to ConfirmationMeetingInforAcitvity; in type 2
 * it is returned to the caller. getTempDisableUserIds disables the user's own ID when the caller
 * supplies no list.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class ConferenceCall extends ChoosePeopleActivity {

	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The limit is set before super.onCreate, like choose_people_type below (1 or 4, depending
		// on the saved per-user flag).
		maxSelectedUser = 8;
		if(Save.getPersonAddressState(this, SharedPreferencesUtil.getUserName(this))){
			choose_people_type = 1;
		}else{
			choose_people_type = 4;
		}
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
	}


	/**
	 * 确定选择
	 */
	@Override
	public void btnYesClicked() {
		super.btnYesClicked();
		// 生成去重后的联系人列表
		ArrayList<UserInfor> undupUserList=new ArrayList<UserInfor>();

		// Internal users are deduped by UserID, and personal contacts by Account. A repeat keeps
		// its first entry.
		for (UserInfor ui : selectedArray) {
			if (ui.isInCompany == 0) {
				boolean isAlready = false;
				for(UserInfor ui2:undupUserList){
					if(ui2.UserID == ui.UserID){
						isAlready = true;
						break;
					}
				}
				if(!isAlready){
					undupUserList.add(ui);
				}
			} else {
				boolean isAlready = false;
				for(UserInfor ui2:undupUserList){
					if(ui2.Account.equals(ui.Account)){
						isAlready = true;
						break;
					}
				}
				if(!isAlready){
					undupUserList.add(ui);
				}
			}
		}

		// The check counts distinct picks before the visibility filter, so the final members list
		// can end up shorter than two.
		if (undupUserList.size() < 2) {
			Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
			return;
		}

		ArrayList<SelectMeetingPerson> members = new ArrayList<SelectMeetingPerson>();
		for(UserInfor ui:undupUserList){
			SelectMeetingPerson smp = new SelectMeetingPerson();
			if (ui.isInCompany == 0) {
				// The user is re-read from the database by Account to get current SeeFlag and
				// phone fields.
				UserInfor ui1 = QIhuaAPP.getInstance().dbSevice().getUserInfor(ui.Account);
				// 查不到、不可见或没有可见号码的用户不添加
				if (null == ui1 || ui1.SeeFlag != 1
						|| !phoneVisible(ui1)) {
					continue;
				}

				smp.isincompany=0;
				smp.name = ui1.Name;
				smp.Account = ui1.Account;
				// For internal users too, moble holds the Account value.
				smp.moble = ui1.Account;
				// The own account is inserted at index 0. Example: picks B, me, C give [me, B, C].
				if (ui1.Account.equals(QIhuaAPP.getUserAccount(ConferenceCall.this))) {
					members.add(0, smp);
				} else {
					members.add(smp);
				}
			} else {
				smp.isincompany=1;
				smp.Account = ui.Account;
				// A personal contact's Account is the number to call.
				smp.moble = ui.Account;
				smp.name = ui.Name;
				members.add(smp);
			}
		}

		// Type values other than 0 and 2 leave the activity open with no result.
		if(this.type == 0){
			Intent intent = new Intent(ConferenceCall.this,ConfirmationMeetingInforAcitvity.class);
			intent.putExtra("data", members);
			intent.putExtra("confType", getIntent().getIntExtra("confType", 0));
			startActivity(intent);
			finish();
		}else if(this.type == 2){
			// The incoming intent is reused, so its original extras go back together with "data".
			Intent intent = getIntent();
			intent.putExtra("data", members);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public ArrayList<String> getTempDisableUserIds() {
		// IDs are strings. When the caller's list is empty, the own numeric user ID is added as
		// text.
		ArrayList<String> organizeDisableUsers = getIntent().getStringArrayListExtra("organize_disable_users");
		if(organizeDisableUsers.size() == 0){
			// 没有传入时默认禁用自己
			organizeDisableUsers.add(""+mQihuaJni.GetUserID());
		}
		return organizeDisableUsers;
	}

	/**
	 * Returns true when at least one number is both non-empty and allowed by PhoneVisible. Mobile
	 * is paired with index 0, Phone1 with 2, Phone2 with 3 and Phone3 with 4. Example: an empty
	 * Mobile but a set Phone1 whose check is nonzero gives true.
	 */
	public boolean phoneVisible(UserInfor user) {
		// All four native checks run before any field is tested.
		int i = mQihuaJni.PhoneVisible(user.UserID, 0);
		int j = mQihuaJni.PhoneVisible(user.UserID, 2);
		int k = mQihuaJni.PhoneVisible(user.UserID, 3);
		int l = mQihuaJni.PhoneVisible(user.UserID, 4);


		boolean callphone = false;
		boolean callphone1 = false;
		boolean callphone2 = false;
		boolean callphone3 = false;

		if (!TextUtils.isEmpty(user.Mobile) && i != 0){
			callphone = true;
		}

		if (!TextUtils.isEmpty(user.Phone1) && j != 0){
			callphone1 = true;
		}

		if (!TextUtils.isEmpty(user.Phone2) && k != 0){
			callphone2 = true;
		}

		if (!TextUtils.isEmpty(user.Phone3) && l != 0){
			callphone3 = true;
		}

		if(callphone ||  callphone1 || callphone2 || callphone3){
			return true ;
		}else {
			return false;
		}
	}

}
