/*
 * Checks the rules under the room screens: how the half-hour grid marks free, waiting, taken and
 * past slots, and how the web side and the room chooser treat overlapping and touching times. It
 * also checks which bookings may be deleted, how the company switches drive the approval check and
 * the call icon, and the TimeHelp and SaxXml helpers. Bookings by another user are made straight
 * on the local web side with bookFrom before the app is driven, so the screens load them. The
 * screen steps come from RoomsJobsTest and the shared steps classes, and the web side runs around
 * every test.
 */
package com.ixvivik.qihua.soft.rooms;

import android.app.Activity;
import android.widget.ListView;

import com.haibin.calendarview.CalendarView;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.BoardRoomOrder;
import com.ixvivik.qihua.enty.DateNode;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.shadows.RoomsHttp;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.BoardRoomManager;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.BoardroomReservationActivity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.MyBookingsActivity;
import com.ixvivik.qihua.soft.ReserveRooms.utils.SaxXml;
import com.ixvivik.qihua.soft.ReserveRooms.utils.TimeHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.ixvivik.qihua.soft.rooms.RoomSteps.*;
import static com.ixvivik.qihua.soft.schedule.ScheduleSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the room jobs rest on: free half hours, clashes, the calendar marks, TimeHelp, SaxXml, BoardRoomManager. */
@RunWith(RobolectricTestRunner.class)
public class RoomsRulesTest {

    @Before
    public void startWebSide() {
        startServer();
    }

    @After
    public void stopWebSide() {
        RoomsHttp.stop();
    }

    /** Another person's phone books (as the booking form sends it). */
    static String bookFrom(int userId, int room, String date, String start, String stop, int draft) {
        // Sends the same query as the booking form, with orderid=0 and a fixed subject and
        // persons; draft 1 stores a draft and 0 a request. The raw answer is returned: it holds
        // "ok" on success or the clash text on refusal.
        return get("/PZDF_MS_MOBILE/boardroom/insertBoardroomOrderInfo.do?orderuserid=" + userId + "&roomid=" + room
                + "&meetingname=m&boardtime=" + date + "&starttime=" + start + "&stoptime=" + stop
                + "&persons=2&meetingnameremark=&draftflag=" + draft + "&orderid=0");
    }

    @Test
    public void halfHoursShowFreeWaitingTakenAndPast() {
        // 赵敏 (1004) asks for 第一会议室 (approved by 张三) tomorrow 10:00-11:00; 第二会议室 (no approval) 14:00-15:00
        assertTrue(bookFrom(1004, 1, day(1), "10:00", "11:00", 0).contains("\"ok\""));
        assertTrue(bookFrom(1004, 2, day(1), "14:00", "15:00", 0).contains("\"ok\""));
        BoardroomReservationActivity reservation = openReservation(openRooms(login(WANGFANG)));
        selectTomorrow(reservation);

        // Index 4 is 10:00-10:30 (08:00 plus four half hours); room 1 needs approval, so its
        // booked hour shows 待审批, while the hour booked on room 2 shows 已占用 at index 12, which is
        // 14:00.
        List<String> first = slots(RoomsJobsTest.openSlots(reservation, "第一会议室"));
        assertEquals("09:30-10:00|空闲|", first.get(3));
        assertEquals("10:00-10:30|待审批|", first.get(4));
        assertEquals("10:30-11:00|待审批|", first.get(5));
        assertEquals("11:00-11:30|空闲|", first.get(6));
        List<String> second = slots(RoomsJobsTest.openSlots(reservation, "第二会议室"));
        assertEquals("14:00-14:30|已占用|", second.get(12));
        assertEquals("15:00-15:30|空闲|", second.get(14));

        // a taken half hour cannot be picked; a free one can
        Activity interval = RoomsJobsTest.openSlots(reservation, "第一会议室");
        // Tapping a taken half hour selects nothing, so the button keeps its plain text; a free
        // one puts the picked range into it.
        tapSlot(interval, "10:00");
        assertEquals("预订", ((android.widget.TextView) interval.findViewById(R.id.btn_meetbook)).getText().toString());
        tapSlot(interval, "11:00");
        assertEquals("预订(11:00-11:30)", ((android.widget.TextView) interval.findViewById(R.id.btn_meetbook)).getText().toString());

        // today: the half hours already over are past
        reservation.findViewById(R.id.calendar_today).performClick();
        settle();
        List<String> today = slots(RoomsJobsTest.openSlots(reservation, "第二会议室"));
        // HH:mm strings are zero-padded, so comparing them as text orders them as times: at 08:29
        // the first half hour is still free, and from 08:30 on it is past.
        boolean over = new SimpleDateFormat("HH:mm").format(new Date()).compareTo("08:30") >= 0;
        assertEquals("08:00-08:30|" + (over ? "已过期" : "空闲") + "|", today.get(0));

        // the calendar marks the day that has bookings
        selectTomorrow(reservation);
        // day(1) is yyyy-MM-dd, so substring(8) is the day part, and parseInt drops its leading
        // zero, turning 05 into 5 to match the cell text.
        String tomorrow = String.valueOf(Integer.parseInt(day(1).substring(8)));
        boolean marked = false;
        for (android.widget.TextView cell : textViews((CalendarView) reservation.findViewById(R.id.calendarView))) {
            // Any cell with tomorrow's number, a second line 假 and a text color other than
            // 0xFFBBBBBB sets marked, and |= keeps it set.
            marked |= cell.getText().toString().equals(tomorrow + "\n假") && cell.getCurrentTextColor() != 0xFFBBBBBB;
        }
        assertTrue(marked);
    }

    @Test
    public void clashesAreShownAndRefused() {
        assertTrue(bookFrom(1004, 2, day(1), "11:30", "12:30", 0).contains("\"ok\""));
        assertTrue(bookFrom(1004, 1, day(1), "12:00", "13:00", 0).contains("\"ok\""));
        // touching ends are no clash for the server either; overlapping ones are refused
        assertTrue(bookFrom(1004, 2, day(1), "12:30", "13:00", 0).contains("\"ok\""));
        String refused = bookFrom(1004, 2, day(1), "12:00", "12:45", 0);
        assertTrue(refused, refused.contains("与现有时间冲突:11:30-12:30"));
        // a draft holds no time
        assertTrue(bookFrom(1004, 2, day(1), "11:00", "11:30", 1).contains("\"ok\""));

        BoardroomReservationActivity reservation = openReservation(openRooms(login(WANGFANG)));
        selectTomorrow(reservation);
        // Picking 11:00 and 11:30 asks for 11:00-12:00 on the third room.
        Activity booking = RoomsJobsTest.pick(RoomsJobsTest.openSlots(reservation, "多功能厅"), "11:00", "11:30");
        booking.findViewById(R.id.booking_room_RL).performClick();
        TestApp.idle();
        Activity choose = next(booking);
        settle();
        // The rows follow room order: the first room's 12:00-13:00 only touches the asked time,
        // the second room's 11:30-12:30 overlaps it, and the third room has no booking.
        List<String> rooms = rows((ListView) choose.findViewById(R.id.choose_boardroom_list));
        assertTrue(rooms.get(0), !rooms.get(0).contains("冲突"));          // 12:00-13:00 only touches 11:00-12:00
        assertTrue(rooms.get(1), rooms.get(1).contains("与现有时间冲突:11:30-12:30（赵敏)"));
        assertTrue(rooms.get(2), !rooms.get(2).contains("冲突"));
    }

    @Test
    public void waitingBookingsCannotBeDeletedButDraftsCan() {
        Activity enter = openRooms(login(WANGFANG));
        BoardroomReservationActivity reservation = openReservation(enter);
        selectTomorrow(reservation);
        // A booking on room 1, which waits for approval, and a room-2 draft saved with the left
        // title button give one row of each kind.
        Activity booking = RoomsJobsTest.pick(RoomsJobsTest.openSlots(reservation, "第一会议室"), "15:00", "15:00");
        RoomsJobsTest.fill(booking, "待批", "4");
        RoomsJobsTest.submit(booking);
        booking = RoomsJobsTest.pick(RoomsJobsTest.openSlots(reservation, "第二会议室"), "16:00", "16:00");
        ((android.widget.EditText) booking.findViewById(R.id.booking_room_name_edtext)).setText("草稿");
        booking.findViewById(R.id.title_layout_leftRel).performClick();
        TestApp.idle();
        confirm("确定");
        settle();
        MyBookingsActivity mine = (MyBookingsActivity) next(booking);
        ListView list = mine.findViewById(R.id.mybook_List);
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        // The row order is not fixed, so the waiting row's index is found by its subject.
        int waiting = rows.get(0).contains("待批") ? 0 : 1;

        // Long-pressing the waiting row only shows a toast, while long-pressing the draft asks
        // first, and 确定 removes it.
        longPressRow(list, waiting);
        assertEquals("待审批的不能删除", lastToast());
        longPressRow(list, 1 - waiting);
        confirm("确定");
        settle();
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).contains("待批"));
        // Deleting the draft leaves the waiting booking's 15:00 on room 1 held on the web side.
        assertTrue(get("/PZDF_MS_MOBILE/boardroom/getBoardroomOrdainInfoSingleApp.do?roomid=1&startTime=" + day(1))
                .contains("\"starttime\":\"15:00\""));
    }

    /** The 通讯录 tab's call icon, shown when the company's calls switch (quireSwitch.do, service 157) is on. */
    private static int callIcon(Activity main) {
        main.findViewById(R.id.tabRe02).performClick();
        settle();
        return main.findViewById(R.id.v_call).getVisibility();
    }

    @Test
    public void approvalAndCallsSwitchesOfTheCompany() {
        Activity main = login(ZHANGSAN);
        assertEquals(android.view.View.VISIBLE, callIcon(main));
        // answers is final so the anonymous callback can add to it; each check appends one answer,
        // in call order.
        final List<Boolean> answers = new ArrayList<Boolean>();
        BoardRoomManager.BoardroomApprovalPermissionCheck check = new BoardRoomManager.BoardroomApprovalPermissionCheck() {
            @Override
            public void approvalCallBack(boolean needApproval) {
                answers.add(needApproval);
            }
        };
        new BoardRoomManager().checkBoardroomApproval(main, QihuaJni.getInstance(null), check);
        settle();
        // 孙丽's company (102) has no room that needs approval
        main = switchUser(main, "13800000006");
        assertEquals(android.view.View.GONE, callIcon(main));
        new BoardRoomManager().checkBoardroomApproval(main, QihuaJni.getInstance(null), check);
        settle();
        // The check for ZHANGSAN's company answered true, and the one after switching to a company
        // without approval rooms answered false; the call icon followed the same switch, shown and
        // then gone.
        assertEquals("[true, false]", answers.toString());
    }

    @Test
    public void timeHelpCutsHalfHours() {
        // 09:00 to 10:15 is cut into half hours starting at 09:00, 09:30 and 10:00; the last one
        // runs to 10:30, past the end, because it starts before 10:15.
        ArrayList<DateNode> nodes = TimeHelp.getKeyValueForDate("2026-01-05 09:00", "2026-01-05 10:15");
        StringBuilder sb = new StringBuilder();
        for (DateNode n : nodes) {
            // substring(11) drops the "yyyy-MM-dd " prefix, leaving HH:mm.
            sb.append(n.s.substring(11)).append('-').append(n.e.substring(11)).append(' ');
        }
        assertEquals("09:00-09:30 09:30-10:00 10:00-10:30 ", sb.toString());
        // Equal start and end give an empty list, and a start without a time gives null rather
        // than a list.
        assertTrue(TimeHelp.getKeyValueForDate("2026-01-05 10:00", "2026-01-05 10:00").isEmpty());
        assertNull(TimeHelp.getKeyValueForDate("2026-01-05", "2026-01-05 10:00"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), TimeHelp.GetNowDate());
    }

    @Test
    public void saxXmlReadsTheOrders() throws Exception {
        List<BoardRoomOrder> orders = SaxXml.sax2xml("<orders><item><roomid>3</roomid><starttime>09:00</starttime>"
                + "<endtime>10:30</endtime><state>1</state><ordername>王芳</ordername></item>"
                + "<item><roomid>5</roomid><starttime>14:00</starttime><endtime>15:00</endtime><state>0</state>"
                + "<ordername>赵敏</ordername></item></orders>");
        assertEquals(2, orders.size());
        BoardRoomOrder a = orders.get(0);
        // The parser reads ordername into sendname and state into handlestate.
        assertEquals("3|09:00|10:30|1|王芳", a.roomid + "|" + a.starttime + "|" + a.endtime + "|" + a.handlestate + "|" + a.sendname);
        assertEquals("5|0|赵敏", orders.get(1).roomid + "|" + orders.get(1).handlestate + "|" + orders.get(1).sendname);
        // fields an item lacks keep their defaults
        assertEquals("00:00", SaxXml.sax2xml("<o><item><roomid>1</roomid></item></o>").get(0).starttime);
        try {
            // A roomid that is not a number makes sax2xml throw NumberFormatException out to the
            // caller.
            SaxXml.sax2xml("<o><item><roomid>x</roomid></item></o>");
            fail("a room id must be a number");
        } catch (NumberFormatException expected) {
            // the parse stops
        }
    }
}
