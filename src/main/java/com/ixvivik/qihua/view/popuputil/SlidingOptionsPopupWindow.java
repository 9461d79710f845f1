/*
 * Shows a list of options in a drop-down popup under an anchor view. The popup spans the full
 * width while the list itself gets the given width and height. getInstance hands out a single
 * static window, and showSlidingOptionsPopupWindow inflates fresh content each time. It then wires
 * item taps to the caller's listener and shows the window. Dismissal clears the static slot.
 */
package com.ixvivik.qihua.view.popuputil;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivik.qihua.R;

/**
 * 自定义listview高度的popupwindow
 */
public class SlidingOptionsPopupWindow extends PopupWindow {

    private ListView listView;
    private View contentView;
    private Context context;
    private static SlidingOptionsPopupWindow optionsPopupWindow;

    /**
     * Lazily creates one shared popup. Every call site reuses the same window while it is open, so
     * showing it again replaces its content; once dismissed, the next call makes a new one.
     */
    public static SlidingOptionsPopupWindow getInstance() {
        if (optionsPopupWindow == null) {
            optionsPopupWindow = new SlidingOptionsPopupWindow();
        }
        return optionsPopupWindow;
    }


    /**
     * context, listAdapter and anchor must be non-null. maxWidth and maxHeight go straight into
     * the list's layout params as pixels, so the MATCH_PARENT or WRAP_CONTENT constants also work
     * there.
     */
    public void showSlidingOptionsPopupWindow(Context context, ListAdapter listAdapter, View anchor, int maxWidth, int maxHeight, int xoff, int yoff, final onItemClicklistener onItemClicklistener) {
        /* 初始化布局 */
        this.contentView = LayoutInflater.from(context).inflate(R.layout.slidingpopupwindow_layout,null);

        listView = (ListView) this.contentView.findViewById(R.id.slidingPopupListView);
        // The cast assumes the list's parent in the inflated layout is a LinearLayout; any other
        // parent type gives a ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.height = maxHeight;
        layoutParams.width = maxWidth;
        listView.setLayoutParams(layoutParams);

        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes only after a tap reaches a non-null listener; with no listener,
                // taps do nothing and the popup stays open.
                if (onItemClicklistener != null) {
                    onItemClicklistener.onItemClick(parent, view, position, id);
                    dismiss();
                }
            }
        });
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置背景为透明
        this.setBackgroundDrawable(new ColorDrawable(75000000));
        // 设置弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        this.setTouchable(true);
        // Focusable plus outside-touchable, with a background set, lets a tap outside or the back
        // key dismiss the window, which then runs the dismiss listener below.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(contentView);
        // The closed popup is let go, so it keeps no screen it was shown from in memory.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                optionsPopupWindow = null;
            }
        });
        this.showAsDropDown(anchor, xoff, yoff);
    }


    public interface onItemClicklistener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

}
