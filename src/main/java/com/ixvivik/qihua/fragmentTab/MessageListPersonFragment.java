/*
 * Shows a list of conversation and service rows, keeps it refreshed, and routes taps and
 * long-presses on its rows. Every refresh runs the same path: the rows are read from
 * DBServiceOfChatMessage on a ThreadManager worker, then posted to mhHandler. There they replace
 * the contents of the shared messages list that the adapter reads, drafts are merged in, and the
 * saved scroll position is restored. Refreshes are started by onResume, a local broadcast,
 * pull-to-refresh, the DataRefrush callback and many HanderRecvMsg ids. The lifecycle order
 * matters: onCreate sets context and the receiver, onCreateView builds the list, onActivityCreated
 * wires the adapter, and onDestroy unregisters and nulls the views.
 */
package com.ixvivik.qihua.fragmentTab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dk.view.drop.CoverManager;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.listener.MessageListLitener;
import com.ixvivik.qihua.message.ClientLoginSettingActivity;
import com.ixvivik.qihua.message.MessageListAdapter;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.MessageBoardroomActivity;
import com.ixvivik.qihua.soft.announcement.AnnouncementListActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.callrecord.VoIPofMoreActivity;
import com.ixvivik.qihua.soft.customApply.activities.MessageApplyActivity;
import com.ixvivik.qihua.soft.infoCollect.InfoColltectListActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingSingInListActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.news.NewsofMoreActivity;
import com.ixvivik.qihua.soft.notice.NotificationMainListActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.report.activity.ReportInfoListActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRecordActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRemindListActivity;
import com.ixvivik.qihua.soft.survey.SurveyMainActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * Handles the tap and long-press menus for the rows, and toggles a "PC logged in" header at the
 * top of the list.
 */
@SuppressLint("ValidFragment")
public class MessageListPersonFragment extends BaseFragment implements MessageListLitener, View.OnClickListener {



	/**
	 * This is the same instance the adapter holds, so it is never reassigned, only cleared and
	 * refilled. Click handlers index into it by list position minus header count.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();
	private MessageListAdapter adapter;
	private DragListView listView;
	private Context context;
	private ImageView empty_view;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	/**
	 * Kept in a field because the popup's button handlers dismiss it through this field, not
	 * through the local they were built with.
	 */
	private PopupWindow menuPushPopup;

	private LinearLayout client_login_root;
	private TextView client_login_hint_text;
	private View client_login_hint_view;
	/**
	 * Merges unsent drafts into each refreshed list, and has the draft of a deleted chat row
	 * cleared.
	 */
	private MessageDraftUtil messageDraftUtil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST".equals(intent.getAction())) {
					// Calling onResume directly reuses its full path: it re-registers the
					// listener, refreshes the rows and rewrites the hint text, all in one call.
					onResume();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
		broadcastManager = LocalBroadcastManager.getInstance(context);
		broadcastManager.registerReceiver(mReceiver, intentFilter);
		// The drag-to-dismiss overlay is set up once per fragment creation. Both its limits are
		// set to 150.
		CoverManager.getInstance().init(getActivity());
		CoverManager.getInstance().setMaxDragDistance(150);
		CoverManager.getInstance().setExplosionTime(150);
		//草稿
		messageDraftUtil = new MessageDraftUtil(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent; the fragment container attaches the returned view.
		View v = inflater.inflate(R.layout.draglistview, null);
		listView = (DragListView) v.findViewById(R.id.listview);

		// The hint view is not part of the layout. It is added to or removed from the list as a
		// header view only when HanderRecvMsg gets id 100024.
		client_login_hint_view = LayoutInflater.from(getContext()).inflate(R.layout.client_login_hint_layout, null);
		client_login_root = (LinearLayout) client_login_hint_view.findViewById(R.id.client_login_root);
		client_login_root.setOnClickListener(this);
		client_login_hint_text = (TextView) client_login_hint_view.findViewById(R.id.client_login_hint_text);
		// Sets the initial text for that package name; onResume overwrites it on every resume,
		// based on the saved client state.
		if(getActivity().getPackageName().equals("com.ixvivik.qihua.hbgd")) {
			client_login_hint_text.setText("Window新广通已登录，手机消息通知已关闭");
		}
		empty_view = (ImageView) v.findViewById(R.id.empty_view);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// index stays 0 unless scrolling has just stopped, so saves made during
				// touch-scroll or fling record position 0. For example, stopping with first
				// visible position 7 and first child top -20 saves (7, -20).
				int index = 0;
				if (scrollState == SCROLL_STATE_IDLE) {
					index = listView.getFirstVisiblePosition();
				}

				View firstChild = listView.getChildAt(0);
				int top = (firstChild == null) ? 0 : firstChild.getTop();

				//记录列表滚动位置
				Save.putListState(context,index, top);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		return v;
	}


	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData2();
	}

	@Override
	public void onResume() {
		// Registers this fragment for DataRefrush callbacks on each resume; onDestroy clears the
		// listener again.
		mQihuaJni.messageListLitener = this;
		refrushMessageDatas();
		if(getActivity().getPackageName().equals("com.ixvivik.qihua.hbgd")) {
			if (Save.getClientState(getContext())) {
				client_login_hint_text.setText("Windows新广通已登录，手机消息通知已关闭");
			} else {
				client_login_hint_text.setText("Windows新广通已登录");
			}
		} else {
			if (Save.getClientState(getContext())) {
				client_login_hint_text.setText("Windows云信通已登录，手机消息通知已关闭");
			} else {
				client_login_hint_text.setText("Windows云信通已登录");
			}
		}

		super.onResume();
	}


	private void refrushMessageDatas() {
		// context is set in onCreate; before that there is nothing to query with.
		if(context==null){
            return;
        }
		ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The database read runs on the worker thread and is keyed by the logged-in user's
                // account.
                final ArrayList<Message> tempList = DBServiceOfChatMessage.getInstance().GetNewMessageList(QIhuaAPP.getUserAccount(context));
                // The Handler is bound to the looper of the thread that constructed the fragment,
                // so list changes and adapter notifications happen there, not on the worker.
                mhHandler.post(new Runnable() {
                    @Override
                    public void run() {
                            // Clearing before refilling means a null query result leaves the list
                            // empty instead of showing stale rows.
                            messages.clear();
                            if (tempList != null) {
                                messages.addAll(0, tempList);
                            }
                        messageDraftUtil.getMessageNewWithDraft(messages);
                            // adapter is null until initData2 runs, and listView is nulled in
                            // onDestroy. A refresh posted late therefore skips the UI work but
                            // still sends the count broadcast below.
                            if(adapter!=null&&listView!=null) {
                                adapter.notifyDataSetChanged();
                                listView.completeRefresh();
								//恢复列表滚动位置
								SharedPreferences shared = context.getSharedPreferences("list", Context.MODE_PRIVATE);
								int index = shared.getInt("listposition", 0);
								int top = shared.getInt("listtop", 0);

								// Restore happens only when both values are non-zero. A saved top
								// of exactly 0, or the index 0 written during a non-idle scroll,
								// leaves the list where it is.
								if (index != 0 && top != 0) {
									listView.setSelectionFromTop(index, top);
								}
							}
                            // Runs whether or not the adapter exists, so other listeners get the
                            // count update after every refresh.
                            IsVisNew();

                    }
                });
            }
        });

	}

	private void initData2() {
		// The adapter wraps the messages list itself, so refreshes change what it shows without
		// building a new adapter.
		adapter = new MessageListAdapter(messages, mQihuaJni, context);

		// Pull-to-refresh is on and load-more is off, which is why onLoadMore is empty.
		listView.setRefreshableAndLoadMoreable(true,false);
		listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
			@Override
			public void onRefresh() {
				refrushMessageDatas();
			}

			@Override
			public void onLoadMore() {

			}
		});
		
		listView.setAdapter(adapter);
		listView.setEmptyView(empty_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (FastClickUtil.isFastClick()) {
					return;
				}
				// Header views shift item positions. With one header present, position 1 maps to
				// messages index 0.
				int index=position - listView.getHeaderViewsCount();

				final Message msg = messages.get(index);

				// isservice 0 rows open a chat and require service 1. isservice 1 rows open a
				// screen chosen by servicetype. Any other value opens nothing and only sends the
				// count broadcast.
				if(msg.isservice == 0){
					MLog.i("permission","应用索引== 1 应用名称: 微信聊天  权限值："+mQihuaJni.SupportService(1));
					if (mQihuaJni.SupportService(1)==0){
						Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
						return;
					}
					// Cancels the notification with id 10010 before opening the chat.
					NotificationManagerCompat.from(getContext()).cancel(10010);
					Intent iMessageDetailActivity;
					// totype 0 opens a one-to-one chat from userInfor, and totype 1 opens a group
					// chat from chatGroup. For any other totype nothing is started.
					if (messages.get(index).totype == 0) {
						iMessageDetailActivity = new Intent(context, ChatMessageAcivity.class);
						iMessageDetailActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						iMessageDetailActivity.putExtra("User", messages.get(index).userInfor);
						// The extra is added only when the row's account equals the logged-in
						// user's own account.
						if(QIhuaAPP.getUserAccount(context).equals(messages.get(index).userInfor.Account))
							iMessageDetailActivity.putExtra("fileHelper", 1);
						startActivity(iMessageDetailActivity);
						final String userAccount = messages.get(index).userInfor.Account;
						// SeeMessage runs on a separate thread after the chat screen is started,
						// so the tap handler does not wait on that call.
						new Thread() {
							@Override
							public void run() {
								super.run();
								mQihuaJni.SeeMessage(userAccount);
							}
						}.start();
					} else if (messages.get(index).totype == 1) {
						iMessageDetailActivity = new Intent(context, ChatMessageAcivity.class);
						iMessageDetailActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						iMessageDetailActivity.putExtra("ChatGroup", messages.get(index).chatGroup);
						startActivity(iMessageDetailActivity);
						final String groupAccount = messages.get(index).chatGroup.GroupAccount;
						new Thread() {
							@Override
							public void run() {
								super.run();
								mQihuaJni.SeeMessage(groupAccount);
							}
						}.start();
					}
				}else if(msg.isservice == 1)
				{
					// Each case that checks SupportService returns early with a toast when the
					// result is 0, which also skips the count broadcast at the end. Cases 17, 18
					// and 19 have no check, and an unmatched servicetype opens nothing.
					switch (msg.servicetype){
						case 0:{//公告
							if (mQihuaJni.SupportService(4)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(context, AnnouncementListActivity.class);
							startActivity(intent);
							break;
						}
						case 1:{//调查投票
							if (mQihuaJni.SupportService(7)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(context,SurveyMainActivity.class);
							startActivity(intent);
							break;
						}
						case 2:{//文件
							if (mQihuaJni.SupportService(3)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(context, NotificationMainListActivity.class);
							startActivity(intent);
							break;
						}
						case 3:{//新闻
							if (mQihuaJni.SupportService(2)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(context, NewsofMoreActivity.class);
							startActivity(intent);
							break;
						}
						case 4:{//语音通话
							if (mQihuaJni.SupportService(17)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							// Unread calls are cleared before the call-record screen opens.
							mQihuaJni.ClearUnReadCall();
							Intent intent = new Intent(context, VoIPofMoreActivity.class);
							startActivity(intent);
							break;
						}
						case 5:{//电话会议
							if (mQihuaJni.SupportService(5)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(context, MeetingofMoreActivity.class);
							startActivity(intent);

							break;
						}
						case 6:{//新闻审批
							if (mQihuaJni.SupportService(2)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							// This row needs both the news service and a non-zero result from
							// GetApproveAuth; either failing stops with its own toast.
							if (mQihuaJni.GetApproveAuth()==0){
								Toast.makeText(context,"您没有权限",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(context, AuditActivity.class);
							startActivity(intent);
							break;
						}
						case 7:{//电话通知
							if (mQihuaJni.SupportService(9)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(context, TelNoticeActivity.class);
							startActivity(intent);
							break;
						}
						case 8:{//提醒
							if (mQihuaJni.SupportService(10)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(context, RemindActivity.class);
							startActivity(intent);
							break;
						}
						case 9:{//短消息
							// Opens if either service 2 or service 13 is enabled; it is refused
							// only when both return 0.
							if (mQihuaJni.SupportService(2)==0&&mQihuaJni.SupportService(13)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent  =new Intent(getActivity(), AppMessageActivity.class);
							startActivity(intent);

							break;
						}
						case 10:{//会议通知
			    			if (mQihuaJni.SupportService(13)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent  =new Intent(getActivity(), MeetingNoticeActivity.class);
							startActivity(intent);
							break;
						}
						case 11:{//会议纪要
			    			if (mQihuaJni.SupportService(13)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent  =new Intent(getActivity(), MeetingMinutesActivity.class);
							startActivity(intent);

							break;
						}
						case 12:{
							if (mQihuaJni.SupportService(11)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent  =new Intent(getActivity(), NoticeFlowActivity.class);
							startActivity(intent);
							break;
						}
						case 13:{
							// Refused only when all three services (11, 201 and 13) return 0.
							if (mQihuaJni.SupportService(11)==0 && mQihuaJni.SupportService(201)==0 && mQihuaJni.SupportService(13)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent  =new Intent(getActivity(), ApprovalMsgActivity.class);
							startActivity(intent);
							break;
						}
						case 14:{//日程记录
			    			if (mQihuaJni.SupportService(18)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent  =new Intent(getActivity(), ScheduleRecordActivity.class);
							startActivity(intent);
							break;
						}
						case 15:{//日程提醒
			    			if (mQihuaJni.SupportService(18)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent  =new Intent(getActivity(), ScheduleRemindListActivity.class);
							startActivity(intent);
							break;
						}
						case 16:{
							if (mQihuaJni.SupportService(19)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent  =new Intent(getActivity(), MessageApplyActivity.class);
							startActivity(intent);
							break;
						}
						case 17:{//会议签到
							Intent intent  =new Intent(getActivity(), MeetingSingInListActivity.class);
							startActivity(intent);
							break;
						}
						case 18:{//信息采集
							Intent intent  =new Intent(getActivity(), InfoColltectListActivity.class);
							startActivity(intent);
							break;
						}
						case 19:{
							Intent intent  =new Intent(getActivity(), ReportInfoListActivity.class);
							startActivity(intent);
							break;
						}
						case 20:{//会议室预约
							if (mQihuaJni.SupportService(156)==0){
								Toast.makeText(context,"您未开通此服务",Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent  =new Intent(getActivity(), MessageBoardroomActivity.class);
							startActivity(intent);
							break;
						}
					}
				}
				// Reached only when no early return fired, so refused rows leave the count
				// broadcast unsent.
				IsVisNew();
			}
			
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// No fast-click filter here. A new popup is built for each long-press and replaces
				// the one stored in menuPushPopup.
				int index=position - listView.getHeaderViewsCount();
				final Message msg = messages.get(index);
				int[] location = new int[2];
				menuPushPopup = makeDownPopupMenu(msg,index);
				view.getLocationOnScreen(location);
				// The popup is placed at the row's left edge, and getYOffSet lifts its y position
				// above the row.
				menuPushPopup.showAtLocation(view, Gravity.NO_GRAVITY,location[0], getYOffSet(getActivity(),location[1]));
				return true;
			}
		});

		// First load once the adapter and listeners are in place.
		refrushMessageDatas();
	}

	private void IsVisNew() {
		if(context==null){
            return;
        }
		Intent intent = new Intent();
		// Sent with no extras; receivers only learn that a recount is wanted.
		intent.setAction("com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Clearing the listener stops DataRefrush from reaching this fragment.
		mQihuaJni.messageListLitener = null;
		try {
			// Wrapped in a try so a failed unregister still nulls the views in finally. Once they
			// are null, any refresh still queued skips its UI block.
			broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			listView = null;
			empty_view = null;
		}
		super.onDestroy();
	}

	/**
	 * Created at construction, so it belongs to the constructing thread's looper; every list
	 * mutation in refrushMessageDatas is posted through it.
	 */
	private Handler mhHandler = new Handler();

	@Override
	public void DataRefrush() {
		if(context==null){
            return;
        }
		// Waits 50 ms on mhHandler before refreshing, and the query itself still runs on the
		// worker.
		mhHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refrushMessageDatas();
			}
		}, 50);

	}

	@Override
	public void HanderRecvMsg(int msgId, int iWnd, int wParam, String plParam, String type, String messageId) {
		super.HanderRecvMsg(msgId, iWnd, wParam, plParam, type, messageId);

		// Each id in this group only triggers a refresh; nothing else differs between them.
		switch (msgId) {
			case 100004:
			case 100021:
			case 100029:
			case 100030:
			case 100032:
			case 100033:
			case 100036:
			case 100039:
			case 100046:
			case 100047:
			case 100049:
			case 100050:
			case 100054:
			case 100055:
			case 100059:
			case 100302:
			case 100303:
			case 100304:
			case 100306:
			case 200004:
			case 200015:
			case 200020:
			case 200023:
			case 200031:
			case 200032:
			case 200207:
			case 200307:
			case 200400:
			case 200600:
			case 200620:
			case 200700:
			case 200800:
			case 200803:
			case 200900:
			case 201200:
			case 201201:
			case 201202:
			case 201204:
			case 201205:

				refrushMessageDatas();
				break;
			
			case 100024:
				//1：PC 端已登录，0：未登录
				int result = mQihuaJni.IsDeviceLogin(1);
				// Any result other than 1 or 0 leaves both the header and the adapter flag
				// unchanged.
				if(result==1) {
					adapter.setPcLogin(true);
					// 列表顶部显示 PC 已登录提示，点击进入 ClientLoginSettingActivity
					listView.removeHeaderView(client_login_hint_view);
					listView.addHeaderView(client_login_hint_view);
				} else if(result==0) {
					adapter.setPcLogin(false);
					listView.removeHeaderView(client_login_hint_view);
				}
				break;

			case 100038:
			case 200047:
			case 200048:
			case 200049:
			case 200203:
				// The pin button's loading dialog is dismissed there only when the pin limit is
				// hit. These ids are the other place in this class that dismisses a dialog, after
				// which the list is reloaded.
				dismissDialog();
				refrushMessageDatas();

				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Tapping the PC-login header opens the client login settings screen.
			case R.id.client_login_root:
				Intent intent = new Intent(getContext(),ClientLoginSettingActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Lower bound in pixels for the popup's y position, used by getYOffSet.
	 */
	public static final int POP_MIN_Y_OFFSET = 100;

	/**
	 * Builds the long-press menu for one row. It has a pin or unpin button and a delete button,
	 * and both act on msg through the native calls and the database.
	 */
	private PopupWindow makeDownPopupMenu(final Message msg, final int position) {
		/**
		 * 置顶的
		 *
		 */
		PopupWindow menuPopup = new PopupWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.menu_comment_pop_top, null);
		menuPopup.setContentView(view);
		Button btnTop = (Button) view.findViewById(R.id.btnTop);

		// An empty accountTop means the row is not pinned, and the same test picks the pin or
		// unpin path in the handler.
		if (TextUtils.isEmpty(msg.accountTop))
			btnTop.setText("置顶");
		else
			btnTop.setText("取消置顶");
		btnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog();

				// Pinning is refused when the database's pinned count is at or above
				// GetMaxTopNumber. For example, with a maximum of 5 and 5 rows already pinned, the
				// toast shows and nothing is added.
				if (TextUtils.isEmpty(msg.accountTop)){
					//置顶，判断是否超过最大置顶个数
					int topNumberMax = mQihuaJni.GetMaxTopNumber();
					if (DBServiceOfChatMessage.getInstance().getTopNumber() >= topNumberMax){
						showToast("不能超过最大置顶个数");
						dismissDialog();
					}else {
						if (msg.isservice==0){
							mQihuaJni.AddMessageTop(msg.account,0,msg.servicetype);
							// Local pin state is saved only for chat rows; service rows are pinned
							// through the native call alone.
							Save.putTopState(getActivity(),true,msg.account);
						}else if (msg.isservice==1)
							mQihuaJni.AddMessageTop(msg.account,1,msg.servicetype);
					}
				}else {
					//取消置顶
					if (msg.isserviceTop==0) {
						// Both unpin branches make the same DelMessageTop call. isserviceTop only
						// decides whether the local pin state is also cleared.
						mQihuaJni.DelMessageTop(msg.account, msg.isservice, msg.servicetype);
						Save.putTopState(getActivity(),false,msg.account);
					}else if (msg.isserviceTop==1)
						mQihuaJni.DelMessageTop(msg.account, msg.isservice, msg.servicetype);
				}
				// The rows are not changed here; the new pin state appears after a later refresh.
				adapter.notifyDataSetChanged();
				menuPushPopup.dismiss();
			}
		});

		final Button btn_del = (Button) view.findViewById(R.id.btnDelete);
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A pinned row is unpinned first, so deleting it does not leave a pin entry
				// behind.
				if (!TextUtils.isEmpty(msg.accountTop)){
					if (msg.isserviceTop==0){
						mQihuaJni.DelMessageTop(msg.account, msg.isservice, msg.servicetype);
						Save.putTopState(getActivity(),false,msg.account);
					}else if (msg.isserviceTop==1)
						mQihuaJni.DelMessageTop(msg.account, msg.isservice, msg.servicetype);
				}

				// Chat rows lose their draft and are deleted by account. Service rows are deleted
				// by msgid.
				if (msg.isservice==0){
					messageDraftUtil.setMessageDraft(msg.account,null,0);

					DBServiceOfChatMessage.getInstance().DeleteServiceMessageAcount(msg.account);
				} else if (msg.isservice==1)
					DBServiceOfChatMessage.getInstance().DeleteServiceMessage(msg.msgid);
				// At most one removal happens. If the row is no longer in the list, nothing is
				// removed and the reload still runs.
				for (int i = 0; i < messages.size(); i++) {
					// Compares object identity, not equals(). A refresh that rebuilt the list
					// since the popup opened will not match this msg.
					if (messages.get(i) == msg) {
						messages.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();

				// Reloads from the database so the list reflects the deletion and any unpin.
				refrushMessageDatas();
				menuPushPopup.dismiss();
			}
		});

		// Focusable and outside-touchable, with a transparent background drawable set, so a tap
		// outside closes the popup.
		menuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		menuPopup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setFocusable(true);
		menuPopup.setTouchable(true);
		menuPopup.setOutsideTouchable(true);

		return menuPopup;
	}


	/**
	 * Lifts the popup by the pixel value DataTools.dip2px returns for 50, with a floor of
	 * POP_MIN_Y_OFFSET. If that value is 100, a displayY of 600 gives 500, and a displayY of 150
	 * gives 50, which is raised to 100.
	 */
	private int getYOffSet(Context context, int displayY) {
		int dp50 = DataTools.dip2px(context, 50);
		int newDisplayY = displayY - dp50;
		return newDisplayY >= POP_MIN_Y_OFFSET ? newDisplayY : POP_MIN_Y_OFFSET;
	}
}
