/*
 * Renders the applications that notify the current user as rows showing the sender's avatar and
 * name, the application type, an urgent badge, an unread marker, the reason, a time formatted by
 * StringUtils.getNewsData and a colored handling-state label. getView reuses rows through a
 * ViewHolder kept in the view tag and binds every field from the YqflowInfo at that position. The
 * list is the activity's own list, held by reference and not copied. The sender's user info is
 * looked up in the database the first time a row is bound and then cached on its YqflowInfo.
 */
package com.ixvivik.qihua.soft.apply.InformMe;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.List;

public class InformMeAdapter extends BaseAdapter {
    private List<YqflowInfo> list;
    private Context context;
    public InformMeAdapter(Context context,List<YqflowInfo> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a row.
        return list == null ? 0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_inform_me,null);
            holder.imageHead = (ImageView)convertView.findViewById(R.id.imgHead);
            holder.name = (TextView)convertView.findViewById(R.id.txtName);
            holder.state = (TextView)convertView.findViewById(R.id.state);
            holder.urgent = (TextView)convertView.findViewById(R.id.urgent);
            holder.txtType = (TextView)convertView.findViewById(R.id.txtType);
            holder.imgRead = (ImageView)convertView.findViewById(R.id.ImgRead);
            holder.particulars = (TextView)convertView.findViewById(R.id.particulars);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        YqflowInfo info = list.get(position);
        // Any flowtype other than car is labeled as a seal application.
        if(info.flowtype == YqflowState.FLOW_TYPE_CAR){
            holder.txtType.setText("车辆申请");
        }
        else{
            holder.txtType.setText("用章申请");
        }
        holder.name.setText(info.sendname);
        // An isFast value of 1 shows the urgent badge; visibility is set in both branches because
        // rows are reused.
        if(info.isFast == 1){
            holder.urgent.setVisibility(View.VISIBLE);
        }
        else{
            holder.urgent.setVisibility(View.GONE);
        }
        // The lookup result is stored on the info object so later binds skip the database, though
        // a lookup that returned null is repeated on every bind.
        if(info.sendUserInfo == null){
            info.sendUserInfo = QIhuaAPP.getInstance().dbSevice().getUserInfor(info.sendUser);
        }
        if(info.sendUserInfo != null) {
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(info.sendUserInfo.user_icon) + info.sendUserInfo.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.imageHead);
        }
        else {
            // Clearing the reused ImageView cancels any earlier Glide load, so a previous row's
            // avatar cannot replace the default icon afterwards.
            Glide.clear(holder.imageHead);
            holder.imageHead.setImageResource(R.drawable.moren_icon);
        }
        // A seeFlag of 1 hides the unread marker; any other value shows it.
        if(info.seeFlag == 1){
            holder.imgRead.setVisibility(View.GONE);
        }
        else{
            holder.imgRead.setVisibility(View.VISIBLE);
        }
        holder.particulars.setText(info.reason);
        holder.time.setText(StringUtils.getNewsData(info.crtime));
        // The text is reset first, so a handlestate not matched below shows a blank label instead
        // of the previous row's label.
        holder.state.setText("");
        switch (info.handlestate){
            case YqflowState.STATE_WAIT_HANDLE://	待处理
                holder.state.setText("未办理");
                holder.state.setTextColor(ContextCompat.getColor(context,R.color.flow_state_warning));
                break;
            case YqflowState.STATE_FINISHED://办理完成
                // The finished label depends on type: cars and seals get their own wording, and
                // any other type keeps the blank text set above.
                if(info.flowtype == YqflowState.FLOW_TYPE_CAR){
                    holder.state.setText("已收车");
                }
                else if(info.flowtype == YqflowState.FLOW_TYPE_SEAL){
                    holder.state.setText("已盖章");
                }
                holder.state.setTextColor(ContextCompat.getColor(context,R.color.flow_state_green));
                break;
            case YqflowState.STATE_CANNOT_HANDLE://	无法办理
                holder.state.setText("无法办理");
                holder.state.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
                break;
            case YqflowState.STATE_CANCELLED://已取消
                // Cancelled car applications get the car wording, and every other type gets the
                // seal wording.
                if(info.flowtype == YqflowState.FLOW_TYPE_CAR){
                    holder.state.setText("取消用车");
                }
                else{
                    holder.state.setText("取消用章");
                }
                holder.state.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
                break;
            case YqflowState.STATE_OUT_CAR://已派车
                holder.state.setText("已派车");
                holder.state.setTextColor(ContextCompat.getColor(context,R.color.flow_state_green));
                break;
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row, attached to it with setTag.
     */
    class ViewHolder{
        ImageView imageHead;
        TextView name;
        TextView txtType;
        TextView state;
        TextView urgent;
        ImageView imgRead;
        TextView particulars;
        TextView time;
    }
}
