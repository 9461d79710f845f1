/*
 * Renders user search results for the forward screen, one row per UserInfor with avatar, name,
 * position and department text. The adapter keeps the list reference it is given, so the owner
 * changes that list and calls notifyDataSetChanged. The row layout has a header, a letter avatar,
 * a call button and a group section that are hidden on each bind.
 */
package com.ixvivik.qihua.message.chat;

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
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ForwardSearchAdapter extends BaseAdapter {

    private Context   context;
    /**
     * The caller's own list; the adapter reads it but never changes it.
     */
    private ArrayList<UserInfor> arrayList;
    private DBSevice dbSevice;

    public ForwardSearchAdapter(Context context, ArrayList<UserInfor> arrayList, DBSevice dbSevice) {
        this.context = context;
        this.arrayList = arrayList;
        this.dbSevice = dbSevice;
    }

    @Override
    public int getCount() {
        return arrayList.size();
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
            // Inflates with the parent's context and a null root; the stored context is not used
            // here.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_search, null, false);
            holder.headLL = (LinearLayout) convertView.findViewById(R.id.search_item_head);
            holder.headTv = (TextView) convertView.findViewById(R.id.head_tv);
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

        // These parts of the shared layout are hidden on each bind, so no row, recycled or new,
        // shows them.
        holder.headLL.setVisibility(View.GONE);
        holder.imagetext.setVisibility(View.GONE);
        holder.phoneCall.setVisibility(View.GONE);
        holder.rl_chatgroup.setVisibility(View.GONE);
        //人员信息Item
        UserInfor user = arrayList.get(position);
        // The avatar URL is the server prefix from QIhuaAPP plus the icon path, shown as a circle
        // with a default image until it loads.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(holder.imgIcon);
        // The department text is read from dbSevice by UserID on every bind, on the main thread.
        holder.txtContent.setText(dbSevice.getUserDeptStrDisplay(user.UserID));
        holder.txtName.setText(user.Name);
        holder.txtpost.setText(user.Position);

        return convertView;
    }

    /**
     * Holds the row's views in the view tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public LinearLayout headLL;
        public TextView     headTv;
        public ImageView imgIcon;
        public ImageView phoneCall;
        public TextView  txtName, txtContent, imagetext, txtpost;
        public RelativeLayout rl_chatgroup;
    }
}
