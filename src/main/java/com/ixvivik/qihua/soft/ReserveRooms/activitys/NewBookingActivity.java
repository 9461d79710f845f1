/*
 * Runs the screen for creating or editing a meeting-room booking: it fills the form from intent
 * extras (a chosen room and time slot, or an existing order), lets the user pick the date, time
 * interval and room, and then submits or saves the booking as a draft. initDate takes a snapshot
 * of the loaded values, and isBookingUnchanged compares against it when the user leaves, so
 * setDraft can decide whether to offer saving. Each server call goes through the shared thisMouth
 * helper, and its response callback reads the dragflag field to choose the toast text and the next
 * screen. Before a final submit, dateClash checks the chosen interval against the orders already
 * on the room's boardRoom record.
 */
package com.ixvivik.qihua.soft.ReserveRooms.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.soft.ReserveRooms.utils.TimeHelp;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.datepicker.PickerType;
import com.ixvivik.qihua.view.datepicker.YxtTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

//新建预订
public class NewBookingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout booking_date_RL,booking_time_RL,booking_room_RL;
	private TextView booking_date_TV,booking_time_TV,booking_room_TV;
	private EditText booking_content;
	private ClearEditText booking_room_name_edtext,booking_persons;
	/**
	 * Parses the "yyyy-MM-dd HH:mm" strings built in dateCompare's callers, where a date label
	 * gets " HH:mm" appended.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
	/**
	 * The fields update and draft hold marker strings; only the exact values "update" and "draft"
	 * switch the save endpoint to the update action.
	 */
	private String date="",update="",start="",end="",draft="";
	String roomName = "";
	BoardRoomNew boardRoomNew = new BoardRoomNew();
	BoardRoomNew.BoardRoom tempboardRoom = boardRoomNew.new BoardRoom();
	int  roomid = 0;
	/**
	 * The room whose order list dateClash checks; it is set from the intent, from queryBoardroom's
	 * response or from the room picker result.
	 */
	private BoardRoomNew.BoardRoom boardRoom;
	private BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardRoomOrder;
	private ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRoomOrderArrayList;
	/**
	 * Helper for every server request here; setBoardAuthority takes a path, a parameter map, a
	 * callback and a context, and passes the raw response to Realization.requestUrl.
	 */
	ThisMouth thisMouth = new ThisMouth();
	/**
	 * Set to 1 by the draft save and 0 by submit just before the request; the response callbacks
	 * read it to pick their messages.
	 */
	private int dragflag;
	/**
	 * The old* fields are the baseline that isBookingUnchanged compares the current form against.
	 */
	private String oldSubject ="";
	private String oldDate  ="";
	private String oldTime  ="";
	private String oldRoomname  ="";
	private String oldpersoncount  ="";
	private String olddesc  ="";

	/**
	 * 新建预订界面
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_booking);
		initTitle("新建预订");
		initRightMenu("提交");
		date=TimeHelp.GetNowDate();
		initView();
		initDate();
	}

	/**
	 * 初始化数据
	 */
	public void initDate(){
		// The first extra shape: a room and time slot picked on another screen, which fixes the
		// date, start, end and room.
		if (getIntent().getSerializableExtra("boardRoom")!=null){
			boardRoom=(BoardRoomNew.BoardRoom)getIntent().getSerializableExtra("boardRoom");
			date=getIntent().getStringExtra("date");
			start=getIntent().getStringExtra("s");
			end=getIntent().getStringExtra("e");
			roomName =  boardRoom.roomname;
			roomid = boardRoom.roomid;
		}
		// The list is only read here when the extra exists; nothing else in this class reads it.
		if (getIntent().getParcelableArrayListExtra("boardRoomOrderArrayList")!=null){
			boardRoomOrderArrayList  =(ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean>) getIntent().getExtras().getSerializable("boardRoomOrderArrayList");
		}
		// The second shape: editing an existing order, so every form field is filled from the
		// order and its servid is later sent as orderid.
		if (getIntent().getSerializableExtra("boardRoomOrder")!=null){
			boardRoomOrder = (BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean)getIntent().getSerializableExtra("boardRoomOrder");
			update = getIntent().getStringExtra("update");
			draft = getIntent().getStringExtra("draft");
			date = boardRoomOrder.boardtime;
			start = boardRoomOrder.starttime;
			end = boardRoomOrder.stoptime;
			roomid = boardRoomOrder.roomid;
			// The room name comes from the local database by roomid; if no row is found, roomName
			// and roomid keep their earlier values.
			tempboardRoom = DBServiceOfBoardRoom.getInstance().getBoardRoomsByRoomid(boardRoomOrder.roomid);
			if ( tempboardRoom !=null){
				roomName = tempboardRoom.roomname;
				roomid =  tempboardRoom.id;
			}
			booking_room_name_edtext.setText(boardRoomOrder.subject);
			// A stored person count of "0" shows as an empty box, and the snapshot uses the same
			// rule, so an untouched box still counts as unchanged.
			booking_persons.setText(boardRoomOrder.personcount.equals("0")?"":boardRoomOrder.personcount);
			booking_content.setText(boardRoomOrder.desc);
			oldSubject = boardRoomOrder.subject;
			oldpersoncount = boardRoomOrder.personcount.equals("0")?"":boardRoomOrder.personcount;
			olddesc =  boardRoomOrder.desc;
		}
		booking_date_TV.setText(date);
		booking_time_TV.setText(start + "-" + end);
		booking_room_TV.setText(roomName);
		// With no room record passed in, the room's orders for this date are fetched, so that
		// dateClash has an order list to check.
		if (boardRoom==null){
			queryBoardroom(date);
		}
		// These snapshots are taken after all fields are filled, so isBookingUnchanged compares against
		// the loaded state and not against empty strings.
		oldDate = date;
		oldTime = start + "-" + end;
		oldRoomname = roomName;
	}

	/**
	 * 按时间查询当前会议室的预订状态
	 */
	private void queryBoardroom(String startTime){
		// The server gets roomid and the date string; the field date is passed in as startTime.
		Map<String ,String> parms = new HashMap<>();
		parms.put("roomid",roomid+"");
		parms.put("startTime", startTime);
		thisMouth.setBoardAuthority("/PZDF_MS_MOBILE/boardroom/getBoardroomOrdainInfoSingleApp.do?", parms, new ThisMouth.Realization() {
			@Override
			public void requestUrl(String response) {
				MLog.i("aaa", "str == " + response);
				BoardRoomNew info = JsonUtils.parseJsonWithGson(response, BoardRoomNew.class);
				// Only a non-empty data list replaces boardRoom, and the first entry is taken; a
				// failed or empty reply keeps the old record.
				if (info != null && info.data != null && info.data.size() != 0) {
					boardRoom=info.data.get(0);
					booking_room_TV.setText(boardRoom.roomname);
				}
			}
		}, NewBookingActivity.this);
	}

	/**
	 * 控件的定义
	 */
	private void initView() {
		booking_room_name_edtext= (ClearEditText) findViewById(R.id.booking_room_name_edtext);
		booking_date_TV=(TextView) findViewById(R.id.booking_date_TV);
		booking_time_TV=(TextView) findViewById(R.id.booking_time_TV);
		booking_room_TV=(TextView) findViewById(R.id.booking_room_TV);
		booking_persons=(ClearEditText) findViewById(R.id.booking_persons);
		booking_content=(EditText) findViewById(R.id.booking_content);
		booking_date_RL=(RelativeLayout) findViewById(R.id.booking_date_RL);
		booking_time_RL=(RelativeLayout) findViewById(R.id.booking_time_RL);
		booking_room_RL=(RelativeLayout) findViewById(R.id.booking_room_RL);
		booking_date_RL.setOnClickListener(this);
		booking_time_RL.setOnClickListener(this);
		booking_room_RL.setOnClickListener(this);
	}


	/**
	 * 日期选择
	 */
	private void selectTime(final View v) {
		// The placeholder hints count as "no date", so the picker opens without a preset.
		String date=((TextView)v).getText().toString().trim();
		if (date.equals("请选择(非必填)")||date.equals("请选择(必填)")){
			date = "";
		}
		new YxtTimePickerDialog.Builder(this).showClear(true)
				.setDate(date)
				.setPickerType(PickerType.PICKER_YMD).setDatePickerCallBack(new YxtTimePickerDialog.DatePickerCallBack() {
			@Override
			public void onCallBack(boolean enable, String time) {
				if (enable) {
					 // The date is checked at 23:59, so today can still be picked and only days
					 // that have fully passed are rejected.
					 if (dateCompare(time+" "+23+":"+59)) {
						 showToast("不能选择过期日期");
						 return;
					}
					// Picking the same date again changes nothing, so the chosen time interval is
					// kept.
					if (NewBookingActivity.this.date.equals(time)){
						return;
					}
					NewBookingActivity.this.date=time;
					// A new date clears the interval label and fetches that day's orders again;
					// rightMenuAction then needs a new time before submit.
					booking_time_TV.setText("");
					((TextView)v).setText(NewBookingActivity.this.date);
					queryBoardroom(NewBookingActivity.this.date);
				}
			}
			@Override
			public void clearCallBack() {
				((TextView)v).setText("");
			}
		}).show();

	}

	public void onClick(View v) {
		// The label "09:00-10:00" splits into two parts, which go to the picker screens as "s" and
		// "e"; an empty label gives one part, so no interval is passed on.
		String str = booking_time_TV.getText().toString();
		String[] stlist = str.split("-");
	   switch (v.getId()) {
		   case R.id.booking_date_RL:
			   //选择日期
			   selectTime(booking_date_TV);
			   break;
		   case R.id.booking_time_RL:
			   //选择时间段
			   Intent intent1 = new Intent(this, BoardroomIntervalActivity.class);
			   Bundle bundle1 = new Bundle();
			   bundle1.putSerializable("boardRoom", boardRoom);
			   bundle1.putString("date", date);
			   if (stlist.length==2){
				   intent1.putExtra("s", stlist[0]);
				   intent1.putExtra("e", stlist[1]);
			   }
			   bundle1.putInt("flag", 1);
			   intent1.putExtras(bundle1);
			   // Request code 22 is matched in onActivityResult, where the returned start and end
			   // are read.
			   startActivityForResult(intent1, 22);
			   break;
		   case R.id.booking_room_RL:
			   //选择会议室
			   Intent intent = new Intent(this, ChooseBoardroomActivity.class);
			   intent.putExtra("date", date);
			   if (stlist.length==2){
				   intent.putExtra("s", stlist[0]);
				   intent.putExtra("e", stlist[1]);
			   }
			   // Request code 21 is matched in onActivityResult, where the chosen room replaces
			   // roomName, roomid and boardRoom.
			   startActivityForResult(intent, 21);
			   break;
	   }

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode ==RESULT_OK){
			if (requestCode ==21){
				// A null room result leaves the current room as it is.
				BoardRoomNew.BoardRoom chosenRoom = (BoardRoomNew.BoardRoom)data.getSerializableExtra("boardRoom");
				if (chosenRoom!=null){
					roomName = chosenRoom.roomname;
					roomid = chosenRoom.roomid;
					booking_room_TV.setText(roomName);
					boardRoom = chosenRoom;
				}
			}
			if (requestCode ==22){
			   // The picked interval is written to the start and end fields, which the request and
			   // dateClash use, and also to the label.
			   start = data.getStringExtra("s");
			   end = data.getStringExtra("e");
				booking_time_TV.setText(start + "-" + end);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键:箭头返回  按钮事件中调用setDraft();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setDraft();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void titleBack() {
		// The title bar close button takes the same draft check as the back key.
		super.titleBack();
		//关闭按钮
		setDraft();
	}

	/**
	 * 保存为草稿
	 */
	private void setDraft(){
		//判断内容是否修改
			boolean unchanged = isBookingUnchanged();
			// An unchanged form closes at once, with no prompt and no request.
			if (unchanged){
				//内容没有修改 直接关闭
				finish();
				return;
			}
			
			//判断会议主题是否填写
			final String confname = booking_room_name_edtext.getText().toString();
			// Without a meeting name there is nothing to save, so the screen closes and the edits
			// are lost.
			if (TextUtils.isEmpty(confname)) {
				finish();
				return;
			}
			//获取参会人数
			final int count = booking_persons.getText().toString().equals("") ? 0 :
					Integer.parseInt(booking_persons.getText().toString());


		  final String confdesc =
				  !TextUtils.isEmpty(booking_content.getText().toString()) ? booking_content.getText().toString():"";

			//信息尚未提交 是否需要保存
			new UIAlertView().show("", "信息尚未提交，是否保存到“我的预订”?", "取消", "确定", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean enable) {
					if (enable) {
						// 数据有改变则提交
						showLoadingDialog();
						//草稿为1
						dragflag = 1;
						//通过id修改对应的预订
						int servid = boardRoomOrder != null ? boardRoomOrder.servid : 0;
						Map<String, String> parms = new LinkedHashMap<>();
						parms.put("orderuserid", "" + mQihuaJni.GetUserID());
						parms.put("roomid", "" + roomid);
						parms.put("meetingname", confname);
						parms.put("boardtime", date);
						parms.put("starttime", start);
						parms.put("persons", "" + count);
						parms.put("stoptime", end);
						parms.put("meetingnameremark", confdesc);
						parms.put("draftflag", "1");
						parms.put("orderid", "" + servid);
						String actionPath ="";
						// A new booking is inserted, while an update or draft edit is updated,
						// with orderid set to the order's servid (0 for a new booking).
						if (update!=null&&update.equals("update")){
							actionPath = "/PZDF_MS_MOBILE/boardroom/updateBoardroomOrderInfo.do";
							}else {
							actionPath = "/PZDF_MS_MOBILE/boardroom/insertBoardroomOrderInfo.do";
							}
						if (draft!=null&&draft.equals("draft")){
							actionPath = "/PZDF_MS_MOBILE/boardroom/updateBoardroomOrderInfo.do";
						}
						thisMouth.setBoardAuthority(actionPath, parms, new ThisMouth.Realization() {
							@Override
							public void requestUrl(String str) {
								String result = thisMouth.getJsonResult(str, "code");
								MLog.i("aaa","result = "+result);
								dismissDialog();
								// On success the dragflag value decides the next screen: the draft
								// path opens MyBookingsActivity, and a value of 0 pops
								// MeetingRoomBookEnterActivity and opens
								// BoardroomReservationActivity.
								if (result.equals("ok")) {
									if (dragflag == 0) {
										showToast("发送成功");
										ScreenManager.getScreenManager().popActivity(MeetingRoomBookEnterActivity.class);
										Intent intent = new Intent(NewBookingActivity.this, BoardroomReservationActivity.class);
										startActivity(intent);
										finish();
									} else {
										showToast("保存成功");
										Intent intent = new Intent(NewBookingActivity.this, MyBookingsActivity.class);
										startActivity(intent);
										finish();
									}
								}
								else {
									if (dragflag == 0) {
										showToast("发送失败");
									} else {
										showToast("保存失败");
									}
								}
							}
						}, NewBookingActivity.this);
					} else {
						finish();
					}
				}
			}, this);


	}

	/**
	 * 判断预约内容是否修改
	 *
	 */
	public boolean isBookingUnchanged(){

		// Each comparison uses the live form: the text boxes for name, persons and description,
		// and the fields for date, interval and room name.
		boolean dateSame = oldDate.equals(date);
		boolean timeSame = oldTime.equals(start+"-"+end);
		boolean subjectSame = oldSubject.equals(booking_room_name_edtext.getText().toString());
		boolean personCountSame = oldpersoncount.equals(booking_persons.getText().toString());
		boolean descSame = olddesc.equals(booking_content.getText().toString());
		boolean roomNameSame = oldRoomname.equals(roomName);
		// This returns true when nothing differs from the values loaded at start. A true result
		// means the form is unchanged.
		return dateSame&&timeSame&&subjectSame&&personCountSame&&descSame&&roomNameSame;
	}

	/**
	 * 提交
	 */
	@Override
	protected void rightMenuAction() {
		super.rightMenuAction();

		//判断会议主题是否填写
		final String confname = booking_room_name_edtext.getText().toString();
		// Checks run in order: meeting name, person count, a chosen time, an end time not yet
		// past, then no clash; the first failure shows its toast and stops.
		if (TextUtils.isEmpty(confname)) {
			showToast("请填写会议名称");
			return;
		}
		//判断参会人数是否填写
		if (booking_persons.getText().toString().equals("")) {
			showToast("请填写参会人数");
			return;
		}
		//获取参会人数
		final	int count = Integer.parseInt(booking_persons.getText().toString());

		String time=booking_time_TV.getText().toString();
		String[]  timelist=time.split("-");
		if (TextUtils.isEmpty(time)){
			showToast("请选择会议时间");
			return;
		}
		// The end part of the label is joined to the booking date, so with an end of 17:30 the
		// check is on "date 17:30" against the current time.
		if (timelist.length==2 && dateCompare(date+" "+timelist[1])) {
			showToast("会议结束时间不能小于当前时间");
			return;
		}
		//判断时间是否有冲突
		 if (dateClash()) {
			return;
		 }

		//非必填项  不必判断
		final String confdesc =
				!TextUtils.isEmpty(booking_content.getText().toString()) ? booking_content.getText().toString():"";

		// Only after the user confirms is the request sent, with draftflag "0".
		new UIAlertView().show("提示", "您确认要提交吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
			@Override
			public void onCallBack(boolean enable) {
				if (enable) {
					showLoadingDialog();
					//草稿为0
					dragflag = 0;
					//通过id修改对应的预订
					int servid = boardRoomOrder != null ? boardRoomOrder.servid : 0;
					Map<String, String> parms = new LinkedHashMap<>();
					parms.put("orderuserid", "" + mQihuaJni.GetUserID());
					parms.put("roomid", "" + roomid);
					parms.put("meetingname", confname);
					parms.put("boardtime", date);
					parms.put("starttime", start);
					parms.put("persons", "" + count);
					parms.put("stoptime", end);
					parms.put("meetingnameremark", confdesc);
					parms.put("draftflag", "0");
					parms.put("orderid", "" + servid);
					String actionPath ="";
					if (update!=null&&update.equals("update")){
						actionPath = "/PZDF_MS_MOBILE/boardroom/updateBoardroomOrderInfo.do";
					}else {
						actionPath = "/PZDF_MS_MOBILE/boardroom/insertBoardroomOrderInfo.do";
					}
					if (draft!=null&&draft.equals("draft")){
						actionPath = "/PZDF_MS_MOBILE/boardroom/updateBoardroomOrderInfo.do";
					}
					// This response only shows a toast and closes the screen; unlike the draft
					// save, it opens no other screen.
					thisMouth.setBoardAuthority(actionPath, parms, new ThisMouth.Realization() {
						@Override
						public void requestUrl(String str) {
							dismissDialog();
							String result = thisMouth.getJsonResult(str, "code");
							if (result.equals("ok")) {
									if (dragflag == 0) {
										showToast("发送成功");
										NewBookingActivity.this.finish();
									} else {
										showToast("保存成功");
										NewBookingActivity.this.finish();
									}
							} else {
									if (dragflag == 0) {
										showToast("发送失败");
									} else {
										showToast("保存失败");
									}
									}
						}
					}, NewBookingActivity.this);
				}
			}
		}, this);
	}




	/**
	 * 判断时间是否有冲突
	 * @return 有冲突返回true
	 */
	private boolean dateClash(){
		// With no room record, no clash is reported, because there is no order list to compare
		// against.
		if (boardRoom == null) {
			return false;
		}
		int ownServid = NewBookingActivity.this.boardRoomOrder != null ? NewBookingActivity.this.boardRoomOrder.servid : 0;
		for (BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardRoomOrder:boardRoom.boardroomOrderBeanList){
			// When editing, the order being edited is skipped, so that it doesn't clash with its
			// own old slot.
			if (ownServid != 0 && boardRoomOrder.servid == ownServid) {
				continue;
			}
			Integer existingStop= trimChar(boardRoomOrder.stoptime);
			Integer existingStart = trimChar(boardRoomOrder.starttime);
			Integer newStart= trimChar(start);
			Integer newEnd = trimChar(end);
			// Times become integers, so 09:00-10:00 is 900-1000; a new slot of 09:30-11:00 gives
			// 930<1000 and 1100>900, which is a clash, while 10:00-11:00 gives 1000<1000, which is
			// false, so back-to-back slots are allowed.
			if (newStart < existingStop&&newEnd>existingStart){
				// The toast names the clashing interval and the name of the person who booked it.
				String str = boardRoomOrder.starttime+"-"+boardRoomOrder.stoptime+"（"+boardRoomOrder.orderusername+")";
				showToast("与现有时间冲突:"+str);
				return true;
			}
		}
		return false;
	}


	/**
	 * 对比日期
	 *
	 * @param date1 参数1
	 * @return date1比当前时间更早 返回true
	 */
	private boolean dateCompare(String date1) {
		Date dateTo = null;
		try {
			dateTo = sdf.parse(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date now = new Date(System.currentTimeMillis());
		// Returns true when the parsed time is strictly earlier than the current time.
		return dateTo.getTime() < now.getTime();
	}
	@Override
	public void HanderRecvMsg(int handle_id, int handle_service_type, int result, String info, String url, String aduioPath) {
		super.HanderRecvMsg(handle_id, handle_service_type, result, info, url, aduioPath);
		// For these two handle ids the loading dialog shown by a submit or draft save is closed.
		switch (handle_id){
			case 201201:
			case 201202:
				//关闭loading
				dismissDialog();
				break;
		}
	}
	//去除字符串中的:
	public Integer trimChar(String time){
		// Removes the first colon: "14:05" becomes "1405" and then 1405. The input needs a colon,
		// and the hour and minute digits must form an integer; zero-padded minutes keep the values
		// in order for comparison.
		int index1 = time.indexOf(":");
		return Integer.parseInt(time.substring(0,index1)+time.substring(index1+1,time.length()));
	}
}
