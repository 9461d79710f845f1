/*
 * Shows a fixed, non-refreshable list of people to pick, grouped into organization users, personal
 * contacts and frequent groups, all built from intent extras. The list is built on a worker thread
 * and then copied into the adapter-backed list on the UI thread. Each group that has rows gets a
 * section header row. Within a group, rows that were already chosen or that must be blocked come
 * first, marked not selectable; selectable rows follow. Frequent groups are built before contacts,
 * because any contact whose account matches a group account is left out of the personal section.
 */
package com.ixvivik.qihua.components.choose;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.components.choose.adapter.ChoosePeopleManagerAdapter;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class ChoosePeopleManagerActivity extends CoreBaseActivity implements
		View.OnClickListener {

	private DragListView listview_all;
	private ChoosePeopleManagerAdapter adapter;
	private RelativeLayout titleleft;
	private TextView titlecontext, tvRight;
	/**
	 * The adapter holds this same list, so it is refilled in place (clear, then addAll) and never
	 * reassigned.
	 */
	public ArrayList<UserInfor> list = new ArrayList<UserInfor>();

	/**
	 * Matched against the organization user's UserID as a string; the contact list below is
	 * matched against account strings instead.
	 */
	private ArrayList<String> alreadyChosenUser;// 当前已选的联系人Id，用于显示已选效果
	private ArrayList<String> alreadyChosenContact;// 当前已选的联系人Account，用于显示已选效果
	private ArrayList<String> tempDisableUserIds;// 需要屏蔽的群成员

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_people_manager);

		initView();
		initData();
	}

	private void initView() {

		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleleft.setOnClickListener(this);

		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("选择联系人");

		listview_all = (DragListView) findViewById(R.id.lv_all);
		listview_all.setRefreshableAndLoadMoreable(false, false);
		adapter = new ChoosePeopleManagerAdapter(this, list);
		listview_all.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_layout_leftRel) {
			this.finish();

		} 
	}

	private void initData() {

		// Any of these three extras may be absent and stay null; every check below treats null as
		// "nothing chosen" or "nothing blocked".
		alreadyChosenUser = getIntent().getStringArrayListExtra("chosen_users");
		alreadyChosenContact = getIntent().getStringArrayListExtra("chosen_contact");
		tempDisableUserIds = getIntent().getStringArrayListExtra("temp_disable_users");
		
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] organizeUsers = getIntent().getStringArrayExtra("organizeUsers");
				String[] contacts = getIntent().getStringArrayExtra("contacts");
				String[] teamContacts = getIntent().getStringArrayExtra("teamContacts");
				ArrayList<UserInfor> organizerList = buildOrganizeList(organizeUsers);
				ArrayList<UserInfor> teamContactList = buildTeamContactList(teamContacts);
				// Must run after buildTeamContactList, since the finished group list is what
				// contacts are filtered against.
				ArrayList<UserInfor> myContacts = buildContactList(contacts, teamContactList);
				// The final order is organization, then personal, then frequent groups, whatever
				// order the three lists were built in.
				final ArrayList<UserInfor> tempList = new ArrayList<>();
				tempList.addAll(organizerList);
				tempList.addAll(myContacts);
				tempList.addAll(teamContactList);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Touches the adapter's list only on the UI thread, so the adapter never
						// sees a half-built list.
						list.clear();
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						dismissDialog();
					}
				});
			}
		}).start();
	}

	private ArrayList<UserInfor> buildOrganizeList(String[] organizeUsers) {
		ArrayList<UserInfor> organizerList = new ArrayList<>();
		ArrayList<UserInfor> organizeEnableList = new ArrayList<>();
		// The header is added whenever the array is non-empty, so if every ID fails lookup the
		// section holds only its header.
		if (organizeUsers != null && organizeUsers.length > 0) {
			UserInfor sectionInfo = new UserInfor();
			sectionInfo.IsSection = true;
			sectionInfo.Name = "组织";
			organizerList.add(sectionInfo);
			for (String organizeUid : organizeUsers) {
				UserInfor userInfo = CoreUtil.getInstance().getUserInfor(organizeUid, false);
				if (userInfo != null) {
					userInfo.tag = 1;
					userInfo.isChoosed = true;
					//1、已经选过的人不能重复选
					//2、需要屏蔽的群成员
					if ((alreadyChosenUser == null || !alreadyChosenUser.contains(userInfo.UserID+"")
							|| ChooseHelper.getOnChooseListener().getAlreadyChosenNodeType() != 0)
							&& (tempDisableUserIds == null || !tempDisableUserIds.contains(userInfo.UserID+""))) {
						organizeEnableList.add(userInfo);
					} else {
						userInfo.isChoosed = false;//已经选过的组织用户不能被选择
						organizerList.add(userInfo);
					}
				}
			}
			organizerList.addAll(organizeEnableList);
		}
		return organizerList;
	}

	private ArrayList<UserInfor> buildTeamContactList(String[] teamContacts) {
		ArrayList<UserInfor> teamContactList = new ArrayList<>();
		ArrayList<UserInfor> teamContactEnableList = new ArrayList<>();
		if (teamContacts != null && teamContacts.length > 0) {
			UserInfor sectionInfo = new UserInfor();
			sectionInfo.IsSection = true;
			sectionInfo.Name = "常用组";
			teamContactList.add(sectionInfo);
			for (String teamUid : teamContacts) {
				// Each entry must have the form name, "-team-", account; for example
				// "Sales-team-acc42" gives name "Sales" and account "acc42".
				String teamName = teamUid.split("-team-")[0];
				String teamAccount = teamUid.split("-team-")[1];
				UserInfor tempData = new UserInfor();
				tempData.Name = teamName;
				tempData.Account = teamAccount;
				tempData.tag = 3;
				tempData.isChoosed = true;
				// The same rule as for organization users, but keyed on the group account and
				// without any blocked-ID check.
				if (alreadyChosenContact == null || !alreadyChosenContact.contains(teamAccount)
						|| ChooseHelper.getOnChooseListener().getAlreadyChosenNodeType() != 0) {
					teamContactEnableList.add(tempData);
				} else {
					tempData.isChoosed = false;//已经选过的常用组不能再次被选择
					teamContactList.add(tempData);
				}

			}
			teamContactList.addAll(teamContactEnableList);
		}
		return teamContactList;
	}
	
	private ArrayList<UserInfor> buildContactList(String[] contacts, ArrayList<UserInfor> teamContactList) {
		ArrayList<UserInfor> list = new ArrayList<>();
		ArrayList<UserInfor> myContactEnableList = new ArrayList<>();
		if (contacts != null && contacts.length > 0) {
			for (String account : contacts) {
				if (!isContactInTeam(account, teamContactList)) {
					UserInfor contact = CoreUtil.getInstance().getLocalContactFromQihua_LocalCall(account);
					
					if (contact != null) {
						contact.tag = 2;
						contact.isChoosed = true;
						if (alreadyChosenContact == null || !alreadyChosenContact.contains(account)
								|| ChooseHelper.getOnChooseListener().getAlreadyChosenNodeType() != 0) {
							myContactEnableList.add(contact);
						} else {
							contact.isChoosed = false;//已经选过的联系人不能再次被选择
							list.add(contact);
						}
					}
				}
			}
			list.addAll(myContactEnableList);
		}

		// Unlike the other two sections, the header is added only after filtering, so a section
		// with no rows gets no header at all.
		if (list.size() > 0) {
			UserInfor sectionInfo = new UserInfor();
			sectionInfo.IsSection = true;
			sectionInfo.Name = "个人";
			list.add(0, sectionInfo);
		}
		return list;
	}

	/**
	 * 判断联系人是否在常用组中
	 */
	private boolean isContactInTeam(String account, ArrayList<UserInfor> teamList) {
		if (teamList != null) {
			for (UserInfor teamContact : teamList) {
				if (account.equals(teamContact.Account)) {
					return true;
				}
			}
		}
		return false;
	}
}
