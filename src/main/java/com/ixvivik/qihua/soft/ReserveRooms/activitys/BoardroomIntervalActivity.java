/*
 * Lets the user pick a time range in one boardroom for one day, then either returns it to the
 * caller or goes on to booking. The intent supplies the room, the date, a preselected start s and
 * end e, and a flag. TimeHelp splits the room's opening hours and the preselected range into
 * DateNode slots for BoardroomIntervalAdapter. A server request refreshes the room for that date,
 * the adapter reports each selection to chooseOnClick, which writes the range into the button
 * label, and onClick acts on that label.
 */
package com.ixvivik.qihua.soft.ReserveRooms.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.enty.DateNode;
import com.ixvivik.qihua.soft.ReserveRooms.adapters.BoardroomIntervalAdapter;
import com.ixvivik.qihua.soft.ReserveRooms.utils.TimeHelp;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BoardroomIntervalActivity extends CoreBaseActivity implements BoardroomIntervalAdapter.addDateChooseOnClickListener, View.OnClickListener {
    private ListView boardroom_list;
    private Button btn_meetbook;
    private BoardroomIntervalAdapter adapter;
    /**
     * Slots covering the room's opening hours; it starts empty and is replaced from the intent,
     * then again from the server reply.
     */
    private ArrayList<DateNode> intervalList = new ArrayList<DateNode>();
    /**
     * Slots already chosen when the screen opens, built from the intent's s and e; it is never
     * null by the time the adapter gets it.
     */
    private ArrayList<DateNode> chooseList;

    private BoardRoomNew.BoardRoom boardRoom;

    private ThisMouth requester = new ThisMouth();
    private String date = "";
    String s = "",e = "";
    /**
     * Set to 1 when the chosen range should be returned as a result; any other value, including
     * the default 0, leads on to NewBookingActivity.
     */
    int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boardroom_interval);
        date = TimeHelp.GetNowDate();
        initTitle("选择时间");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        boardroom_list = (ListView) findViewById(R.id.boardroom_interval_list);
        btn_meetbook = (Button) findViewById(R.id.btn_meetbook);
        if (getIntent().getSerializableExtra("boardRoom") != null) {
            boardRoom = (BoardRoomNew.BoardRoom) getIntent().getSerializableExtra("boardRoom");
            date = getIntent().getStringExtra("date");
            s = getIntent().getStringExtra("s");
            e = getIntent().getStringExtra("e");
            chooseList = TimeHelp.getKeyValueForDate(date + " " + s, date + " " + e);
            intervalList = TimeHelp.getKeyValueForDate(date + " " + boardRoom.starttime, date + " " + boardRoom.stoptime);
            if(chooseList == null){
                chooseList = new ArrayList<>();
            }
            flag = getIntent().getIntExtra("flag",0);
        }
        // Without a room extra there are no opening hours to split, so the screen closes and
        // returns before anything reads boardRoom.
        if (boardRoom == null) {
            finish();
            return;
        }
        boardroom_list = (ListView) findViewById(R.id.boardroom_interval_list);
        btn_meetbook = (Button) findViewById(R.id.btn_meetbook);
        if (flag == 1){
            btn_meetbook.setText("确定");
        }
        btn_meetbook.setOnClickListener(this);

        adapter = new BoardroomIntervalAdapter(intervalList, chooseList, date, boardRoom, BoardroomIntervalActivity.this, BoardroomIntervalActivity.this);
        boardroom_list.setAdapter(adapter);
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("roomid", boardRoom.roomid + "");
        values.put("startTime", date);
        // The loading dialog is closed in the reply callback, or by message type 201203 in
        // HanderRecvMsg.
        showLoadingDialog();
        requester.setBoardAuthority("/PZDF_MS_MOBILE/boardroom/getBoardroomOrdainInfoSingleApp.do?", values, new ThisMouth.Realization() {
                    @Override
                    public void requestUrl(String str) {
                        MLog.i("aaa", "str=" + str);
                        dismissDialog();
                        BoardRoomNew brn = JsonUtils.parseJsonWithGson(str, BoardRoomNew.class);
                        if (brn != null) {
                            // Only a reply holding exactly one room replaces the intent's room;
                            // its starttime and stoptime rebuild the slots, and the adapter gets
                            // both. Any other reply leaves the intent's values in place.
                            if (brn.data != null && brn.data.size() == 1) {
                                boardRoom = brn.data.get(0);
                                if (boardRoom != null) {
                                    intervalList = TimeHelp.getKeyValueForDate(date + " " + boardRoom.starttime, date + " " + boardRoom.stoptime);
                                    adapter.setBoardRoom(intervalList, boardRoom);
                                }
                            }
                        }

                    }
                }, BoardroomIntervalActivity.this
        );
    }

    @Override
    public void chooseOnClick(ArrayList<DateNode> chooseList) {
        String rs,re;
        if (chooseList != null && chooseList.size() != 0) {
            if(chooseList.size() == 1){
                // Characters 11 to 15 are the HH:mm part when a slot string has the form
                // yyyy-MM-dd HH:mm.
                rs = chooseList.get(0).getS().substring(11,16);
                re = chooseList.get(0).getE().substring(11,16);
            }else{
                // The range runs from the first slot's start to the last slot's end, so slots
                // 09:00-09:30 and 09:30-10:00 give the label 预订(09:00-10:00), or 确定(09:00-10:00)
                // when flag is 1.
                rs = chooseList.get(0).getS().substring(11,16);
                re = chooseList.get(chooseList.size() - 1).getE().substring(11,16);
            }
            s = rs;
            e = re;
            if (flag ==1){
                btn_meetbook.setText("确定" + "(" + rs + "-" + re + ")");
            }else{
                btn_meetbook.setText("预订" + "(" + rs + "-" + re + ")");
            }
            btn_meetbook.setTextColor(ContextCompat.getColor(this,R.color.qihua_blue_style));
        } else {
            if (flag == 1){
                btn_meetbook.setText("确定");
            }else{
                btn_meetbook.setText("预订");
            }
            btn_meetbook.setTextColor(ContextCompat.getColor(this,R.color.item_content_color));
        }
    }

    @Override
    protected void titleBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_meetbook:
                // The label doubles as selection state: a bare 确定 or 预订 means no range has been
                // chosen, so the click does nothing.
                if (!btn_meetbook.getText().toString().equals("确定") && !btn_meetbook.getText().toString().equals("预订")) {
                    if (flag==1){//选择时间界面
                        // Putting the room, date, s and e on the launching intent and setting
                        // RESULT_OK hands the chosen range back to the caller.
                        Intent intent =getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("boardRoom",boardRoom);
                        bundle.putString("date",date);
                        bundle.putString("s",s);
                        bundle.putString("e",e);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        // Booking mode passes the same four values on to NewBookingActivity and
                        // finishes, so going back skips this screen.
                        Intent intent = new Intent(BoardroomIntervalActivity.this, NewBookingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("boardRoom", boardRoom);
                        bundle.putString("date", date);
                        bundle.putString("s", s);
                        bundle.putString("e", e);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int MsgType, int para1, int para2, String strpara1, String strpara2, String strpara3) {
        super.HanderRecvMsg(MsgType, para1, para2, strpara1, strpara2, strpara3);

        switch (MsgType) {
            // This message type also closes the loading dialog that was opened before the request.
            case 201203:
                dismissDialog();
                break;
        }
    }
}
