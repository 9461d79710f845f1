/*
 * Wraps an inflated entry card for an apply section and is not a View itself. The nested Builder
 * collects an icon, title, content, unread count and an optional target activity with extras, and
 * build creates the card and binds those values. Callers add the result of getView to a parent
 * layout.
 */
package com.ixvivik.qihua.soft.customApply.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.DataTools;

public class ApplyManagerView {
    private Context context;
    private View view;
    private ImageView applyIcon;
    private TextView applyTitle;
    private TextView applyContent;
    private TextView applyNotRead;
    private LinearLayout applyNotReadDot;

    private View.OnClickListener onClickListener;

    public ApplyManagerView(Context context) {
        this.context = context;
        initView();
    }

    /**
     * The card is inflated without a parent, so its layout params are set here: full width,
     * wrapped height, and a 20dp margin on the left, top and right with none at the bottom.
     */
    private void initView(){
        view = LayoutInflater.from(context).inflate(R.layout.apply_manager_view,null,true);
        applyIcon = (ImageView) view.findViewById(R.id.apply_icon);
        applyTitle = (TextView) view.findViewById(R.id.apply_title);
        applyContent = (TextView) view.findViewById(R.id.apply_content);
        applyNotRead = (TextView) view.findViewById(R.id.apply_not_read);
        applyNotReadDot = (LinearLayout)view.findViewById(R.id.apply_not_read_dot);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = DataTools.dip2px(context,20.0F);
        layoutParams.setMargins(padding,padding,padding,0);
        view.setLayoutParams(layoutParams);
    }

    private void setBuilder(final Builder builder) {
        applyIcon.setImageResource(builder.iconRes);
        applyTitle.setText(builder.title);
        applyContent.setText(builder.content);
        // The count always appears in the label, but the dot shows only for a positive count. For
        // example, 0 gives 未读（0） with no dot, and 3 gives 未读（3） with the dot.
        applyNotRead.setText("未读（"+builder.notReadCount+"）");
        if(builder.notReadCount > 0){
            applyNotReadDot.setVisibility(View.VISIBLE);
        } else {
            applyNotReadDot.setVisibility(View.GONE);
        }
        // The listener keeps the Builder and reads destActivity and bundle at tap time, so later
        // changes to those fields on the same Builder change where a tap goes. With no activity
        // set, a tap does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(builder.destActivity != null){
                    Intent intent = new Intent(context,builder.destActivity);
                    if(builder.bundle != null){
                        intent.putExtras(builder.bundle);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取View
     */
    public View getView(){
        return view;
    }

    /**
     * Unset fields keep Java defaults, so an unread count that is never set reads as zero and
     * shows no dot.
     */
    public static class Builder{
        int iconRes;
        String title;
        String content;
        int notReadCount;
        Context context;
        Class destActivity;
        Bundle bundle;
        public Builder(Context context){
            this.context = context;
        }
        public Builder setIconRes(int iconRes){
            this.iconRes = iconRes;
            return this;
        }
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
        public Builder setContent(String content){
            this.content = content;
            return this;
        }
        public Builder setNotReadCount(int notReadCount){
            this.notReadCount = notReadCount;
            return this;
        }
        public Builder setDestActivity(Class destActivity){
            this.destActivity = destActivity;
            return this;
        }
        public Builder setExtra(Bundle bundle){
            this.bundle = bundle;
            return this;
        }
        /**
         * Each call makes a new card bound to the same values, so one Builder can produce several
         * identical cards.
         */
        public ApplyManagerView build(){
            ApplyManagerView view = new ApplyManagerView(context);
            view.setBuilder(this);
            return view;
        }
    }
}
