/*
 * Gathers what was picked in three chooser fragments (organize tree, contacts and teams) into
 * counts, account arrays, UserInfor lists and a label, and holds static state that every instance
 * shares: one listener and a list of all selected users. Each fragment is read only when it is
 * non-null and added. initChosenNodes must run before getAlreadyChosenUserCount, getOrganizeSize,
 * getContactSize or getChosenCountLabel, because those read the fields it fills.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseTeamFragment;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChooseHelper {

	public static final int ALREADY_CHOSEN_TYPE_DISABLE = 0;
	public static final int ALREADY_CHOSEN_TYPE_ENABLE = 1;

	/**
	 * Static, so it is shared by every instance. setAllSelectedUser swaps in the caller's list,
	 * and clearAllSelectedUser then empties that same list object.
	 */
	public static ArrayList<UserInfor> allSelectedUser = new ArrayList<>();

	private ChooseOrganizeFragment organizeFragment;
	private ChooseContactFragment contactFragment;
	private ChooseTeamFragment teamFragment;

	private int organizeSize;
	private int contactSize;

	/**
	 * Number of distinct people chosen: organize plus contact picks, plus the team entries found
	 * in neither.
	 */
	private int count;

	private static OnChooseListener listener;

	public ChooseHelper(ChooseOrganizeFragment organizeFragment, ChooseContactFragment contactFragment, ChooseTeamFragment teamFragment) {
		this.organizeFragment = organizeFragment;
		this.contactFragment = contactFragment;
		this.teamFragment = teamFragment;
	}

	public int getOrganizeSize() {
		return organizeSize;
	}

	public int getContactSize() {
		return contactSize;
	}

	public int getAlreadyChosenUserCount() {
		return count;
	}

	/**
	 * Example: organize {a,b}, contacts {c}, teams [b,d] gives organizeSize 2, contactSize 1, then
	 * b is skipped as a duplicate and d adds one, so count is 4.
	 */
	public void initChosenNodes() {
		Set<String> chosenAccounts = new HashSet<>();
		// Raw map; only its keys, the contact accounts, are used, for the size and the duplicate
		// check.
		HashMap chosenUserAccounts = new HashMap<>();
		ArrayList<String> chosenTeams = new ArrayList<>();
		if (organizeFragment != null && organizeFragment.isAdded()) {
			chosenAccounts.addAll(organizeFragment.getOrganizeChosenUsers());
		}
		if (contactFragment != null && contactFragment.isAdded()) {
			chosenUserAccounts.putAll(contactFragment.getChosenContacts());
		}
		if (teamFragment != null && teamFragment.isAdded()) {
			chosenTeams.addAll(teamFragment.getTeamChosenNodes());
		}
		organizeSize = chosenAccounts.size();
		contactSize = chosenUserAccounts.size();
		count = organizeSize + contactSize;
		for (String teamAccount : chosenTeams) {
			if (!chosenAccounts.contains(teamAccount) && !chosenUserAccounts.containsKey(teamAccount)) {
				count++;
			}
		}
	}

	/**
	 * Returns null, not an empty array, when the fragment is absent; getSelectedUsers tests for
	 * that null.
	 */
	public String[] getOrganizeAccount() {
		if (organizeFragment != null && organizeFragment.isAdded()) {
			Set<String> chosenUsers = organizeFragment.getOrganizeChosenUsers();
			String[] selectArray = new String[chosenUsers.size()];
			chosenUsers.toArray(selectArray);
			return selectArray;
		}
		return null;
	}

	public String[] getContactAccount() {
		if (contactFragment != null && contactFragment.isAdded()) {
			HashMap<String, ?> chosenContacts = contactFragment.getChosenContacts();
			String[] selectArray = new String[chosenContacts.size()];
			chosenContacts.keySet().toArray(selectArray);
			return selectArray;
		}
		return null;
	}

	public String[] getTeamAccount() {
		if (teamFragment != null && teamFragment.isAdded()) {
			return teamFragment.getChosenContact();
		}
		return null;
	}

	/**
	 * Builds the result as organize users, then contacts, then team members; any lookup that
	 * returns null is dropped.
	 */
	public ArrayList<UserInfor> getSelectedUsers() {
		String[] organizeAccounts = getOrganizeAccount();
		String[] contactAccounts = getContactAccount();
		String[] teamAccounts = getTeamAccount();
		ArrayList<UserInfor> inforArray = new ArrayList<>();
		if (organizeAccounts != null) {
			for (String account : organizeAccounts) {
				UserInfor userInfor = CoreUtil.getInstance().getUserInfor(account,false);
				if (userInfor != null) {
					inforArray.add(userInfor);
				}
			}
		}
		// Stays null without a contact fragment. It is replaced by an empty list before the team
		// loop so that contains can be called.
		List<String> contactsList = null;
		if (contactAccounts != null) {
			contactsList = Arrays.asList(contactAccounts);
			for (String account : contactAccounts) {
				UserInfor userInfor = CoreUtil.getInstance().getLocalContactFromQihua_LocalCall(account);
				if (userInfor != null) {
					inforArray.add(userInfor);
				}
			}
		}
		if (teamAccounts != null) {
			if (contactsList == null) {
				contactsList = new ArrayList<>();
			}
			// team entries have the form "<name>-team-<account>"
			for (String teamAccount : teamAccounts) {
				// Each entry must contain the separator, or index 1 throws; "abc-team-x1" gives
				// name "abc" and account "x1".
				String teamName = teamAccount.split("-team-")[0];
				String realAccount = teamAccount.split("-team-")[1];
				// A team member already picked as a contact or in the organize tab is skipped. The
				// member is then built from the entry's name and account alone.
				if (!contactsList.contains(realAccount)
						&& (organizeAccounts == null || !Arrays.asList(organizeAccounts).contains(realAccount))) {
					UserInfor userInfor = new UserInfor();
					userInfor.Name = teamName;
					userInfor.Account = realAccount;
					userInfor.isInCompany = 1;
					inforArray.add(userInfor);
				}
			}
		}
		return inforArray;
	}

	/**
	 * Count 0 leaves only the prefix. Count 1 shows the one name, taken from organize if
	 * organizeSize is 1, else contact if contactSize is 1, else the team fragment. A higher count
	 * appends the number and the suffix text.
	 */
	public String getChosenCountLabel(){
		int count = getAlreadyChosenUserCount();
		String label = "已选择： ";
		if(count == 1){
			label += (organizeSize == 1 ? organizeFragment.getChosenUserName() : (contactSize == 1 ? contactFragment.getChosenUserName()
					: teamFragment.getChosenUserName()));
		}else if(count > 1){
			label += count + "个同事";
		}
		return label;
	}

	/**
	 * Holds a single static listener; a new registration replaces the previous one.
	 */
	public static void registerOnChooseListener(OnChooseListener iListener) {
		listener = iListener;
	}

	public static void unregisterOnChooseListener() {
		listener = null;
	}

	public static OnChooseListener getOnChooseListener() {
		return listener;
	}

	public static void setAllSelectedUser(ArrayList<UserInfor> selectedUsers) {
		allSelectedUser = selectedUsers;
	}

	public static void clearAllSelectedUser() {
		allSelectedUser.clear();
	}

}
