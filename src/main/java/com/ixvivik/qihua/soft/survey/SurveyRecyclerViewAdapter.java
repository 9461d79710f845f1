/*
 * Binds survey notices to rows that show the subject, formatted time, a status tag and the sender
 * name. Each row's position goes into its item view's tag at bind time. The adapter itself is the
 * click and long-click listener: it reads the tag and forwards the position to the activity's
 * listeners, which index their own list with it. That holds only while both sides share the same
 * list, which setDataList keeps aligned. The sender lookup hits the database on every bind.
 */
package com.ixvivik.qihua.soft.survey;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;
import com.ixvivik.qihua.view.recyclerView.OnRecyclerViewItemClickListener;
import com.ixvivik.qihua.view.recyclerView.OnRecyclerViewItemLongClickListener;

import java.util.ArrayList;

public class SurveyRecyclerViewAdapter extends RecyclerView.Adapter<SurveyRecyclerViewAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;
    private DBSevice mDb;
    private ArrayList<Notice> dataList;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener) {
        this.onRecyclerViewItemLongClickListener = onRecyclerViewItemLongClickListener;
    }

    public SurveyRecyclerViewAdapter(Context mContext, DBSevice mDb, ArrayList<Notice> dataList) {
        this.mContext = mContext;
        this.mDb = mDb;
        this.dataList = dataList;
    }

    /**
     * Stores the reference without copying it. The full change notification rebinds every row so
     * all position tags are rewritten.
     */
    public void setDataList(ArrayList<Notice> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.survey_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Listeners are attached once per created view; the position travels in the tag, not in a
        // closure, so recycled views stay correct.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rewritten on each bind because recycled views move between positions.
        holder.itemView.setTag(position);
        configItemView(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        if (onRecyclerViewItemClickListener != null) {
            onRecyclerViewItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onRecyclerViewItemLongClickListener != null) {
            onRecyclerViewItemLongClickListener.onItemLongClick(v, (Integer) v.getTag());
        }
        // Returning true consumes the long press so the short-click listener does not also fire.
        return true;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private StatusTagView state_tag_view;
        private TextView title_name;
        private TextView msg_tv_time;
        private TextView msg_tv_luokuang;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            state_tag_view = (StatusTagView)itemView.findViewById(R.id.state_tag_view);
            title_name = (TextView)itemView.findViewById(R.id.title_name);
            msg_tv_time = (TextView)itemView.findViewById(R.id.msg_tv_time);
            msg_tv_luokuang = (TextView) itemView.findViewById(R.id.msg_tv_luokuang);
        }
    }

    private void configItemView(ViewHolder holder, int position) {
        Notice m = dataList.get(position);
        // Reset first because a recycled holder may still show the previous row's tag. A notice
        // that is neither revoked nor unread keeps the empty tag. Revoked takes precedence over
        // unread.
        holder.state_tag_view.setTagType("");
        holder.title_name.setText(m.Subject);
        holder.msg_tv_time.setText(StringUtils.getNewsData(m.CreateTime));
        if (m.Revoke.equals("1")) {
            holder.state_tag_view.setTagType("已撤回");
        } else {
            if (m.SeeFlag.equals("0")) {
                holder.state_tag_view.setTagType("未读");
            }
        }

        // Prefers the database user's name and falls back to the notice's own sendname when there
        // is no record or the name is empty.
        UserInfor info = mDb.getUserInfor(m.sendUser);
        if (info != null) {
            if ((info.Name != null) && (info.Name.length() > 0)) {
                holder.msg_tv_luokuang.setText("来自： " + info.Name);
            } else {
                holder.msg_tv_luokuang.setText("来自： " + m.sendname);
            }
        } else {
            holder.msg_tv_luokuang.setText("来自： " + m.sendname);
        }
    }

}
