/*
 * Lets the user choose a repeat rule (none, weekly, monthly or a custom set of dates) and returns
 * it to the caller as intent extras. The current rule arrives as repeatType, repeatText and
 * repeatLast extras and is restored into one of three pre-built sub-views; the checked list row
 * picks which sub-view is shown. Confirming a weekly or monthly rule first opens
 * ScheduleRepeatFinishActivity for an end condition, whose reply comes back through
 * onActivityResult and then triggers setRepeat; other types call setRepeat directly. setRepeat
 * puts the chosen values into the result intent and finishes the activity.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleCheckAdapter;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.soft.schedule.views.OnRepeatInfoChangeListener;
import com.ixvivik.qihua.soft.schedule.views.RepeatCalendarView;
import com.ixvivik.qihua.soft.schedule.views.RepeatMonthView;
import com.ixvivik.qihua.soft.schedule.views.RepeatWeekView;

import java.util.List;

public class ScheduleRepeatSettingActivity extends BaseActivity implements
		View.OnClickListener, ScheduleCheckAdapter.OnScheduleCheckChangedListener, OnRepeatInfoChangeListener {

	/**
	 * Request code for the end-condition screen; onActivityResult only acts on replies carrying
	 * it.
	 */
	private static final int REQUEST_CODE_REPEAT_FINISH = 100;

	private RelativeLayout titleBack;
	private TextView titleTv;
	private RelativeLayout titleMenu;
	private TextView menuTv;

	private ListView repeatListView;
	private LinearLayout repeatContainer;
	private TextView repeatInfoTv;
	private ScheduleCheckAdapter adapter;

	private RepeatWeekView weekView;
	private RepeatMonthView monthView;
	private RepeatCalendarView calendarView;

	private int repeatType;
	/**
	 * End condition from ScheduleRepeatFinishActivity; it stays 0 and empty until that screen
	 * replies, and is only added to the result for weekly and monthly rules.
	 */
	private int endType = 0;
	private String endText;

	private String repeatText;
	/**
	 * Extra value used only by the monthly view, passed to restoreRepeatInfo along with
	 * repeatText.
	 */
	private int repeatLast;
	
	public ScheduleRepeatSettingActivity() {
		this.repeatType = 0;
		this.endType = 0;
		this.endText = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_repeat_setting);

		// init runs first because it reads the extras and builds the three sub-views that
		// initView's check state and restoreRepeatView rely on.
		init();
		initTitle();
		initView();
		restoreRepeatView();
	}

	private void init() {

		repeatType = getIntent().getIntExtra("repeatType", 0);
		repeatText = getIntent().getStringExtra("repeatText");
		repeatLast = getIntent().getIntExtra("repeatLast", 0);
		// All three sub-views are created up front and kept for the activity's lifetime, so
		// switching type back and forth keeps each view's selections.
		weekView = new RepeatWeekView(this);
		monthView = new RepeatMonthView(this);
		calendarView = new RepeatCalendarView(this);
		weekView.setOnRepeatInfoChangeListener(this);
		monthView.setOnRepeatInfoChangeListener(this);
		calendarView.setOnRepeatInfoChangeListener(this);
	}

	private void initTitle() {

		titleBack = (RelativeLayout) findViewById(R.id.title_bar_back);
		titleTv = (TextView) findViewById(R.id.title_bar_title);
		titleMenu = (RelativeLayout) findViewById(R.id.title_bar_menu);
		menuTv = (TextView) findViewById(R.id.title_bar_menu_tv);

		titleTv.setText("重复");
		menuTv.setText("确定");

		titleBack.setOnClickListener(this);
		titleMenu.setOnClickListener(this);
	}

	private void initView() {
		repeatListView = (ListView) findViewById(R.id.listview_schedule_repeat);
		adapter = new ScheduleCheckAdapter(this, R.array.schedule_repeat);
		repeatListView.setAdapter(adapter);
		repeatContainer = (LinearLayout) findViewById(R.id.ll_repeat_container);
		repeatInfoTv = (TextView) findViewById(R.id.textview_repeat_info);

		adapter.setOnCheckStateChangedListener(this);
		adapter.checkedId(repeatType);
	}
	
	private void restoreRepeatView() {
		
		// With no stored text and repeatLast of 0 there is nothing to restore, so the sub-views
		// keep their defaults.
		if (TextUtils.isEmpty(repeatText) && repeatLast == 0) {
			return ;
		}
		switch (repeatType) {
			case ScheduleConfig.REPEAT_NONE:
				break;
			case ScheduleConfig.REPEAT_WEEK:
				weekView.restoreRepeatInfo(repeatText);
				break;
			case ScheduleConfig.REPEAT_MONTH:
				monthView.restoreRepeatInfo(repeatText,repeatLast);
				break;
			case ScheduleConfig.REPEAT_DEFINE:
				calendarView.restoreRepeatInfo(repeatText);
				break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.title_bar_back:
				finish();
				break;
			case R.id.title_bar_menu:
				ensureRepeat();
				break;
		}
	}

	public void ensureRepeat() {

		// Weekly and monthly rules need an end condition and go through the finish screen; custom
		// dates, none and any other type return immediately.
		switch (repeatType) {
			case ScheduleConfig.REPEAT_WEEK:
			case ScheduleConfig.REPEAT_MONTH:
				setRepeatFinish();
				break;
			case ScheduleConfig.REPEAT_DEFINE:
			default:
				setRepeat();
				break;
		}
	}

	private void setRepeatFinish() {


		String repeatInfo = "";
		switch (repeatType) {
			case ScheduleConfig.REPEAT_NONE:
				break;
			case ScheduleConfig.REPEAT_WEEK:
				repeatInfo = weekView.getRepeatInfo();
				break;
			case ScheduleConfig.REPEAT_MONTH:
				repeatInfo = monthView.getRepeatInfo();
				break;
			case ScheduleConfig.REPEAT_DEFINE:
				break;
		}
		// A weekly or monthly rule with nothing chosen yields empty info, for example weekly with
		// no weekday ticked, so the user is told to pick dates and stays on this screen.
		if ( TextUtils.isEmpty(repeatInfo)) {
			Toast.makeText(ScheduleRepeatSettingActivity.this, "请选择重复日期",
					Toast.LENGTH_SHORT).show();
			return ;
		}
		Intent intent = new Intent(this, ScheduleRepeatFinishActivity.class);
		startActivityForResult(intent, REQUEST_CODE_REPEAT_FINISH);
	}

	private void setRepeat() {
		Intent intent = new Intent();
		String repeatInfo = "";
		// This local repeatText shadows the field; it carries the selected ids read back from the
		// current sub-view and stays empty for REPEAT_NONE, so the caller then receives empty info
		// and text.
		String repeatText="";
		switch (repeatType) {
			case ScheduleConfig.REPEAT_NONE:
				break;
			case ScheduleConfig.REPEAT_WEEK:
				repeatInfo = weekView.getRepeatInfo();
				repeatText = weekView.getRepeatIds();
				
				intent.putExtra("endType", endType);
				intent.putExtra("endText", endText);
				break;
			case ScheduleConfig.REPEAT_MONTH:
				repeatInfo = monthView.getRepeatInfo();
				repeatText = monthView.getRepeatIds();
				intent.putExtra("repeatLast", monthView.getRepeatLast());
				intent.putExtra("endType", endType);
				intent.putExtra("endText", endText);
				break;
			case ScheduleConfig.REPEAT_DEFINE:
				repeatInfo = calendarView.getRepeatInfo();
				repeatText = calendarView.getRepeatIds();
				break;
		}

		intent.putExtra("repeatInfo", repeatInfo);
		intent.putExtra("repeatText", repeatText);
		intent.putExtra("repeatType", repeatType);
		// The result is sent as RESULT_CANCELED, the same code onActivityResult here expects from
		// the finish screen.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onCheckChange(List<String> checkIds) {
		if (checkIds != null && checkIds.size() != 0) {

			// Only the first checked id is used, parsed as an int repeat type.
			repeatType = Integer.valueOf(checkIds.get(0));
			// Cleared first so at most one sub-view is shown inside the container.
			repeatContainer.removeAllViews();
			switch (repeatType) {
				case ScheduleConfig.REPEAT_NONE:
					repeatInfoTv.setVisibility(View.GONE);
					break;
				case ScheduleConfig.REPEAT_WEEK:
					configWeekView();
					break;
				case ScheduleConfig.REPEAT_MONTH:
					configMonthView();
					break;
				case ScheduleConfig.REPEAT_DEFINE:
					configCalendarView();
					break;
			}
		}
	}

	private void configCalendarView() {

		repeatInfoTv.setVisibility(View.VISIBLE);
		repeatContainer.addView(calendarView.getView());
		repeatInfoTv.setText(calendarView.getRepeatInfo());
	}

	private void configWeekView() {

		repeatInfoTv.setVisibility(View.VISIBLE);
		repeatContainer.addView(weekView.getView());
		repeatInfoTv.setText(weekView.getRepeatInfo());
	}

	private void configMonthView() {

		repeatInfoTv.setVisibility(View.VISIBLE);
		repeatContainer.addView(monthView.getView());
		repeatInfoTv.setText(monthView.getRepeatInfo());
	}

	@Override
	public void onRepeatInfoChange(String repeatInfo) {
		// Sub-views call back here whenever their selection changes, keeping the summary text
		// under the list current.
		repeatInfoTv.setText(repeatInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_REPEAT_FINISH
				&& resultCode == RESULT_CANCELED && data != null) {

			endType = data.getIntExtra("endType", 0);
			endText = data.getStringExtra("endText");

			// setRepeat closes this screen with the combined rule and end condition.
			setRepeat();
		}
	}
}
