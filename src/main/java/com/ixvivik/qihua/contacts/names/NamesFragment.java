/*
 * Shows the full contacts list and keeps it in step with two side indexes: a letter bar and a
 * pop-up box of one-character surnames. NamesUtil builds the rows on a background thread, and the
 * result is copied and posted through mHandler. That post refills the list shared with
 * NamesAdapter and feeds the letter bar. Touching a letter jumps to its first row and opens the
 * surname box, and tapping a surname jumps to that surname's first row. Scrolling by hand moves
 * the bar's selected letter to match the top row.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.ContactPageChangeListener;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.permission.PermissionManagerUtil;
import com.ixvivik.qihua.view.SideBar;

import java.util.ArrayList;

public class NamesFragment extends BaseFragment implements
		SideBarBox.OnFirstNameClickListener,
		SideBar.OnTouchingLetterChangedListener,
		ContactPageChangeListener,AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener{
	private SideBar sideBar;//侧边索引的首字母列表
	private SideBarBox sideBarBox;//侧边索引框
	private ListView listView;//人员显示列表
	private NamesAdapter adapter;//人员显示列表的adapter

	private ArrayList<NameNode> nameNodes = new ArrayList<>();
	private boolean isInit = false; //标记名单是否已加载
	//标记是否在滑动，只有在手动滑动列表的时候才在onScroll中切换侧边索引的选中字母
	private boolean isScroll = false;

	private NamesUtil namesUtil;//nameNodes的构造工具

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.names_fragment,container,false);
		// The util is created with the view and shares the fragment's mdbSevice with the adapter.
		namesUtil = new NamesUtil(mdbSevice);
		initView(view);
		return view;
	}

	public synchronized void initData(){
		// Returns early once a load has produced rows; otherwise it shows the loading dialog,
		// which the posted result dismisses.
		if (isInit) {
			return;
		}
		showLoadingDialog();
		setNameNodes();
	}

	private void initView(View view){
		sideBar = view.findViewById(R.id.names_sidebar);
		sideBarBox = view.findViewById(R.id.names_box);
		sideBarBox.setOnFirstNameClickListener(this);
		listView = view.findViewById(R.id.names_listview);
		// The adapter keeps this same nameNodes instance, so setNameNodes refills it in place
		// rather than replacing it.
		adapter = new NamesAdapter(getActivity(), this, nameNodes, mdbSevice);
		listView.setAdapter(adapter);
		sideBar.setOnTouchingLetterChangedListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	/**
	 * 点击侧边栏的首字母出现短名单列表后，点击短名单的某个姓氏
	 * 滑动到长名单的相同姓氏列表
	 * 	 如果返回-1，即长名单中找不到当前姓氏
	 * @param surName 被点击的一字姓氏
	 */
	@Override
	public void onFirstNameClick(String surName) {
		// The position is taken from NamesUtil's own list, which matches nameNodes once a build
		// has been copied over unchanged.
		int pos = namesUtil.getFirstNamePosition(surName);
		if (pos == -1) return;
		if (listView != null) {
			listView.setSelection(pos);
		}
	}

	/**
	 * 侧边索引字母列表的滑动
	 * @param letter ListView切换到字符串首字母letter开始
	 */
	@Override
	public void onTouchingLetterChanged(String letter) {
		int pos = -1;
		// -1 covers an empty letter, an adapter not yet created, or a letter with no rows, and
		// stops before the list is touched.
		if (!TextUtils.isEmpty(letter) && adapter != null) {
			pos = adapter.getPositionForSection(letter);
		}
		if (pos == -1) return;
		if (listView != null) {
			listView.setSelection(pos);
			//更新短名单的索引内首字母姓氏列表
			String selectedLetter = nameNodes.get(pos).letter;
			// No surname box opens for the # group, which holds names whose first spell is not a
			// single letter A–Z.
			if (selectedLetter != null && !selectedLetter.equals("#")) {
				ArrayList<String> one_char_surName = namesUtil.getFirstNameByLetter(selectedLetter);
				sideBarBox.setData(selectedLetter, one_char_surName);//显示短名单
			}
		}
	}

	/**
	 * 接受外部消息
	 * msgType为200003时刷新名单
	 */
	@Override
	public void HanderRecvMsg(int msgType, int arg1, int arg2, String str1, String str2, String str3) {
		super.HanderRecvMsg(msgType, arg1, arg2, str1, str2, str3);
		// Type 200003 triggers a reload; other types reach only the base class.
		if (msgType == 200003) {
			refreshData();
		}
	}

	/**
	 * 名单已加载时，重新构建名单并填充
	 */
	private void refreshData() {
		// Ignored until a first load has produced rows, so this message never starts the initial
		// load.
		if (!isInit) return;
		setNameNodes();
	}

	/**
	 * 把nameNodes的构造扔到子线程里面
	 */
	private void setNameNodes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// buildNameNodes returns NamesUtil's internal list, not a copy. The next build
					// clears and refills it, so it is built and copied under a lock here.
					final ArrayList<NameNode> temp;
					// Locking namesUtil takes the same monitor that buildNameNodes and
					// getFirstNamePosition use.
					synchronized (namesUtil) {
						ArrayList<NameNode> built = namesUtil.buildNameNodes();
						temp = built == null ? null : new ArrayList<>(built);
					}
					// isInit stays false when the database gave no users, so the next initData
					// tries again.
					isInit = temp != null && temp.size() > 0;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The shared list changes only on the main thread, where the adapter
							// reads it.
							nameNodes.clear();
							nameNodes.addAll(temp);
							if (adapter != null) adapter.notifyDataSetChanged();
							// Passes the util's own letters list, with the letters in the order
							// they first appear in the build.
							if (sideBar != null) sideBar.setB(namesUtil.getSideBarCharacters());//显示首字母索引
							// The dialog closes even when the build gave no rows.
							dismissDialog();
						}
					});
				} catch (Exception e) {
					// Exceptions from the build or the copy are logged, and nothing is posted.
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onPageSelected() {
		// Every selection of the page rebuilds, whether or not a load has already happened.
		setNameNodes();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Rows without user data do nothing; the profile opens only if the lookup by ID returns a
		// user.
		if(nameNodes.get(i).userInfor!=null){
			UserInfor user=mdbSevice.getUserInfor(nameNodes.get(i).userInfor.UserID);
			if(user!=null){
				Intent intent=new Intent(getActivity(),UserInforAcitvity.class);
				intent.putExtra("User",user);
				startActivity(intent);
			}
		}
	}



	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
		//滚动状态改变
		switch(i){
			//滑动停止
			case SCROLL_STATE_IDLE:
				// When movement stops, the bar is synced to the top row regardless of isScroll,
				// which also covers the end of a fling.
				isScroll = false;
				//获取第一个可见item的索引
				int firstVisible = listView.getFirstVisiblePosition();
				if (nameNodes != null && nameNodes.size() > firstVisible) {
					NameNode nameNode = nameNodes.get(firstVisible);
					if (!nameNode.letter.equals(sideBar.getSelectedLetter())) {
						sideBar.chooseCharacter(nameNode.letter);
					}
				}
				break;
				//正在滚动
			default:
				// Touch scrolling and flinging both set isScroll, so onScroll updates the bar
				// while the list is moving.
				isScroll = true;
		}
	}
	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
		//获取第一个可见item的索引
		int firstVisible = listView.getFirstVisiblePosition();
		// The size check keeps firstVisible in range while the list is empty or shorter than the
		// view's position.
		if (nameNodes != null && nameNodes.size() > firstVisible && isScroll) {
			NameNode nameNode = nameNodes.get(firstVisible);
			if (!nameNode.letter.equals(sideBar.getSelectedLetter())) {
				sideBar.chooseCharacter(nameNode.letter);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 10 is the code NamesAdapter uses for CALL_PHONE; the result goes to
		// PermissionManagerUtil with a prompt to enable phone access, and both callbacks are
		// empty, so the call is not retried.
		if (requestCode == 10) {
			PermissionManagerUtil.getInstance()
					.Show(getActivity(),
							permissions,
							10,
							grantResults,
							"请开启电话权限",
							new PermissionManagerUtil.PermissionCallBack() {
								@Override
								public void failed(String[] permissions, int requestCode) {

								}

								@Override
								public void success(String[] permissions, int requestCode) {

								}
							});
		}
	}
}
