/*
 * Shows the users a schedule is shared with, given as a comma-separated userIds extra, and opens a
 * profile screen when one is tapped. Each id is looked up through the inherited dbSevice; ids with
 * no stored user are skipped. Tapping the signed-in user's own entry opens PersonalInfoActivity,
 * any other entry opens UserInforAcitvity, both with the UserInfor as the "User" extra.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleShareUserListAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleShareUserListActivity extends BaseActivity implements View.OnClickListener {

	private DragListView listview_all;
	private ScheduleShareUserListAdapter adapter;
	/**
	 * Backing list shared with the adapter and refilled in place.
	 */
	public ArrayList<UserInfor> list = new ArrayList<UserInfor>();
	private RelativeLayout titleleft;
	private TextView titlecontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_share_user_list);

		initView();
	}

	private void initView() {
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleleft.setOnClickListener(this);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("分享范围");

		listview_all = (DragListView) findViewById(R.id.lv_all);
		// Pull-to-refresh and load-more are both turned off, since the whole list comes from the
		// intent.
		listview_all.setRefreshableAndLoadMoreable(false, false);
		adapter = new ScheduleShareUserListAdapter(this, list);
		listview_all.setAdapter(adapter);
		String userIds = getIntent().getStringExtra("userIds");
		// With a null or empty extra the list stays empty.
		if (!TextUtils.isEmpty(userIds)) {
			// For example "3,7" yields the tokens "3" and "7", each parsed with Integer.valueOf
			// before the lookup.
			String[] userIdArr = userIds.split(",");
			List<UserInfor> tempList = new ArrayList<UserInfor>();
			for (String userId : userIdArr) {
				UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(userId));
				if (null != userInfor) tempList.add(userInfor);
			}
			list.clear();
			list.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
		listview_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				int index = position;
				// Subtracts header rows so the position indexes list.
				index -= listview_all.getHeaderViewsCount();

				// Matching is by Account; when no user is signed in, every entry goes to
				// UserInforAcitvity.
				if (null != QIhuaAPP.getUserInfor(QIhuaAPP.getInstance())
						&& list.get(index).Account
						.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)) {
					Intent intent = new Intent(ScheduleShareUserListActivity.this,
							PersonalInfoActivity.class);
					intent.putExtra("User", list.get(index));
					startActivity(intent);
				} else {
					Intent intent = new Intent(ScheduleShareUserListActivity.this,
							UserInforAcitvity.class);
					intent.putExtra("User", list.get(index));
					startActivity(intent);
				}

			}

		});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.title_layout_leftRel:
				finish();
				break;
		}
	}
}
