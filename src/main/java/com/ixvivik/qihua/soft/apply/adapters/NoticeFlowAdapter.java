/*
 * Fills the rows of a notice list of YqflowInfo items through the ViewHolder pattern. The adapter
 * keeps the list reference it was given, so changes made by the caller show after the adapter is
 * notified. For each row it looks up the sender's user record once and caches it on the item. The
 * name comes from sendname, or from that record when sendname is blank. The avatar loads through
 * Glide. State text and colour come from YqflowState.
 */
package com.ixvivik.qihua.soft.apply.adapters;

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

/**
 * Rows of the car/seal notice list: sender, type, urgency, unread mark, reason, state and time. It
 * shows the activity's own list object.
 */
public class NoticeFlowAdapter extends BaseAdapter {
    private Context context;
    private List<YqflowInfo> list;

    public NoticeFlowAdapter(Context context, List<YqflowInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view instead of a crash.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row. Recycled rows reuse the holder kept
        // in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_inform_me, parent, false);
            holder.imageHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.urgent = (TextView) convertView.findViewById(R.id.urgent);
            holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            holder.imgRead = (ImageView) convertView.findViewById(R.id.ImgRead);
            holder.particulars = (TextView) convertView.findViewById(R.id.particulars);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        YqflowInfo info = list.get(position);
        holder.txtType.setText(YqflowState.getTypeName(info.flowtype));
        holder.urgent.setVisibility(info.isFast == 1 ? View.VISIBLE : View.GONE);
        // The lookup result is stored on the item so later binds skip the database. A null result
        // is not cached, so that lookup repeats on every bind.
        if (info.sendUserInfo == null) {
            info.sendUserInfo = QIhuaAPP.getInstance().dbSevice().getUserInfor(info.sendUser);
        }
        String name = info.sendname;
        // sendname wins. The user's Name is used only when sendname is null or empty.
        if ((name == null || name.isEmpty()) && info.sendUserInfo != null) {
            name = info.sendUserInfo.Name;
        }
        holder.name.setText(name == null ? "" : name);
        if (info.sendUserInfo != null) {
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(info.sendUserInfo.user_icon) + info.sendUserInfo.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.imageHead);
        } else {
            // Clearing the pending load stops a recycled row from showing the previous sender's
            // avatar over the default icon.
            Glide.clear(holder.imageHead);
            holder.imageHead.setImageResource(R.drawable.moren_icon);
        }
        // The unread mark shows for any seeFlag other than 1. For example, 0 shows it.
        holder.imgRead.setVisibility(info.seeFlag == 1 ? View.GONE : View.VISIBLE);
        holder.particulars.setText(info.reason == null ? "" : info.reason);
        holder.time.setText(info.crtime == null ? "" : StringUtils.getNewsData(info.crtime));
        holder.state.setText(YqflowState.getStateText(info));
        // getStateColor gives a colour resource id, which ContextCompat resolves to the actual
        // colour.
        holder.state.setTextColor(ContextCompat.getColor(context, YqflowState.getStateColor(info)));
        return convertView;
    }

    class ViewHolder {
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
