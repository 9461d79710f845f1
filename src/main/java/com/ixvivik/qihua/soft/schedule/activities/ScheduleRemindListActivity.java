/*
 * Shows the stored schedule reminders in a list and opens the matching schedule's detail screen
 * when a reminder is tapped, unless that schedule is missing, revoked or flagged DeleteMe. The
 * reminder list is reloaded from ScheduleDbManager on every onResume, so coming back from the
 * detail screen shows current data. The title bar's back button closes the screen, and the
 * schedule icon opens ScheduleSplashActivity.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleRemindListAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemindListActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout title_btnBack;
	private ImageView scheduleIcon;
	private DragListView scheduleList;

	private TextView title_page;
	private ScheduleRemindListAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is refilled in place rather than replaced, because
	 * the adapter holds this same instance.
	 */
	private List<ScheduleRemind> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_schedule_list);

		initTitle();
		initView();
	}

	private void initTitle() {

		title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
		scheduleIcon = (ImageView) findViewById(R.id.schedule_icon);
		title_page = (TextView) findViewById(R.id.title_page);
		title_page.setText("日程提醒");
		title_btnBack.setOnClickListener(this);
		scheduleIcon.setOnClickListener(this);
	}

	private void initView() {
		scheduleList = (DragListView) findViewById(R.id.schedule_list);
		adapter = new ScheduleRemindListAdapter(this, list);
		scheduleList.setAdapter(adapter);
		scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Clicked positions include any header rows of the DragListView, so the header
				// count is subtracted to index into list; with one header, position 1 maps to list
				// index 0.
				int index = position - scheduleList.getHeaderViewsCount();
				ScheduleRemind scheduleRemind = list.get(index);
				// The reminder refers to its schedule by server ID (SchID), not by local ID, so
				// the lookup can return null when no stored schedule has that ID.
				Schedule schedule = ScheduleDbManager.getInstance().getScheduleByServId(scheduleRemind.SchID);
				if (null == schedule || schedule.RevokeFlag == 1) {
					Toast.makeText(ScheduleRemindListActivity.this,"该日程已被删除，不可看",Toast.LENGTH_SHORT).show();
					return;
				}
				if (schedule.DeleteMe == 1) {
					Toast.makeText(ScheduleRemindListActivity.this,"该日程不可看",Toast.LENGTH_SHORT).show();
					return;
				}
				// Reports the schedule ID and then the reminder ID through the native bridge
				// before navigating.
				mQihuaJni.SetSeeInfo(11, schedule.ID);
				mQihuaJni.SetSeeInfo(12, scheduleRemind.ID);
				Intent intent = new Intent(ScheduleRemindListActivity.this, ScheduleDetailActivity.class);
				intent.putExtra("schedule", schedule);
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		List<ScheduleRemind> remindlist = ScheduleDbManager.getInstance().getScheduleReminds();
		// Cleared before refilling so repeated resumes do not append duplicates.
		list.clear();
		list.addAll(remindlist);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.title_btnBack:
				finish();
				break;
			case R.id.schedule_icon:
				Intent intent = new Intent(this, ScheduleSplashActivity.class);

				startActivity(intent);
				break;

			default:
				break;
		}
	}
}
