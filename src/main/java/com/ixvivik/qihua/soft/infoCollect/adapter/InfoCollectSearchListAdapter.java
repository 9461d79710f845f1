/*
 * Binds search results of InfocollectEntity records to list rows, labelling them as received or
 * sent items depending on currentPage. Page 0 shows fill and expiry state; other pages show
 * revoke, resend and draft state, and on page 1 only, label taps go to an
 * InfoCollectTagClickListener. setDate supplies the list and the page together, so labels and
 * click handling follow the data last given. Rows are recycled through a ViewHolder kept in each
 * row's tag.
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

public class InfoCollectSearchListAdapter extends BaseAdapter {
    private List<InfocollectEntity> infoCollects = new ArrayList<>();
    private Context mContext;
    /**
     * Zero until setDate is called, so an adapter built only through the constructor labels rows
     * by the page 0 rules.
     */
    private int currentPage;

    public InfoCollectSearchListAdapter(List<InfocollectEntity> infoCollects, Context mContext) {
        this.infoCollects = infoCollects;
        this.mContext = mContext;

    }

    /**
     * Replaces the list reference without copying it and sets the page whose labelling and click
     * rules getView applies.
     */
    public void setDate(List<InfocollectEntity> infoCollects, int currentPage) {
        this.infoCollects = infoCollects;
        this.currentPage = currentPage;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.info_collect_list_item_layout, null);
            holder.title = view.findViewById(R.id.collect_title);
            holder.content = view.findViewById(R.id.collect_content);
            holder.time = view.findViewById(R.id.collect_time);
            holder.sendUser = view.findViewById(R.id.collect_sendUser);
            holder.dreft = view.findViewById(R.id.draft);
            holder.stateTag = view.findViewById(R.id.statuTag);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final InfocollectEntity infocollect = infoCollects.get(position);
        holder.title.setText(infocollect.title);
        holder.content.setText(infocollect.descinfo);
        holder.time.setText(StringUtils.getNewsData(infocollect.crtime) + "  来自:" + infocollect.sendname);

        // Cleared first because a recycled row may still show a previous item's label, and on
        // pages other than 0 not every item is given a new one below.
        holder.stateTag.setTagType("");
        // Page 0 rules: 已填 when filled, else 未填, and an expired unfilled item becomes 已过期; the
        // draft icon stays hidden.
        if (currentPage == 0) {
            holder.dreft.setVisibility(View.GONE);
            if (infocollect.filled == 1) {
                holder.stateTag.setTagType("已填");
            } else {
                holder.stateTag.setTagType("未填");
            }

            if (infocollect.expired == 1) {
                if ((infocollect.filled == 1)){

                }else{
                    holder.stateTag.setTagType("已过期");
                }

            }
        } else {
            // Other pages: Revoke "0" gives 撤回, a draft shows the icon and clears the label, and a
            // non-draft with sendstatus 1 becomes 重发. For example Revoke "0", sendstatus 1,
            // draftflag 0 ends as 重发, while the same item as a draft ends with no label.
            if (infocollect.Revoke.equals("0")) {
                holder.stateTag.setTagType("撤回");
            }
            if (infocollect.draftflag == 1) {
                holder.dreft.setVisibility(View.VISIBLE);
                holder.stateTag.setTagType("");
            } else {
                holder.dreft.setVisibility(View.GONE);
            }
            if (infocollect.sendstatus == 1 && infocollect.draftflag == 0) {
                holder.stateTag.setTagType("重发");
            }
        }
        // Applies on every page and overrides the earlier label, except when draftflag is 1, where
        // the earlier label stays.
        if (infocollect.Revoke.equals("1") && infocollect.draftflag == 0) {
            holder.stateTag.setTagType("已撤回");
        }
        // Re-attached on every bind so the captured item matches the row's current position. Only
        // page 1 with a listener set reacts: sendstatus 0 with Revoke "0" triggers onRevoke, and
        // sendstatus 1 or 2 triggers reSend.
        holder.stateTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage == 1) {
                    if (mInfoCollectTagClickListener != null) {
                        if ((infocollect.sendstatus == 0) && (infocollect.Revoke.equals("0"))) {
                            mInfoCollectTagClickListener.onRevoke(infocollect);
                        }
                        if ((infocollect.sendstatus == 1) || (infocollect.sendstatus == 2)) {
                            mInfoCollectTagClickListener.reSend(infocollect);
                        }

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
        StatusTagView stateTag;
        ImageView dreft;
    }

    private InfoCollectTagClickListener mInfoCollectTagClickListener;

    /**
     * Replaces the single stored callback; a null argument is ignored and keeps the previous
     * callback.
     */
    public void addRevokeClickListener(InfoCollectTagClickListener infoCollectTagClickListener) {
        if (infoCollectTagClickListener != null) {
            this.mInfoCollectTagClickListener = infoCollectTagClickListener;
        }
    }


}
