/*
 * Shows report search results in one of two modes chosen by currentItem. Mode 0 tags rows by
 * review and read state and hides the draft icon. Mode 1 tags them by revoke and resend state and
 * shows the draft icon. setDate sets the list and the mode together, and getView reads the mode on
 * each bind, so a mode change shows after the list is redrawn. Tag clicks reach the
 * ReportTagClickListener only in mode 1.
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
import com.ixvivik.qihua.soft.report.reportInterface.ReportTagClickListener;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;
import java.util.List;

public class ReportSearchListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ReportEntity> reportEntities = new ArrayList<>();
    private ReportTagClickListener mReportTagClickListener;
    /**
     * Mode of the result list; only 0 and 1 are handled. Any other value leaves the tag empty and
     * leaves the draft icon as the recycled row had it.
     */
    private int currentItem;

    public ReportSearchListAdapter(List<ReportEntity> reportEntities, Context mContext) {
        this.reportEntities = reportEntities;
        this.mContext = mContext;
    }

    /**
     * Changes the list and the mode together; rows update only after notifyDataSetChanged.
     */
    public void setDate(List<ReportEntity> reportEntities , int currentItem){
        this.reportEntities = reportEntities;
        this.currentItem = currentItem;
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.info_collect_list_item_layout, null);
            viewHolder.title = (TextView) view.findViewById(R.id.collect_title);
            viewHolder.content = (TextView) view.findViewById(R.id.collect_content);
            viewHolder.time = (TextView) view.findViewById(R.id.collect_time);
            viewHolder.sendUser = (TextView) view.findViewById(R.id.collect_sendUser);
            viewHolder.stateTag = (StatusTagView) view.findViewById(R.id.statuTag);
            viewHolder.draft = (ImageView) view.findViewById(R.id.draft);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final ReportEntity re = this.reportEntities.get(i);
        viewHolder.title.setText(re.subject);
        viewHolder.content.setText(re.content);
        viewHolder.time.setText(StringUtils.getNewsData(re.crtime) + "  来自:" + re.sendname);
        // Cleared first because the branches below overwrite in order and the last match wins.
        viewHolder.stateTag.setTagType("");
        final int mode = currentItem;

        if (mode == 0){
            viewHolder.draft.setVisibility(View.GONE);

            // These review tags also require sendstatus 0: remarkflag 1, remarked 1 and sendstatus
            // 2 leaves the tag empty unless a later check sets it.
            if (re.remarkflag == 1 && re.remarked == 1 && re.sendstatus == 0 && re.Revoke == 0 ) {
                viewHolder.stateTag.setTagType("已点评");
            } else if (re.remarkflag == 1 && re.remarked == 0 && re.sendstatus == 0 && re.Revoke == 0){
                viewHolder.stateTag.setTagType("未点评");
            }

            if (re.fwflag == 1 && re.seeflag == 0) {
                viewHolder.stateTag.setTagType("未读");
            }

            if (re.Revoke == 1){
                viewHolder.stateTag.setTagType("已撤回");
            }
        }else if (mode == 1){

            if (re.Revoke == 1){
                viewHolder.stateTag.setTagType("已撤回");
            } else if (re.Revoke == 0 && re.sendstatus == 0 ){
                viewHolder.stateTag.setTagType("撤回");
            } else  viewHolder.stateTag.setTagType("重发");

            // A draft clears whatever tag was chosen above and shows the icon instead.
            if (re.draftflag == 1){
                viewHolder.stateTag.setTagType("");
                viewHolder.draft.setVisibility(View.VISIBLE);
            }else viewHolder.draft.setVisibility(View.GONE);
        }

        viewHolder.stateTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field, not the mode captured at bind time, so the mode at click time
                // decides; in mode 0 clicks do nothing. A draft with Revoke 0 and sendstatus 0
                // still reaches onRevoke, even though its tag is empty.
                if (currentItem == 1 && mReportTagClickListener != null){
                    if (re.Revoke == 0 && re.sendstatus == 0){
                        mReportTagClickListener.onRevoke(re);
                    } else if (re.sendstatus != 0){
                        mReportTagClickListener.reSend(re);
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
        ImageView draft;
        StatusTagView stateTag;
    }

    /**
     * Null is ignored, so this method cannot clear a listener that is already set.
     */
    public void addRevokeClickListener(ReportTagClickListener listener){
        if (listener != null){
            this.mReportTagClickListener = listener;
        }
    }
}
