/*
 * Builds a row of year, month, day, hour and minute PickerView columns, where a PickerType decides
 * which columns are shown and how the reported date is formatted. The constructors only read the
 * type, so no columns exist until setDate(type, date) or init runs, and getCurrentDate,
 * setSelectedYear, setSelectedMonth and the month-stepping methods need one of those first. init
 * rounds the current time up to five minutes into the sys_* strings, clears the row and builds the
 * columns. The private setDate then moves the columns to a parsed date. Selections update
 * selected_year, selected_month or picker positions, then notify an OnDateChangeListener with
 * getCurrentDate(type).
 */
package com.ixvivik.qihua.view.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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

public class ImproveDatePickerView extends LinearLayout implements PickerView.OnSelectListener {

    /**
     * Two-digit year and month strings that getCurrentDate uses as they are. The other columns are
     * read from picker positions instead.
     */
    private String selected_year, selected_month;
    /**
     * Start values sliced from sysDate by fixed offsets. setDataList turns them into picker
     * positions.
     */
    private String sys_year, sys_month, sys_day, sys_hour, sys_minute;
    private String sysDate;
    /**
     * Set in init before the columns are built, because generateItem derives each cell's size from
     * it.
     */
    private int width;

    //  年月日时分
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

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
     * Used when the view is built without attributes. initType and setDate(type, date) replace it.
     */
    private PickerType type = PickerType.PICKER_ALL;

    /**
     * Keeps PICKER_ALL and builds no columns.
     */
    public ImproveDatePickerView(Context context) {
        super(context);
    }
    public ImproveDatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initType(context, attrs);
    }
    public ImproveDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initType(context,attrs);
    }

    /**
     * Stores the type before init so that generateItem can choose the visible columns. The date is
     * applied only when it is neither null nor empty; otherwise the columns start at the current
     * time rounded up to five minutes.
     */
    public void setDate(PickerType type, String date){
        this.type = type;
        init();
        if (!TextUtils.isEmpty(date)) setDate(date);
    }

    public PickerType getType() {
        return type;
    }

    /**
     * Reads the integer at index 1 of the datePicker styleable (default 1) and maps it through
     * PickerType.getPickerType.
     */
    private void initType(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.datePicker);
        int showType = a.getInt(1, 1);
        type = PickerType.getPickerType(showType);
        a.recycle();
    }

    public void init(){
        // Public and can be called again: each call resets the start to the current rounded time
        // and rebuilds the row.
        setPadding(10,0,10,0);
        //0.85是占屏幕宽度的85%，再减去左右的padding
        width = (int)((double)ToolUtils.getScreenWidth(getContext()) * 0.85 - 20);
        Date now = new Date();
        long nowTime = now.getTime();
        SimpleDateFormat formatTime = new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault());
        sysDate=formatTime.format(now);

        sys_minute = sysDate.substring(14);
        //选择时间以'5'分为间隔
        int salt = Integer.valueOf(sys_minute) % 5;
        // For example, minute 52 gives salt 2 and next 3, so the start becomes 55, while minute 58
        // moves to the next hour at 00.
        int next = salt > 0 ? 5-salt : 0;

        // Adds the shift to the timestamp and formats it again, so carries into the hour, day,
        // month and year come from the calendar.
        sysDate=formatTime.format(new Date(nowTime+next*60*1000));

        sys_year = sysDate.substring(0,4);
        sys_month = sysDate.substring(5,7);
        sys_day = sysDate.substring(8,10);
        sys_hour = sysDate.substring(11,13);
        sys_minute = sysDate.substring(14);

        selected_year = sys_year;
        selected_month = sys_month;

        setOrientation(HORIZONTAL);
        // A second setDate builds the columns afresh, so the old ones go first.
        removeAllViews();
        addPickerView();
    }

    /**
     * 传入自定义的日期 格式最好是 DEFAULT_PATTERN ='yyyy-MM-dd HH:mm'
     * @param time 自定义的日期
     */
    private void setDate(String time){

        SimpleDateFormat formatTime2 = new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault());
        //将传入的string先转为date
        try {
            // parse ignores text after the minutes, such as seconds, and lenient mode rolls
            // out-of-range fields forward.
            Date customDate = formatTime2.parse(time);
            //去除秒
            sys_minute = formatTime2.format(customDate).substring(14);
            long nowTime = customDate.getTime();
            //选择时间以'5'分为间隔
            int salt = Integer.valueOf(sys_minute) % 5;
            int next = salt > 0 ? 5-salt : 0;

            sysDate=formatTime2.format(new Date(nowTime+next*60*1000));


            sys_year = sysDate.substring(0,4);
            sys_month = sysDate.substring(5,7);
            sys_day = sysDate.substring(8,10);
            sys_hour = sysDate.substring(11,13);
            sys_minute = sysDate.substring(14);

            selected_year = sys_year;
            selected_month = sys_month;
        } catch (ParseException e) {
            // On failure the method logs and returns. The columns and sys_* values set by init
            // stay, and no listener is called.
            e.printStackTrace();
            String format = "default pattern is '" + DEFAULT_PATTERN + "' . ";
            Log.i("tag", format + "error time pattern " + time);
            return;
        }

        // Refills all columns. The listener then gets the rounded time in the current type's
        // format.
        setDataList();
        if(onDateChangeListener != null){
            onDateChangeListener.onDateChange(getCurrentDate(type));
        }
    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    /**
     * Every picker exists even when its cell is not attached, because getCurrentDate and setDay
     * read them all.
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
     * setDay needs selected_year, selected_month and sys_day, and setHour and seMinute need
     * sys_hour and sys_minute, so these must be set before this call.
     */
    private void setDataList(){
        setYear();
        setMonth();
        setDay(true);
        setHour();
        seMinute();
    }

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
        // Two ninths of width for the picker and one ninth for the label, so three attached cells
        // fill the row.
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
        switch (type){
            case PICKER_ALL:
                if (unit.equals("日") || unit.equals("时") || unit.equals("分")){
                    addView(layout);
                }
                break;
            case PICKER_HM:
                if (unit.equals("时") || unit.equals("分")){
                    addView(layout);
                }
                break;
            case PICKER_YM:
                if (unit.equals("年") || unit.equals("月")){
                    addView(layout);
                }
                break;
            case PICKER_YMD:
                if (unit.equals("年") || unit.equals("月") || unit.equals("日")){
                    addView(layout);
                }
                break;
        }
        return pick;
    }

    /**
     * Day, hour and minute are read from picker positions when the date is built, so this only
     * notifies.
     */
    @Override
    public void onSelect(String text) {
        if(onDateChangeListener != null){
            onDateChangeListener.onDateChange(getCurrentDate(type));
        }
    }

    /**
     * 按显示类型获得 当前日期
     */
    public String getCurrentDate(PickerType type){
        // The format is chosen by the argument, not by the field. A caller can therefore ask for
        // hidden columns, which still hold the positions that setDataList gave them.
        String day = addZeroPrefix(dayPicker.getSelection() + 1);

        int selectHour = (hourPicker.getSelection());
        int selectMintue = (minutePicker.getSelection()) * 5;

        String hour = "";
        // Hour items are 01 to 24, so position 23 is reported as 00 and other positions give the
        // position plus one.
        if (selectHour == 23){
            hour = "00";
        }else {
            hour = addZeroPrefix(selectHour + 1);
        }
        String min = addZeroPrefix(selectMintue);


        //开始时间，光标默认指向当前时间
        String str = "";
        // A type outside these four cases returns the empty string.
        switch (type){
            case PICKER_ALL:
                str = selected_year + "-" + selected_month + "-" + day + " " + hour + ":" + min;
                break;
            case PICKER_YMD:
                str = selected_year + "-" + selected_month + "-" + day;
                break;
            case PICKER_YM:
                str = selected_year + "-" + selected_month;
                break;
            case PICKER_HM:
                str = hour + ":" + min;
                break;
        }
        return str;
    }

    /**
     * 获得 当前年月
     */
    public String getYearAndMonth(){
        // Appends the Chinese year and month characters to the stored strings.
        return selected_year + "年" + selected_month + "月";
    }

    /**
     * 设置picker  选择年
     */
    public void setSelectedYear(String year){
        // Rebuilds only the day list. The year column does not move and the listener is not
        // called.
        this.selected_year = year;
        setDay(false);
    }
    /**
     * 设置picker  选择月
     */
    public void setSelectedMonth(String month){
        // Pass a two-digit month so that the yyyy-MM forms stay consistent.
        this.selected_month = month;
        setDay(false);
    }
    /**
     * setDay(false) keeps the day position unless the new month has fewer days.
     */
    private void setYearAndMonth(String year,String month){
        this.selected_year = year;
        this.selected_month = month;
        setDay(false);
    }

    // 设置 选择器 “年“的 数据
    private void setYear(){
        yearData.clear();
        // Covers 150 years from fifty before selected_year, so position 50 is the selected year.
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
            monthData.add((i + 1) + "");
        }
        monthPicker.setData(monthData);
        // Labels are 1 to 12, so the position is the month minus one.
        monthPicker.setSelected(Integer.valueOf(selected_month)-1);
    }

    // 设置 选择器 “日“的 数据
    private void setDay(boolean isInit){
        int selectDayPosition = dayPicker.getSelection();

        // Day count for the stored year and month comes from CalendarUtils.
        int dayNum = CalendarUtils.getDaysOfMonth(Integer.valueOf(selected_year),Integer.valueOf(selected_month));
        dayData.clear();
        for (int i = 1; i < dayNum + 1; i++) {
            dayData.add(i + "");
        }
        dayPicker.setData(dayData);
        //如果初始化 光标指向当前时间，如果不是，则保留之前的光标位置
        if (isInit) {
            selectDayPosition = Integer.valueOf(sys_day) - 1;
            dayPicker.setSelected(Integer.valueOf(sys_day) - 1);
        }else{
            // For example, with the 31st at position 30, a 30-day month clamps the position to 29.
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
        // 00 maps to the last item, 24. Any other hour maps to the hour minus one.
        if (sys_hour.equals("00")){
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
        // sys_minute is a multiple of five, so 40 selects position 8.
        minutePicker.setSelected(Integer.valueOf(sys_minute) / 5);
    }



    /**
     * 小于10前缀补零
     */
    private String addZeroPrefix(int num){
        return (num < 10 ? "0" : "") + num;
    }

    /**
     *  下一月
     */
    public void nextMonth(){
        // Moves the stored month forward; December wraps to January of the following year.
        int m = Integer.valueOf(selected_month);
        int y = Integer.valueOf(selected_year);
        m++;
        if (m > 12){
            m = 1;
            y++;
        }
        this.selected_month = addZeroPrefix(m);
        this.selected_year = addZeroPrefix(y);
        // Changes only the stored fields and the day list. The year and month columns keep their
        // positions and no listener is called.
        setYearAndMonth(selected_year,selected_month);
    }

    /**
     * 上一月
     */
    public void preMonth(){
        int m = Integer.valueOf(selected_month);
        int y = Integer.valueOf(selected_year);
        m--;
        // January wraps back to December of the previous year.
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
            // The day list is rebuilt for the new year, so 29 February becomes the 28th in a
            // common year.
            setYearAndMonth(text, selected_month);
            if(onDateChangeListener != null){
                onDateChangeListener.onDateChange(getCurrentDate(type));
            }
        }
    };

    // “月“监听
    PickerView.OnSelectListener onMonthSelectListener = new PickerView.OnSelectListener() {
        @Override
        public void onSelect(String text) {
            // Month labels have no padding, so a single digit gets a leading zero.
            if (text.length() == 1){
                text = "0" + text;
            }
            setYearAndMonth(selected_year,text);
            if(onDateChangeListener != null){
                onDateChangeListener.onDateChange(getCurrentDate(type));
            }
        }
    };

    /**
     * Receives the date in the format chosen by the view's current type.
     */
    public static interface OnDateChangeListener{
        public void onDateChange(String date);
    }

}
