/*
 * Lists the meeting rooms for the date from the "date" extra, marking on each room the bookings
 * that overlap the time window given by the "s" and "e" extras. The reply from ThisMouth is parsed
 * into BoardRoomNew, and each room is copied. The copy's exp1 collects the clashing bookings as
 * "start-stop（user)" entries joined by "、". The copies are appended to the list that
 * ChooseBoardroomAdapter shows.
 */
package com.ixvivik.qihua.soft.ReserveRooms.activitys;

import android.os.Bundle;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.soft.ReserveRooms.adapters.ChooseBoardroomAdapter;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseBoardroomActivity extends BaseActivity {
    private ChooseBoardroomAdapter adapter;
    private ArrayList<BoardRoomNew.BoardRoom> boardrooms = new ArrayList<>();

    private ListView choose_boardroom_list;

    private String date = "";
    private String s = "";
    private String e = "";

    ThisMouth thisMouth = new ThisMouth();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_boardroom);
        initTitle("会议室");

        date = getIntent().getStringExtra("date");
        s = getIntent().getStringExtra("s");
        e = getIntent().getStringExtra("e");

        initView();
    }

    private void initView() {
        choose_boardroom_list = findViewById(R.id.choose_boardroom_list);
        adapter = new ChooseBoardroomAdapter(this, boardrooms);
        choose_boardroom_list.setAdapter(adapter);
        queryBoardroom(date);
    }

    /**
     * 请求会议室信息
     */
    private void queryBoardroom(final String startTime) {

        Map<String, String> params = new HashMap<>();
        params.put("userid", QIhuaAPP.getUserInfor(this).UserID + "");
        params.put("startTime", startTime);
        thisMouth.setBoardAuthority("/PZDF_MS_MOBILE/boardroom/getBoardroomOrdainInfoApp.do?", params, new ThisMouth.Realization() {
            @Override
            public void requestUrl(String str) {
                BoardRoomNew brn = JsonUtils.parseJsonWithGson(str, BoardRoomNew.class);
                for (BoardRoomNew.BoardRoom boardRoom : brn.data) {
                    BoardRoomNew zbrn = new BoardRoomNew();
                    // BoardRoom is an inner class, so a new BoardRoomNew instance is needed to
                    // construct each copy.
                    BoardRoomNew.BoardRoom roomCopy = zbrn.new BoardRoom();
                    roomCopy.roomid = boardRoom.roomid;
                    roomCopy.roomname = boardRoom.roomname;
                    roomCopy.picturefile = boardRoom.picturefile;
                    roomCopy.sortno = boardRoom.sortno;
                    roomCopy.maxpersons = boardRoom.maxpersons;
                    roomCopy.address = boardRoom.address;
                    roomCopy.starttime = boardRoom.starttime;
                    roomCopy.stoptime = boardRoom.stoptime;
                    roomCopy.exp1 = "";

                    for (BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean b : boardRoom.boardroomOrderBeanList) {
                        // Only bookings whose roomid matches the room being copied are tested for
                        // a clash.
                        if (roomCopy.roomid == b.roomid) {

                            Integer existingEndTime = trimChar(b.stoptime);
                            Integer existingStartTime = trimChar(b.starttime);

                            Integer startTime = trimChar(s);
                            Integer endTime = trimChar(e);
                            // Uses a half-open overlap test on the HHmm numbers. A window
                            // 09:00–10:30 (900–1030) clashes with a booking 10:00–11:00
                            // (1000–1100). It does not clash with one from 10:30 to 11:00, because
                            // 1030 > 1030 is false, so bookings that only touch the window are not
                            // listed.
                            if (startTime < existingEndTime && endTime > existingStartTime) {
                                roomCopy.exp1 += b.starttime + "-" + b.stoptime + "（" + b.orderusername + ")" + "、";
                            }
                        }
                    }
                    // Removes the trailing "、" left by the last appended entry. When no booking
                    // clashed, exp1 stays empty.
                    if (roomCopy.exp1.length() > 1) {
                        roomCopy.exp1 = roomCopy.exp1.substring(0, roomCopy.exp1.length() - 1);
                    }
                    // The copy shares the original booking list rather than holding its own copy
                    // of it.
                    roomCopy.boardroomOrderBeanList = boardRoom.boardroomOrderBeanList;
                    // Results are appended to boardrooms, which is filled once per onCreate
                    // through initView.
                    boardrooms.add(roomCopy);
                }
                adapter.setBoardRoom(boardrooms);
                adapter.notifyDataSetChanged();
            }
        }, this);
    }

    @Override
    protected void titleBack() {
        super.titleBack();
        finish();
    }

    @Override
    public void HanderRecvMsg(int what, int wParam, int lParam, String message1, String bfile, String thumbnailid) {
        super.HanderRecvMsg(what, wParam, lParam, message1, bfile, thumbnailid);
    }

    // 去除 : 得到的时间 - 分组成的String 字符串
    public Integer trimChar(String cStart) {
        // Requires a string containing ":". For example, "09:30" becomes "0930" and then 930, so
        // times compare as HHmm integers. Without a ":", indexOf returns -1 and substring throws.
        int n = cStart.indexOf(":");
        return Integer.parseInt(cStart.substring(0, n) + cStart.substring(n + 1, cStart.length()));
    }

}
