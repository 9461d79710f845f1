/*
 * Draws a booking timeline for one meeting room on one day: a strip of half-hour bars colored by
 * slot state, white ticks on each hour, and hour labels under the strip. setTimeBucket must run
 * first; it builds the hour labels, half-hour labels and half-hour DateNode slots between start
 * and end. onSizeChanged splits the view width by those list sizes. Each onDraw recomputes every
 * slot's state in isState from the current clock and the room orders set with setMeetingDates.
 * Order times are strings joined to tempdate and parsed with the same yyyy-MM-dd HH:mm format as
 * the slots.
 */
package com.ixvivik.qihua.soft.ReserveRooms.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.enty.DateNode;
import com.ixvivik.qihua.utils.DataTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BoardroomView extends View {
    /**
     * Hour marks from start up to but not including end. For example, 08:00 to 18:00 gives 10
     * entries, 08:00 through 17:00.
     */
    private ArrayList<String> time_whole_Lists = new ArrayList<>();
    /**
     * Half-hour marks built on the same rule; its size sets node_width.
     */
    private ArrayList<String> time_half_Lists = new ArrayList<>();
    /**
     * Half-hour slots, each with a start s, an end e and a state that isState refills before every
     * draw.
     */
    private ArrayList<DateNode> tempData = new ArrayList<>();
    private Paint Rect_paint, timeText_paint, cutLine_paint;
    private Context mc;
    private SimpleDateFormat sdf;
    private float timeText_width, node_width;
    /**
     * Kept as fields because the list builders compare against end_DateTime rather than their end
     * parameter.
     */
    private Date start_DateTime, end_DateTime;
    /**
     * These two values sit beside the approveflag values of orders, which onDrawTimeBar colors as
     * 0, 1 and 2.
     */
    public final static int BroomTimeStateFree = 4;//其他
    public final static int BroomTimeStateExpire = 5;//过期
    /**
     * The default room has no order list until setMeetingDates, so every slot starts as free or
     * expired.
     */
    BoardRoomNew boardRoomNew = new BoardRoomNew();
    BoardRoomNew.BoardRoom boardroom = boardRoomNew.new BoardRoom();
    String tempdate = "";
    /**
     * tempdate is the day prefix joined to each order's starttime and stoptime. It must be in
     * yyyy-MM-dd form, or parsing throws ParseException.
     */
    public void setMeetingDates(BoardRoomNew.BoardRoom boardroom,String tempdate) {
        this.boardroom = boardroom;
        this.tempdate = tempdate;
    }

    public BoardroomView(Context context) {
        super(context);
        init(context);
    }

    public BoardroomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BoardroomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {
        mc = context;
        // One format serves both the slot labels and parsing, so substring(10, 16) on any label
        // yields a space followed by HH:mm.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Rect_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect_paint.setAntiAlias(true);
        Rect_paint.setStyle(Paint.Style.FILL_AND_STROKE);

        timeText_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeText_paint.setAntiAlias(true);
        timeText_paint.setStyle(Paint.Style.FILL_AND_STROKE);
        timeText_paint.setTextSize(30);
        timeText_paint.setColor(Color.BLUE);

        cutLine_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cutLine_paint.setAntiAlias(true);
        cutLine_paint.setStrokeWidth(1);
        cutLine_paint.setStyle(Paint.Style.FILL_AND_STROKE);
        cutLine_paint.setColor(Color.WHITE);
    }

    /**
     * Assigns the fields before building the lists because the builders loop until end_DateTime,
     * not their end argument. Call this before the view is sized so onSizeChanged can compute the
     * widths.
     */
    public void setTimeBucket(Date start, Date end) {
        start_DateTime = start;
        end_DateTime = end;
        computeTimeSize(start, end);
        gethalfsize(start,end);
        computeTimeHalfSize(start, end);

    }

    private void gethalfsize(Date start, Date end){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        Calendar calendar_end = Calendar.getInstance();
        calendar_end.setTime(end);
        time_half_Lists.clear();
        time_half_Lists.add(sdf.format(calendar.getTime()));
        // Adds 30 minutes per step and keeps a mark only while it is still before end. For
        // example, 08:00 to 18:00 gives 20 marks, the last at 17:30.
        while (end_DateTime.after(calendar.getTime())) {
            calendar.add(Calendar.MINUTE, 30);
            if (end_DateTime.after(calendar.getTime()))
                time_half_Lists.add(sdf.format(calendar.getTime()));
        }
    }

    private void computeTimeSize(Date start, Date end) {
        time_whole_Lists.clear();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        Calendar calendar_end = Calendar.getInstance();
        calendar_end.setTime(end);
        time_whole_Lists.add(sdf.format(calendar.getTime()));
        while (end_DateTime.after(calendar.getTime())) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            if (end_DateTime.after(calendar.getTime()))
                time_whole_Lists.add(sdf.format(calendar.getTime()));
        }
    }

    private void computeTimeHalfSize(Date start, Date end) {
        Calendar calendar_start = Calendar.getInstance();
        calendar_start.setTime(start);


        tempData.clear();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        // Unlike the label lists, end itself counts, so a slot ending exactly at end is kept. For
        // example, 08:00 to 18:00 gives 20 slots, the last 17:30 to 18:00; the final pass starting
        // at 18:00 is dropped because 18:30 is past end.
        while (end_DateTime.after(calendar.getTime()) ||
                end_DateTime.compareTo(calendar.getTime()) == 0) {
            DateNode node = new DateNode();
            node.s = sdf.format(calendar.getTime());
            calendar.add(Calendar.MINUTE, 30);
            if (end_DateTime.after(calendar.getTime()) ||
                    end_DateTime.compareTo(calendar.getTime()) == 0) {
                node.e = sdf.format(calendar.getTime());
                tempData.add(node);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The widths are set only here, from the list sizes.
        if (time_half_Lists.size() == 0 || time_whole_Lists.size() == 0) return;
        // getWidth() divided by an int count is integer division. A 1010 px view with 20 slots
        // gives node_width 50, leaving 10 px unused at the right.
        node_width = getWidth() / time_half_Lists.size();
        timeText_width = getWidth() / (time_whole_Lists.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawTimeBar(canvas);
        onDrawTimeText(canvas);
    }

    // 绘制条
    private void onDrawTimeBar(Canvas canvas) {
        try {
            // States are recomputed on every draw, so slots turn expired as the clock passes
            // without new data. A ParseException ends this whole try, and then no bars or ticks
            // are drawn.
            isState();
            for(int i=0;i<tempData.size();i++){
                // Colors by state: 0 gets one color, 1 and 2 share one, and expired and free each
                // get their own. Any other value keeps the previous bar's color.
                switch (tempData.get(i).state){
                    case 0:
                        Rect_paint.setColor(0xffffa92e);
                        break;
                    case 1:
                    case 2:
                        Rect_paint.setColor(Color.RED);
                        break;
                    case BroomTimeStateExpire:
                        Rect_paint.setColor(0xffd8d8d8);
                        break;
                    case BroomTimeStateFree:
                        Rect_paint.setColor(0xff2dbe4c);
                        break;
                }
                // Each slot is a 10 dp tall bar starting at x = node_width * i.
                RectF rectF = new RectF(0 + node_width * i, 0, node_width + node_width * i, DataTools.dip2px(mc,10));
                canvas.drawRect(rectF, Rect_paint);
            }

            //空隙
            for (int i = 0; i < time_whole_Lists.size(); i++) {
                Path path = new Path();
                path.moveTo(0 + node_width * 2 * i, DataTools.dip2px(mc,10));
                path.lineTo(0 + node_width * 2 * i, 0);
                canvas.drawPath(path, cutLine_paint);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    // 绘制时间轴文字
    private void onDrawTimeText(Canvas canvas) {
        // Sizing uses the first label's text, so the list must be non-empty. If the text fits in
        // one hour's width it is centered with a 2 px left shift. Otherwise the font shrinks to 25
        // when it overflows by under 15 px, else to 15, and that size stays for later draws.
        String s = time_whole_Lists.get(0).substring(10, 16);
        float twidth = timeText_paint.measureText(s);

        float marginLeft = 0;
        if (timeText_width > twidth) {
            marginLeft = (timeText_width - twidth) / 2 - 2;
        } else if (twidth - timeText_width < 15) {
            timeText_paint.setTextSize(25);
        } else {
            timeText_paint.setTextSize(15);
        }
        for (int i = 0; i < time_whole_Lists.size(); i++) {
            s = time_whole_Lists.get(i).substring(10, 16);
            // With more than 9 hour labels, only the first label, any label matching the last, and
            // 12:00 are drawn. For example, 08:00 to 18:00 (10 labels) shows 08:00, 12:00 and
            // 17:00.
            if (time_whole_Lists.size() > 9) {
                if (i == 0 ||
                        time_whole_Lists.get(time_whole_Lists.size() - 1).substring(10, 16).contains(s) ||
                        s.contains("12:00")) {
                    canvas.drawText(s, 0 + node_width * 2 * i + marginLeft, DataTools.dip2px(mc,20), timeText_paint);
                }
            } else {
                canvas.drawText(s, 0 + node_width * 2 * i + marginLeft, DataTools.dip2px(mc,20), timeText_paint);
            }
        }
    }

    /**
     * Tests the half hour from selectDate against each order, with the order's start moved 5
     * minutes later and its stop 5 minutes earlier. It returns the approveflag of the first
     * overlapping order, or free if none overlaps. For example, order 09:00 to 10:00 becomes 09:05
     * to 09:55, so slot 09:00 to 09:30 matches by the first test and slot 10:00 to 10:30 matches
     * none.
     */
    private int isApproved(Date selectDate) throws ParseException {
        int State=BroomTimeStateFree;
        Date tempDate = plusTime(selectDate,30,Calendar.MINUTE,true);
        if (boardroom.boardroomOrderBeanList == null) {
            return BroomTimeStateFree;
        } else {
            for (BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean mboardroomOrderBeanListBean : boardroom.boardroomOrderBeanList) {
                Date cellStartTime = sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.starttime);
                Date cellStartTime1 =  plusTime(cellStartTime,5,Calendar.MINUTE,true);
                Date cellStopTime =  sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.stoptime);
                Date cellStopTime1 =  plusTime(cellStopTime,5,Calendar.MINUTE,false);
                if ((selectDate.before(cellStartTime1) && tempDate.after(cellStartTime1)) ||
                        (selectDate.before(cellStopTime1) && tempDate.after(cellStopTime1))||
                        (cellStartTime1.before(selectDate) && cellStopTime1.after(tempDate))) {
                    State = mboardroomOrderBeanListBean.approveflag;
                    break;
                }
            }
        }
        return State;
    }

    /**
     * Each slot starts as expired if its end is at or before now, otherwise free. Orders are then
     * checked in list order, and the first one that decides the slot ends the search, so the order
     * of the list matters.
     */
    public void isState() throws ParseException {
        long longTime = System.currentTimeMillis();
        for(DateNode node : tempData){
                if (boardroom.boardroomOrderBeanList == null) {
                    node.state = (sdf.parse(node.e).getTime() <= longTime  ? BroomTimeStateExpire : BroomTimeStateFree);
                    continue;
                } else {
                    node.state = (sdf.parse(node.e).getTime() <= longTime? BroomTimeStateExpire : BroomTimeStateFree);
                    int indexa = 0;
                    for(int i=0;i<boardroom.boardroomOrderBeanList.size();i++) {
                        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean mboardroomOrderBeanListBean = boardroom.boardroomOrderBeanList.get(i);
                        // For an order already over, a slot ending at or before its stop turns
                        // expired. indexa records that order i has ended.
                        if(sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.stoptime).getTime() <= longTime){
                            indexa = i+1;
                            if(sdf.parse(node.e).getTime() <=sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.stoptime).getTime()) {
                                node.state = BroomTimeStateExpire;
                                break;//截止时间都已经比结束时间小 直接用这个来区分 灰色
                            }
                        }else if(sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.starttime).getTime() < longTime && sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.stoptime).getTime() >= longTime){
                            if(sdf.parse(node.s).getTime() < sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.stoptime).getTime()) {
                                node.state = (sdf.parse(node.e).getTime() > sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.starttime).getTime()? mboardroomOrderBeanListBean.approveflag : BroomTimeStateExpire);
                                break;
                            }
                        }else if(sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.starttime).getTime() > longTime){
                            if(sdf.parse(node.e).getTime() <=longTime) {
                                node.state = BroomTimeStateExpire;
                                break;
                            }else if(sdf.parse(node.e).getTime() > longTime && sdf.parse(node.s).getTime() < sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.stoptime).getTime()){
                                node.state = (sdf.parse(node.e).getTime() > sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.starttime).getTime()? mboardroomOrderBeanListBean.approveflag : BroomTimeStateFree);
                                break;
                            }
                        }
                    // True only on the last order when that order has ended; a slot ending by now
                    // is then marked expired.
                    if(indexa== boardroom.boardroomOrderBeanList.size()){
                        if( sdf.parse(tempdate + " " + mboardroomOrderBeanListBean.stoptime).getTime() <= longTime){
                            if(sdf.parse(node.e).getTime() <=longTime) {
                                node.state = BroomTimeStateExpire;
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 给定时间的增加或减少n*s
     */
    public Date plusTime(Date date, int v, int c, boolean state) {
        // Adds v units of field c when state is true and subtracts them otherwise. For example,
        // (09:00, 5, Calendar.MINUTE, false) gives 08:55.
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        if (state) {
            calendar.add(c, v);
        } else {
            calendar.add(c, -v);
        }
        return calendar.getTime();
    }
}
