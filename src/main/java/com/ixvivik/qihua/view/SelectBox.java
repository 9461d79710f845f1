package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 两个并排的下拉筛选框。点击一个框弹出它的选项列表，选中后回调
 * selectedSpinner(框号 1 或 2, 第一个框的选中下标, 第二个框的选中下标)。
 * interceptBoxClickEvent 拦截某个框时，点击它不弹列表，而是直接按当前下标回调（框当按钮用）。
 */
public class SelectBox extends LinearLayout {

    public interface OnSelectBoxListener {
        /**
         * @param spinner 被操作的框：1 第一个，2 第二个
         * @param index1  第一个框当前选中的下标
         * @param index2  第二个框当前选中的下标
         */
        void selectedSpinner(int spinner, int index1, int index2);
    }

    private final List<String> data1 = new ArrayList<>();
    private final List<String> data2 = new ArrayList<>();
    private int selectedIndex1 = 0;
    private int selectedIndex2 = 0;
    private boolean intercept1 = false;
    private boolean intercept2 = false;
    /** 文字是否由 setSelectedInfo 指定过（指定过的不被 setData 覆盖） */
    private boolean customText1 = false;
    private boolean customText2 = false;

    private TextView text1, text2, arrow1, arrow2;
    private OnSelectBoxListener listener;
    private PopupWindow popupWindow;

    public SelectBox(Context context) {
        super(context);
        init(context);
    }

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(44));
        LinearLayout box1 = createBox(context, 1);
        View divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        LayoutParams dl = new LayoutParams(dp(1), dp(24));
        dl.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout box2 = createBox(context, 2);
        addView(box1, new LayoutParams(0, dp(44), 1));
        addView(divider, dl);
        addView(box2, new LayoutParams(0, dp(44), 1));
    }

    private LinearLayout createBox(Context context, final int no) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(HORIZONTAL);
        box.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(0xFF333333);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        TextView arrow = new TextView(context);
        arrow.setText("▼");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        arrow.setTextColor(0xFF999999);
        arrow.setPadding(dp(4), 0, 0, 0);
        box.addView(text);
        box.addView(arrow);
        if (no == 1) {
            text1 = text;
            arrow1 = arrow;
        } else {
            text2 = text;
            arrow2 = arrow;
        }
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBoxClick(no);
            }
        });
        return box;
    }

    /**
     * 设置两个框的选项。未用 setSelectedInfo 指定文字的框显示当前选中项。
     */
    public void setData(List<String> list1, List<String> list2) {
        data1.clear();
        data2.clear();
        if (list1 != null) data1.addAll(list1);
        if (list2 != null) data2.addAll(list2);
        if (selectedIndex1 >= data1.size()) selectedIndex1 = 0;
        if (selectedIndex2 >= data2.size()) selectedIndex2 = 0;
        if (!customText1 && selectedIndex1 < data1.size()) text1.setText(data1.get(selectedIndex1));
        if (!customText2 && selectedIndex2 < data2.size()) text2.setText(data2.get(selectedIndex2));
    }

    public void setOnSelectBoxListener(OnSelectBoxListener listener) {
        this.listener = listener;
    }

    /**
     * 拦截框的点击：被拦截的框点击时不弹出列表，直接回调
     */
    public void interceptBoxClickEvent(boolean box1, boolean box2) {
        this.intercept1 = box1;
        this.intercept2 = box2;
    }

    /**
     * 直接指定两个框显示的文字，null 表示不改
     */
    public void setSelectedInfo(String info1, String info2) {
        if (info1 != null) {
            text1.setText(info1);
            customText1 = true;
        }
        if (info2 != null) {
            text2.setText(info2);
            customText2 = true;
        }
    }

    public void setArrowVisible(boolean visible1, boolean visible2) {
        arrow1.setVisibility(visible1 ? VISIBLE : GONE);
        arrow2.setVisibility(visible2 ? VISIBLE : GONE);
    }

    public int getSelectedIndex1() {
        return selectedIndex1;
    }

    public int getSelectedIndex2() {
        return selectedIndex2;
    }

    private void onBoxClick(final int no) {
        if ((no == 1 && intercept1) || (no == 2 && intercept2)) {
            if (listener != null) {
                listener.selectedSpinner(no, selectedIndex1, selectedIndex2);
            }
            return;
        }
        final List<String> data = no == 1 ? data1 : data2;
        if (data.isEmpty()) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, data);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(no == 1 ? selectedIndex1 : selectedIndex2, true);
        popupWindow = new PopupWindow(listView, getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (no == 1) {
                    selectedIndex1 = position;
                    text1.setText(data.get(position));
                } else {
                    selectedIndex2 = position;
                    text2.setText(data.get(position));
                }
                if (listener != null) {
                    listener.selectedSpinner(no, selectedIndex1, selectedIndex2);
                }
            }
        });
        popupWindow.showAsDropDown(this);
    }
}
