/*
 * Picks members for a "common group", either creating it (GROUP_TYPE 100, the default) or adding
 * to an existing one (200, using GROUP_ID). Both paths feed selectedArray into the same native
 * builder sequence: start, add each member, encode, then submit the encoded string. The reply
 * later arrives in HanderRecvMsg, which closes the screen on success. onCreate and
 * onPageSelectedPosition keep the two tab labels styled so that the selected one is white on the
 * filled background.
 */
package com.ixvivik.qihua.components.choose.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

public class ComGroup_Choose extends ChoosePeopleActivity {

	public  String groupName = "";
	public  int groupId = 0;
	public  int type = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The mode depends on a saved per-user flag: 3 when Save.getPersonAddressState is true for
		// the current user name, 2 otherwise. It is set before super.onCreate.
		maxSelectedUser = 100000;
		if(Save.getPersonAddressState(this, SharedPreferencesUtil.getUserName(this))){
			choose_people_type = 3;
		}else{
			choose_people_type = 2;
		}
		super.onCreate(savedInstanceState);


		// This initial styling matches what onPageSelectedPosition applies for position 0.
		choose_tv_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
		choose_tv_contacts.setBackgroundResource(R.drawable.corners_bgright1);
		choose_tv_zuzhi.setTextColor(ContextCompat.getColor(this,R.color.white));
		choose_tv_contacts.setTextColor(ContextCompat.getColor(this,R.color.qihua_blue_style));

		// Any GROUP_NAME extra, even an empty one, switches choose_people_type to 5. Without it,
		// groupName stays "".
		if (null != getIntent().getStringExtra("GROUP_NAME")) {
			groupName = getIntent().getStringExtra("GROUP_NAME");
			choose_people_type = 5;
		}
		groupId = getIntent().getIntExtra("GROUP_ID", 0);
		type = getIntent().getIntExtra("GROUP_TYPE", 100);
	}

	@Override
	public void btnYesClicked() {
		super.btnYesClicked();
		// The network check runs after the base class's handling, and an offline device stops here
		// with a toast.
		if (!ConUtil.isConn(this)) {
			showToast("请检测网络连接");
			return;
		}
		// Type values other than 100 and 200 make confirm a no-op.
		switch (type) {
			case 100:
				createCommnGroup();
				break;
			case 200:
				addMemberToGroup();
				break;
		}
	}

	private void addMemberToGroup() {
		// StartCommonGroupUsers must come before the Add calls, and EncodeCommonGroupUsers must
		// come after them. A null or empty encoding means nothing usable was built.
		mQihuaJni.StartCommonGroupUsers();
		for (UserInfor userInfor : selectedArray) {
			mQihuaJni.AddCommonGroupUsers(userInfor.isInCompany,
					userInfor.Account, userInfor.Name);
		}
		String mem = mQihuaJni.EncodeCommonGroupUsers();
		if ((mem == null) || (mem.length() == 0)) {
			showToast("添加联系人失败, 稍后再试");
			return;
		}

		// A return of 0 is treated as a failed submit. Any other value shows the dialog, which
		// waits for message 200403.
		if (mQihuaJni.ModifyCommonGroupUsers(groupId, mem) == 0) {
			showToast("添加联系人失败, 稍后再试");
		} else {
			showLoadingDialog("添加中...");
		}
	}

	@Override
	protected void onPageSelectedPosition(int position) {

		// Positions other than 0 and 1 leave the tab styles unchanged.
		switch (position) {
			case 0:
				choose_tv_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
				choose_tv_contacts.setBackgroundResource(R.drawable.corners_bgright1);
				choose_tv_zuzhi.setTextColor(ContextCompat.getColor(this,R.color.white));
				choose_tv_contacts.setTextColor(ContextCompat.getColor(this,R.color.qihua_blue_style));
				break;
			case 1:
				choose_tv_zuzhi.setBackgroundResource(R.drawable.corners_bgleft1);
				choose_tv_contacts.setBackgroundResource(R.drawable.corners_bgright);
				choose_tv_zuzhi.setTextColor(ContextCompat.getColor(this,R.color.qihua_blue_style));
				choose_tv_contacts.setTextColor(ContextCompat.getColor(this,R.color.white));
				break;
		}
	}

	@Override
	public int getAlreadyChosenNodeType() {
		return 0;
	}

	/**
	 * 创建常用组
	 */
	private void createCommnGroup() {
		mQihuaJni.StartCommonGroupUsers();
		for (UserInfor userInfor : selectedArray) {
			mQihuaJni.AddCommonGroupUsers(userInfor.isInCompany,
					userInfor.Account, userInfor.Name);
		}
		String mem = mQihuaJni.EncodeCommonGroupUsers();
		if ((mem == null) || (mem.length() == 0)) {
			showToast("新建常用组失败, 稍后再试");
			return;
		}

		// groupName is "" here unless the intent carried GROUP_NAME. Success is reported by
		// message 200401.
		if (mQihuaJni.CreateCommonGroup(groupName, mem) == 0) {
			showToast("新建常用组失败, 稍后再试");
		} else {
			showLoadingDialog("创建中...");
		}
	}

	@Override
	public void HanderRecvMsg(int msgWhat, int wParam, int lParam, String sData,
							  String sTitle, String sUrl) {
		switch (msgWhat) {
			case 200401:// 新建常用组返回
				dismissDialog();
				if (wParam == 0) {
					showToast("创建成功");
					finish();
				} else {
					showToast("创建失败，稍后再试");
				}
				break;
			// Message 200404 is received but deliberately ignored.
			case 200404:
				break;
			case 200403:// 添加常用联系人返回
				dismissDialog();
				if (wParam == 0) {
					showToast("联系人添加成功");
					finish();
				} else {
					showToast("联系人添加失败，稍后再试");
				}
				break;
		}
	}

}
