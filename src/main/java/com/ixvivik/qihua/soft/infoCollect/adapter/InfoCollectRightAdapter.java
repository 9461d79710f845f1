/*
 * Binds InfocollectEntity records for sent items to list rows, showing title, description,
 * creation time with sender name, a draft icon and a StatusTagView action label. Tapping the label
 * passes the item to an InfoCollectTagClickListener set through addRevokeClickListener, which gets
 * onRevoke or reSend depending on the item's sendstatus and Revoke fields. Rows are recycled
 * through a ViewHolder kept in each row's tag, and every position-based method reads the list from
 * the constructor or setDate directly.
 */
package com.ixvivik.qihua.soft.infoCollect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.soft.infoCollect.infoCollectInterface.InfoCollectTagClickListener;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;
import java.util.List;

public class InfoCollectRightAdapter extends BaseAdapter {
    private List<InfocollectEntity> infoCollects = new ArrayList<>();
    private Context mContext;

    public InfoCollectRightAdapter(List<InfocollectEntity> infoCollects, Context mContext) {
        this.infoCollects = infoCollects;
        this.mContext = mContext;

    }

    /**
     * Replaces the list reference without copying it; the next getCount and getView calls read the
     * new list.
     */
    public void setDate(List<InfocollectEntity> infoCollects) {
        this.infoCollects = infoCollects;
    }

    @Override
    public int getCount() {
        return infoCollects.size();
    }

    @Override
    public Object getItem(int position) {
        return infoCollects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.info_collect_list_item_layout, null);
            holder.title = view.findViewById(R.id.collect_title);
            holder.content = view.findViewById(R.id.collect_content);
            holder.time = view.findViewById(R.id.collect_time);
            holder.sendUser = view.findViewById(R.id.collect_sendUser);
            holder.draft = view.findViewById(R.id.draft);
            holder.statusTag = view.findViewById(R.id.statuTag);
            holder.arrow = view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Final so the click listener created below can capture this item.
        final InfocollectEntity infocollect = infoCollects.get(position);
        holder.title.setText(infocollect.title);
        holder.content.setText(infocollect.descinfo);
        holder.time.setText(StringUtils.getNewsData(infocollect.crtime) + "  来自:" + infocollect.sendname);
        holder.statusTag.setTagType("");
        // Labels are set in order and the last one wins: Revoke "1" gives 已撤回, otherwise 撤回;
        // sendstatus 1 replaces it with 重发; a draft shows the draft icon and clears the label. For
        // example Revoke "0", sendstatus 1, draftflag 0 ends as 重发.
        if (infocollect.Revoke.equals("1")) {
            holder.statusTag.setTagType("已撤回");
        } else {
            holder.statusTag.setTagType("撤回");
        }
        if (infocollect.sendstatus == 1) {
            holder.statusTag.setTagType("重发");
        }
        if (infocollect.draftflag == 1) {
            holder.draft.setVisibility(View.VISIBLE);
            holder.statusTag.setTagType("");
        } else {
            holder.draft.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind so a recycled row acts on its current item, not
        // the one it showed before. Nothing happens until a listener is set; revoke needs
        // sendstatus 0 and Revoke "0", resend needs sendstatus 1, and other combinations are
        // ignored.
        holder.statusTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoCollectTagClickListener != null) {
                    if ((infocollect.sendstatus == 0) && (infocollect.Revoke.equals("0"))) {
                        mInfoCollectTagClickListener.onRevoke(infocollect);
                    }
                    if (infocollect.sendstatus == 1) {
                        mInfoCollectTagClickListener.reSend(infocollect);
                    }
                }
            }
        });

        return view;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        TextView sendUser;
        StatusTagView statusTag;
        ImageView draft;
        ImageView arrow;
    }

    /**
     * Single callback for label taps; null until addRevokeClickListener receives a non-null value.
     */
    private InfoCollectTagClickListener mInfoCollectTagClickListener;

    /**
     * Replaces the current callback rather than adding to a list; a null argument is ignored and
     * leaves the previous callback in place.
     */
    public void addRevokeClickListener(InfoCollectTagClickListener infoCollectTagClickListener) {
        if (infoCollectTagClickListener != null) {
            this.mInfoCollectTagClickListener = infoCollectTagClickListener;
        }
    }

}
