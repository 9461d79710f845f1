/*
 * Caps a ListView's measured height at 160dp converted to pixels, while still letting it measure
 * shorter when its rows need less.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ixvivik.qihua.utils.DataTools;

//=================================================================
//名称	：MyHeightListView
//功能	：自定义固定ListView高度
//================================================================
public class MyHeightListView extends ListView {
    /**
     * Computed once at construction from the view's context; a value of -1 or less would leave the
     * height spec untouched.
     */
    private int listViewHeight = DataTools.dip2px(getContext(), 160);

    public MyHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHeightListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST replaces whatever height spec the parent passed. For example, at density 2 the
        // list may measure up to 320px even if the parent offered more.
        if (listViewHeight > -1) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
