/*
 * Builds a horizontal row of five PickerView columns (year, month, day, hour and minute), each
 * with a unit label, and reports the chosen moment as a yyyy-MM-dd HH:mm string. The constructors
 * read two display flags, then init rounds the current time up to a multiple of five minutes,
 * stores it in the sys_* strings and builds the columns. setDataList fills every column from those
 * strings. Year and month are kept in selected_year and selected_month, while day, hour and minute
 * are read back from picker positions, and getCurrentDate joins both. Picker selections and
 * setDate pass the result to an OnDateChangeListener.
 */
package com.ixvivik.qihua.view.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePickerView extends LinearLayout implements PickerView.OnSelectListener {

    /**
     * Zero-padded year and month strings that getCurrentDate joins directly. The month must stay
     * two digits, which is why the month listener pads single-digit text.
     */
    private String selected_year, selected_month;
    /**
     * Start values as text, sliced from sysDate. setDataList turns them into picker positions, so
     * they must be set before any column is filled.
     */
    private String sys_year, sys_month, sys_day, sys_hour, sys_minute;
    private String sysDate;
    /**
     * Usable row width in pixels. init sets it before the columns are created, because
     * generateItem sizes each picker and label from it.
     */
    private int width;

    //  年月日时分
    public static final String PATTERN = "yyyy/MM/dd HH:mm";
    /**
     * Format expected by setDate. Its fields sit at the same character offsets as PATTERN, so the
     * same substring slicing works for both.
     */
    public static final String PATTERN2 = "yyyy-MM-dd HH:mm";

    /**
     * generateItem reads this when it adds the columns. With onlyShowTime false, true shows day,
     * hour and minute, and false shows year, month and day.
     */
    private boolean isShowTime = true;
    /**
     * Takes priority over isShowTime and leaves only the hour and minute columns on screen.
     */
    private boolean onlyShowTime = false;

    //  年月日时分
    private PickerView yearPicker,monthPicker,dayPicker,hourPicker,minutePicker;
    //  年月日时分 数据
    private List<String> yearData = new ArrayList<>();
    private List<String> monthData = new ArrayList<>();
    private List<String> dayData = new ArrayList<>();
    private List<String> hourData = new ArrayList<>();
    private List<String> minuteData = new ArrayList<>();
    private OnDateChangeListener onDateChangeListener;

    /**
     * Without attributes the flags keep their defaults, so the day, hour and minute columns are
     * shown.
     */
    public DatePickerView(Context context) {
        super(context);
        init();
    }
    public DatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIsShowTime(context, attrs);
        init();
    }
    /**
     * The flags are read before init because generateItem uses them to decide which columns are
     * added.
     */
    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIsShowTime(context,attrs);
        init();
    }

    /**
     * Attributes are read by position in the datePicker styleable: index 2 gives isShowTime
     * (default true) and index 0 gives onlyShowTime (default false). After recycle the TypedArray
     * is not read again.
     */
    private void initIsShowTime(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.datePicker);
        isShowTime = a.getBoolean(2,true);
        onlyShowTime = a.getBoolean(0,false);
        a.recycle();
    }

    private void init(){
        setPadding(10,0,10,0);
        //0.85是占屏幕宽度的85%，再减去左右的padding
        width = (int)((double)ToolUtils.getScreenWidth(getContext()) * 0.85 - 20);
        Date now = new Date();
        long nowTime = now.getTime();
        SimpleDateFormat formatTime = new SimpleDateFormat(PATTERN, Locale.getDefault());
        sysDate=formatTime.format(now);

        // Minutes are the two characters from offset 14 of the formatted time.
        sys_minute = sysDate.substring(14);
        //选择时间以'5'分为间隔
        int salt = Integer.valueOf(sys_minute) % 5;
        // Distance to the next multiple of five. For example, minute 37 gives salt 2 and next 3,
        // so 10:37 becomes 10:40, while 10:35 gives next 0 and stays as it is.
        int next = salt > 0 ? 5-salt : 0;

        // The shift is added to the timestamp and the result is formatted again, so a carry rolls
        // into the hour, day, month and year. For example, 23:58 on the last day of a month
        // becomes 00:00 on the first of the next month.
        sysDate=formatTime.format(new Date(nowTime+next*60*1000));

        sys_year = sysDate.substring(0,4);
        sys_month = sysDate.substring(5,7);
        sys_day = sysDate.substring(8,10);
        sys_hour = sysDate.substring(11,13);
        sys_minute = sysDate.substring(14);

        // The shown year and month start at the rounded time, and setYear centres its list on
        // selected_year.
        selected_year = sys_year;
        selected_month = sys_month;

        setOrientation(HORIZONTAL);
        addPickerView();
    }

    /**
     * 传入自定义的日期 格式最好是 PATTERN2 ='yyyy-MM-dd HH:mm'
     * @param time 自定义的日期
     */
    public void setDate(String time){

        //去除秒
        sys_minute = time.substring(14,16);

        // The minute was taken from characters 14 to 16 of the raw text before this point, outside
        // the try. So time needs at least 16 characters, with the minutes at that offset.
        SimpleDateFormat formatTime2 = new SimpleDateFormat(PATTERN2, Locale.getDefault());
        //将传入的string先转为date
        try {
            // parse reads from the start of the text and ignores anything after the minutes, such
            // as seconds. In its default lenient mode, out-of-range fields roll forward.
            Date customDate = formatTime2.parse(time);
            long nowTime = customDate.getTime();
            //选择时间以'5'分为间隔
            int salt = Integer.valueOf(sys_minute) % 5;
            int next = salt > 0 ? 5-salt : 0;

            // Rounds up to five minutes in the same way as init, carrying into larger fields when
            // needed.
            sysDate=formatTime2.format(new Date(nowTime+next*60*1000));


            sys_year = sysDate.substring(0,4);
            sys_month = sysDate.substring(5,7);
            sys_day = sysDate.substring(8,10);
            sys_hour = sysDate.substring(11,13);
            sys_minute = sysDate.substring(14);

            // The view's year and month move to the parsed date, and setDataList below rebuilds
            // every column around it.
            selected_year = sys_year;
            selected_month = sys_month;
        } catch (ParseException e) {
            // On a parse failure the previous sys_* values stay. The pickers are left as they
            // are and the listener is not called.
            e.printStackTrace();
            sys_minute = sysDate.substring(14);
            return;
        }

        // Refills all five columns from the new sys_* values. The listener then receives the
        // rounded time: an input minute of 07 is reported as 10.
        setDataList();
        if(onDateChangeListener != null){
            onDateChangeListener.onDateChange(getCurrentDate());
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications, because every call site
     * checks for null.
     */
    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    /**
    设置 显示 日时分
     */
    private void showTimePicker(boolean isShowTime){
        // Only stores the flag. Columns are chosen in generateItem during construction, so a later
        // call does not change the columns already on screen.
        this.isShowTime = isShowTime;
    }

    /**
     * All five pickers are created even when hidden, because getCurrentDate and setDay read from
     * each of them.
     */
    private void addPickerView(){
        yearPicker = generateItem("年");
        monthPicker = generateItem("月");
        dayPicker = generateItem("日");
        hourPicker = generateItem("时");
        minutePicker = generateItem("分");
        //装载监听
        yearPicker.setOnSelectListener(onYearSelectListener);
        monthPicker.setOnSelectListener(onMonthSelectListener);
        dayPicker.setOnSelectListener(this);
        hourPicker.setOnSelectListener(this);
        minutePicker.setOnSelectListener(this);
        //装载数据源
        setDataList();
    }

    /**
     * Order matters: setDay reads selected_year, selected_month and sys_day, and setHour and
     * seMinute read sys_hour and sys_minute, so all of these must be set first.
     */
    private void setDataList(){
        setYear();
        setMonth();
        setDay(true);
        setHour();
        seMinute();
    }

    /**
     * Wraps one picker and its label in a weighted horizontal cell. The cell is attached to this
     * view only when the display flags include this unit, but the picker is returned either way.
     */
    private PickerView generateItem(String unit){
        LayoutParams pars = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        pars.gravity = Gravity.CENTER;
        pars.weight = 1;

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(HORIZONTAL);
        layout.setLayoutParams(pars);
        layout.setGravity(Gravity.CENTER);

        LayoutParams childParas = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        childParas.gravity = Gravity.CENTER_VERTICAL;

        PickerView pick = new PickerView(getContext());
        // The picker takes two ninths of the width and the label one ninth, so three visible cells
        // fill it. For example, a width of 898 gives 199-pixel pickers and 99-pixel labels after
        // integer division.
        pick.setWidth(width *2 / 9);
        pick.setLayoutParams(childParas);
        //只有是 时picker 才设置 自动换行到左边
        if (unit.equals("时")){
            pick.setReset24(true);
        }
        layout.addView(pick);

        TextView text = new TextView(getContext());
        text.setLayoutParams(childParas);
        text.setText(unit);
        text.setWidth(width * 1 / 9);
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        //设置 显示 日时分的 位置
        if(onlyShowTime){
            if (unit.equals("时") || unit.equals("分")){
                addView(layout);
            }
        }else{
            if(isShowTime){
                if (unit.equals("日") || unit.equals("时") || unit.equals("分")){
                    addView(layout);
                }
            }else{
                if (unit.equals("日") || unit.equals("年") || unit.equals("月")){
                    addView(layout);
                }
            }
        }
        return pick;
    }

    /**
     * Handles day, hour and minute. Their values are read from picker positions when
     * getCurrentDate runs, so no field needs updating before the listener is notified.
     */
    @Override
    public void onSelect(String text) {
        if(onDateChangeListener != null){
            onDateChangeListener.onDateChange(getCurrentDate());
        }
    }

    /**
     * 获得 当前日期  年月日时分
     */
    public String getCurrentDate(){
        // Positions start at zero, so position 4 is day 05. The month text is used as stored, so
        // it must be two digits to match yyyy-MM-dd.
        String day = addZeroPrefix(dayPicker.getSelection() + 1);
        //开始时间，光标默认指向当前时间
        String startTime = selected_year + "-" + selected_month + "-" + day;

        int selectHour = (hourPicker.getSelection());
        // Minute items go up in steps of five, so position 7 means 35 minutes.
        int selectMintue = (minutePicker.getSelection()) * 5;

        String hour = "";
        // Hour items run from 01 to 24, so position 23 (24) is reported as 00, and position 8
        // gives 09.
        if (selectHour == 23){
            hour = "00";
        }else {
            hour = addZeroPrefix(selectHour + 1);
        }

        return startTime + " " + hour + ":" + addZeroPrefix(selectMintue);
    }

    /**
     * 获得 当前年月
     */
    public String getYearAndMonth(){
        return selected_year + "年" + selected_month + "月";
    }

    /**
     * 设置picker  选择年
     */
    public void setSelectedYear(String year){
        // Only the stored value and the day list change. The year column keeps its position and no
        // listener is called. The value must parse as an integer for setDay.
        this.selected_year = year;
        setDay(false);
    }
    /**
     * 设置picker  选择月
     */
    public void setSelectedMonth(String month){
        // The month should be two digits to keep getCurrentDate in yyyy-MM-dd form. The day
        // position is kept where the new month allows it.
        this.selected_month = month;
        setDay(false);
    }
    /**
     * Shared by the year and month listeners and by the month-stepping methods. setDay(false)
     * keeps the chosen day unless the new month is shorter.
     */
    private void setYearAndMonth(String year,String month){
        this.selected_year = year;
        this.selected_month = month;
        setDay(false);
    }

    // 设置 选择器 “年“的 数据
    private void setYear(){
        // Covers fifty years before selected_year and ninety-nine after it (150 entries), so
        // position 50 is selected_year itself. The list is only rebuilt through setDataList, not
        // when a year is picked.
        yearData.clear();
        for (int i = -50; i < 100; i++) {
            yearData.add(i + Integer.valueOf(selected_year) + "");
        }
        yearPicker.setRecycle(false);
        yearPicker.setData(yearData);
        yearPicker.setSelected(50);
    }

    // 设置 选择器 “月“的 数据
    private void setMonth(){
        monthData.clear();
        for (int i = 0; i < 12; i++) {
            // Month labels are not padded (1 to 12), and a month's position is the month minus
            // one.
            monthData.add((i + 1) + "");
        }
        monthPicker.setData(monthData);
        monthPicker.setSelected(Integer.valueOf(selected_month)-1);
    }

    // 设置 选择器 “日“的 数据
    private void setDay(boolean isInit){
        // The old position is read before the list is replaced, so that it can be kept.
        int selectDayPosition = dayPicker.getSelection();

        int dayNum = CalendarUtils.getDaysOfMonth(Integer.valueOf(selected_year),Integer.valueOf(selected_month));
        dayData.clear();
        for (int i = 1; i < dayNum + 1; i++) {
            dayData.add(i + "");
        }
        dayPicker.setData(dayData);
        //如果初始化 光标指向当前时间，如果不是，则保留之前的光标位置
        if (isInit) {
            // On a full refresh the start day from sys_day replaces the old position.
            selectDayPosition = Integer.valueOf(sys_day) - 1;
            dayPicker.setSelected(Integer.valueOf(sys_day) - 1);
        }else{
            // Clamps the position when the new month is shorter. For example, position 30 (the
            // 31st) becomes 29 (the 30th) in a 30-day month.
            if (selectDayPosition >= dayData.size()){
                selectDayPosition = dayData.size() - 1;
            }
        }
        dayPicker.setSelected(selectDayPosition);

    }

    // 设置 选择器 “时“的 数据
    private void setHour(){
        hourData.clear();
        for (int i = 1; i < 25; i++) {
            hourData.add(addZeroPrefix(i));
        }
        hourPicker.setData(hourData);
        if (sys_hour.equals("00")){
            // Hour 00 is shown as 24 at the last position. Other hours map to the hour minus one.
            hourPicker.setSelected(23);
        }else{
            hourPicker.setSelected(Integer.valueOf(sys_hour)-1);
        }
    }

    // 设置 选择器 “分“的 数据
    private void seMinute(){
        minuteData.clear();
        //  每五分钟一项
        for (int i = 0; i < 60; i += 5) {
            minuteData.add(addZeroPrefix(i));
        }
        minutePicker.setData(minuteData);
        // Rounded minutes are multiples of five, so dividing by five gives the exact position: 40
        // gives 8.
        minutePicker.setSelected(Integer.valueOf(sys_minute) / 5);
    }



    /**
     * 小于10前缀补零
     */
    private String addZeroPrefix(int num){
        // Adds a single leading zero below ten, so negative numbers also get one.
        return (num < 10 ? "0" : "") + num;
    }

    /**
     *  下一月
     */
    public void nextMonth(){
        // Moves the stored month forward, carrying December into January of the next year.
        int m = Integer.valueOf(selected_month);
        int y = Integer.valueOf(selected_year);
        m++;
        if (m > 12){
            m = 1;
            y++;
        }
        // The year also goes through addZeroPrefix, which leaves four-digit years unchanged.
        this.selected_month = addZeroPrefix(m);
        this.selected_year = addZeroPrefix(y);
        // Only the stored fields and the day list change here. The year and month columns keep
        // their positions and no listener is called.
        setYearAndMonth(selected_year,selected_month);
    }

    /**
     * 上一月
     */
    public void preMonth(){
        int m = Integer.valueOf(selected_month);
        int y = Integer.valueOf(selected_year);
        m--;
        // January steps back to December of the previous year.
        if (m <= 0){
            m = 12;
            y--;
        }
        this.selected_month = addZeroPrefix(m);
        this.selected_year = addZeroPrefix(y);
        setYearAndMonth(selected_year,selected_month);

    }


    // “年“监听
    PickerView.OnSelectListener onYearSelectListener = new PickerView.OnSelectListener() {
        @Override
        public void onSelect(String text) {
            // text is the chosen year label. The month stays the same, and the day list is rebuilt
            // and clamped if that month is shorter in the new year.
            setYearAndMonth(text,selected_month);
            if(onDateChangeListener != null){
                onDateChangeListener.onDateChange(getCurrentDate());
            }
        }
    };

    // “月“监听
    PickerView.OnSelectListener onMonthSelectListener = new PickerView.OnSelectListener() {
        @Override
        public void onSelect(String text) {
            // Month labels are not padded, so a single digit gets a leading zero before it is
            // stored.
            if (text.length() == 1){
                text = "0" + text;
            }
            setYearAndMonth(selected_year,text);
            if(onDateChangeListener != null){
                onDateChangeListener.onDateChange(getCurrentDate());
            }
        }
    };

    /**
     * Receives the yyyy-MM-dd HH:mm text built by getCurrentDate.
     */
    public static interface OnDateChangeListener{
        public void onDateChange(String date);
    }

}
