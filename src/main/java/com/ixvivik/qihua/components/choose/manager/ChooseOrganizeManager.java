/*
 * Builds and runs the organization tree for the chooser: department and user TreeNodes loaded
 * through ChooseDbManager, with checked/enable flags kept on the nodes and a TreeStateManagerImpl
 * that tracks the checked ones. Preselected users must be added with addAlreadyChosenUsers before
 * buildNode, because each node's state is decided while it is built. A user in several departments
 * gets one node per department, tagged by user and department id. Checking a user walks that
 * user's department list, so all of its nodes toggle together. The selection is read back as ids
 * or accounts from the checked-node map.
 */
package com.ixvivik.qihua.components.choose.manager;

import android.text.TextUtils;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.treeview.TreeNode;
import com.ixvivik.qihua.view.treeview.TreeStateManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseOrganizeManager {

	private QihuaJni mQihuaJni;

	/**
	 * Every user node keyed by its user tag; checkUserNode uses it to reach a user's node in a
	 * given department.
	 */
	private HashMap<String, TreeNode<Object>> allUserNodes;

	private ChooseDbManager chooseDb;

	/**
	 * User ids as strings; ids added with the DISABLE type also go into disableChosenUsers.
	 */
	private ArrayList<String> alreadyChosenUsers;
	private ArrayList<String> disableChosenUsers;

	/**
	 * Every user node; buildRelativeUserNodes re-sorts it by user id.
	 */
	private ArrayList<TreeNode<Object>> userNodes;

	private TreeStateManagerImpl treeStateManager;

	private String chosenName = "";
	private boolean isShowNoLoginUser = false;
	/**
	 * Turns false once any built user node is unchecked; setNodeChecked uses it for departments
	 * with no children.
	 */
	private boolean isAllUserChecked = true;

	/**
	 * Scratch results that setNodeChecked writes and configDeptNodes copies onto the department
	 * node being processed; they are reset before each node.
	 */
	private boolean departmentNodeChecked = true;
	private boolean departmentNodeEnable = false;

	/**
	 * Every department node, the top one included, filled during the build.
	 */
	private List<TreeNode<Object>> allDeptNodeList = new ArrayList<>();

	public ChooseOrganizeManager(QihuaJni qihuaJni) {
		alreadyChosenUsers  = new ArrayList<>();
		disableChosenUsers  = new ArrayList<>();
		allUserNodes = new HashMap<>();
		userNodes = new ArrayList<>();
		this.mQihuaJni = qihuaJni;
		this.chooseDb = new ChooseDbManager(qihuaJni);
		treeStateManager = new TreeStateManagerImpl<>();
	}

	public void setShowNoLoginUser(boolean flag) {
		this.isShowNoLoginUser = flag;
	}

	public TreeStateManagerImpl getTreeStateManager() {
		return treeStateManager;
	}

	/**
	 * Both types precheck the users. DISABLE also builds their nodes disabled, so checkUserNode
	 * never changes them. A null list is ignored.
	 */
	public void addAlreadyChosenUsers(ArrayList<String> chosenUserIds, int type) {
		if (chosenUserIds == null) {
			return;
		}
		alreadyChosenUsers.addAll(chosenUserIds);
		if (type == ChooseHelper.ALREADY_CHOSEN_TYPE_DISABLE) {
			disableChosenUsers.addAll(chosenUserIds);
		}
	}

	/**
	 * The database is initialized before the recursive build reads from it. Users are linked
	 * across departments only once every user node exists, and department states come last because
	 * they are derived from the children.
	 */
	public void buildNode() {
		Department topDepartment = getTopDept();
		TreeNode<Object> topNode = treeStateManager.getTopNode(topDepartment);
		allDeptNodeList.add(topNode);
		chooseDb.initOrganize(isShowNoLoginUser);
		buildChildNode(topDepartment, topNode);
		buildRelativeUserNodes();
		configDeptNodes();

		treeStateManager.setTopNodeList();
	}

	/**
	 * The display name falls back to the company name when it is empty. Id 0 makes the build ask
	 * for the children of department 0.
	 */
	private Department getTopDept() {
		Department topDepartment;
		topDepartment = new Department();
		if (!TextUtils.isEmpty(mQihuaJni.GetCompDiaplay())) {
			topDepartment.Deptname = mQihuaJni.GetCompDiaplay();
		} else {
			topDepartment.Deptname = mQihuaJni.GetCompName();
		}
		topDepartment.DeptID = 0;
		topDepartment.ParentID = 0;
		return topDepartment;
	}

	/**
	 * Adds this department's users first and then recurses into each child department, so the
	 * whole subtree is built depth-first.
	 */
	private void buildChildNode(Department department, TreeNode<Object> parentNode) {
		ArrayList<Department> childDeptments = chooseDb
				.getChildDepartment(department.DeptID);
		ArrayList<UserInfor> users = chooseDb
				.getUserInDept(department.DeptID);

		ArrayList<UserInfor> temp = new ArrayList<>();

		for (UserInfor user : users) {
			user.job = chooseDb.getUserJob(user.UserID,user.deptid);
		}
		temp.clear();

		if (users != null) {
			temp.addAll(users);
		}

		for(UserInfor user : temp){
			boolean checked = isUserNodeChecked(user);
			boolean enable = isUserNodeEnable(user);

			// Example: user 7 in department 3 gives "u-7-d-3", so each department membership has
			// its own key.
			String userTag = buildUserTag(user.UserID, department.DeptID);

			TreeNode<Object> userNode = parentNode.add(user, userTag, checked);
			userNode.enable = enable;
			if (!checked) {
				isAllUserChecked = false;
			}
			if (checked) {
				treeStateManager.addToCheckedNodes(userTag, userNode);
			}
			allUserNodes.put(userTag, userNode);
			userNodes.add(userNode);
		}

		for (Department dept : childDeptments) {
			// A child department node starts with the parent node's checked flag; configDeptNodes
			// may override it later.
			TreeNode<Object> childParent = parentNode.add(dept, buildDepartmentTag(dept.DeptID), parentNode.isChecked());
			childParent.setExpandable(true);
			allDeptNodeList.add(childParent);
			buildChildNode(dept, childParent);
		}
	}

	private boolean isUserNodeChecked(UserInfor user) {
		return alreadyChosenUsers.contains(String.valueOf(user.UserID));
	}

	private boolean isUserNodeEnable(UserInfor user) {
		return !disableChosenUsers.contains(String.valueOf(user.UserID));
	}

	/**
	 * Returns early when nothing is preselected, leaving department flags as built. Sorting
	 * deepest level first lets sub-departments get their final flags before their parents read
	 * them.
	 */
	private void configDeptNodes() {
		if (alreadyChosenUsers.size() == 0) {
			return;
		}
		int disableSize = disableChosenUsers.size();
		Collections.sort(allDeptNodeList, new DeptNodeComparator());
		for (TreeNode<Object> node : allDeptNodeList) {
			departmentNodeEnable = false;
			departmentNodeChecked = true;
			setNodeChecked(node,disableSize);
			node.checked = departmentNodeChecked;
			node.enable = departmentNodeEnable;
		}
	}

	/**
	 * A department is checked only if every child is checked, and enabled if any child is enabled.
	 * Example: children checked and unchecked-but-enabled give checked false, enable true. The
	 * loop stops once an unchecked child is found and either no users are disabled or an enabled
	 * child was already seen. A department with no children is enabled and takes isAllUserChecked.
	 */
	private void setNodeChecked(TreeNode<Object> parentNode,int size){
		List<TreeNode<Object>> childList = parentNode.getChildren();
		int childSize = childList.size();
		if(childSize == 0){
			departmentNodeEnable = true;
			departmentNodeChecked = isAllUserChecked;
			return;
		}
		for(TreeNode<Object> child : childList){
			if(child.checked == false){
				departmentNodeChecked = false;
			}
			if(child.enable){
				departmentNodeEnable = true;
			}
			if(!departmentNodeChecked && (size == 0 || departmentNodeEnable)){
				break;
			}
		}
	}

	// Users sorted by id; consecutive nodes of the same user share the list of their departments
	private void buildRelativeUserNodes() {
		// The descending sort puts the nodes of one user next to each other. A userId of 0 marks
		// that no user has been read yet.
		Collections.sort(userNodes, new UserNodeComparator());
		int position = 0;
		int userId = 0;
		int firstPosition = 0;
		ArrayList<Integer> relationDeptIds = new ArrayList<>();
		for (TreeNode<Object> treeNode : userNodes) {
			UserInfor user = (UserInfor) treeNode.id;
			if (userId == 0) {
				userId = user.UserID;
				int deptId = Integer.valueOf(user.deptid);
				if (!relationDeptIds.contains(deptId)) {
					relationDeptIds.add(deptId);
				}
				firstPosition = position;
			} else {
				if (userId == user.UserID) {
					int deptId = Integer.valueOf(user.deptid);
					if (!relationDeptIds.contains(deptId)) {
						relationDeptIds.add(deptId);
					}
				} else {
					// Example: user 9 in departments 2 and 5, then user 4 in department 2. At
					// position 2 the run 0..2 is closed, and both nodes of user 9 get [2,5]. User
					// 4's single-node run gets nothing.
					if (position - firstPosition > 1) {
						addRelationDept(firstPosition, position, relationDeptIds);
					}
					relationDeptIds.clear();
					userId = user.UserID;
					relationDeptIds.add(Integer.valueOf(user.deptid));
					firstPosition = position;
				}
			}
			position++;
		}
		if (position - firstPosition > 1) {
			addRelationDept(firstPosition, position, relationDeptIds);
		}
	}

	/**
	 * Each node gets its own copy, because relationDeptIds is cleared and reused for the next
	 * user.
	 */
	private void addRelationDept(int first, int last, ArrayList<Integer> relationDeptIds) {
		for (int i = first; i < last; i++) {
			ArrayList<Integer> deptIds = new ArrayList<>();
			deptIds.addAll(relationDeptIds);
			((UserInfor) userNodes.get(i).id).depts = deptIds;
		}
	}

	/**
	 * Collects the UserIDs of checked user nodes; department nodes are skipped. A user checked in
	 * several departments appears once, because the result is a set.
	 */
	public Set<String> getChosenUser() {
		Map<String, TreeNode<Object>> treeNodeMap = treeStateManager.getAllCheckedNodes();
		Iterator<String> iterator = treeNodeMap.keySet().iterator();
		Set<String> chosenUser = new HashSet<>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			TreeNode<Object> node = treeNodeMap.get(key);
			if (node.id instanceof UserInfor) {
				UserInfor inforUser = (UserInfor) node.id;
				MLog.i("aaa","getChosenUser ="+inforUser.toString());
				chosenUser.add(inforUser.UserID + "");
			}
		}
		return chosenUser;
	}

	/**
	 * Keeps the checked-node order through linked collections. isFoward also lets disabled nodes
	 * through; otherwise only enabled ones count. chosenName ends as the name of the last user
	 * accepted.
	 */
	public LinkedHashSet<String> getChosenUserAccount(boolean isFoward) {
		LinkedHashMap<String, TreeNode<Object>> treeNodeMap = treeStateManager.getAllCheckedNodes();
		Iterator<String> iterator = treeNodeMap.keySet().iterator();
		LinkedHashSet<String> chosenAccount = new LinkedHashSet<>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			TreeNode<Object> node = treeNodeMap.get(key);
			if (node.id instanceof UserInfor) {
				boolean canSelect = isFoward || node.enable;
				if (canSelect) {
					UserInfor inforUser = (UserInfor) node.id;
					chosenAccount.add(inforUser.Account);
					chosenName = inforUser.Name;
				}
			}
		}
		return chosenAccount;
	}

	public String getChosenUserName() {
		return this.chosenName;
	}

	/**
	 * Orders by UserID, highest first.
	 */
	public class UserNodeComparator implements Comparator<TreeNode<Object>> {
		@Override
		public int compare(TreeNode<Object> node, TreeNode<Object> node2) {
			UserInfor n = (UserInfor) node.id;
			UserInfor n2 = (UserInfor) node2.id;
			if (n.UserID > n2.UserID) {
				return -1;
			} else if (n.UserID < n2.UserID) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Orders by tree level, deepest first.
	 */
	public class DeptNodeComparator implements Comparator<TreeNode<Object>> {
		@Override
		public int compare(TreeNode<Object> node, TreeNode<Object> node2) {
			if (node.level > node2.level) {
				return -1;
			} else if (node.level < node2.level) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	private String buildUserTag(int userId, int deptId) {
		return "u" + "-" + userId + "-" + "d" + "-" + deptId;
	}

	private String buildDepartmentTag(int deptId) {
		return "d" + "-" + deptId;
	}

	/**
	 * A non-expandable node holding a UserInfor toggles that user in every department. Other nodes
	 * recurse into their children, and a node with no children is toggled itself.
	 */
	public void checkTreeNode(TreeNode<Object> tn, boolean check) {
		if (!tn.expandable && tn.id instanceof UserInfor) {
			checkedOrganizeUser((UserInfor) tn.id, check);
		} else {
			List<TreeNode<Object>> childList = tn.getChildren();
			if (childList == null || childList.size() == 0) {
				checkEmptyChildrenDeptNode(tn, check);
			} else {
				for (TreeNode<Object> item : childList) {
					checkTreeNode(item, check);
				}
			}
		}
	}

	/**
	 * The department list is cached on user.depts after a database lookup. If none is found, only
	 * the user's own department is toggled.
	 */
	private void checkedOrganizeUser(UserInfor user, boolean check) {
		ArrayList<Integer> relationDeptIds;
		if ((relationDeptIds = user.depts) == null) {
			relationDeptIds = chooseDb.getUserDepartments(user.UserID);
			user.depts = relationDeptIds;
		}
		if (relationDeptIds != null) {
			for (Integer deptId : relationDeptIds) {
				checkUserNode(user.UserID, deptId, check);
			}
		} else {
			checkUserNode(user.UserID, user.deptid, check);
		}
	}

	/**
	 * Only an enabled node whose state differs is changed, so disabled preselected users stay
	 * checked. The checked-node map is updated along with the node.
	 */
	private void checkUserNode(int userId, Integer deptId, boolean check) {
		String key = buildUserTag(userId, deptId);
		TreeNode<Object> node = allUserNodes.get(key);
		if (node != null) {
			if (node.checked != check) {
				if (node.enable) {
					node.checked = check;
					treeStateManager.dealChecked(node, check);
					if (check) {
						treeStateManager.addToCheckedNodes(key, node);
					} else {
						treeStateManager.removeFromCheckedNodes(key);
					}
				}
			}
		}
	}

	/**
	 * The node is tracked in the checked map under its department tag; getChosenUser's UserInfor
	 * filter skips it.
	 */
	private void checkEmptyChildrenDeptNode(TreeNode<Object> childNode, boolean ischeck){
		childNode.checked = ischeck;
		treeStateManager.dealChecked(childNode, ischeck);
		if (ischeck) {
			treeStateManager.addToCheckedNodes(childNode.tag, childNode);
		} else {
			treeStateManager.removeFromCheckedNodes(childNode.tag);
		}
	}

	/**
	 * 直接选中用户，通常情况是手动调用，外部调用应该传入userId
	 */
	public void checkedUser(int userId, boolean ischeck) {
		// Reads the user's departments from the database on every call and notifies the tree once
		// after all nodes are set.
		ArrayList<Integer> deptIds = chooseDb.getUserDepartments(userId);
		for (Integer deptId : deptIds) {
			checkUserNode(userId, deptId, ischeck);
		}
		treeStateManager.internalDataSetChanged();
	}

	/**
	 * @return 0 在disableChosenUsers中，不可取消选中
	 * @return 1 不在disableChosenUsers中，但在chosenUserIds中
	 * @return -1 既不在disableChosenUsers中，也不在chosenUserIds中
	 */
	public int getUserState(int userId, Set<String> chosenUserIds) {
		if (disableChosenUsers.contains(userId + "")) {
			return ChooseHelper.ALREADY_CHOSEN_TYPE_DISABLE;
		} else if (chosenUserIds.contains(userId + "")) {
			return ChooseHelper.ALREADY_CHOSEN_TYPE_ENABLE;
		}
		return -1;
	}

	/**
	 * Batch form of checkedUser: toggles every department node of each listed user and sends one
	 * data-changed notification at the end.
	 */
	public void notifyOrganizeChosenChange(ArrayList<Integer> userIds, boolean select) {
		for (Integer uid : userIds) {
			for (Integer deptId : chooseDb.getUserDepartments(uid)) {
				checkUserNode(uid, deptId, select);
			}
		}

		treeStateManager.internalDataSetChanged();
	}

}
