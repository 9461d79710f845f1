/*
 * Drives the meeting-room screens under Robolectric the way a user taps them. Each test logs in,
 * walks from the entry screen to the reservation calendar, then to the half-hour grid and the
 * booking form, and then checks toasts, on-screen rows and rows in the local
 * qihua_boardroom_table. A local web side is started before every test and stopped after it, and
 * its answers are read both through the screens and by direct get calls. The static helpers
 * openSlots, pick, fill and submit are chained in that order, book chains them into one full
 * booking, and RoomsRulesTest reuses them.
 */
package com.ixvivik.qihua.soft.rooms;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.shadows.RoomsHttp;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.BoardroomIntervalActivity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.BoardroomReservationActivity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.MessageBoardroomActivity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.MyBookingsActivity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.NewBookingActivity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.NoApprovalActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ixvivik.qihua.soft.rooms.RoomSteps.*;
import static com.ixvivik.qihua.soft.schedule.ScheduleSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The meeting room jobs, each from the app's start as a person goes. */
@RunWith(RobolectricTestRunner.class)
public class RoomsJobsTest {

    /**
     * Runs before every test, so the screens and the tests' get calls below have a web side to
     * answer them from the first login on.
     */
    @Before
    public void startWebSide() {

        startServer();
    }

    @After
    public void stopWebSide() {
        // Paired with startWebSide, so the next test can start the web side again.
        RoomsHttp.stop();
    }

    /** Calendar: tomorrow → the room's 预订 → its half hours. */
    static Activity openSlots(BoardroomReservationActivity reservation, String room) {
        // The row's tagView (the 預订 tag) opens the half hours, while the row's name opens the
        // room's web page instead, as browseRoomsAndADaysFreeTimes shows; the idle step lets the
        // click start the next screen before next reads it.
        roomRow(reservation, room).findViewById(R.id.tagView).performClick();
        TestApp.idle();
        Activity interval = next(reservation);
        settle();
        // The screen's string form is the failure message, so a wrong screen type names the one
        // that did open.
        assertTrue(String.valueOf(interval), interval instanceof BoardroomIntervalActivity);
        return interval;
    }

    /** On the half hours: picks from-to (two taps), 预订 → the new booking form. */
    static NewBookingActivity pick(Activity interval, String first, String last) {
        tapSlot(interval, first);
        // A range is picked by tapping its first and last half hour, and equal ends get a single
        // tap, so 09:00 alone books 09:00-09:30; the booking ends where the last half hour ends,
        // so 10:00 and 10:30 give 10:00-11:00.
        if (!first.equals(last)) {
            tapSlot(interval, last);
        }
        interval.findViewById(R.id.btn_meetbook).performClick();
        TestApp.idle();
        Activity booking = next(interval);
        assertTrue(booking instanceof NewBookingActivity);
        return (NewBookingActivity) booking;
    }

    static void fill(Activity booking, String subject, String persons) {
        ((EditText) booking.findViewById(R.id.booking_room_name_edtext)).setText(subject);
        ((EditText) booking.findViewById(R.id.booking_persons)).setText(persons);
    }

    /** 提交 → 确定, and the server's answer. */
    static void submit(Activity booking) {
        // title_right_menu is the form's send button; its dialog must be answered with 确定 before
        // anything is sent, and settle comes last so callers can read the answer's toast right
        // after.
        booking.findViewById(R.id.title_right_menu).performClick();
        TestApp.idle();
        confirm("确定");
        settle();
    }

    /** Books a room tomorrow from the entry screen; returns the reservation screen. */
    static BoardroomReservationActivity book(Activity enter, String room, String first, String last, String subject) {
        // Every step asserts its screen, so a failure points at the step; the booking always asks
        // for 6 persons and must end with the 发送成功 toast. The reservation screen is returned so
        // the caller can open the same day again.
        BoardroomReservationActivity reservation = openReservation(enter);
        selectTomorrow(reservation);
        NewBookingActivity booking = pick(openSlots(reservation, room), first, last);
        fill(booking, subject, "6");
        submit(booking);
        assertEquals("发送成功", lastToast());
        return reservation;
    }

    /** A link of the page the web screen shows, tapped as in the page (the app's page handler gets it). */
    static Activity tapLink(WebViewActivity web, String linkText) {
        // key_webView_loadUrl is the extra the web screen was opened with; only the path from
        // /PZDF_MS_MOBILE on is kept, so get can fetch the same page from the local web side.
        String url = web.getIntent().getStringExtra("key_webView_loadUrl");
        String page = get(url.substring(url.indexOf("/PZDF_MS_MOBILE")));
        // Captures the href of the anchor whose text is linkText; the assertion message carries
        // the whole page, so a missing link can be seen.
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + linkText + "</a>").matcher(page);
        assertTrue(linkText + " in " + page, m.find());
        ADWebView ad = web.findViewById(R.id.webview_layout_webViewRel);
        WebView view = ad.webView;
        // Hrefs come HTML-escaped, so &amp; is turned back into & before the URL is given to the
        // WebView's client, the app's own page handler, whose shouldOverrideUrlLoading starts the
        // next screen that next then reads.
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, m.group(1).replace("&amp;", "&"));
        TestApp.idle();
        return next(web);
    }

    /** In the comment screen: the reason → 确定; back on the web screen with the answer. */
    static void comment(WebViewActivity web, Activity input, String reason) {
        // tapLink must have opened the comment input; tv_content_infor takes the reason and the
        // right title button sends it.
        assertTrue(input instanceof InputCommentsActivity);
        ((EditText) input.findViewById(R.id.tv_content_infor)).setText(reason);
        input.findViewById(R.id.title_layout_rightRel).performClick();
        TestApp.idle();

        // returnTo hands the input screen's result back to the web screen; settle follows so
        // callers can check the database right after.
        returnTo(web, input);
        settle();
    }

    @Test
    public void browseRoomsAndADaysFreeTimes() {
        Activity enter = openRooms(login(ZHANGSAN));
        // ZHANGSAN sees the 待我审批的 entry; WANGFANG does not, as the next test asserts.
        assertTrue(texts(enter), texts(enter).contains("待我审批的"));
        BoardroomReservationActivity reservation = openReservation(enter);
        selectTomorrow(reservation);
        List<String> rooms = roomRows(reservation);
        // Three rooms come back for the day, and each row carries name, capacity and place in one
        // text.
        assertEquals(rooms.toString(), 3, rooms.size());
        assertTrue(rooms.get(0), rooms.get(0).contains("第一会议室") && rooms.get(0).contains("可容纳20人   3楼301"));
        assertTrue(rooms.get(2), rooms.get(2).contains("多功能厅"));

        // the room's name opens its page
        roomRow(reservation, "第二会议室").findViewById(R.id.boardroom_name).performClick();
        TestApp.idle();
        // The web screen is not built: nextIntent reads the intent the tap sent, and the page at
        // its URL is fetched straight from the web side.
        Intent page = nextIntent(reservation);
        String url = page.getStringExtra("key_webView_loadUrl");
        assertTrue(url, url.contains("/boardroom/boardroomInfo.do?roomid=2"));
        assertTrue(get(url.substring(url.indexOf("/PZDF_MS_MOBILE"))).contains("可容纳8人"));

        // 预订 opens the room's half hours of the day, all free
        List<String> slots = slots(openSlots(reservation, "第二会议室"));
        // 24 half hours cover 08:00 to 20:00: index 0 is 08:00-08:30 and index 23 is 19:30-20:00.
        assertEquals(24, slots.size());
        assertEquals("08:00-08:30|空闲|", slots.get(0));
        assertEquals("19:30-20:00|空闲|", slots.get(23));
    }

    @Test
    public void bookARoomAndAClashIsRefused() {
        Activity main = login(WANGFANG);
        Activity enter = openRooms(main);
        assertFalse(texts(enter).contains("待我审批的"));
        BoardroomReservationActivity reservation = openReservation(enter);
        selectTomorrow(reservation);
        Activity interval = openSlots(reservation, "第二会议室");
        NewBookingActivity booking = pick(interval, "10:00", "10:30");
        String shown = texts(booking);
        // Two half hours from 10:00 show on the form as 10:00-11:00, dated tomorrow, day(1).
        assertTrue(shown, shown.contains(day(1)) && shown.contains("10:00-11:00") && shown.contains("第二会议室"));
        fill(booking, "产品评审", "6");
        submit(booking);
        assertEquals("发送成功", lastToast());
        assertTrue(booking.isFinishing());
        // handlestate is 1 at once because this room needs no approval; the same booking shows
        // below as 已占用.
        assertEquals("产品评审|" + day(1) + "|10:00|11:00|1",
                String.join("|", dbRows("SELECT subject, seldate, starttime, endtime, handlestate FROM qihua_boardroom_table").get(0)));

        // the half hours now show the room taken
        List<String> slots = slots(openSlots(reservation, "第二会议室"));
        // Index 4 is 10:00-10:30 (08:00 plus four half hours), so indexes 4 and 5 cover the booked
        // hour while 3 and 6 stay free.
        assertEquals("09:30-10:00|空闲|", slots.get(3));
        assertEquals("10:00-10:30|已占用|", slots.get(4));
        assertEquals("10:30-11:00|已占用|", slots.get(5));
        assertEquals("11:00-11:30|空闲|", slots.get(6));

        // 11:00-12:00 is picked; meanwhile 赵敏 takes 11:30-12:30 from her phone: the server refuses
        booking = pick(openSlots(reservation, "第二会议室"), "11:00", "11:30");
        fill(booking, "周报会", "3");
        // User 1004 books 11:30-12:30 on the same room straight on the web side before this form
        // is sent, so the form's 11:00-12:00 now overlaps it.
        String other = get("/PZDF_MS_MOBILE/boardroom/insertBoardroomOrderInfo.do?orderuserid=1004&roomid=2&meetingname=x"
                + "&boardtime=" + day(1) + "&starttime=11:30&stoptime=12:30&persons=2&meetingnameremark=&draftflag=0&orderid=0");
        assertTrue(other, other.contains("\"ok\""));
        submit(booking);
        assertEquals("发送失败", lastToast());
        // On refusal the form stays open, and the local table still holds one row: the refused
        // booking is not stored, and the one made straight on the web side is not in it.
        assertFalse(booking.isFinishing());
        assertEquals(1, dbRows("SELECT id FROM qihua_boardroom_table").size());

        // choosing the room again shows why
        booking.findViewById(R.id.booking_room_RL).performClick();
        TestApp.idle();
        Activity choose = next(booking);
        settle();
        // The room chooser's row names the clash with its time and who holds it.
        String rooms = String.join(";", rows((ListView) choose.findViewById(R.id.choose_boardroom_list)));
        assertTrue(rooms, rooms.contains("与现有时间冲突:11:30-12:30（赵敏)"));

        // logged out and in again, the app opens another database file: the booking comes into it too
        main = switchUser(main, WANGFANG);
        settle();
        assertEquals("产品评审", dbRows("SELECT subject FROM qihua_boardroom_table").get(0)[0]);
    }

    @Test
    public void myBookingsDraftReopensAndABookingIsCancelled() {
        Activity main = login(WANGFANG);
        Activity enter = openRooms(main);
        BoardroomReservationActivity reservation = openReservation(enter);
        selectTomorrow(reservation);
        // One tap at 09:00 gives 09:00-09:30; persons are left empty because the form is saved
        // here, not sent.
        NewBookingActivity booking = pick(openSlots(reservation, "第二会议室"), "09:00", "09:00");
        ((EditText) booking.findViewById(R.id.booking_room_name_edtext)).setText("部门例会");
        // The left title button leaves the form; answering 确定 keeps it as a draft (draftflag 1)
        // and opens the bookings list.
        booking.findViewById(R.id.title_layout_leftRel).performClick();
        TestApp.idle();
        confirm("确定");
        settle();
        assertEquals("保存成功", lastToast());
        Activity mine = next(booking);
        assertTrue(mine instanceof MyBookingsActivity);
        ListView list = mine.findViewById(R.id.mybook_List);
        assertTrue(rows(list).get(0).contains("部门例会"));
        assertEquals("1", dbRows("SELECT draftflag FROM qihua_boardroom_table").get(0)[0]);

        // the draft reopens in the form and is submitted
        tapRow(list, 0);
        Activity draft = next(mine);
        assertTrue(draft instanceof NewBookingActivity);
        assertEquals("部门例会", ((TextView) draft.findViewById(R.id.booking_room_name_edtext)).getText().toString());
        assertEquals("09:00-09:30", ((TextView) draft.findViewById(R.id.booking_time_TV)).getText().toString());
        ((EditText) draft.findViewById(R.id.booking_persons)).setText("5");
        submit(draft);
        assertEquals("发送成功", lastToast());
        // Sending the draft turns draftflag to 0 and, for this room, handlestate to 1.
        assertEquals("0|1", String.join("|", dbRows("SELECT draftflag, handlestate FROM qihua_boardroom_table").get(0)));
        comeBack(mine);

        // its detail page → 取消预定 → reason → cancelled, and the time is free again
        tapRow(list, 0);
        WebViewActivity web = (WebViewActivity) next(mine);
        comment(web, tapLink(web, "取消预定"), "改期");
        // Cancelling sets RevokeFlag 1 and handlestate 3, and the web side then lists no booking
        // on room 2 for that day.
        assertEquals("1|3", String.join("|", dbRows("SELECT RevokeFlag, handlestate FROM qihua_boardroom_table").get(0)));
        assertTrue(get("/PZDF_MS_MOBILE/boardroom/getBoardroomOrdainInfoSingleApp.do?roomid=2&startTime=" + day(1))
                .contains("\"boardroomOrderBeanList\":[]"));
    }

    @Test
    public void approveOrRefuseBookingsAndSeeThemInTheBookingMessages() {
        Activity main = login(WANGFANG);
        BoardroomReservationActivity reservation = book(openRooms(main), "第一会议室", "14:00", "14:30", "产品发布会");
        // The first room needs approval, so both bookings on it stay at handlestate 0 until
        // ZHANGSAN decides.
        NewBookingActivity booking = pick(openSlots(reservation, "第一会议室"), "16:00", "16:00");
        fill(booking, "培训", "9");
        submit(booking);
        assertEquals("0|0", dbRows("SELECT handlestate FROM qihua_boardroom_table").get(0)[0] + "|"
                + dbRows("SELECT handlestate FROM qihua_boardroom_table").get(1)[0]);

        // 张三 decides: 应用 → 会议室预订 → 待我审批的 → a booking's page → 通过 / 不通过
        main = switchUser(main, ZHANGSAN);
        Activity enter = openRooms(main);
        // The number after the label counts the two waiting bookings.
        assertTrue(texts(enter), texts(enter).contains("待我审批的|2|"));
        enter.findViewById(R.id.enter_approval).performClick();
        TestApp.idle();
        Activity approvals = next(enter);
        assertTrue(approvals instanceof NoApprovalActivity);
        ListView list = approvals.findViewById(R.id.boardroom_approvalList);
        // The order of the list is not fixed by the test, so the launch booking's index is found
        // by its subject and the other booking is at 1 - launch.
        int launch = rows(list).get(0).contains("产品发布会") ? 0 : 1;
        String row = rows(list).get(launch);
        assertTrue(row, row.contains("来自：王芳") && row.contains("14:00-15:00 第一会议室"));
        tapRow(list, launch);
        WebViewActivity web = (WebViewActivity) next(approvals);
        Activity input = tapLink(web, "通过");
        // The input screen is titled with the link that opened it.
        assertEquals("通过", ((TextView) input.findViewById(R.id.title_layout_title)).getText().toString());
        comment(web, input, "同意");
        tapRow(list, 1 - launch);
        web = (WebViewActivity) next(approvals);
        comment(web, tapLink(web, "不通过"), "时间冲突");
        // Ordering by subject gives a fixed order: the approved row reads 1 with its reason, the
        // refused one 2 with its reason.
        assertEquals("[1|同意, 2|时间冲突]", rowsOf("SELECT handlestate, approvereason FROM qihua_boardroom_table ORDER BY subject"));
        // a refused booking no longer holds its time
        String held = get("/PZDF_MS_MOBILE/boardroom/getBoardroomOrdainInfoSingleApp.do?roomid=1&startTime=" + day(1));
        // A refused booking frees its time: 14:00 is still held and 16:00 is not.
        assertTrue(held, held.contains("\"starttime\":\"14:00\"") && !held.contains("\"starttime\":\"16:00\""));

        // 王芳: 消息 → 会议室预约 shows her bookings and the decisions
        main = switchUser(main, WANGFANG);
        Activity messages = openMessageRow(main, "会议室预约");
        assertTrue(messages instanceof MessageBoardroomActivity);
        String shown = String.join(";", rows((ListView) messages.findViewById(R.id.message_boardroom_list)));
        assertTrue(shown, shown.contains("产品发布会") && shown.contains("培训"));
        assertEquals("[1|同意, 2|时间冲突]", rowsOf("SELECT handlestate, approvereason FROM qihua_boardroom_table ORDER BY subject"));
    }

    /**
     * Joins each row's columns with | and the rows with ", " inside brackets; the length check
     * leaves out the separator before the first row, while only "[" is in the builder. Rows {1,同意}
     * and {2,时间冲突} give [1|同意, 2|时间冲突], and no rows give [].
     */
    static String rowsOf(String sql) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] r : dbRows(sql)) {
            sb.append(sb.length() > 1 ? ", " : "").append(String.join("|", r));
        }
        return sb.append("]").toString();
    }
}
