/*
 * Shows the company's department tree beside the users of one chosen department, and keeps both in
 * step with the local database. onActivityCreated binds the user list and calls refreshData, which
 * resolves the current user's ID and then starts two worker threads. One loads the users of the
 * user's first department through WorkOnItem; the other builds the tree, expands the branch under
 * that department and selects it. Every view change is posted to mHandler. A tree click reaches
 * WorkOnItem through WrokGroupAdapterOnitem, and the messages handled in HanderRecvMsg start a new
 * refresh.
 */
package com.ixvivik.qihua.contacts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.organize.DepartmentSortUtil;
import com.ixvivik.qihua.contacts.organize.WorkGroupUserAdapter;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.permission.PermissionManagerUtil;

import java.util.ArrayList;
import java.util.Stack;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class WorkGroupFragment extends BaseFragment implements  WrokGroupAdapterOnitem, ContactPageChangeListener
{
    public static final String CONTACTS_TOP_ACTION="com.ixvivik.qihua.contacts.TopContacts";
	protected static final int FLAG_DISMISS = 0;
	private TreeViewList listViewWorkGroup;
	private WorkGroupTreeViewAdapter workGroupAdapter;
	private TreeStateManager<Department> manager = null;
	private ArrayList<Department> departments = new ArrayList<Department>();
	private ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
	private WorkGroupUserAdapter workGroupUserAdapter;
	private ListView listViewUsers;
	private int myUID;
	/**
	 * Used only as a pending flag: a refresh requested while another is running leaves an entry
	 * here, and checkRefreshQuene replays one refresh when the running one ends.
	 */
	private Stack<Integer> refreshQuene = new Stack<Integer>();
	/**
	 * Number of tree levels handed to WorkGroupTreeViewAdapter; buildTreeNode recomputes it on
	 * each rebuild.
	 */
	private int Node = 1;
	/**
	 * Department whose users are listed; it is sent along with the user when a row is opened.
	 */
	private int DeptID;
	private TextView txtTitle;
	private View view;
	/**
	 * False while a tree rebuild is in flight; configDeptList sets it back to true on its worker
	 * thread.
	 */
	private boolean refreshFinished=true;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.qihua_work_group, null, false);
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The steps below need the activity as a context for the adapter and for reading the
		// stored account.
		if(getActivity() == null)
			return;
		initDate();
		refreshData();
	}

	private void initDate() {

		// Binds the shared userInfors list once; later loads refill that list and hand it back to
		// the adapter.
		workGroupUserAdapter = new WorkGroupUserAdapter(getActivity(), userInfors,this);
		listViewUsers.setAdapter(workGroupUserAdapter);
	}
	private void initView() {
		setTitle();
		listViewWorkGroup = (TreeViewList) view.findViewById(R.id.listview_group);
		listViewUsers = (ListView) view.findViewById(R.id.listview_group_user);

		listViewUsers.setOnItemClickListener(onItemClickListener);
	}

	private void setTitle()
	{
		txtTitle = (TextView) view.findViewById(R.id.Title);
		String title = QIhuaAPP.getInstance().getCompName();
		if(title!=null){
			if(txtTitle!=null)
				txtTitle.setText(title);
		}
	}
	@Override
	public void WorkOnItem(Department department) {
		// Stored before the load so that a row opened later carries this department's ID.
		// configUserList calls this from a worker thread.
		DeptID = department.DeptID;
		setUserList(department);
	}

	private void setUserList(final Department department) {

		new Thread() {
			public void run() {

				// The database query runs off the UI thread, and only its result is posted back.
				final ArrayList<UserInfor> userlist = mdbSevice.getUSerInDept(department.DeptID);

				mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (userlist != null) {
                            // A null result keeps the previous users. The list and the adapter
                            // are both updated on the handler.
                            userInfors.clear();
                            userInfors.addAll(userlist);
                        }
                        workGroupUserAdapter.setUserInfors(userInfors);
                    }
                });
			}
		}.start();
	}

	private synchronized void refreshData() {

		// The entry is pushed before the check. If a refresh is running, it stays and marks one
		// pending run; otherwise it is cleared at once below.
		refreshQuene.push(1);
		if(getActivity() == null)
		{
			dismissDialog("175");
			return;
		}

		if(refreshFinished)
        {
            refreshFinished = false;
            refreshQuene.clear();
            // updateTreeView closes this dialog once the tree is expanded.
            showLoadingDialog("正在更新通讯录......",180);
            // The ID must be known before both threads start, because each one queries the user's
            // departments by it.
            getUID();

            // Both threads run in parallel, and neither waits for the other.
            configUserList();
            configDeptList();
        }else {
            // A refresh is already running, so only the dialog is closed; the entry left in
            // refreshQuene triggers a rerun later.
            dismissDialog("175");
        }

	}

	private void getUID() {
		myUID = mQihuaJni.GetUserID();
		// The native layer gives 0 when it has no user ID; the ID is then read from the database
		// record for the stored account.
		if (myUID == 0&& mdbSevice.getUserInfor(SharedPreferencesUtil.getUserInforAccount(getActivity())) != null) {
			myUID = mdbSevice.getUserInfor(SharedPreferencesUtil.getUserInforAccount(getActivity())).UserID;
		}
	}
	private void configUserList() {

		new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<Department> dept = mdbSevice.getUserDept(myUID);
                if (dept != null) {
                    if (dept.size() > 0) {
                        // Only the first department the user belongs to is shown; a null or empty
                        // result leaves the user list as it was.
                        WorkOnItem(dept.get(0));
                    }
                }

            }
        }).start();

	}

	private void configDeptList() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The tree is built on this worker thread and the adapter is created in a post.
				// updateTreeView posts after that, so on the handler the new adapter exists before
				// expandUserDepartment uses it.
				manager = buildTreeNode();
                setTreeViewAdapter();
				ArrayList<Department> dept = mdbSevice.getUserDept(myUID);
				ArrayList<Department> updata = new ArrayList<>();
				if (dept != null) {
					if (dept.size() > 0) {
						// Direct children of the user's first department; these are the nodes left
						// expanded.
						ArrayList<Department> data = mdbSevice
								.getUserDepartmentNext(dept.get(0).DeptID);
						if(data!=null){
							updata.addAll(data);
						}
					}
				}

				updateTreeView(dept, updata);
				// Marked done before the queue is checked, so the replayed refreshData is allowed
				// to start.
				refreshFinished = true;
				checkRefreshQuene();

			}

		}).start();

	}

	private void checkRefreshQuene() {
		if (refreshQuene != null && refreshQuene.size() > 0)
        {
            // This runs on the worker thread, so the pending refresh is replayed on the handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
        }
	}


	/**
	 * 设置树的适配器
	 */
	private void setTreeViewAdapter() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
				if(getActivity() == null)
					return;
                workGroupAdapter = new WorkGroupTreeViewAdapter(getActivity(), manager, Node, WorkGroupFragment.this);
                listViewWorkGroup.setAdapter(workGroupAdapter);

            }
        });
	}

	/**
	 * 更新树上的数据
	 *
     */
	private void updateTreeView(final ArrayList<Department> dept,final ArrayList<Department> arDepartments) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
				// The dialog is closed even when the fragment is detached, so it does not stay on
				// screen.
				if(getActivity() == null)
				{
                    dismissDialog();
					return;
				}
                expandUserDepartment(arDepartments,dept);
                dismissDialog();
            }
        });
	}

    /**
     * 展开父节
     */
	private void expandUserDepartment(ArrayList<Department> arDepartments,ArrayList<Department> dept) {

		// An empty string is passed because the method only checks the ID for null. Every node
		// whose DeptID is not in arDepartments has its children collapsed.
		workGroupAdapter.setParentExpandDirectChildrenView("",arDepartments);

		// The user's first department becomes the highlighted node, together with its direct
		// children.
		if (dept != null && dept.size() > 0&& dept.get(0) != null) {
				workGroupAdapter.setSelectedId(dept.get(0).DeptID + "");
		}
	}

	@NonNull
	private TreeStateManager<Department> buildTreeNode(){
        ArrayList<Department> newList = new ArrayList<Department>();
        // Fills newList with all departments. DepartmentSortUtil orders them so that
        // sequentiallyAddNextNode can attach each node by its NODE level.
        mdbSevice.getDepartment(0, 0, 0, newList);
        DepartmentSortUtil sortUtil = new DepartmentSortUtil(newList);
        ArrayList<Department> sortedDepartmentList  = sortUtil.sort();
        departments.clear();
        departments.addAll(sortedDepartmentList);

        Node = 1;
        TreeStateManager<Department> manager = new InMemoryTreeStateManager<Department>();
        final TreeBuilder<Department> treeBuilder = new TreeBuilder<Department>(
                manager);
        treeBuilder.clear();
        for (int i = 0; i < departments.size(); i++)
        {
            treeBuilder.sequentiallyAddNextNode(departments.get(i),
                    departments.get(i).NODE);
            // Node grows only when a level equal to it appears, so it ends one past the deepest
            // level reached in order from 1. Levels 0,1,2,1 take it 1→2→3, so Node ends at 3.
            if(Node == departments.get(i).NODE){
                Node++;
            }
        }
		return manager;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

            // Drops clicks that FastClickUtil reports as too quick.
            if(FastClickUtil.isFastClick())
                return;

			// Compares accounts to tell the logged-in user from others. The user's own record
			// opens PersonalInfoActivity and any other opens UserInforAcitvity; both get the user
			// and DeptID.
			if(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null&& userInfors.get(position).Account.equals(QIhuaAPP.getUserInfor(
                    QIhuaAPP.getInstance()).Account)) {
				Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
				intent.putExtra("User", userInfors.get(position));
				intent.putExtra("DeptId", DeptID);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), UserInforAcitvity.class);
				intent.putExtra("User", userInfors.get(position));
				intent.putExtra("DeptId", DeptID);
				startActivity(intent);
			}
		}
	};
	@Override
	public void onPageSelected() {

	}

	/**
	 * Asks the native layer to refetch the company. The dialog shown here is closed in
	 * HanderRecvMsg when message 200003 or 200054 arrives.
	 */
	public void  UpateList(){

		showLoadingDialog("正在更新通讯录......",315);
		new Thread() {
			public void run() {
				super.run();
				try {
					MLog.i("contact", "==GetCompany==");
					mQihuaJni.UpdateCompany();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void HanderRecvMsg(final int id, final int wParam, final int lParam,final String data,final String ext1,final String ext2) {
		super.HanderRecvMsg(id, wParam, lParam,data,ext1,ext2);
		// The update-finished IDs also show a toast, and every listed ID refreshes the tree and
		// the title.
		switch (id){
			case 200003:
			case 200054:
				 MLog.i("contact", "==GetCompany=结束=");
				dismissDialog("279");
				showToast("更新成功");
				// falls through: the list is refreshed after the update too
			case 100008:
			case 100009:
			case 100210:
				refreshData();
				// The company name may change with the data, so the title is read again.
				setTitle();
				break;
			default:
				break;
		}
	}

	/*
	 * 权限设置
     */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 10 is handled. If the first permission is denied,
		// PermissionManagerUtil shows its prompt, and its callbacks do nothing here.
		if (requestCode == 10) {
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				PermissionManagerUtil.getInstance().Show(getActivity(), permissions, 10, grantResults, "请开启电话权限", new PermissionManagerUtil.PermissionCallBack() {
					@Override
					public void success(String[] permissions, int requestCode) {
					}
					@Override
					public void failed(String[] permissions, int requestCode) {
					}
				});
			}
		}
	}
}
