/*
 * Lists the notices returned by getNoticeByType(0, 1), with still-pinned ones moved to the top:
 * initData reads on a worker thread and the UI thread copies the result into the list the click
 * handlers index into, while searchData filters by keyword on the calling thread. Tapping a draft
 * or a notice with SendStatus "1" reopens it in NewSendMessageActivity, and other taps open the
 * web view. ImgOnClick either resends or, after confirmation, revokes; each starts a native
 * request under a loading dialog that HanderRecvMsg dismisses when the matching result message
 * arrives, reloading on success.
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
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.Serializable;
import java.util.ArrayList;

/**发起公告*/
public class AnnouncementFragmentRight extends BaseFragment {

	private DragListView lv_announcement_right;
	private ImageView empty_view;
	/**
	 * Receives this fragment as a constructor argument.
	 */
	public AnnouncemenRightFragmentAdapter adapter;
	private ArrayList<Notice> list = new ArrayList<Notice>();

	/**
	 * One alert instance is reused for the delete and revoke confirmations.
	 */
	UIAlertView uialert = new UIAlertView();
	
	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

			int index = position - lv_announcement_right.getFooterViewsCount() - lv_announcement_right.getHeaderViewsCount();
			
			// Read notices and drafts (draftflag 1) can be deleted; any other gets a toast.
			if(list.get(index).SeeFlag.equals("1")){
				delItem(index);
			}else{
				if(list.get(index).draftflag == 1){
					delItem(index);
				}else{
					Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
				}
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

				int index = position - lv_announcement_right.getFooterViewsCount() - lv_announcement_right.getHeaderViewsCount();
				// Marks the notice read in the local database before choosing where to open it.
				mdbSevice.setNoticeToReadById(list.get(index).ID);

				// draftflag is null-checked before unboxing; drafts go to the composer with the
				// notice as "reSend" and request code 100.
				if(list.get(index).draftflag != null && list.get(index).draftflag == 1){
					Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
					intent.putExtra("title", "公告");
					intent.putExtra("reSend", (Serializable)list.get(index));
					startActivityForResult(intent, 100);
				} else {
					
					// Non-draft notices with SendStatus "1" also go to the composer; the rest open
					// their URL in the web view.
					if(list.get(index).SendStatus.equals("1")){
						Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
						intent.putExtra("title", "公告");
						intent.putExtra("reSend", (Serializable)list.get(index));
						startActivityForResult(intent, 100);
					}else{
						startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
						.putExtra("key_webView_loadUrl", list.get(index).URL)
						.putExtra("key_webviewpagetitle",list.get(index).Subject)
						.putExtra("key_compytitle", ""+list.get(index).Type)
						.putExtra("data",(Serializable)list.get(index))
						.putExtra("titleType", "公告"), 100);
					}
				}
			}
		};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.announ_layout_right, container, false);

		lv_announcement_right = (DragListView) view.findViewById(R.id.lv_announcement_right);
		empty_view = (ImageView) view.findViewById(R.id.empty_view);

		lv_announcement_right.setRefreshableAndLoadMoreable(true,false);
		lv_announcement_right.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
			@Override
			public void onRefresh() {
				// Completion of the pull gesture is left to initData's UI-thread step.
				initData();
			}

			@Override
			public void onLoadMore() {
				initData();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AnnouncemenRightFragmentAdapter(list, getActivity(), mdbSevice, this);

		lv_announcement_right.setEmptyView(empty_view);
		lv_announcement_right.setAdapter(adapter);
		lv_announcement_right.setOnItemClickListener(lv_messageOnClick);
		lv_announcement_right.setOnItemLongClickListener(delonItemLongClickListener);
		initData();
	}
	
	private void delItem(final int index){
		uialert.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack(){
			@Override
			public void onCallBack(boolean bOk) {
				if(bOk){
					// Removes from the native side, the local database and the in-memory list, in
					// that order, then redraws.
					if(list.contains(list.get(index))) {
						mQihuaJni.DeleteNotice(list.get(index).ID);
						mdbSevice.delNoticeById(list.get(index).ID);
						list.remove(index);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, getActivity());
	}
	@Override
	public void onResume() {
		// No reload on resume; the list refreshes on creation, on pull and on send or revoke
		// results.
		super.onResume();
	}

	/**给listView加载数据源*/
	public void initData(){
		// Restores the no-notice image that searchData replaces.
		empty_view.setImageResource(R.drawable.wugonggao);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Notice> tempList = DBServiceOfNotice.getInstance().getNoticeByType(0, 1);
				ArrayList<Notice> list = new ArrayList<Notice>();
				// Iterates a copy so that removing pinned notices from tempList does not disturb
				// the loop's iterator.
				list.addAll(tempList);
				final ArrayList<Notice> top = new ArrayList<Notice>();
				if(list.size() > 0){
					for(Notice info : list){
						if(info.SendStatus.equals("0")){
							if(info.toptime != null){
								if(StringUtils.isShowTopImg(info.endtoptime,info.istop) ){
									tempList.remove(info);
									top.add(0, info);
								}
							}
						}
					}
				}
				if(top.size() > 0){
					for(int i = 0; i < top.size(); i++){
						// Pinned notices keep their relative order: with A, B, C and A, C pinned,
						// top is [C, A], and inserting each at index 0 yields A, C, B.
						tempList.add(0, top.get(i));
					}
				}
				// Stops if the fragment has been detached, since there is no activity to post to.
				if(getActivity() == null){
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AnnouncementFragmentRight.this.list.clear();
						AnnouncementFragmentRight.this.list.addAll(tempList);
						adapter.setList(tempList);
						adapter.notifyDataSetChanged();
						lv_announcement_right.completeLoadMore();
						lv_announcement_right.completeRefresh();
					}
				});
			}
		}).start();

	}
	public void searchData(String key){
		// Switches to the no-result image before the query, and again when the results are posted.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					empty_view.setImageResource(R.drawable.no_search_result);
				}
			});
		}
		list.clear();
		// Queries on the calling thread and replaces the list reference with the result.
		list = mdbSevice.searchNoticeByType(0, 1, key);
		ArrayList<Notice> snapshot = new ArrayList<Notice>();
		snapshot.addAll(0, list);
		final ArrayList<Notice> top = new ArrayList<Notice>();
		if(snapshot.size() > 0){
			for(Notice info : snapshot){
				if(info.SendStatus.equals("0")){
					if(info.toptime != null){
						if( StringUtils.isShowTopImg(info.endtoptime,info.istop)){
							list.remove(info);
							top.add(info);
						}
					}
				}
			}
		}
		if(top.size()>0){
			for(int i = 0; i < top.size(); i++){
				// top is filled in iteration order, so A, B, C with A, C pinned ends up as C, A,
				// B.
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
	
	//重发或撤回公告
	public void ImgOnClick(final Notice notice) {
		// SendStatus "1" resends; otherwise a notice with Revoke "0" can be revoked, and one
		// already revoked is ignored.
		if(notice.SendStatus.equals("1")){
			sendNotify(notice);
		}else if(notice.Revoke.equals("0")){//否则为未撤回状态则点击触发撤回
			// Revoking needs a connection; the result arrives as message 200019.
			if (ConUtil.isConn(getActivity())){
				uialert.show("提示", "确定撤销？", "取消", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean bOk) {
						if(bOk){
							showLoadingDialog("正在撤回，请稍候");
							mQihuaJni.RevokeMsgBoard(notice.ID);
						}
					}
				}, getActivity());
			}else{
				showToast("请检查网络");
			}
		}
	}
	public void sendNotify(final Notice notice){
		// Without a connection it returns silently, with no toast or dialog.
		if(!ConUtil.isConn( getActivity())){
			return;
		}
		showLoadingDialog("发送中...");
		int SendNum = mQihuaJni.RepeatSendMsgBoard(notice.ID.intValue());
		// A zero return from RepeatSendMsgBoard dismisses the dialog at once; any other value
		// leaves it for the 200018 callback.
		if(SendNum == 0){
			dismissDialog();
		}
	}
	@Override
	public void HanderRecvMsg(int msgType, int wParam, int lParam, String content, String content2, String content3) {
		super.HanderRecvMsg(msgType, wParam, lParam, content, content2, content3);
		switch (msgType) {
		//公告发送回调
		case 200018:
			if( 0 == wParam){//消息发送成功
				dismissDialog();
				// The toast shows only when NoticeManager.isSendorSave equals
				// SEND_SUCCESS_OR_FAIl, and the flag is reset to 0 after either outcome.
				if(NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl){
					Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
				}
				initData();
				// initData loads asynchronously, so this notifies with the current rows; the
				// reloaded ones are posted later.
				adapter.notifyDataSetChanged();
			}else {//消息发送失败
				dismissDialog();
				if(NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl){
					Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
			NoticeManager.isSendorSave = 0;
			break;
		case 200019://公告撤回回调
			// wParam 0 means the revoke succeeded and the list is reloaded; any other value keeps
			// the list and shows a failure toast.
			if(wParam == 0){
				dismissDialog();
				initData();
				adapter.notifyDataSetChanged();
			}else{
				dismissDialog();
				showToast("撤回失败");
			}
			break;
		default:
			break;
		}
	}
}
