/*
 * Shows meetings from a search with their sign-in state, one row per Notice giving subject, a
 * status line, a colored state tag, and the creation time with the sender. The state comes from
 * msg.meetingSingIn.singInStatus, and setStateStyle picks red or gray styling for the tag. setData
 * swaps the list without notifying, so the caller must refresh the view.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Notice;

import java.util.ArrayList;
import java.util.List;

public class MeetingSingInListSearchAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * getCount does not check for null, so the list passed to the constructor or setData must be
     * non-null.
     */
    private List<Notice> notices = new ArrayList<>();


    public MeetingSingInListSearchAdapter(Context context,List<Notice> notice){
        this.mContext = context;
        this.notices= notice;

    }

    public void setData(List<Notice> notice){
        this.notices = notice;
    }


    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int i) {
        return notices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.meeting_singin_item_layout,null);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.content= (TextView) view.findViewById(R.id.content);
            holder.from = (TextView) view.findViewById(R.id.from);
            holder.state = (TextView) view.findViewById(R.id.state);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        Notice msg = notices.get(i);
        holder.title.setText(msg.Subject);
        // Status 0 shows the start time, status 1 the sign time, and 2 or 3 expired. Any other
        // value leaves the tag text blank, while the content text and tag style stay as the
        // recycled row had them.
        String state="";
        // meetingSingIn must be non-null here, since its status is read directly.
        if (msg.meetingSingIn.singInStatus==0){
            holder.content.setText("会议将于"+msg.singInStartTime+"开始,请签到");
            state="未签到";
            setStateStyle(holder,false);
        }else if(msg.meetingSingIn.singInStatus ==1){
            holder.content.setText("签到时间:"+msg.meetingSingIn.signTime);
            state="已签到";
            setStateStyle(holder,true);
        }else if(msg.meetingSingIn.singInStatus == 2||msg.meetingSingIn.singInStatus == 3){
            holder.content.setText("签到已过期");
            state="已过期";
            setStateStyle(holder,true);
        }
        // A trailing space is appended to the state label.
        holder.state.setText(state+" ");
        // The raw CreateTime is shown unformatted, followed by the sender name.
        holder.from.setText(msg.CreateTime+"  来自:"+msg.sendname);

        return view;
    }

    /**
     * A true isGray gives white text on a gray rounded background, used for signed-in and expired
     * meetings. A false one gives red text on a red border, used for meetings not yet signed in.
     */
    public void setStateStyle(ViewHolder holder, boolean isGray) {
        if (isGray) {
            holder.state.setTextColor(Color.WHITE);
            holder.state.setBackgroundResource(R.drawable.shape_tag_rectangle_radius_gray_bg);
        } else {
            holder.state.setTextColor(Color.RED);
            holder.state.setBackgroundResource(R.drawable.shape_tag_border_red_bg);
        }
    }

    class ViewHolder{
        TextView title,content,from,state;
    }
}
