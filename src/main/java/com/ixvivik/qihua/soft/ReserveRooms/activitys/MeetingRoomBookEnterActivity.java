/*
 * Entry screen for meeting-room booking with three entries: book a room, my bookings, and awaiting
 * my approval. The approval entry is shown only when the launching intent says so. Each time the
 * screen comes back to the front, it reloads the count of bookings awaiting approval from the
 * local database.
 */
package com.ixvivik.qihua.soft.ReserveRooms.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;

/**
 * 会议室预订入口：预订会议室、我的预订、待我审批。
 * 应用页打开时带 int 扩展 "date"（服务器 scheduledSwitch.do 返回的 switchState），
 * 为 1 时显示"待我审批的"入口。
 */
public class MeetingRoomBookEnterActivity extends CoreBaseActivity implements View.OnClickListener {

    private TextView approvalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_book_enter);
        initTitle("会议室预订");
        findViewById(R.id.enter_reservation).setOnClickListener(this);
        findViewById(R.id.enter_my_bookings).setOnClickListener(this);
        View approval = findViewById(R.id.enter_approval);
        approval.setOnClickListener(this);
        approvalCount = (TextView) findViewById(R.id.enter_approval_count);
        // The switch state arrives under the extra name "date". A missing extra reads as 0, so any
        // value other than 1 hides the approval entry.
        int switchState = getIntent().getIntExtra("date", 0);
        approval.setVisibility(switchState == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the approval screen shows the current
        // count. A count of zero clears the badge text instead of showing "0".
        int count = DBServiceOfBoardRoom.getInstance().getApprovalBoardRoomCount();
        approvalCount.setText(count > 0 ? String.valueOf(count) : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_reservation:
                startActivity(new Intent(this, BoardroomReservationActivity.class));
                break;
            case R.id.enter_my_bookings:
                startActivity(new Intent(this, MyBookingsActivity.class));
                break;
            case R.id.enter_approval:
                startActivity(new Intent(this, NoApprovalActivity.class));
                break;
        }
    }

    @Override
    protected void titleBack() {
        finish();
    }
}
