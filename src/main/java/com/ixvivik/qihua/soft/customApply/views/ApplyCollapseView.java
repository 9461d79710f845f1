/*
 * Shows one group of apply types as a header with a name, a child count and a 收起/更多 toggle, above
 * a grid of child-type icons. setData binds an ApplyType and hands it to the inner
 * ChildTypeAdapter, which renders childTypeList into the grid. The collapse flag lives on the
 * bound ApplyType itself, so the toggle changes the model, and rebinding the same object keeps its
 * state. Toggles and item taps are reported through OnApplyCollapseOptListener.
 */
package com.ixvivik.qihua.soft.customApply.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.soft.customApply.utils.ApplyType;
import com.ixvivik.qihua.view.GlideCircleTransform;

/**
 * 可折叠类型视图
 */

public class ApplyCollapseView extends LinearLayout {
    private TextView groupNameTv;
    private TextView groupCountTv;
    private TextView collapseTv;
    private GridView childTypeGridView;

    /**
     * The bound group. The toggle reads and flips its collapse flag, so setData must run before
     * the toggle can be tapped.
     */
    private ApplyType data;

    private ChildTypeAdapter adapter;
    private OnApplyCollapseOptListener onApplyCollapseOptListener;

    private ImageView typeLineImage;

    public ApplyCollapseView(Context context) {
        super(context);
        init(context);
    }

    public ApplyCollapseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApplyCollapseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public void setOnApplyCollapseOptListener(
            OnApplyCollapseOptListener onApplyCollapseOptListener) {
        this.onApplyCollapseOptListener = onApplyCollapseOptListener;
    }
    private void init(Context context){
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.apply_collapse_view,this,true);
        groupNameTv = (TextView) findViewById(R.id.type_name_tv);
        groupCountTv = (TextView) findViewById(R.id.type_count_tv);
        collapseTv = (TextView) findViewById(R.id.type_collapse_tv);
        childTypeGridView = (GridView) findViewById(R.id.child_type_grid);
        typeLineImage = (ImageView) findViewById(R.id.type_line_image);

        adapter = new ChildTypeAdapter();
        childTypeGridView.setAdapter(adapter);

        // The flag is flipped before the grid is updated and the listener is called, so the
        // listener receives the new state. For example, collapse false becomes true, the grid
        // hides, and onCollapseStateChange(true, type) fires.
        collapseTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                data.collapse = !data.collapse;
                setCollapseView();
                if(onApplyCollapseOptListener != null){
                    onApplyCollapseOptListener.onCollapseStateChange(data.collapse,data.type);
                }
            }
        });
    }

    public void hideTypeLine(){
        typeLineImage.setVisibility(GONE);
    }

    public void setData(ApplyType type){
        this.data = type;
        groupNameTv.setText(type.typeName);
        // A null child list counts as zero and shows "(0)"; three children show "(3)".
        int count = type.childTypeList == null ? 0 : type.childTypeList.size();
        groupCountTv.setText("("+count+")");
        setCollapseView();
        adapter.setData(type);
    }

    /**
     * Hides only the header texts and the toggle; the grid still follows the collapse flag.
     */
    public void hideTitle(){
        groupNameTv.setVisibility(GONE);
        groupCountTv.setVisibility(GONE);
        collapseTv.setVisibility(GONE);
    }

    /**
     * When collapse is false the grid shows with the label 收起; when true the grid is hidden and
     * the label offers 更多.
     */
    private void setCollapseView(){
       if(!data.collapse){
           childTypeGridView.setVisibility(VISIBLE);
           collapseTv.setText("收起");
       } else {
           childTypeGridView.setVisibility(GONE);
           collapseTv.setText("更多");
       }
    }

    class ChildTypeAdapter extends BaseAdapter{
        ApplyType data;
        public ChildTypeAdapter(){
        }
        public void setData(ApplyType appType){
            this.data = appType;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // The grid has zero items until setData supplies a group with a child list.
            if(data != null && data.childTypeList != null){
                return data.childTypeList.size();
            }
            return 0;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on each call. Its click listener reports the parent
            // group's type together with this child's type.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_apply_type,null,false);
            ImageView iconImage = (ImageView) view.findViewById(R.id.type_icon_image);
            TextView typeNameTv = (TextView) view.findViewById(R.id.type_name_tv);
            final ApplyType childData = data.childTypeList.get(position);
            typeNameTv.setText(childData.typeName);
            // Disk caching is off and the memory cache is skipped, so each bind fetches the icon
            // again from childData.url.
            Glide.with(CoreApp.INSTANCE)
                    .load(childData.url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.apply_app_icon)
                    .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                    .into(iconImage);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onApplyCollapseOptListener != null){
                        onApplyCollapseOptListener.onClick(data.type,childData.type);
                    }
                }
            });
            return view;
        }
    }

    /**
     * onClick gets the group type and the tapped child type; onCollapseStateChange gets the new
     * collapse flag and the group type.
     */
    public interface OnApplyCollapseOptListener{
        void onClick(int groupType,int type);
        void onCollapseStateChange(boolean collapseState,int type);
    }
}
