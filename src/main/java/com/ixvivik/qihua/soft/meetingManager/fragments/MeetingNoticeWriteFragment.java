/*
 * Shows the user's own meeting notices from the store's getNoticeMeeting(1) query, including
 * drafts and unsent ones, with pinned entries first. Loading, pinning and search follow the
 * receive list, and row handlers index into the field list. A tap opens drafts and SendStatus "1"
 * notices in AddMeetingNoticeActivity and other notices in WebViewActivity. ImgOnClick resends or
 * revokes a notice. The loading dialogs it opens are closed in HanderRecvMsg when messages 200016
 * (send) and 200017 (revoke) arrive, and both reload the list on success.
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
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingNoticeRightAdapter;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

public class MeetingNoticeWriteFragment extends BaseFragment {

	private DragListView lv_message;
	public MeetingNoticeRightAdapter adapter;
	private ArrayList<Notice> list = new ArrayList<Notice>();
	private ImageView empty_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_layout_right_write, container, false);
		lv_message = (DragListView) view.findViewById(R.id.lv_message_right);
		empty_view = (ImageView) view.findViewById(R.id.empty_view);
		lv_message.setOnItemLongClickListener(delonItemLongClickListener);
		lv_message.setRefreshableAndLoadMoreable(true, false);
		lv_message.setOnRefreshAndLoadMoreListener(listerner);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unlike the receive list, the adapter also gets this fragment.
		adapter = new MeetingNoticeRightAdapter(list, getActivity(), mdbSevice, this);
		lv_message.setAdapter(adapter);
		lv_message.setEmptyView(empty_view);
		lv_message.setOnItemClickListener(lv_messageOnClick);
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Resets the empty-view picture that searchData swaps for the no-result one.
		empty_view.setImageResource(R.drawable.wutongzhi);
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The store must return a non-null list here; addAll on null would throw inside
				// the worker.
				final ArrayList<Notice> tempList =  mdbSevice.getNoticeMeeting(1);
				ArrayList<Notice> copyList=new ArrayList<Notice>();
				copyList.addAll(tempList);

				final ArrayList<Notice> pinnedList=new ArrayList<>();

				// pinned, unexpired notices are moved to the top
				if(copyList.size()>0){
					for (Notice notice:copyList){
						if(notice.SendStatus.equals("0")){
							if(notice.toptime!=null){
								if(StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){
									tempList.remove(notice);
									// Same double reversal as the receive list: pinned A then B
									// become [B, A] here and [A, B, ...] after the loop below.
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
				// Drops the result if the fragment detached while the query ran.
				if(getActivity()==null)return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The field list mirrors tempList so click indexes match the adapter's
						// rows.
						list.clear();
						list.addAll(tempList);
						adapter.setList(tempList);
						adapter.notifyDataSetChanged();
						lv_message.completeLoadMore();
						lv_message.completeRefresh();
					}
				});
			}
		});

	}

	public void searchData(String seachContent) {
		list.clear();
		// Runs synchronously and replaces the field list with the returned one, which must be
		// non-null for addAll on the next lines.
		list = mdbSevice.searchMettingNoticeByType(2, 1, seachContent);
		ArrayList<Notice> tempList=new ArrayList<Notice>();
		tempList.addAll(0,list);
		final ArrayList<Notice> pinnedList=new ArrayList<>();
		if(tempList.size()>0){
			for (Notice notice:tempList){
				if(notice.SendStatus.equals("0")){
					if(notice.toptime!=null){
						if(StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){
							list.remove(notice);
							// Appended and then each inserted at 0, so pinned search hits come out
							// reversed: A then B become [B, A, ...].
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
		if(getActivity()==null)return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				empty_view.setImageResource(R.drawable.no_search_result);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		});
	}

	AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (FastClickUtil.isFastClick())
				return;
			// Converts the list position to a data index; with one header and no footer, position
			// 3 is index 2.
			int index = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
			// Every tap marks the notice read in the store, whichever screen opens next.
			mdbSevice.setNoticeToReadById(list.get(index).ID);
			// draftflag is a nullable Integer, so the null check avoids unboxing null; drafts are
			// tested before SendStatus, so a draft always takes this branch.
			if (list.get(index).draftflag != null && list.get(index).draftflag == 1) {
				Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
				intent.putExtra("title", "通知");
				intent.putExtra("reSend", list.get(index));
				intent.putExtra("noticeType",NoticeManager.MEETING_NOTICE);
				startActivityForResult(intent, 100);
			}
			else if (list.get(index).SendStatus.equals("1")) {
				Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
				intent.putExtra("reSend", list.get(index));
				intent.putExtra("title", "通知");
				intent.putExtra("noticeType",NoticeManager.MEETING_NOTICE);
				startActivityForResult(intent, 100);
			}
		   else {

				// Only notices that are neither drafts nor SendStatus "1" reach the web view,
				// after SetSeeInfo(8, ID) as in the receive list.
				mQihuaJni.SetSeeInfo(8, list.get(index).ID);
				startActivityForResult(new Intent(getActivity(), WebViewActivity.class).putExtra("key_webView_loadUrl", list.get(index).URL).putExtra("key_webviewpagetitle",
						list.get(index).Subject).putExtra("key_compytitle", "" + list.get(index).Type).putExtra("data", list.get(index)).putExtra("titleType", "通知"), 100);
			}
		}

	};

	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			final int index = arg2 - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
			// Read notices and drafts can be deleted; others get the unread toast.
			if (list.get(index).SeeFlag.equals("1") || (list.get(index).draftflag != null && list.get(index).draftflag == 1)) {
				uialert.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean isOk) {
						if (isOk) {
							if (list.contains(list.get(index))) {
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

	/**
	 * Shared by the long-press and revoke dialogs; being an instance field, it is set before any
	 * listener can run.
	 */
	UIAlertView uialert = new UIAlertView();

	/**
	 * Works on a Notice passed in rather than a list position. Drafts open the editor without a
	 * result, SendStatus "1" notices are resent after time checks, and other notices still
	 * unrevoked (Revoke "0") can be revoked after confirmation.
	 */
	public void ImgOnClick(final Notice notice) {

		if (notice.draftflag != null && notice.draftflag == 1) {
			Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
			intent.putExtra("title", "会议通知");
			intent.putExtra("reSend", notice);
			intent.putExtra("noticeType",NoticeManager.MEETING_NOTICE);
			startActivity(intent);
		}
		else if (notice.SendStatus.equals("1")) {

			// A start time earlier than now blocks the resend and asks the user to edit the
			// details; with wifiOn == 1 the sign-in start time is checked the same way.
			if (DateUtils.getDateParse(notice.startTime).getTime()<System.currentTimeMillis()){
				showToast("开始时间不能小于当前时间,请进入详情修改");
				return;
			}
			if(notice.wifiOn==1){
				if(DateUtils.getDateParse(notice.singInStartTime).getTime()<System.currentTimeMillis()){
					showToast("签到时间不能小于当前时间,请进入详情修改");
					return;
				}
			}

			sendNotify(notice);

		} else if (notice.Revoke.equals("0"))
			 {
			// Revoking needs a connection; the loading dialog opened on confirm stays until
			// message 200017 is handled.
			if (ConUtil.isConn(getActivity())) {

				uialert.show("提示", "确定撤销？", "取消", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean isOk) {
						if (isOk)  {
							showLoadingDialog("正在撤回，请稍候");
							mQihuaJni.RevokeMsgNotice(notice.ID);
						}
					}
				}, getActivity());
			} else {
				showToast("请检查网络");
			}

		}
	}

	@Override
	public void HanderRecvMsg(int msgId, int cmdIndex, int errorCode, String strJson, String reserve, String reserve2) {
		super.HanderRecvMsg(msgId, cmdIndex, errorCode, strJson, reserve, reserve2);
		switch (msgId) {
			// Send result, where cmdIndex 0 counts as success. Toasts appear only when
			// NoticeManager.isSendorSave equals SEND_SUCCESS_OR_FAIl, and the flag is reset to 0
			// on both paths, so a later message shows no toast unless the flag is set again.
			case 200016:
				if (cmdIndex == 0) {
					dismissDialog();
					if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl) {
						Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
					}
					initData();
					// This notify runs before the worker reload finishes; the reload posts its own
					// notify when done.
					adapter.notifyDataSetChanged();
				} else {
					dismissDialog();
					if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl) {
						Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
					}

				}
				NoticeManager.isSendorSave = 0;
				break;

			// Revoke result: success reloads the list and failure shows a toast; the dialog is
			// closed either way.
			case 200017:
				if (cmdIndex == 0) {
					dismissDialog();
					initData();
					adapter.notifyDataSetChanged();
				}
				else {
					dismissDialog();
					showToast("撤回失败");
				}
				break;

		}

	}


	public void sendNotify(Notice notice) {
		// Returns without any message when offline, unlike the revoke path.
		if (!ConUtil.isConn(getActivity())) {
			return;
		}
		showLoadingDialog("发送中...");
		// A return of 0 closes the dialog at once; any other value leaves it open until
		// HanderRecvMsg handles 200016.
		if(mQihuaJni.RepeatSendMsgNotice(notice.ID) == 0) {
			dismissDialog();
		}
  	}
}
