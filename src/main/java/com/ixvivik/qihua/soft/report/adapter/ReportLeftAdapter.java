/*
 * Feeds a list with one row per ReportEntity, showing subject, content, a time line built from
 * crtime and the sender name, and one status tag. getView reuses rows through a ViewHolder stored
 * as the view tag. setDate swaps the backing list, and the list redraws only after the caller
 * notifies the adapter.
 */
package com.ixvivik.qihua.soft.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;
import java.util.List;

public class ReportLeftAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor and setDate both replace this list, so the initial empty list is never read;
     * a null list passed in makes getCount throw.
     */
    private List<ReportEntity> reportEntities = new ArrayList<>();

    public ReportLeftAdapter(List<ReportEntity> reportEntities, Context context) {
        this.reportEntities = reportEntities;
        this.mContext = context;

    }

    /**
     * Swaps the list reference only; call notifyDataSetChanged afterwards for the rows to change.
     */
    public void setDate(List<ReportEntity> reportEntities){
        this.reportEntities = reportEntities;
    }

    @Override
    public int getCount() {
        return reportEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return reportEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an id follows the position, not the entity,
        // across setDate calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a fresh row; a recycled row brings its
        // holder back through getTag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.info_collect_list_item_layout, null);
            viewHolder.title = (TextView) view.findViewById(R.id.collect_title);
            viewHolder.content = (TextView) view.findViewById(R.id.collect_content);
            viewHolder.time = (TextView) view.findViewById(R.id.collect_time);
            viewHolder.sendUser = (TextView) view.findViewById(R.id.collect_sendUser);
            viewHolder.arrow = (ImageView) view.findViewById(R.id.arrow);
            viewHolder.statuTag = (StatusTagView) view.findViewById(R.id.statuTag);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final ReportEntity reportEntity = this.reportEntities.get(i);
        viewHolder.arrow.setBackgroundResource(R.drawable.arrow);
        viewHolder.title.setText(reportEntity.subject);
        viewHolder.content.setText(reportEntity.content);
        viewHolder.time.setText(StringUtils.getNewsData(reportEntity.crtime) + "  来自:" + reportEntity.sendname);
        // Cleared first so a recycled row does not show the previous entity's tag; the checks
        // below overwrite in order, so the last match wins.
        viewHolder.statuTag.setTagType("");
        if (reportEntity.remarkflag == 1) {
            if (reportEntity.remarked == 1 && reportEntity.Revoke == 0) {
                viewHolder.statuTag.setTagType("已点评");
            } else if (reportEntity.remarked == 0 && reportEntity.Revoke == 0){
                viewHolder.statuTag.setTagType("未点评");
            }
        }
        // Overrides any review tag: an entry with remarkflag 1, remarked 0, fwflag 1 and seeflag 0
        // ends as "未读".
        if (reportEntity.fwflag == 1 && reportEntity.seeflag == 0) {
            viewHolder.statuTag.setTagType("未读");
        }

        // Checked last so a revoked entry always shows "已撤回", whatever its read or review flags
        // are.
        if (reportEntity.Revoke == 1){
            viewHolder.statuTag.setTagType("已撤回");
        }
        return view;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        TextView sendUser;
        ImageView arrow;
        StatusTagView statuTag;
    }


}
