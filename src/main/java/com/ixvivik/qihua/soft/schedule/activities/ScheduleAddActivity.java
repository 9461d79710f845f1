/*
 * Lets the user create a new schedule entry or edit one passed in the Intent. onCreate builds the
 * working `schedule`, fills the views from it, copies the views back with setSchedule and keeps a
 * snapshot in `tempSchedule`, so back() can detect edits. The repeat, reminder, repeat-end and
 * participant screens return through onActivityResult and write straight into `schedule`.
 * sendSchedule validates the form and, after confirmation, createSchedule pushes every field
 * through `mQihuaJni`. HanderRecvMsg then closes the screen when the reply code reports success.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *
 * 新建-编辑 日程
 *
 */
public class ScheduleAddActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes for the child screens, matched in onActivityResult. That method tests
	 * RecvUserHelper.DEFAULT_REQUEST_CODE first, so a code equal to it would be handled as a
	 * participant result.
	 */
	public static final int REQUEST_CODE_SCHEDULE_REPEAT = 101;
	public static final int REQUEST_CODE_SCHEDULE_REMIND = 102;
	public static final int REQUEST_CODE_SCHEDULE_REPEAT_END = 103;

	private RelativeLayout title_layout_leftRel_back;
	private RelativeLayout title_layout_rightRel_send;
	private ClearEditText edit_name;
	private EditText edit_content;
	private RelativeLayout rl_startTime,rl_stopTime,rl_repetition_parent,rl_remind_parent,rl_share_parent,repetition_finish_parent;
	private RecvUserHelper recvUserHelper;

	private TextView tv_start_time,tv_stop_time,tv_repetition,tv_remind,tv_share,tv_share_count,tv_finish_repetition;

	/**
	 * Working model that the views are read into and the reply is built from; initSchedule
	 * replaces this initial instance. `tempSchedule` is the unedited snapshot used by back().
	 */
	private Schedule schedule = new Schedule();
	private Schedule tempSchedule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_add);
		// Order matters: the views must exist before initScheduleView fills them. setSchedule runs
		// before the snapshot, so an untouched form compares equal to it in back().
		initSchedule();
		recvUserHelper = new RecvUserHelper();
		initView();
		initScheduleView();
		setSchedule();
		tempSchedule = schedule.generateTempSchedule(); //临时的变量
	}

	private void initSchedule(){
		// A serialized schedule in the Intent means edit mode; null means a new entry.
		schedule = (Schedule)getIntent().getSerializableExtra("schedule");
		if(schedule != null){
			((TextView)findViewById(R.id.title_layout_title)).setText("编辑日程");
		}
		String date = getIntent().getStringExtra("date");
		if(schedule == null){
			schedule = new Schedule();
			// With a date extra of form yyyy-MM-dd at 09:30, StartTime becomes "<date> 09:30:00"
			// and StopTime "<date> 10:30:00". At 23:30 the stop time rolls to the next day at
			// 00:30:00.
			if(!TextUtils.isEmpty(date)){ //传入日期时，开始时间为该日期加当前时刻，结束时间为一小时后
				long time = System.currentTimeMillis();
				String currentTime  = StringUtils.formatDateTime(new Date(time), " HH:mm");
				schedule.StartTime = date + currentTime + ":00";

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try{
					long timeStart = formatter.parse(schedule.StartTime).getTime();
					schedule.StopTime = formatter.format(new Date(timeStart+(1*60*60*1000)));
				}catch (ParseException e){
					e.printStackTrace();
				}
			}
			// New entries default to reminding when the event happens, with empty reminder text.
			schedule.RemindText = "";
			schedule.RemindType = ScheduleConfig.SCHEDULE_REMIND_HAPPEN;
		}
	}

	private void initView(){
		title_layout_leftRel_back = (RelativeLayout)findViewById(R.id.title_layout_leftRel_back);
		title_layout_rightRel_send = (RelativeLayout)findViewById(R.id.title_layout_rightRel_send);

		rl_startTime = (RelativeLayout)findViewById(R.id.start_parent);
		rl_stopTime = (RelativeLayout)findViewById(R.id.stop_parent);
		rl_repetition_parent = (RelativeLayout)findViewById(R.id.repetition_parent);
		rl_remind_parent = (RelativeLayout)findViewById(R.id.remind_parent);
		rl_share_parent = (RelativeLayout)findViewById(R.id.share_parent);
		repetition_finish_parent = (RelativeLayout)findViewById(R.id.repetition_finish_parent);

		title_layout_leftRel_back.setOnClickListener(this);
		title_layout_rightRel_send.setOnClickListener(this);
		rl_startTime.setOnClickListener(this);
		rl_stopTime.setOnClickListener(this);
		rl_repetition_parent.setOnClickListener(this);
		rl_remind_parent.setOnClickListener(this);
		rl_share_parent.setOnClickListener(this);
		repetition_finish_parent.setOnClickListener(this);

		tv_start_time = (TextView)findViewById(R.id.start_time);
		tv_stop_time = (TextView)findViewById(R.id.stop_time);
		tv_repetition = (TextView)findViewById(R.id.tv_repetition);
		tv_remind = (TextView)findViewById(R.id.tv_remind);
		tv_share = (TextView)findViewById(R.id.tv_share);
		tv_share_count = (TextView)findViewById(R.id.tv_share_count);
		tv_finish_repetition = (TextView)findViewById(R.id.tv_finish_repetition);

		edit_name = (ClearEditText)findViewById(R.id.edit_name);
		edit_content = (EditText)findViewById(R.id.edit_content);
	}

	private void initScheduleView(){
		// No start time happens only for a new entry opened without a date. The view then shows
		// now and now plus one hour, both to the minute.
		if(TextUtils.isEmpty(schedule.StartTime)){
			long currentTime = System.currentTimeMillis();
			tv_start_time.setText(StringUtils.formatDateTime(new Date(currentTime), "yyyy-MM-dd HH:mm"));
			tv_stop_time.setText(StringUtils.formatDateTime(new Date(currentTime+(1*60*60*1000)),"yyyy-MM-dd HH:mm"));
		}else{
			// Keeps the first 16 characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm",
			// the format the picker and checkScheduleEnable use.
			tv_start_time.setText(schedule.StartTime.substring(0, 16));
			tv_stop_time.setText(schedule.StopTime.substring(0, 16));
		}
		if(!TextUtils.isEmpty(schedule.Subject)){
			edit_name.setText(schedule.Subject);
		}
		if(!TextUtils.isEmpty(schedule.Content)){
			edit_content.setText(schedule.Content);
		}
		// Stored participants are a comma-separated id list, resolved on a background thread in
		// setRecvUsers.
		if(!TextUtils.isEmpty(schedule.RecvUser)) {
			setRecvUsers(schedule.RecvUser);
		}else{ //新建日程时，默认参与者为自己
			recvUserHelper.initSelf();
			setDeptLabelText();
		}

		setRepeatView();
		setRemindView();
	}

	private void setRemindView(){
		String remindText = "";
		// Turns RemindType into display text. The BEFORE case formats RemindText through
		// ScheduleConfig and adds "前". An unknown type leaves the label empty.
		switch (schedule.RemindType){
			case ScheduleConfig.SCHEDULE_REMIND_NONE:
				remindText = "不提醒";
				break;
			case ScheduleConfig.SCHEDULE_REMIND_DEFINE:
				remindText = schedule.RemindText;
				break;
			case ScheduleConfig.SCHEDULE_REMIND_BEFORE:
				remindText = ScheduleConfig.getRemindBeforeTime(schedule.RemindText) + "前";
				break;
			case ScheduleConfig.SCHEDULE_REMIND_HAPPEN:
				remindText = "事件发生时";
				break;
		}
		tv_remind.setText(remindText);
	}

	private void setRepeatView(){
		// The repeat-end row is hidden first and shown again only for week or month repeats. The
		// switch runs only when RepeatText is non-empty or RepeatLast is 1. REPEAT_NONE leaves
		// tv_repetition unchanged.
		repetition_finish_parent.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(schedule.RepeatText) || schedule.RepeatLast == 1){
			switch (schedule.RepeatType){
				case ScheduleConfig.REPEAT_NONE:

					break;
				case ScheduleConfig.REPEAT_WEEK:
					repetition_finish_parent.setVisibility(View.VISIBLE); //结束重复
					tv_finish_repetition.setText(getRepeatEndText());
					tv_repetition.setText(getWeekRepeatInfo(schedule.RepeatText));
					break;
				case ScheduleConfig.REPEAT_MONTH:
					repetition_finish_parent.setVisibility(View.VISIBLE); //结束重复
					tv_finish_repetition.setText(getRepeatEndText());
					tv_repetition.setText(ScheduleConfig.getMonthRepeatInfo(schedule.RepeatText,schedule.RepeatLast));
					break;
				case ScheduleConfig.REPEAT_DEFINE:
					tv_repetition.setText(ScheduleConfig.getCalendarRepeatInfo(schedule.RepeatText));
					break;
			}
		}
	}

	private String getRepeatEndText(){
		String str = "";
		// For a count, EndText "5" gives "5次". For a date, EndText is shown as is. Any other
		// EndType yields "".
		switch (schedule.EndType){
			case ScheduleConfig.REPEAT_FINISH_NONE:
				str = "从不";
				break;
			case ScheduleConfig.REPEAT_FINISH_COUNT:

				str = schedule.EndText+"次";
				break;
			case ScheduleConfig.REPEAT_FINISH_DATE:
				str = schedule.EndText;
				break;
		}
		return str;
	}

	private String getWeekRepeatInfo(String RepeatText) {
		// Passes the localized weekday names so ScheduleConfig can build the weekly description.
		return ScheduleConfig.getWeekRepeatInfo(RepeatText, getResources().getStringArray(R.array.repeat_weeks));
	}

	private void setRecvUsers(final String recvusers){
		// Database lookups run off the UI thread, and the view updates are posted back with
		// runOnUiThread. The posted code runs after onCreate has assigned `tempSchedule`.
		Thread thread = new Thread() {
			public void run() {
				final ArrayList<UserInfor> arr = getRecvUsers(recvusers);
				runOnUiThread(new Runnable() {
					public void run() {
						recvUserHelper.setWorksArray(arr);
						// Writing the loaded ids into the snapshot too keeps the asynchronous load
						// from counting as a user edit in back().
						tempSchedule.RecvUser = recvUserHelper.getRecvUsers();
						setDeptLabelText();
						dismissDialog();
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * 根据ID获取user信息，本地数据库无的数据不处理
	 * @param RecvUsers  格式：2,3,4,6
	 */
	protected ArrayList<UserInfor> getRecvUsers(String RecvUsers){
		ArrayList<UserInfor> arrUser = new ArrayList<UserInfor>();
		if(TextUtils.isEmpty(RecvUsers)){
			return arrUser;
		}
		// "2,3,4,6" yields four lookups. Ids with no local record are skipped, so the result can
		// be shorter than the list. A non-numeric piece makes Integer.valueOf throw
		// NumberFormatException, which this method does not catch.
		String[] arrID = RecvUsers.split(",");
		for(int i=0;i<arrID.length;i++){
			String strID = arrID[i];
			UserInfor user = dbSevice.getUserInfor(Integer.valueOf(strID).intValue());
			if(user != null){
				arrUser.add(user);
			}
		}
		return arrUser;
	}

	private void selectDate(final View view,boolean isHaveClear){
		// Hides the keyboard so it does not cover the picker.
		ConUtil.hideKeyBoard(this,title_layout_leftRel_back);

		// The label's current text seeds the picker. The chosen value is written back into the
		// same TextView, which is where setSchedule reads it.
		String str = ((TextView)view).getText().toString();
		if(str == null){
			str = "";
		}
		QihuaDatePickerDialog dialog = new QihuaDatePickerDialog(isHaveClear);
		dialog.showPickerView(this,str, new QihuaDatePickerDialog.DatePickerCallBack() {
			@Override
			public void onCallBack(boolean isOK, String strTime) {
				// Only a confirmed choice replaces the text; cancelling keeps the previous time.
				if(isOK){
					((TextView)view).setText(strTime);
				}
			}

			@Override
			public void clearCallBack() {
				((TextView)view).setText("请选择(非必填)");
			}
		});
	}

	private void setDeptLabelText(){
		String strDeptLabel = recvUserHelper.getLabel();
		int user_count = recvUserHelper.getCount();
		// A count of 3 shows "3人"; zero shows nothing next to the label.
		tv_share.setText("" + strDeptLabel);
		if(user_count>0) {
			tv_share_count.setText(user_count + "人");
		}else{
			tv_share_count.setText("");
		}
	}

	private void chooseRecvUser(){
		// Ignores rapid repeat taps so the chooser does not open twice. onActivityResult reads the
		// selection from ChooseHelper.allSelectedUser.
		if(FastClickUtil.isFastClick()){
			return;
		}
		recvUserHelper.chooseUser(this, Message_Choose.class, "schedule");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_layout_leftRel_back:
				back();
				break;
			case R.id.title_layout_rightRel_send:
				sendSchedule();
				break;
			case R.id.share_parent: //选择人员
				chooseRecvUser();
				break;
			case R.id.start_parent: //选择开始时间
				selectDate(tv_start_time,false);
				break;
			case R.id.stop_parent:  //选择结束时间
				selectDate(tv_stop_time,false);
				break;
			case R.id.repetition_parent: //设置重复
				repeatSetting();
				break;
			case R.id.repetition_finish_parent://重复结束
				setRepeatEnd();
				break;
			// Passes the current reminder settings; the chosen values come back under
			// REQUEST_CODE_SCHEDULE_REMIND.
			case R.id.remind_parent:
				//提醒
				Intent intent = new Intent(this, RemindViewActivity.class);
				intent.putExtra("RemindType",schedule.RemindType);
				intent.putExtra("RemindText",schedule.RemindText);
				startActivityForResult(intent,REQUEST_CODE_SCHEDULE_REMIND);
				break;
		}
	}

	private void setRepeatEnd(){
		Intent intent = new Intent(this,ScheduleRepeatFinishActivity.class);
		intent.putExtra("endType",schedule.EndType);
		intent.putExtra("endText",schedule.EndText);
		startActivityForResult(intent,REQUEST_CODE_SCHEDULE_REPEAT_END);
	}

	private void back(){
		ConUtil.hideKeyBoard(this,title_layout_leftRel_back);
		// Syncs the views into `schedule` first, so the comparison reflects on-screen edits. An
		// unchanged form closes at once; otherwise the user must confirm discarding.
		setSchedule();
		if(!schedule.isChanged(tempSchedule)){
			finish();
			return;
		}
		new UIAlertView().show("提示", "确定取消本次操作吗？","取消","确定", new UIAlertView.AlertCallBack() {
			@Override
			public void onCallBack(boolean isOKBtn) {
				if(isOKBtn){
					finish();
				}
			}
		},this);
	}

	private void sendSchedule(){
		ConUtil.hideKeyBoard(this, title_layout_leftRel_back);
		// A return value of 0 is treated as no connection, and the send stops before anything is
		// read or validated.
		if(Utility.isNetworkAvailable(this)==0){
			showToast("请检查网络是否打开");
			return;
		}
		setSchedule();
		if(checkScheduleEnable()){
			String confirmStr = "";
			// A non-zero ServID marks an existing entry, which picks both the prompt and the send
			// path in createSchedule.
			if(schedule.ServID != 0){//编辑
				confirmStr = "您确认修改日程吗？";
			}else{
				confirmStr = "您确认创建日程吗？";
			}

			new UIAlertView().show("提示", confirmStr,"取消","确定", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean isOKBtn) {
					if(isOKBtn){
						// The loading dialog is dismissed in HanderRecvMsg when the reply arrives.
						showLoadingDialog();
						createSchedule();
					}
				}
			},this);
		}
	}

	/**
	 * 把界面上的数据以schedule的格式赋予schedule
	 */
	private void setSchedule(){
		schedule.Subject = edit_name.getText().toString();
		schedule.StartTime = tv_start_time.getText().toString();
		schedule.StopTime = tv_stop_time.getText().toString();
		schedule.Content = edit_content.getText().toString();
		schedule.RecvUser = recvUserHelper.getRecvUsers();
		// Null texts are turned into "", so the values sent and compared are never null.
		schedule.RemindText = TextUtils.isEmpty(schedule.RemindText)?"":schedule.RemindText;
		schedule.RepeatText = TextUtils.isEmpty(schedule.RepeatText)?"":schedule.RepeatText;
		schedule.EndText = TextUtils.isEmpty(schedule.EndText)?"":schedule.EndText;
	}

	private boolean checkScheduleEnable(){
		if(TextUtils.isEmpty(schedule.Subject)){
			Toast.makeText(this,"请填写日程名称",Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(schedule.RecvUser)){
			Toast.makeText(this,"请填选择分享范围",Toast.LENGTH_SHORT).show();
			return false;
		}
		// The pattern matches the 16-character view text, and SimpleDateFormat.parse ignores
		// trailing characters. If either time fails to parse, the order check is skipped. A stop
		// equal to the start passes; 09:59 against 10:00 is rejected.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date startTime = null;
		Date endTime = null;
		try{
			startTime = formatter.parse(schedule.StartTime);
			endTime = formatter.parse(schedule.StopTime);
		}catch (ParseException e){
			e.printStackTrace();
		}

		if(startTime != null && endTime != null) {
			//结束时间要大于或等于开始时间
			long stopTime = endTime.getTime();
			long time = startTime.getTime();
			if(stopTime<time){
				showToast("结束时间不能小于开始时间");
				return false;
			}
		}

		if(schedule.EndType == ScheduleConfig.REPEAT_FINISH_DATE) {//判断重复结束时间
			Date date = null;
			try {
				// "yyyy-MM-dd 00:00:00" parses as midnight of that day, and the extra ":00" is
				// ignored. An end date on the start's own day is therefore earlier than a 09:00
				// start and is rejected.
				date = formatter.parse(schedule.EndText + " 00:00:00");//重复结束时间
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(startTime != null && date != null){
				if (date.getTime()<startTime.getTime()){//重复结束时间不能小于开始时间
					showToast("重复结束时间不能小于开始时间");
					return false;
				}
			}

			// The repeat-end date must also be strictly later than now. An unparseable EndText
			// leaves `date` null and is rejected here.
			if(date == null || date.getTime()<=System.currentTimeMillis()){
				showToast("重复结束时间不能小于当前时间");
				return false;
			}
		}

		return  true;
	}

	private void createSchedule(){
		int scheduleParam;
		if(schedule.ServID != 0){//编辑
			// Editing builds the request from the local ID; creating gets a new handle back. Each
			// following call attaches one field under a fixed index, with string and int values
			// going through separate setters.
			scheduleParam = mQihuaJni.CreateModifySchema(schedule.ID, schedule.Subject,schedule.Content);
		}else{
			scheduleParam = mQihuaJni.CreateSchema(schedule.Subject,schedule.Content);
		}
		mQihuaJni.SetScheduleParam(scheduleParam,1,schedule.RecvUser);
		mQihuaJni.SetScheduleParam(scheduleParam,2,schedule.StartTime);
		mQihuaJni.SetScheduleParam(scheduleParam,3,schedule.StopTime);
		mQihuaJni.SetScheduleParam(scheduleParam,5,schedule.RepeatText);
		mQihuaJni.SetScheduleIntParam(scheduleParam,4,schedule.RepeatType);
		mQihuaJni.SetScheduleIntParam(scheduleParam,6,schedule.RepeatLast);
		mQihuaJni.SetScheduleIntParam(scheduleParam,7,schedule.RemindType);

		mQihuaJni.SetScheduleParam(scheduleParam,8,schedule.RemindText);
		mQihuaJni.SetScheduleIntParam(scheduleParam,9,schedule.EndType);
		mQihuaJni.SetScheduleParam(scheduleParam,10,schedule.EndText);
		if(schedule.ServID != 0){//编辑
			// Edits are sent by schedule ID and new entries by the handle; the reply arrives in
			// HanderRecvMsg.
			mQihuaJni.SendModifySchedule(schedule.ID);
		}else{
			mQihuaJni.SendSchedule(scheduleParam);
		}

	}

	//日程重复设置
	/*
	RepeatText：重复设置数据
    RepeatType：0 不重复 1 按星期重复 2 按月重复 3 按日历重复
	 */
	private void repeatSetting(){
		Intent intent = new Intent(this, ScheduleRepeatSettingActivity.class);
		// Sends the current repeat settings so the settings screen opens pre-filled.
		intent.putExtra("repeatType",schedule.RepeatType);
		intent.putExtra("repeatText", schedule.RepeatText);
		intent.putExtra("repeatLast", schedule.RepeatLast);
		startActivityForResult(intent, REQUEST_CODE_SCHEDULE_REPEAT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RecvUserHelper.DEFAULT_REQUEST_CODE) {
			if(resultCode==RESULT_OK)
			{
				// Copies the shared static selection with clone(), so later changes to that list
				// do not alter this helper's array.
				recvUserHelper.setWorksArray((ArrayList) ChooseHelper.allSelectedUser.clone());
				setDeptLabelText();
			}
		}else if(requestCode == REQUEST_CODE_SCHEDULE_REMIND){ //提醒设置
			// The child screens are expected to finish with result code 0, the value of
			// RESULT_CANCELED, so a RESULT_OK (-1) result is ignored by these branches. A null
			// Intent is ignored as well.
			if(resultCode == 0) {
				if(data==null){
					return;
				}
				int RemindType = data.getIntExtra("RemindType",0);
				String RemindText = data.getStringExtra("RemindText");
				tv_remind.setText(data.getStringExtra("RemindInfo"));
				schedule.RemindText = RemindText;
				schedule.RemindType = RemindType;
			}
		}else if(requestCode == REQUEST_CODE_SCHEDULE_REPEAT){ //日程重复设置
			if(resultCode == 0) {
				if(data==null){
					return;
				}
				String repeatInfo = data.getStringExtra("repeatInfo");
				String repeatText = data.getStringExtra("repeatText");
				int RepeatType = data.getIntExtra("repeatType",0);
				int RepeatLast = data.getIntExtra("repeatLast",0);
				String endText = data.getStringExtra("endText");
				int endType = data.getIntExtra("endType",0);
				// The repeat screen also returns end type and text, so both are stored here.
				// setRepeatView then redraws, and for week, month and custom repeats it overwrites
				// the text just set.
				if(RepeatType == ScheduleConfig.REPEAT_NONE){
					tv_repetition.setText("不重复");
				}else{
					tv_repetition.setText(repeatInfo);
				}
				schedule.RepeatText = repeatText;
				schedule.RepeatType = RepeatType;
				schedule.RepeatLast = RepeatLast;
				schedule.EndType = endType;
				schedule.EndText = TextUtils.isEmpty(endText)?"":endText;
				setRepeatView();
			}

		}else if(requestCode == REQUEST_CODE_SCHEDULE_REPEAT_END){ //重复结束时间设置
			if(resultCode == 0) {
				if(data==null){
					return;
				}
				String endText = data.getStringExtra("endText");
				int endType = data.getIntExtra("endType",0);
				// Only the end settings change here; setRepeatView refreshes the end row and the
				// repeat description.
				schedule.EndType = endType;
				schedule.EndText = TextUtils.isEmpty(endText)?"":endText;
				setRepeatView();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same discard confirmation as the title-bar
		// button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void HanderRecvMsg(int MsgType, int wparam, int id, String strUser,String strDetail, String nDetail) {
		super.HanderRecvMsg(MsgType, wparam, id, strUser, strDetail, nDetail);
		switch (MsgType){
			// 200801 is the create reply and 200804 the modify reply. A wparam of 0 returns result
			// 0 to the caller and closes the screen. Any other value shows a toast and keeps the
			// form open, so the user can send again.
			case 200801://日程添加
				dismissDialog();
				if(wparam == 0){//处理成功
					setResult(0);
					finish();
				}else{
					Toast.makeText(this, "新建日程失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 200804: //修改日程
				dismissDialog();
				if(wparam == 0){//处理成功
					setResult(0);
					finish();
				}else{
					Toast.makeText(this, "修改日程失败", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
