/*
 * Binds InfocollectEntity records to rows of info_collect_list_item_layout, showing title,
 * description, a formatted creation time with the sender's name, and one status label on a
 * StatusTagView. getView reuses recycled rows through a ViewHolder kept in each row's tag, so
 * child views are looked up once per inflated row. The list from the constructor or setDate is
 * read directly by every position-based method.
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
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;
import java.util.List;

public class InfoCollectLeftAdapter extends BaseAdapter {
    private List<InfocollectEntity> infoCollects = new ArrayList<>();
    private Context mContext;


    public InfoCollectLeftAdapter(List<InfocollectEntity> infoCollects, Context mContext) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a new holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.info_collect_list_item_layout, null);
            holder.title = view.findViewById(R.id.collect_title);
            holder.content = view.findViewById(R.id.collect_content);
            holder.time = view.findViewById(R.id.collect_time);
            holder.sendUser = view.findViewById(R.id.collect_sendUser);
            holder.statusTag = view.findViewById(R.id.statuTag);
            holder.arrow = view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.arrow.setBackgroundResource(R.drawable.arrow);
        InfocollectEntity infocollect = infoCollects.get(position);
        holder.title.setText(infocollect.title);
        holder.content.setText(infocollect.descinfo);
        holder.time.setText(StringUtils.getNewsData(infocollect.crtime) + "  来自:" + infocollect.sendname);
        holder.statusTag.setTagType("");
        // Labels are set in order and the last one wins: filled gives 已填, otherwise 未填; an expired
        // unfilled item becomes 已过期; Revoke equal to "1" overrides all with 已撤回. For example
        // filled=0, expired=1, Revoke="0" ends as 已过期, while filled=1, expired=1 stays 已填.
        if (infocollect.filled == 1) {
            holder.statusTag.setTagType("已填");
        } else {
            holder.statusTag.setTagType("未填");
        }

        if (infocollect.expired == 1) {
            if ((infocollect.filled == 1)){

            }else{
                holder.statusTag.setTagType("已过期");
            }

        }
        // Revoke is compared as a string with equals, so it must be non-null for every item.
        if (infocollect.Revoke.equals("1")) {
            holder.statusTag.setTagType("已撤回");
        }
        return view;
    }


    /**
     * Holds the child views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        TextView sendUser;
        StatusTagView statusTag;
        ImageView arrow;

    }

}
