package com.ixvivik.qihua.soft.rooms;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.shadows.RoomsHttp;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.BoardroomReservationActivity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.MeetingRoomBookEnterActivity;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.ixvivik.qihua.soft.schedule.ScheduleSteps.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What a person does on the room booking screens. */
public class RoomSteps {

    /**
     * Points the app's server-address setting at a free local port and starts the server's web side
     * there (it listens where the setting says).
     */
    public static void startServer() {
        int port;
        try {
            ServerSocket probe = new ServerSocket(0);
            port = probe.getLocalPort();
            probe.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SharedPreferencesUtil.putServerIp(RuntimeEnvironment.getApplication(), "127.0.0.1:" + port);
        RoomsHttp.start();
    }

    /** Lets the HTTP answers come back and be shown. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            TestApp.idle();
        }
    }

    /** 应用 → 会议室预订: the entry screen (after the server's scheduledSwitch answer). */
    public static MeetingRoomBookEnterActivity openRooms(Activity main) {
        Activity enter = openTile(main, "会议室预订");
        for (int i = 0; i < 10 && enter == null; i++) {
            TestApp.idle();
            enter = next(main);
        }
        assertTrue(String.valueOf(enter), enter instanceof MeetingRoomBookEnterActivity);
        return (MeetingRoomBookEnterActivity) enter;
    }

    /** The entry screen → 预订会议室: the calendar and the rooms of today. */
    public static BoardroomReservationActivity openReservation(Activity enter) {
        enter.findViewById(R.id.enter_reservation).performClick();
        TestApp.idle();
        Activity reservation = next(enter);
        settle();
        assertTrue(reservation instanceof BoardroomReservationActivity);
        return (BoardroomReservationActivity) reservation;
    }

    /** "yyyy-MM-dd" of today plus some days. */
    public static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Taps tomorrow on the calendar (paging with › when it is in the next month). */
    public static void selectTomorrow(BoardroomReservationActivity reservation) {
        CalendarView calendar = reservation.findViewById(R.id.calendarView);
        String tomorrow = day(1);
        if (!tomorrow.substring(0, 7).equals(day(0).substring(0, 7))) {
            findText(calendar, "\u203A").performClick();
        } else {
            String d = String.valueOf(Integer.parseInt(tomorrow.substring(8)));
            View cell = null;
            for (TextView tv : textViews(calendar)) {
                if (tv.getText().toString().split("\n")[0].equals(d) && tv.getCurrentTextColor() != 0xFFBBBBBB) {
                    cell = tv;
                }
            }
            assertNotNull("cell " + d, cell);
            cell.performClick();
        }
        settle();
    }

    static List<TextView> textViews(View root) {
        List<TextView> found = new ArrayList<TextView>();
        if (root instanceof TextView) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The room rows shown (texts of each row of the room list). */
    public static List<String> roomRows(BoardroomReservationActivity reservation) {
        RecyclerView list = reservation.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The row view of a room. */
    public static View roomRow(BoardroomReservationActivity reservation, String room) {
        roomRows(reservation);
        RecyclerView list = reservation.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(room)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no room " + room + " in " + roomRows(reservation));
    }

    /** Slot rows of the time screen: "HH:mm-HH:mm|state|". */
    public static List<String> slots(Activity interval) {
        return rows((ListView) interval.findViewById(R.id.boardroom_interval_list));
    }

    /** Taps the state box of the slot starting at this time. */
    public static void tapSlot(Activity interval, String start) {
        ListView list = interval.findViewById(R.id.boardroom_interval_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).startsWith(start + "-")) {
                row.findViewById(R.id.item_boardroom_tv_state).performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no slot " + start);
    }

    /** GET of a page of the server's web side, as a browser or another device would ask it. */
    public static String get(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(
                    com.ixvivik.qihua.soft.ReserveRooms.activitys.ThisMouth.getBaseUrl() + pathAndQuery).openConnection();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
