/*
 * Adapter for search results in the single-user picker. Each row reuses the shared search layout
 * with the head, text avatar, call button and chat-group parts hidden. It shows a circular avatar
 * loaded through Glide, the user's department text, name and position. The list passed in is kept
 * as the data source, so count and rows follow whatever the caller puts in it.
 */
package com.ixvivik.qihua.components.choose.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 单选联系人界面的搜索结果列表。持有调用方传入的列表(不复制)，由调用方填充后 notifyDataSetChanged。
 */
public class ForwardSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserInfor> arrayList;

    public ForwardSearchAdapter(Context context, ArrayList<UserInfor> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout_ attributes on the item's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_search, null, false);
            holder.headLL = (LinearLayout) convertView.findViewById(R.id.search_item_head);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.imagetext = (TextView) convertView.findViewById(R.id.contact_imagetext);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
            holder.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
            holder.rl_chatgroup = (RelativeLayout) convertView.findViewById(R.id.rl_chatgroup);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 共用的搜索行布局，只显示人员部分
        holder.headLL.setVisibility(View.GONE);
        holder.imagetext.setVisibility(View.GONE);
        holder.phoneCall.setVisibility(View.GONE);
        holder.rl_chatgroup.setVisibility(View.GONE);

        UserInfor user = arrayList.get(position);
        // The URL is the server prefix chosen for the icon value followed by the icon value. The
        // application context ties the request to the application lifecycle, and the placeholder
        // shows until the image arrives.
        Glide.with(CoreApp.INSTANCE)
                .load(CoreApp.getSeverUrl(user.user_icon) + user.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                .into(holder.imgIcon);
        // The department text is derived from the user id by CoreUtil, not taken from the record
        // itself.
        holder.txtContent.setText(CoreUtil.getInstance().getUserDeptStrDisplay(user.UserID));
        holder.txtName.setText(user.Name);
        holder.txtpost.setText(user.Position);
        return convertView;
    }

    class ViewHolder {
        LinearLayout headLL;
        ImageView imgIcon;
        ImageView phoneCall;
        TextView txtName, txtContent, imagetext, txtpost;
        RelativeLayout rl_chatgroup;
    }
}
