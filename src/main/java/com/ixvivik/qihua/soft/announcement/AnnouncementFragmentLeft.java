/*
 * Lists the notices returned by getNoticeByType(0, 0), with still-pinned ones moved to the top.
 * initData reads them on a worker thread and hands the ordered result to the UI thread, which
 * refills the list the click handlers index into; searchData filters by keyword on the calling
 * thread. Tapping opens a notice unless it was revoked, long-pressing deletes a read or revoked
 * one, and certain incoming module messages trigger a reload.
 */
package com.ixvivik.qihua.soft.announcement;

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
import com.ixvivik.qihua.db.DBServiceOfNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.Serializable;
import java.util.ArrayList;

/**受邀公告*/
public class AnnouncementFragmentLeft extends BaseFragment {

	private DragListView lv_announcement_left;
	private ImageView empty_view;
	private AnnouncemenLeftFragmentAdapter adapter;
	/**
	 * Shared with the adapter at construction; both handlers read notices from it by index, so it
	 * must stay in the same order as the rows shown.
	 */
	private ArrayList<Notice> list = new ArrayList<Notice>();

	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
			// Turns the list position into an index in list by subtracting the header and footer
			// view counts.
			int index = position - lv_announcement_left.getFooterViewsCount() - lv_announcement_left.getHeaderViewsCount();
			// Only read (SeeFlag "1") or revoked (Revoke "1") notices may be deleted; any other
			// gets a toast instead.
			if(list.get(index).SeeFlag.equals("1") || list.get(index).Revoke.equals("1")){
				new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack(){
					@Override
					public void onCallBack(boolean bOk) {
						if(bOk){
							if(list.contains(list.get(index))) {
								// Deletes through the native layer first, then from the local
								// database, then from the in-memory list, so list and adapter stay
								// in step.
								mQihuaJni.DeleteNotice(list.get(index).ID);
								mdbSevice.delNoticeById(list.get(index).ID);
								list.remove(index);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}, getActivity());
			}else{
				Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
			}
			
			return  true;
		}
	};
	//点击监听
		AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (FastClickUtil.isFastClick()) {
					return;
				}
				int index = position - lv_announcement_left.getFooterViewsCount() - lv_announcement_left.getHeaderViewsCount();
				// Revoked notices are not opened; the alert has no cancel button and its callback
				// does nothing.
				if(list.get(index).Revoke.equals("1")){
					new UIAlertView().show("提示", "该公告已被撤回，无法阅读", "", "确定", new UIAlertView.AlertCallBack(){
						@Override
						public void onCallBack(boolean bOk) {
						}
					}, getActivity());
				}else{
					// Marks the notice as seen through the native layer before opening its URL in
					// the web view with request code 100.
					mQihuaJni.SetSeeInfo(2,list.get(index).ID);
					startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
					.putExtra("key_webView_loadUrl", list.get(index).URL)
					.putExtra("key_webviewpagetitle",list.get(index).Subject)
					.putExtra("key_compytitle", ""+list.get(index).Type)
					.putExtra("data",(Serializable)list.get(index))
					.putExtra("titleType", "公告"), 100);
				}
				
			}
		};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.announ_layout_left, container, false);

		lv_announcement_left = (DragListView) view.findViewById(R.id.lv_announcement_left);
		empty_view = (ImageView) view.findViewById(R.id.empty_view);
		lv_announcement_left.setRefreshableAndLoadMoreable(true,false);
		lv_announcement_left.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
			@Override
			public void onRefresh() {
				// completeRefresh runs right away here, while initData completes the refresh again
				// once its background load finishes.
				initData();
				lv_announcement_left.completeRefresh();
			}

			@Override
			public void onLoadMore() {
				initData();
				lv_announcement_left.completeLoadMore();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AnnouncemenLeftFragmentAdapter(list, getActivity(), mdbSevice );

		lv_announcement_left.setAdapter(adapter);
		lv_announcement_left.setEmptyView(empty_view);
		lv_announcement_left.setOnItemClickListener(lv_messageOnClick);
		lv_announcement_left.setOnItemLongClickListener(delonItemLongClickListener);
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the first display loads twice: once from onActivityCreated
		// and once here.
		initData();
	}

	/**给listView加载数据源*/
	public void initData(){
		try {
			// Restores the no-notice image, which searchData replaces with the no-result image.
			empty_view.setImageResource(R.drawable.wugonggao);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<Notice> tempList = DBServiceOfNotice.getInstance().getNoticeByType(0, 0);
					// Iterates over a copy so removing pinned notices from tempList does not
					// disturb the loop's iterator.
					ArrayList<Notice> list = new ArrayList<Notice>();
					list.addAll(tempList);
					final ArrayList<Notice> top = new ArrayList<Notice>();
					if (list.size() > 0) {
						for (Notice info : list) {
							// A notice is pinned when SendStatus is "0", toptime is set and
							// StringUtils.isShowTopImg accepts endtoptime and istop.
							if (info.SendStatus.equals("0") && info.toptime != null) {
								if (StringUtils.isShowTopImg(info.endtoptime, info.istop)) {
									tempList.remove(info);
									top.add(0, info);
								}
							}
						}
					}
					if (top.size() > 0) {
						for (int i = 0; i < top.size(); i++) {
							// Pinned notices keep their relative order: with A, B, C and A, C
							// pinned, top becomes [C, A], and inserting each at index 0 gives A,
							// C, B.
							tempList.add(0, top.get(i));
						}
					}
					// Skips the UI update if the fragment is no longer attached to an activity.
					if(getActivity() == null){
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AnnouncementFragmentLeft.this.list.clear();
							AnnouncementFragmentLeft.this.list.addAll(tempList);
							adapter.setList(tempList);
							adapter.notifyDataSetChanged();
							lv_announcement_left.completeLoadMore();
							lv_announcement_left.completeRefresh();
						}
					});
				}
			}).start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void searchData(String key){
		list.clear();
		// Runs the database query on the calling thread and replaces the list reference with the
		// search result.
		list = mdbSevice.searchNoticeByType(0,0, key);
		ArrayList<Notice> snapshot = new ArrayList<Notice>();
		snapshot.addAll(0, list);
		final ArrayList<Notice> top = new ArrayList<Notice>();
		if(snapshot.size() > 0){
			for(Notice info : snapshot){
				if(info.SendStatus.equals("0")){
					if(info.toptime != null){
						if(StringUtils.isShowTopImg(info.endtoptime,info.istop) ){
							list.remove(info);
							top.add(info);
						}
					}
				}
			}
		}
		if(top.size()>0){
			for(int i = 0; i < top.size(); i++){
				// Here top is filled in iteration order, so with A, B, C and A, C pinned the
				// result is C, A, B.
				list.add(0, top.get(i));
			}
		}
		if(getActivity() == null){
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				empty_view.setImageResource(R.drawable.no_search_result);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void HanderRecvMsg(int module, int wParam, int lParam, String content, String content2, String content3) {
		super.HanderRecvMsg(module, wParam, lParam, content, content2, content3);
		switch (module) {
		// All three modules fall through to a full reload.
		case 100004:
		case 200019://公告撤回回调

		case 200015:
			initData();
			break;
		default:
			break;
		}
	}
}
