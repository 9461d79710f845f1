/*
 * Shows the received meeting notices from the store's getNoticeMeeting(0) query in a
 * pull-to-refresh list, with pinned ones moved to the top. initData loads on a ThreadManager
 * worker, reorders the rows, and posts the result back to the UI thread into both the field list
 * and the adapter. It is called from onActivityCreated, onResume, pull-to-refresh and messages
 * 100004/200019. The tap and long-press handlers look rows up in the field list, so that list must
 * stay in the same order as the adapter's rows. searchData swaps in search results synchronously.
 */
package com.ixvivik.qihua.soft.meetingManager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingNoticeLeftAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

public class MeetingNoticeReceiveFragment extends BaseFragment {

	private MeetingNoticeLeftAdapter adapter;
	private DragListView lv_message;
	/**
	 * Backing rows for the click handlers; initData refills this object in place, while searchData
	 * replaces it with the list the store returns.
	 */
	private ArrayList<Notice> list = new ArrayList<Notice>();
	private ImageView empty_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_layout_left_receive, container, false);
		lv_message = (DragListView) view.findViewById(R.id.lv_message_left);
		empty_view = (ImageView) view.findViewById(R.id.empty_view);
		lv_message.setOnItemLongClickListener(delonItemLongClickListener);
		// Refresh is enabled and load-more disabled; onRefresh below reloads from the store.
		lv_message.setRefreshableAndLoadMoreable(true, false);
		lv_message.setOnRefreshAndLoadMoreListener(listerner);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here because the adapter needs the activity and store; onResume also calls
		// initData, so the first display runs two loads.
		adapter = new MeetingNoticeLeftAdapter(list, getActivity(), mdbSevice);
		lv_message.setAdapter(adapter);
		lv_message.setEmptyView(empty_view);
		lv_message.setOnItemClickListener(lv_messageOnClick);
		initData();
	}

	DragListView.onRefreshAndLoadMoreListener listerner = new DragListView.onRefreshAndLoadMoreListener() {

		@Override
		public void onRefresh() {
			initData();
		}

		@Override
		public void onLoadMore() {

		}
	};


	public void initData() {
		// The try covers only work on this thread (the image and scheduling); exceptions thrown
		// inside the worker runnable are not caught here.
		try {
			empty_view.setImageResource(R.drawable.wutongzhi);
			ThreadManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final ArrayList<Notice> tempList = mdbSevice.getNoticeMeeting(0);
					if(tempList!=null){
						// Iterating a copy lets the loop remove from tempList without a
						// ConcurrentModificationException.
						ArrayList<Notice> copyList=new ArrayList<Notice>();
						copyList.addAll(0,tempList);
						final ArrayList<Notice>  pinnedList=new ArrayList<Notice>();
						// pinned, unexpired notices are moved to the top
						if(copyList.size()>0){
							for (Notice notice:copyList){
								if(notice.SendStatus.equals("0")){
									if(notice.toptime!=null){
										if(StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){
											tempList.remove(notice);
											// add(0) reverses the pinned order, and the
											// reinsertion loop below reverses it again: pinned A
											// then B gives pinnedList [B, A], and inserting B then
											// A at 0 yields [A, B, ...], keeping store order.
											pinnedList.add(0,notice);
										}
									}
								}
							}
						}
						if(pinnedList.size()>0){
							for(int i=0;i<pinnedList.size();i++){
								tempList.add(0,pinnedList.get(i));
							}
						}
						// The fragment may have detached while the query ran; the result is then
						// dropped.
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The field list mirrors tempList so click indexes match the rows
								// the adapter shows; completeRefresh ends the pull-to-refresh
								// indicator.
								list.clear();
								list.addAll(tempList);
								adapter.setList(tempList);
								adapter.notifyDataSetChanged();
								lv_message.completeLoadMore();
								lv_message.completeRefresh();
							}
						});
					}

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Runs on the calling thread and replaces the field list with the store's result; a null
	 * result leaves the list null and skips the UI update.
	 */
	public void searchData(String seachContent) {
		list.clear();
		list = mdbSevice.searchMettingNoticeByType(2, 0, seachContent);
		if (list != null) {
			ArrayList<Notice> tempList=new ArrayList<Notice>();
			tempList.addAll(0,list);
			final ArrayList<Notice>  pinnedList=new ArrayList<Notice>();
			if(tempList.size()>0){
				for (Notice notice:tempList){
					if(notice.SendStatus.equals("0")){
						if(notice.toptime!=null){
							if(StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){
								list.remove(notice);
								// Here pinned items are appended and then each inserted at 0, so
								// their order flips: pinned A then B end up as [B, A, ...].
								pinnedList.add(notice);
							}
						}
					}
				}
			}
			if(pinnedList.size()>0){
				for(int i=0;i<pinnedList.size();i++){
					list.add(0,pinnedList.get(i));
				}
			}
			if (getActivity() == null) return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The empty view switches to the no-result picture; initData puts the default
					// one back.
					empty_view.setImageResource(R.drawable.no_search_result);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (FastClickUtil.isFastClick())
				return;
			// Turns the list position into a data index by subtracting header and footer counts;
			// with one header and no footer, position 3 is index 2.
			int index = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
			if (list.get(index).Revoke.equals("1")) {
				new UIAlertView().show("提示", "该通知已被撤回，无法阅读", "", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean isOk) {

					}
				}, getActivity());
			} else {
				mQihuaJni.SetSeeInfo(8, list.get(index).ID);
				// An Intent keeps one value per key, so the later key_webviewpagetitle extra
				// replaces the subject with the fixed string.
				startActivityForResult(new Intent(getActivity(), WebViewActivity.class).putExtra("key_webView_loadUrl", list.get(index).URL).putExtra("key_webviewpagetitle",
						list.get(index).Subject).putExtra("key_compytitle", "" + list.get(index).Type).putExtra("key_webviewpagetitle", "官网").putExtra("data", list.get(index)).putExtra("titleType", "通知"), 100);
			}
		}

	};

	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			final int index = arg2 - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
			// Only read notices (SeeFlag "1") can be deleted; the index is captured now and used
			// when the dialog is confirmed.
			if (list != null && list.get(index).SeeFlag.equals("1")) {
				new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean isOk) {
						if (isOk) {
							if (list.contains(list.get(index))) {
								// Deletes through the native layer and the local store, then drops
								// the row locally so the list updates without a reload.
								mQihuaJni.DeleteNotice(list.get(index).ID);
								mdbSevice.delNoticeById(list.get(index).ID);
								list.remove(index);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}, getActivity());
			} else {
				Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	};

	@Override
	public void HanderRecvMsg(int msgId, int cmdIndex, int errorCode, String strJson, String reserve, String reserve2) {
		super.HanderRecvMsg(msgId, cmdIndex, errorCode, strJson, reserve, reserve2);
		switch (msgId) {
			// Either message reloads the list from the store.
			case 100004:
			case 200019:
				initData();
				break;
		}
	}
}
