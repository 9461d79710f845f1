/*
 * Shows a drop-down list of text items in a PopupWindow under an anchor view and reports the
 * tapped item's index and text to a listener. show builds one TextView per entry inside an
 * inflated LinearLayout. It then measures that content to place the popup's right edge just left
 * of the anchor's right edge, and keeps the window in a field so dismiss can close it.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.DataTools;

import java.util.List;

/**
 * 自定义标题栏弹出的menu下拉菜单
 */
public class TitleBarMenu {

    private Context context;
    /**
     * Replaced on every show call, so dismiss only closes the most recent popup.
     */
    private PopupWindow window;
    private List<String> menus;

    public TitleBarMenu(Context context) {
        this.context = context;
    }


    /**
     * 显示菜单
     */
    public void show(View v, final List<String> menus, final TitleBarMenuClickListener titleBarMenuClickListener) {
        // A null or empty list returns before any window is created.
        if (menus == null || menus.size() == 0) {
            return;
        }

        window = new PopupWindow();

        LinearLayout menuLinear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.title_bar_popup_menu, null);

        int size = menus.size();

        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(context);
            textView.setText(menus.get(i));

            // Every item but the last gets the bottom-line background, so the lines appear only
            // between items.
            if (i < (size - 1)) {
                textView.setBackgroundResource(R.drawable.shape_bottom_line);

            }

            int paddingLeftRight = DataTools.dip2px(context, 10);
            int paddingTopBottom = DataTools.dip2px(context, 8);
            textView.setPadding(paddingLeftRight * 2, paddingTopBottom, paddingLeftRight * 2, paddingTopBottom);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The index stored as the tag is read back in the click handler to look up the chosen
            // entry.
            textView.setTag(i);
            textView.setTextColor(ContextCompat.getColor(context, R.color.common_font_black_two_color));
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            menuLinear.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup closes before the listener is told, and a null listener is simply
                    // skipped.
                    window.dismiss();
                    int position = (int) view.getTag();

                    if (titleBarMenuClickListener != null) {
                        titleBarMenuClickListener.onClick(position, menus.get(position));
                    }
                }
            });
        }


        window.setContentView(menuLinear);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        // A background drawable together with outside-touchable lets a touch outside the menu
        // close it.
        window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));


        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);


        // 菜单右边缘对齐锚点控件右边缘后再左移一点
        int contextWidth = getMeasureWidth(window.getContentView());
        int viewWidth = v.getWidth();
        // Example: content 300 px wide and anchor 100 px wide give an extra width of 200 and an
        // offsetX of -220, so the popup's right edge lands 20 px left of the anchor's right edge,
        // 10 px below it.
        int extractiveWidth = contextWidth - viewWidth;
        int offsetX = -(extractiveWidth + 20);
        int offsetY = 10;
        window.showAsDropDown(v, offsetX, offsetY);
    }

    /**
     * 计算控件宽度
     *
     * @param view View
     * @return
     */
    public int getMeasureWidth(View view) {
        // UNSPECIFIED specs measure the content at its natural size, which is needed because the
        // window has not been shown or laid out yet.
        int widthMode = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightMode = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMode, heightMode);
        return view.getMeasuredWidth();
    }

    /**
     * Does nothing before the first show.
     */
    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }

    public interface TitleBarMenuClickListener {
        void onClick(int position, String title);
    }

}
