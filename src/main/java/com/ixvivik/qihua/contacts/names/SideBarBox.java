/*
 * A pop-up panel that lists the one-character surnames for one index letter, sized to its content
 * up to two fifths of the screen height. setData fills the title and list, sets the height from
 * measured text sizes, shows the panel and schedules it to hide after 2 seconds. Touching the list
 * cancels the pending hide, and lifting the finger starts a new 2-second delay. Tapping a surname
 * notifies the listener and highlights that row. Heights are measured once in initView, and
 * setData relies on them.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.ToolUtils;

import java.util.ArrayList;

/**
 * 侧边首字母索引弹出的一字姓氏短名单
 * 点击姓氏后通知监听者滑动到长名单的相同姓氏的位置
 *
 * 动态布局的原则
 * 布局的高度由姓氏列表长度和屏幕大小决定
 * 小了铺开，大了滚动，滚动时末尾多留出半个条目的高度
 */

public class SideBarBox extends LinearLayout {
    /**
     * Surnames on show; the adapter and click handler both index into it, and only setData clears
     * and refills it.
     */
    private ArrayList<String> names = new ArrayList<>();
    private String letter;
    private TextView titleView;
    private ListView listView;
    private SideBarBoxAdapter adapter;
    private OnFirstNameClickListener onFirstNameClickListener;

    /**
     * Pixel heights set in initView: the title row, a list row, the extra half row added when the
     * list must scroll, and the cap of two fifths of the screen.
     */
    private float titleH = 0;
    private float itemH = 0;
    private float halfItemH = 0;
    private float maxH = 0;

    /**
     * The highlighted row; setData resets it to 0 when new surnames arrive.
     */
    private int selectedIndex = 0;

    public SideBarBox(Context context) {
        super(context);
        initView();
    }

    public SideBarBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SideBarBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnFirstNameClickListener(OnFirstNameClickListener listener) {
        this.onFirstNameClickListener = listener;
    }

    /**
     * NamesFragment implements this to scroll the long list to the tapped surname.
     */
    interface OnFirstNameClickListener {
        void onFirstNameClick(String fn);
    }

    /**
     * 计算18sp文字的高度加上给定dip边距后的占位高度
     * @param dip 额外的边距
     */
    private float calcuteHeight(int dip) {
        Paint p = new Paint();
        p.setTypeface(Typeface.DEFAULT);
        p.setAntiAlias(true);
        p.setTextSize(DataTools.sp2px(getContext(), 18));
        Paint.FontMetrics fm = p.getFontMetrics();
        // The default face's top-to-bottom extent at 18sp, plus the padding converted from dip;
        // initView passes 18 for the title and 16 for rows.
        return Math.abs(fm.bottom - fm.top) + DataTools.dip2px(getContext(), dip);
    }

    /**
     * 计算半个条目的高度占位
     */
    private float calcuteHalfItemH() {
        Paint p = new Paint();
        p.setTypeface(Typeface.DEFAULT);
        p.setAntiAlias(true);
        p.setTextSize(DataTools.sp2px(getContext(), 18));
        Paint.FontMetrics fm = p.getFontMetrics();
        // Half the 18sp text height, plus 8dip, plus 10 pixels.
        return Math.abs(fm.bottom - fm.top) / 2.0F + DataTools.dip2px(getContext(), 8) +  10;
    }

    /**
     * 根据屏幕动态布局
     */
    private float calcuteBoxH() {
        int iSize = names.size();
        float space = maxH - titleH;
        // Fits whole rows under the title. For example, with maxH 800, titleH 60 and itemH 50:
        // space is 740, 14 rows fit and s is 760.
        int columns = (int) (space / itemH);
        float s = columns * itemH + titleH;
        // Too many names to fit: the box is s plus a half row, so a cut row shows that the list
        // scrolls, e.g. 20 names give 760 + halfItemH; 5 names give 60 + 250 = 310.
        if (space < iSize * itemH) {
            return s + halfItemH;
        } else {
            return titleH + iSize * itemH;
        }
    }

    /**
     * 按照计算的高度布局，最大高度为屏幕高度的五分之二
     */
    private void initView() {
        titleH = this.calcuteHeight(18);
        itemH = this.calcuteHeight(16);
        halfItemH = this.calcuteHalfItemH();
        maxH = ToolUtils.getScreenHeight(getContext()) * 2 / 5;

        // A fully transparent background, so only the inflated layout is visible.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout's children to the box itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.names_side_bar_box, this);
        titleView = rootView.findViewById(R.id.sidebar_box_title);
        listView = rootView.findViewById(R.id.sidebar_box_listview);
        adapter = new SideBarBoxAdapter(LayoutInflater.from(getContext()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (onFirstNameClickListener != null) {
                    // The listener receives the tapped surname before the highlight moves to that
                    // row.
                    onFirstNameClickListener.onFirstNameClick(names.get(i));
                }
                selectedIndex = i;
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down, any pending hide is cancelled.
                        mHandler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Restarts the same 2-second hide that setData schedules.
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                        break;
                }
                // Returning false lets the ListView still scroll and deliver item clicks.
                return false;
            }
        });
    }

    /**
     * 延时隐藏
     * 手指按下时取消隐藏，抬起后2秒隐藏
     */
    private Handler mHandler = new Handler() {
        // Every message hides the box, whatever its what value.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //隐藏
            setVisibility(GONE);
        }
    };

    class SideBarBoxAdapter extends BaseAdapter {
        LayoutInflater inflater;
        public SideBarBoxAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled row keeps its view; text, gravity and background are set on every
                // bind, so no earlier highlight stays behind.
                view = inflater.inflate(R.layout.item_side_bar, null, true);
            }
            TextView t = view.findViewById(R.id.name_tv);
            t.setText(names.get(i));
            t.setGravity(Gravity.CENTER);

            if (selectedIndex == i) {
                t.setBackgroundColor(getResources().getColor(R.color.names_side_bar_box_selected));
            } else {
                t.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            return view;
        }
    }

    /**
     * 弹出侧边栏短名单的次级索引显示
     * 每一个一字姓氏代表了一个同姓氏分组
     * 点击之后移到长名单的相同姓氏
     *
     * 重置高度并显示，2秒无操作后隐藏
     *
     * @param letter 侧边首字母索引全名单的首字母
     * @param first_names 对应首字母的一字姓氏
     */
    public void setData(String letter, ArrayList<String> first_names) {
        this.letter = letter;
        titleView.setText(letter);
        // With a null list, the earlier surnames and selection stay, but the title, height and
        // visibility still update.
        if (first_names != null) {
            names.clear();
            names.addAll(first_names);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
            selectedIndex = 0;
        }
        // 设置高度和显示
        getLayoutParams().height = (int) calcuteBoxH();
        setVisibility(VISIBLE);
        // Clears first, so an earlier pending hide cannot close the box before the new 2 seconds
        // pass.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }
}
