/*
 * Shows a choice list in a PopupWindow in one of two modes: plain strings anchored at the bottom,
 * or shop categories filling the screen with an image per row and the selected name highlighted.
 * Each show call stores its data and listeners in fields, then inflates a fresh layout and popup.
 * After that, clickListener attaches row handling to the new list view, so it must run after the
 * popup is built. Any row tap, the cancel button, the back key or a tap on the plain-mode root
 * goes through dismissPopupWindow.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.ShopCategoryItemBean;

import java.util.List;

public class ListPopup {

    private Context context;
    private List<String> mDataList;
    private List<ShopCategoryItemBean> categoryList;
    private String selectedItem;
    private PopupWindow popupwindow;
    private View root;
    private ListView lv_list;
    private Button btn_cancel;
    private ClickItemListener mListener;
    /**
     * Only the four-argument show assigns this field, so a listener set there remains in place for
     * later show or showCategory calls on the same instance.
     */
    private ClickCancelListener mCancelListener;

    public ListPopup(Context context) {
        this.context = context;
    }

    public void show(View view, List<String> dataList, ClickItemListener listener) {
        this.mDataList = dataList;
        this.mListener = listener;
        showPop(view);
        clickListener();
    }

    public void show(View view, List<String> dataList, ClickItemListener listener, ClickCancelListener cancelListener) {
        this.mDataList = dataList;
        this.mListener = listener;
        this.mCancelListener = cancelListener;
        showPop(view);
        clickListener();
    }

    /**
     * Builds the plain-string popup: full width, content height, bottom of the window that holds
     * the given view.
     */
    private void showPop(View view) {
        root = View.inflate(context, R.layout.view_list_popup, null);
        lv_list = (ListView) root.findViewById(R.id.lv_list);
        btn_cancel = (Button) root.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(mOnClickListener);

        popupAdapter adapter = new popupAdapter();
        lv_list.setAdapter(adapter);
        //创建PopupWindow实例

        popupwindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部popueWindow消失
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        popupwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The root is made focusable so it receives key events and the back key listener below can
        // close the popup.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //如果是返回键，则关闭弹窗
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissPopupWindow();
                    return true;
                }
                return false;
            }
        });

        // In plain mode a tap on the root outside the list and button counts as a cancel, the same
        // as the cancel button.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                if (mCancelListener != null) {
                    mCancelListener.isCancel();
                }
            }
        });
    }

    /**
     * Shared by both modes' cancel buttons: it closes the popup first, then tells the cancel
     * listener if one is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopupWindow();
            if (mCancelListener != null) {
                mCancelListener.isCancel();
            }
        }
    };

    public void showCategory(View view,List<ShopCategoryItemBean> Categorylist,ClickItemListener listener,String selectedItem) {
        this.categoryList =  Categorylist;
        this.mListener = listener;
        showCategoryPop(view);
        clickListener();
        // selectedItem is compared by exact name in the category adapter; when it is null, no row
        // matches and every row gets the normal colour.
        this.selectedItem = selectedItem;
    }

    /**
     * Category mode fills the screen and sets a transparent background drawable. The root here has
     * no click or key listener, so only the cancel button, a row tap or the popup's own
     * outside-touch handling close it.
     */
    private void showCategoryPop(View view) {
        root = View.inflate(context, R.layout.view_category_list_popup, null);
        lv_list = (ListView) root.findViewById(R.id.lv_list);
        btn_cancel = (Button) root.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(mOnClickListener);

        popupCategoryAdapter adapter = new popupCategoryAdapter();
        lv_list.setAdapter(adapter);
        //创建PopupWindow实例

        popupwindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //点击外部popueWindow消失
        popupwindow.setBackgroundDrawable(new ColorDrawable(0));
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        popupwindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Uses lv_list from the latest showPop or showCategoryPop call. The item listener is told the
     * position first and the popup is closed afterwards.
     */
    private void clickListener() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onClick(position);
                }
                dismissPopupWindow();
            }
        });
    }

    /**
     * Setting the reference to null after dismissing makes repeated calls do nothing. The
     * isShowing check skips a popup that is already gone.
     */
    private void dismissPopupWindow() {
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
            popupwindow = null;
        }
    }

    public interface ClickItemListener {
        void onClick(int index);
    }
    public interface ClickCancelListener {
        void isCancel();
    }

    /**
     * Reads categoryList directly, so the list must not change size while the popup is showing.
     */
    private class popupCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public String getItem(int position) {
            return categoryList.get(position).getMallclassification_name().toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A recycled view is reused only when it is a LinearLayout. Any other view type gets a
            // fresh row and holder, so the cast of getTag is made only on views this adapter
            // tagged.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                view = View.inflate(context, R.layout.item_category_list_popup, null);
                holder = new ViewHolder();
                holder.iv_item = (ImageView) view.findViewById(R.id.iv_item);
                holder.tv_item = (TextView) view.findViewById(R.id.tv_item);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            String item = getItem(position);
            // The row is highlighted when its name equals selectedItem; otherwise the default
            // colour is set again so a recycled row never keeps an old highlight.
            if (item.equals(selectedItem)){
                holder.tv_item.setTextColor(Color.parseColor("#28c263"));
            } else {
                holder.tv_item.setTextColor(Color.parseColor("#333333"));
            }
            holder.tv_item.setText(item);
            String mallclassification_img = categoryList.get(position).getMallclassification_img();
            // Images are loaded through the application-wide context held in CoreApp.INSTANCE
            // rather than the popup's context.
            Glide.with(CoreApp.INSTANCE).load(mallclassification_img).into(holder.iv_item);
            return view;
        }

        class ViewHolder {
            TextView tv_item;
            ImageView iv_item;
        }
    }

    /**
     * Plain-mode adapter over mDataList; a position is both the row id and the index later passed
     * to ClickItemListener.
     */
    private class popupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public String getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                view = View.inflate(context, R.layout.item_list_popup, null);
                holder = new ViewHolder();
                holder.tv_item = (TextView) view.findViewById(R.id.tv_item);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.tv_item.setText(getItem(position).toString());
            return view;
        }

        class ViewHolder {
            TextView tv_item;
        }
    }

}
