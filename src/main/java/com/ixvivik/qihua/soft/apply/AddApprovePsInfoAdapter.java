/*
 * Renders a list of Flowapproval records as a vertical approval timeline, where each row shows the
 * approver's round avatar, a shortened name, a colored state label, a formatted time and an
 * optional remark. getView inflates a row or reuses one through the ViewHolder kept in its tag,
 * sets the dash lines and name margin by row position, then calls configUserItem to fill the row
 * from the list entry. The constructor keeps the caller's list by reference, so the caller's
 * changes appear after notifyDataSetChanged. Tapping an avatar opens that user's profile unless
 * the user is marked deleted.
 */
package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

//审批人适配器
public class AddApprovePsInfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * The initial empty list is replaced by the constructor argument, so rows always come from the
     * caller's list.
     */
    private List<Flowapproval> list = new ArrayList<Flowapproval>();

    public AddApprovePsInfoAdapter(Context context, List<Flowapproval> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the constructor must receive a non-null list.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id does not follow its entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a new row, so its child views are found once and cached in a
        // holder that later reuse reads back from the tag.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.add_approve_ps_item_inforlayout, null);
            holder.hand_Img = (ImageView) convertView.findViewById(R.id.hand_Img);
            holder.person_Name = (TextView) convertView.findViewById(R.id.name);
            holder.state = (TextView) convertView.findViewById(R.id.appType);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content= (TextView) convertView.findViewById(R.id.content);
            holder.topDashLine = (ImageView) convertView.findViewById(R.id.top_dash_line);
            holder.bottomDashLine= (ImageView) convertView.findViewById(R.id.bottom_dash_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These layout params are changed in place and rows are recycled, so both branches must
        // set the top margin; otherwise a reused row would keep the margin of its earlier
        // position.
        RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) holder.person_Name.getLayoutParams();
        // The first row has no line above it and a 12dp top margin, while every later row shows
        // the upper line and uses 22dp.
        if(position == 0){
            holder.topDashLine.setVisibility(View.GONE);
            nameLayoutParams.setMargins(nameLayoutParams.leftMargin, DataTools.dip2px(context,12.0f), nameLayoutParams.rightMargin, nameLayoutParams.bottomMargin);
        }
        else{
            holder.topDashLine.setVisibility(View.VISIBLE);
            nameLayoutParams.setMargins(nameLayoutParams.leftMargin, DataTools.dip2px(context,22.0f), nameLayoutParams.rightMargin, nameLayoutParams.bottomMargin);
        }
        // The last row hides the line below it; with a single entry, position 0 is also the last,
        // so both lines are hidden.
        if(position == getCount() - 1){
            holder.bottomDashLine.setVisibility(View.GONE);
        }else{
            holder.bottomDashLine.setVisibility(View.VISIBLE);
        }
        configUserItem(position, holder);
        return convertView;
    }

    private void configUserItem(int position, ViewHolder holder) {
        final Flowapproval flowapproval = list.get(position);

        if (flowapproval != null) {
            String name = flowapproval.userInfor.Name;
            // Names longer than five characters are cut to their first five plus "...", so a
            // seven-character name shows five characters and the ellipsis.
            if (name.length() > 5) {
                name = name.substring(0, 5) + "...";
            }
            holder.person_Name.setText(name);
            // The avatar URL is the prefix from QIhuaAPP.getSeverUrl for this icon followed by the
            // icon path, and the placeholder shows until the image loads.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(flowapproval.userInfor.user_icon) + flowapproval.userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.hand_Img);

            // A new listener is set on every bind and captures this entry, so a recycled row opens
            // the profile of the entry it now shows.
            holder.hand_Img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Users with Deleted equal to 1 get a short toast instead of the profile
                    // screen.
                    if(flowapproval.userInfor != null && flowapproval.userInfor.Deleted == 1){
                        Toast.makeText(view.getContext(), "用户已经被移除", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // The whole user object is passed under the "User" extra for the profile
                        // screen to read.
                        context.startActivity(new Intent(context, UserInforAcitvity.class).putExtra("User", flowapproval.userInfor));
                    }
                }
            });
        }

        String time = "" + StringUtils.getFlowFormatTime(flowapproval.crtime);
        //   0 -- 待审批  1 -- 已同意 2 -- 不同意 3 -- 已驳回
        if (flowapproval.state == 0) {
            holder.state.setText("(待审批)");
            holder.state.setTextColor(ContextCompat.getColor(context,R.color.flow_state_warning));
            // A pending approval has no decision yet, so the formatted time is dropped and the
            // time view is left blank.
            time = "";
        } else if (flowapproval.state == 1) {
            holder.state.setText("(已同意)");
            holder.state.setTextColor(ContextCompat.getColor(context,R.color.flow_state_green));
        } else if (flowapproval.state == 2) {
            holder.state.setText("(不同意)");
            holder.state.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
        } else if (flowapproval.state == 3) {
            holder.state.setText("(已驳回)");
            holder.state.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
        }
        // The time is set after the state branches so that the blank value for pending entries
        // takes effect.
        holder.time.setText(time);

        // An empty or null remark hides the content view; visibility is set in both branches
        // because rows are reused.
        if (TextUtils.isEmpty(flowapproval.content)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText("" + flowapproval.content);
        }
    }


    /**
     * Holds the child views of one inflated row so that reuse does not search the layout again.
     */
    class ViewHolder {
        ImageView hand_Img;
        TextView person_Name;
        TextView state;
        TextView time;
        TextView content;
        ImageView topDashLine;
        ImageView bottomDashLine;
    }
}
