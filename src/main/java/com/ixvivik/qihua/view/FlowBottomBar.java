/*
 * A horizontal bar that shows one centred text label per menu string, with equal widths and thin
 * dividers between them, and reports taps by label text. setData rebuilds the whole row each time,
 * using addMenu to create the children. The click listener is stored separately and read only when
 * a tap happens, so it can be set before or after setData.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;
import java.util.List;

public class FlowBottomBar extends LinearLayout {
    /**
     * Holds the last non-empty list passed to setData; an empty or null call clears the views but
     * leaves this list as it was.
     */
    private List<String> menus = new ArrayList<>();
    private OnFlowBarMenuClickListener onFlowBarMenuClickListener;

    public FlowBottomBar(Context context) {
        super(context);
    }

    public FlowBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnFlowBarMenuClickListener(OnFlowBarMenuClickListener onFlowBarMenuClickListener) {
        this.onFlowBarMenuClickListener = onFlowBarMenuClickListener;
    }

    /**
     * The old views are removed before the null and empty check, so passing null or an empty list
     * leaves the bar with no children.
     */
    public void setData(List<String> menus) {

        this.removeAllViews();
        if (menus == null || menus.size() == 0) {
            return;
        }

        this.menus = menus;
        // The weight sum equals the menu count and each label gets weight 1, so the labels split
        // the width equally. The 1-pixel dividers have no weight, so they are taken out of the
        // width before it is shared.
        setWeightSum(menus.size());
        addMenu();

    }


    public OnFlowBarMenuClickListener getOnFlowBarMenuClickListener() {
        return onFlowBarMenuClickListener;
    }

    private void addMenu() {
        int count = menus.size();
        // For 3 menus this adds label, divider, label, divider, label: five children, with no
        // divider after the last label.
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setText(menus.get(i));
            // A width of 0 with weight 1 lets the weight decide the whole width instead of the
            // text length.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            textView.setLayoutParams(params);
            addView(textView);
            if (count > 1 && i != count - 1) {
                View line = new View(getContext());
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                lineParams.setMargins(0, 15, 0, 15);
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(getResources().getColor(R.color.divder_line_color));
                addView(line);
            }

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFlowBarMenuClickListener != null) {
                        // The label text is passed back, not the index, so two menus with the same
                        // text cannot be told apart by the listener.
                        onFlowBarMenuClickListener.onMenuClick(textView.getText().toString());
                    }

                }
            });
        }
    }

    public interface OnFlowBarMenuClickListener {

        void onMenuClick(String menu);

    }
}
