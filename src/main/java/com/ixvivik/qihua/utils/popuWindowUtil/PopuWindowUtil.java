/*
 * Shows a list popup of icon-and-title rows. getInstance keeps one window per Context. init stores
 * the anchor, sizes, data and click listener and then builds the layout, so it must run before the
 * window is shown. A row click goes to the caller's listener and then closes the window. Showing
 * is left to PopupWindow's own methods on the instance init returns.
 */
package com.ixvivik.qihua.utils.popuWindowUtil;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;

/**
 * 单例列表弹框
 */
public class PopuWindowUtil extends PopupWindow implements AdapterView.OnItemClickListener{
    private Context mContext;
    private View mAnchor;
    private int popuWidth;
    private int popuHeight;
    private View rootView;
    private ListView listView ;
    private PopuListAdapter popuListAdapter ;
    /**
     * init replaces this with the caller's list, and the adapter reads it on every call.
     */
    private ArrayList<PopuItemDataEntity> datas = new ArrayList<>();
    private static PopuWindowUtil instance;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * One window per screen: a call from another Context (e.g. a recreated screen) makes a new one,
     * so the window never holds on to a closed screen.
     */
    public static PopuWindowUtil getInstance(Context context){
        // Compares by reference, so only the exact same Context object reuses the window.
        if(instance == null || instance.mContext != context){
            instance = new PopuWindowUtil(context);
        }

        return instance;
    }

    /**
     * Builds no layout; content, size and listeners exist only after init.
     */
    public PopuWindowUtil(Context context){
        super(context);
        this.mContext = context;
    }

    private void initLayout(){
        rootView = LayoutInflater.from(mContext).inflate(R.layout.popuwindow_listview_layout,null);
        if(rootView == null)
            return ;

        listView = (ListView)rootView.findViewById(R.id.popu_list) ;
        listView.setOnItemClickListener(this);
        popuListAdapter = new PopuListAdapter();
        listView.setAdapter(popuListAdapter);
        this.setContentView(rootView);
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        // 设置窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0));
        // 设置窗体可触摸的
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        // A width of 0 with an anchor takes the anchor's width, which is 0 if the anchor has not
        // been laid out yet. In every other case, including a nonzero width passed in, the width
        // becomes the screen width divided by 2.5. For example, 1080 px gives 432.
        if(popuWidth == 0 && mAnchor != null){
            popuWidth = mAnchor.getWidth();
        }else{
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int width = display.getWidth();
            popuWidth =(int) (width / 2.5) ;
        }
        this.setWidth(popuWidth);


        // The height passed to init is always overwritten. More than five rows gives a fixed 500
        // px, so six items scroll; five or fewer wrap their content.
        if(datas.size() > 5){
            popuHeight = 500 ;
        }else{
            popuHeight = ViewGroup.LayoutParams.WRAP_CONTENT ;
        }

        this.setHeight(popuHeight);
    }



    public PopuWindowUtil init(View anchor, int popuWidth,
                               int popuHeight, ArrayList<PopuItemDataEntity> datas, AdapterView.OnItemClickListener onItemClickListener){
        this.mAnchor = anchor ;
        this.popuWidth = popuWidth ;
        this.popuHeight = popuHeight;
        // The list is kept by reference, but the adapter is never notified, so later changes
        // appear only when rows are redrawn.
        this.datas = datas ;
        this.mOnItemClickListener = onItemClickListener;
        initLayout();

        // Returns this window.
        return this ;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener, a click neither forwards nor closes the window.
        if(mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(parent,view,position,id);
            dismiss();
        }
    }


    class PopuListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it matches the position passed to the caller's
            // listener.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            // Rows are inflated once and then reused through the ViewHolder tag, so every field
            // must be reset here for each position.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.qihua_spinner_pop_item,null);
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.spinner_pop_item_icon);
                viewHolder.name = (TextView)convertView.findViewById(R.id.spinner_pop_item_text);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            PopuItemDataEntity waterMarkEntity = datas.get(position);
            // The icon is optional; a null icon clears the background.
            if(waterMarkEntity.getIcon() != null){
                viewHolder.icon.setBackgroundResource(waterMarkEntity.getIcon());
            }else{
                viewHolder.icon.setBackgroundResource(0);
            }
            viewHolder.name.setText(waterMarkEntity.getTitle());

            return convertView;
        }


        /**
         * Caches the row's two child views so findViewById is not repeated.
         */
        class ViewHolder{
             ImageView icon ;
             TextView name ;
        }
    }
}
