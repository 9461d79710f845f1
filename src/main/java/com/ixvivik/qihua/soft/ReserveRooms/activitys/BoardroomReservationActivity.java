/*
 * Shows a month or week calendar of meeting-room bookings, with a list below of the rooms and
 * their booked time slots for the selected day. Picking a date through the CalendarView callbacks
 * rebuilds the padded yyyy-MM-dd string in mCurrentDate and the year, month and day fields. It
 * then starts two requests through ThisMouth. One request fills the inner adapter's room list. The
 * other marks calendar days with a coloured scheme taken from a per-day status map. The adapter
 * rows open the room's image, its detail web page, or BoardroomIntervalActivity for booking.
 */
package com.ixvivik.qihua.soft.ReserveRooms.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.ReserveRooms.Views.BoardroomView;
import com.ixvivik.qihua.soft.ReserveRooms.utils.TimeHelp;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.StatusTagView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoardroomReservationActivity extends CoreBaseActivity implements View.OnClickListener, CalendarView.OnMonthChangeListener, CalendarView.OnYearChangeListener, CalendarView.OnCalendarSelectListener, CalendarView.OnCalendarLongClickListener, CalendarView.OnCalendarInterceptListener, CalendarView.OnViewChangeListener {

    private TextView calendar_title;
    private TextView calendar_today;
    private ImageView change_week_or_month;

    /**
     * Tracks the toggle button's own state. False means the next click collapses the calendar to
     * the week view; true means it expands back to the month view.
     */
    private boolean isChanged = false;

    private CalendarView mCalendarView;
    private RecyclerView mRecyclerView;
    private CalendarLayout mCalendarLayout;

    private BoardRoomInfoListAdapter adapter;

    /**
     * Sends all of this screen's server requests; each reply comes back through a
     * ThisMouth.Realization callback.
     */
    private ThisMouth thisMouth = new ThisMouth();

    private UserInfor myUserInfo = null;
    private ArrayList<BoardRoomNew.BoardRoom> boardrooms = new ArrayList<>();
    /**
     * Starts as the value from TimeHelp.GetNowDate(), but initData replaces it with the calendar's
     * current date before any request is made.
     */
    private String mCurrentDate = TimeHelp.GetNowDate();
    /**
     * The two-digit day, month and year of the selected date, kept separately because
     * onMonthChange and request rebuild date strings from them.
     */
    private String mCurrentDay = "";
    private String mCurrentMonth = "";
    private String mCurrentYear = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boardroom_reservation);
        setSwipeBackEnable(false);
        initTitle("会议室预订");

        initView();
        initData();

        mCalendarView.scrollToCurrent(true);

    }

    /**
     * Loads the user from QIhuaAPP once and then reuses the cached object for the userid parameter
     * of every request.
     */
    public UserInfor getMyUserInfo() {
        if (myUserInfo == null) {
            myUserInfo = QIhuaAPP.getUserInfor(this);
        }
        return myUserInfo;
    }

    private void initView() {
        calendar_title = (TextView) findViewById(R.id.calendar_title);

        calendar_today = (TextView) findViewById(R.id.calendar_today);
        calendar_today.setOnClickListener(this);

        change_week_or_month = (ImageView) findViewById(R.id.change_week_or_month);
        change_week_or_month.setOnClickListener(this);


        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnCalendarLongClickListener(this);
        mCalendarView.setOnCalendarInterceptListener(this);
        mCalendarView.setOnViewChangeListener(this);
        // The calendar uses the two colours passed here for the week bar and starts each week on
        // Monday.
        mCalendarView.setWeeColor(0xFFFFFFFF,0xFF000000);
        mCalendarView.setWeekStarWithMon();

        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * The adapter is built over the empty boardrooms list and the current date, so rows only
     * appear once queryBoardroom's reply calls setListDate.
     */
    private void initData() {
        boardrooms.clear();
        calendar_title.setText(getCurrentDate());
        adapter = new BoardRoomInfoListAdapter(this, boardrooms, mCurrentDate);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Zero-pads the calendar's current month and day and stores them in the fields. It does not
     * touch mCurrentYear. For example, month 3 and day 7 become "03" and "07", giving year-03-07.
     */
    private String getCurrentDate() {
        if (("" + mCalendarView.getCurMonth()).length() == 1) {
            mCurrentMonth = "0" + mCalendarView.getCurMonth();
        } else {
            mCurrentMonth = mCalendarView.getCurMonth() + "";
        }
        if (("" + mCalendarView.getCurDay()).length() == 1) {
            mCurrentDay = "0" + mCalendarView.getCurDay();
        } else {
            mCurrentDay = mCalendarView.getCurDay() + "";
        }

        mCurrentDate = mCalendarView.getCurYear() + "-" + mCurrentMonth + "-" + mCurrentDay;
        return mCurrentDate;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MLog.i("Boardroom", "onResume " + "当前选中的时间 " + mCurrentDate);
        queryStatusDate(mCurrentDate);
        queryBoardroom(mCurrentDate);
    }

    @Override
    protected void titleBack() {
        finish();
    }

    @Override
    public void onViewChange(boolean isMonthView) {
        if (isMonthView) {
            change_week_or_month.setImageDrawable(getResources().getDrawable(R.drawable.boardroom_week));
        } else {
            change_week_or_month.setImageDrawable(getResources().getDrawable(R.drawable.boardroom_month));
        }
        MLog.i("Boardroom", "onViewChange");
    }

    @Override
    public void onMonthChange(int year, int month) {
        MLog.i("Boardroom", "onMonthChange ");
        mCurrentYear = year + "";
        if (("" + month).length() == 1) {
            mCurrentMonth = "0" + month;
        } else {
            mCurrentMonth = "" + month;
        }
        mCurrentDate = year + "-" + mCurrentMonth + "-" + mCurrentDay;
    }

    @Override
    public void onYearChange(int year) {
        MLog.i("Boardroom", "onYearChange ");
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        MLog.i("Boardroom", "onCalendarSelect " + calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
        mCurrentYear = calendar.getYear() + "";
        if (("" + calendar.getMonth()).length() == 1) {
            mCurrentMonth = "0" + calendar.getMonth();
        } else {
            mCurrentMonth = calendar.getMonth() + "";
        }
        if (("" + calendar.getDay()).length() == 1) {
            mCurrentDay = "0" + calendar.getDay();
        } else {
            mCurrentDay = calendar.getDay() + "";
        }
        mCurrentDate = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;

        calendar_title.setText(mCurrentDate+setWeekName(calendar.getWeek()));
        queryBoardroom(mCurrentDate);
        queryStatusDate(mCurrentDate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calendar_today:
                mCalendarView.scrollToCurrent(true);
                break;
            case R.id.change_week_or_month:
                // Switches between CalendarLayout.expand() and shrink() directly and updates the
                // icon to match. The flag is flipped after the switch.
                if (isChanged) {
                    change_week_or_month.setImageDrawable(getResources().getDrawable(R.drawable.boardroom_week));
                    mCalendarLayout.expand();
                } else {
                    change_week_or_month.setImageDrawable(getResources().getDrawable(R.drawable.boardroom_month));
                    mCalendarLayout.shrink();
                }
                isChanged = !isChanged;
                break;
        }
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        MLog.i("Boardroom", "onCalendarIntercept ");
        MLog.i("Boardroom", "onCalendarIntercept " + calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
        MLog.i("Boardroom", "onCalendarInterceptClick " + "isClick" + isClick);
        MLog.i("Boardroom", "onCalendarInterceptClick " + calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
    }

    @Override
    public void onCalendarLongClickOutOfRange(Calendar calendar) {
        MLog.i("Boardroom", "onCalendarLongClickOutOfRange " + calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
    }

    @Override
    public void onCalendarLongClick(Calendar calendar) {
        MLog.i("Boardroom", "onCalendarLongClickOutOfRange " + calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
    }
    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
        MLog.i("Boardroom", "onCalendarOutOfRange " + calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
    }

    /**
     * Builds a library Calendar for one day, carrying the marker colour and text that
     * setSchemeDate draws on that day.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }
    @Override
    public void HanderRecvMsg(int what, int wParam, int lParam, String message1, String bfile, String thumbnailid) {
        super.HanderRecvMsg(what, wParam, lParam, message1, bfile, thumbnailid);
    }

    /**
     * The request uses a LinkedHashMap, so userid and startTime keep their insertion order.
     * startTime is captured so the adapter is given the date this request was made for, even if
     * the selection changes before the reply arrives.
     */
    private void queryBoardroom(final String startTime) {
        Map<String, String> parms = new LinkedHashMap<String, String>();
        parms.put("userid", "" + getMyUserInfo().UserID);
        parms.put("startTime", startTime);

        thisMouth.setBoardAuthority("/PZDF_MS_MOBILE/boardroom/getBoardroomOrdainInfoApp.do?", parms, new ThisMouth.Realization() {
            @Override
            public void requestUrl(String str) {
                BoardRoomNew brn = JsonUtils.parseJsonWithGson(str, BoardRoomNew.class);
                // A reply that does not parse into BoardRoomNew leaves the list unchanged.
                if (brn != null) {
                    adapter.setListDate(brn.data,startTime);
                }
            }
        }, this);
    }

    /**
     * 请求日历上各日期的会议室状态
     */
    private void queryStatusDate(final String startTime) {

        Map<String, String> params = new HashMap<>();
        params.put("userid", getMyUserInfo().UserID + "");
        params.put("currentDate", startTime);
        thisMouth.setBoardAuthority("/PZDF_MS_MOBILE/boardroom/calendarStatus.do?", params, new ThisMouth.Realization() {
            @Override
            public void requestUrl(String str) {
                MLog.i("boardroom", "requestUrl(str) == " + str);
                request(str, startTime);
            }
        }, this);

    }

    /**
     * Marks the days of the selected month from the status reply. The month length comes from
     * startTime, but the keys are built from mCurrentYear and mCurrentMonth.
     */
    private void request(String str, String startTime) {
        // Returns 0 if startTime cannot be parsed, in which case no day is looked up and an empty
        // map is set.
        int everyMonthCount = getEveryMonthCount(startTime);

        List<Map<String, String>> list = ThisMouth.listKeyMaps(str);

        String day = "";
        Map<String, Calendar> maps = new HashMap<>();
        for (Map<String, String> map : list) {
            // For each status map in the reply, every day from 1 to the month length is checked
            // under a zero-padded key. For month 3, day 5 is looked up as year-03-05.
            for (int i = 1; i <= everyMonthCount; i++) {
                if (String.valueOf(i).length() == 1) {
                    day = "0" + i;
                } else {
                    day = String.valueOf(i);
                }
                String value = map.get(mCurrentYear + "-" + mCurrentMonth + "-" + day);

                if (value != null) {
                    // A value of "1" marks the day in one colour and "2" in opaque red. Any other
                    // value, or no entry, leaves the day unmarked.
                    if (value.equals("1")) {
                        // The map is keyed by the Calendar's toString(), because setSchemeDate
                        // takes a string-keyed map of Calendar objects.
                        maps.put(getSchemeCalendar(Integer.parseInt(mCurrentYear), Integer.parseInt(mCurrentMonth), i, 0XFF37C2F5, "假").toString(), getSchemeCalendar(Integer.parseInt(mCurrentYear), Integer.parseInt(mCurrentMonth), i, 0XFF37C2F5, "假"));
                    } else if (value.equals("2")) {
                        maps.put(getSchemeCalendar(Integer.parseInt(mCurrentYear), Integer.parseInt(mCurrentMonth), i, 0XFFFF0000, "假").toString(), getSchemeCalendar(Integer.parseInt(mCurrentYear), Integer.parseInt(mCurrentMonth), i, 0XFFFF0000, "假"));
                    }
                }

            }
        }
        mCalendarView.setSchemeDate(maps);
    }



    /**
     * Parses a yyyy-MM-dd string and returns the number of days in that month, for example 29 for
     * a February in a leap year. It returns 0 if parsing fails.
     */
    public int getEveryMonthCount(String timer) {
        int days = 0;
        java.util.Calendar cal = null;
        try {
            // 指定一个日期
            cal = java.util.Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(timer));
            // 获取当前月最大天数
            days = cal.getActualMaximum(java.util.Calendar.DATE);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Maps the library's weekday number, 0 for Sunday through 6 for Saturday, to a name with a
     * leading space so it can be appended to the title. Any other number gives an empty string.
     */
    private String setWeekName(int week) {
        String weekName = "";
        switch (week) {
            case 0:
                weekName = " 星期日";
                break;
            case 1:
                weekName = " 星期一";
                break;
            case 2:
                weekName = " 星期二";
                break;
            case 3:
                weekName = " 星期三";
                break;
            case 4:
                weekName = " 星期四";
                break;
            case 5:
                weekName = " 星期五";
                break;
            case 6:
                weekName = " 星期六";
                break;
            default:
                weekName = "";
                break;
        }
        return weekName;
    }

    /**
     * The adapter keeps a reference to whichever list it was last given. setListDate swaps in the
     * reply's list rather than copying it into the activity's boardrooms.
     */
    public class BoardRoomInfoListAdapter extends RecyclerView.Adapter<BoardRoomInfoListAdapter.MyViewHolder> {
        private ArrayList<BoardRoomNew.BoardRoom> boardRooms;
        private Context context;
        private ArrayList<String> imagePaths = new ArrayList<>();

        private String date;

        public BoardRoomInfoListAdapter(Context context, ArrayList<BoardRoomNew.BoardRoom> boardRooms, String mCurrentDate) {
            this.context = context;
            this.boardRooms = boardRooms;
            this.date = mCurrentDate;
        }

        /**
         * Replaces both the list and the date and redraws every row, so the time bars are drawn
         * against the date the data belongs to.
         */
        public void setListDate(ArrayList<BoardRoomNew.BoardRoom> boardRooms, String mCurrentDate){
            this.boardRooms = boardRooms;
            this.date = mCurrentDate;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_look_conference, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Listeners are set again on each bind because view holders are recycled. Each
            // listener must capture the room now shown in that row.
            final BoardRoomNew.BoardRoom boardRoom = boardRooms.get(position);

            // The image URL is the server prefix from QIhuaAPP.getSeverUrl followed by the file
            // name. The placeholder is shown while the image loads or when it cannot be loaded.
            Glide.with(context).load(QIhuaAPP.getSeverUrl(boardRoom.picturefile) + boardRoom.picturefile).placeholder(R.drawable.deflautconfine).into(holder.boardroom_image);
            holder.boardroom_name.setText(boardRoom.roomname + "");
            holder.max_person_count.setText("可容纳" + boardRoom.maxpersons + "人   " + boardRoom.address);
            // The room's open hours are joined to the selected date before parsing. For example,
            // the date plus " 08:00" gives a full date-time for the start of the bar.
            holder.boardroomView.setTimeBucket(DateUtils.getDateParse(date+" "+boardRoom.starttime),DateUtils.getDateParse(date+" "+boardRoom.stoptime));

            holder.boardroomView.setMeetingDates(boardRoom,date);
            holder.tagView.setTagType("预订");
            setOnclickLogo(holder, position, boardRoom);
            setClicTagView(holder, boardRoom);
            setOnClickBoardroomName(holder, boardRoom);

        }

        private void setOnClickBoardroomName(MyViewHolder holder, final BoardRoomNew.BoardRoom boardRoom) {
            holder.boardroom_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is served by the server the app is configured against (login_server_ip).
                    String path = ThisMouth.getBaseUrl();
                    // The room id goes in the query string. The room object itself is also passed
                    // as the "data" extra.
                    String url = path + "/PZDF_MS_MOBILE/boardroom/boardroomInfo.do?roomid=" + boardRoom.roomid + "&0s=ANDROID";
                    MLog.i("boardroom","预订详情 path = "+path +" url = "+ url);

                    // Intent extras with the same key replace earlier ones, so
                    // key_webviewpagetitle ends up as the fixed detail title rather than the room
                    // name.
                    startActivity(new Intent(BoardroomReservationActivity.this, WebViewActivity.class)
                            .putExtra("key_webView_loadUrl", url)
                            .putExtra("key_webviewpagetitle", boardRoom.roomname)
                            .putExtra("key_webviewpagetitle", "预订详情")
                            .putExtra("data", boardRoom)
                            .putExtra("titleType", "预订详情")

                    );
                }
            });
        }

        private void setOnclickLogo(MyViewHolder holder, final int position, final BoardRoomNew.BoardRoom boardRoom) {
            holder.boardroom_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // imagePaths is shared by all rows and cleared first, so the browser always
                    // receives exactly the one image of the tapped room.
                    imagePaths.clear();
                    imagePaths.add(QIhuaAPP.getSeverUrl(boardRoom.picturefile) + boardRoom.picturefile);
                    Intent intent = new Intent(context, SendViewPagerActivity.class);
                    intent.putExtra("currentIndex", position);
                    intent.putExtra("config", "config");
                    intent.putStringArrayListExtra("imgpathlist", imagePaths);
                    context.startActivity(intent);
                }
            });
        }

        private void setClicTagView(MyViewHolder holder, final BoardRoomNew.BoardRoom boardRoom) {
            holder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the room as a Serializable together with the list's date string, so
                    // the next screen books against the same day the row was drawn for.
                    Intent intent = new Intent(context, BoardroomIntervalActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("boardRoom", boardRoom);
                    bundle.putString("date", date);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is guarded against null because setListDate may receive a reply whose data
            // list is null.
            return boardRooms == null ? 0 : boardRooms.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView boardroom_image;
            TextView boardroom_name;
            TextView max_person_count;
            StatusTagView tagView;
            BoardroomView boardroomView;

            public MyViewHolder(View view) {
                super(view);
                boardroom_image = view.findViewById(R.id.boardroom_image);
                boardroom_name = view.findViewById(R.id.boardroom_name);
                max_person_count = view.findViewById(R.id.max_person_count);
                tagView = view.findViewById(R.id.tagView);
                boardroomView = view.findViewById(R.id.boardroom_view);
            }
        }
    }
}
