/*
 * A general picker that returns the chosen internal users through ChooseHelper with an empty OK
 * result. Its behaviour depends on fromType, set by the base class. "flow2" and "flow2Copy"
 * enforce native member limits, some values change the already-chosen node type or skip the
 * disabled-user calculation, and "flow_choose_driver" hides the group tab. Personal contacts can't
 * be chosen, and the second tab is choose_tv_zu.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

public class Message_Choose extends ChoosePeopleActivity {

	public int type = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		maxSelectedUser = 100000;
		choose_people_type = 4;
		super.onCreate(savedInstanceState);
	}


	@Override
	public void btnYesClicked() {
		super.btnYesClicked();
		// Only isInCompany 0 entries are kept, and each UserID appears once.
		ArrayList<UserInfor> undupUserList=new ArrayList<UserInfor>();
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
			}
		}

		// The limit is checked after dedupe. Example: a limit of 5 with 6 distinct users shows a
		// toast and keeps the screen open.
		if(fromType.equals("flow2")){
			int userMaxNum = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2UserLimit(0);
			if(undupUserList.size() > userMaxNum){
				Toast.makeText(CoreApp.INSTANCE,"同级审批限制为" + userMaxNum + "人",Toast.LENGTH_LONG).show();
				return;
			}
		}
		if(fromType.equals("flow2Copy")){
			int userMaxNum = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2UserLimit(2);
			if(undupUserList.size() > userMaxNum){
				Toast.makeText(CoreApp.INSTANCE,"抄送人限制为" + userMaxNum + "人",Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The selection travels through ChooseHelper, and the result intent carries no data.
		ChooseHelper.setAllSelectedUser(undupUserList);
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	protected void onPageSelectedPosition(int position) {

		switch (position) {
			case 0:
				choose_tv_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
				choose_tv_zuzhi.setTextColor(ContextCompat.getColor(this,R.color.white));
				choose_tv_zu.setBackgroundResource(R.drawable.corners_bgright1);
				choose_tv_zu.setTextColor(ContextCompat.getColor(this,R.color.qihua_blue_style));
				break;
			case 1:
				choose_tv_zuzhi.setBackgroundResource(R.drawable.corners_bgleft1);
				choose_tv_zuzhi.setTextColor(ContextCompat.getColor(this,R.color.qihua_blue_style));
				choose_tv_zu.setBackgroundResource(R.drawable.corners_bgright);
				choose_tv_zu.setTextColor(ContextCompat.getColor(this,R.color.white));
				break;
		}
	}


	@Override
	public int getAlreadyChosenNodeType() {
		// "addpart", "addjoin" and "flow_choose_driver" use node type 0. Every other fromType uses
		// 1.
		if(fromType.equals("addpart") ||
				fromType.equals("addjoin") ||
				fromType.equals("flow_choose_driver")){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public boolean calculateDisableUser() {
		// "flow2", "flow2Copy" and "report" return false without running the base calculation.
		if(fromType.equals("flow2")){
			return false;
		}
		if(fromType.equals("flow2Copy")){ // 抄送人
			return false;
		}
		if(fromType.equals("report")){
			return false;
		}
		return super.calculateDisableUser();
	}
	@Override
	public boolean showGroupFragment() {
		if(fromType.equals("flow_choose_driver")){
			return false;
		}
		return super.showGroupFragment();
	}
	@Override
	public ArrayList<String> getTempDisableUserIds() {
		// The caller's list is passed through unchanged, with no own-ID default added as
		// ConferenceCall does.
		return getIntent().getStringArrayListExtra("organize_disable_users");
	}

	@Override
	public boolean isAllowChooseContact() {
		return false;
	}
}
