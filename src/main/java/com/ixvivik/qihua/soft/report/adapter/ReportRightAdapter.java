/*
 * Feeds a list of ReportEntity rows with the same row layout as the other report lists, but its
 * status tag and draft icon follow send state: revoke, revoked, resend or draft. A click on the
 * tag goes to the ReportTagClickListener set through addRevokeClickListener, which is asked to
 * resend or revoke the entry. getView rebinds the click handler on every call, so a recycled row
 * acts on its current entity.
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

public class ReportRightAdapter extends BaseAdapter {

    private Context mContext;
    private List<ReportEntity> reportEntities = new ArrayList<>();
    /**
     * Stays null until addRevokeClickListener gets a non-null listener; while it is null, tag
     * clicks do nothing.
     */
    private ReportTagClickListener mReportTagClickListener;

    public ReportRightAdapter(List<ReportEntity> reportEntities , Context context){
        this.reportEntities = reportEntities;
        this.mContext = context;
    }

    /**
     * Swaps the list reference only; rows change after notifyDataSetChanged.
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
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.info_collect_list_item_layout, null);
            viewHolder.title = (TextView) view.findViewById(R.id.collect_title);
            viewHolder.content = (TextView) view.findViewById(R.id.collect_content);
            viewHolder.time = (TextView) view.findViewById(R.id.collect_time);
            viewHolder.sendUser = (TextView) view.findViewById(R.id.collect_sendUser);
            viewHolder.draft = (ImageView) view.findViewById(R.id.draft);
            viewHolder.statuTag = (StatusTagView) view.findViewById(R.id.statuTag);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final ReportEntity reportEntity = this.reportEntities.get(position);
        viewHolder.title.setText(reportEntity.subject);
        viewHolder.content.setText(reportEntity.content);
        viewHolder.time.setText(StringUtils.getNewsData(reportEntity.crtime) + "  来自:" + reportEntity.sendname);
        // Cleared first so a recycled row does not keep the old tag; a draft (draftflag 1) with
        // sendstatus 0 keeps it empty.
        viewHolder.statuTag.setTagType("");
        // Only sent, non-draft entries get a revoke tag: Revoke 1 gives "已撤回", and Revoke 0 gives
        // "撤回".
        if (reportEntity.Revoke == 1 && reportEntity.sendstatus == 0 && reportEntity.draftflag == 0 ){
            viewHolder.statuTag.setTagType("已撤回");
        } else if(reportEntity.Revoke == 0 && reportEntity.sendstatus == 0 && reportEntity.draftflag == 0){
            viewHolder.statuTag.setTagType("撤回");
        }

        // Runs after the revoke checks, so any nonzero sendstatus shows "重发", even for a draft or
        // a revoked entry.
        if (reportEntity.sendstatus != 0){
            viewHolder.statuTag.setTagType("重发");
        }
        // Both branches set visibility, because a recycled row may still carry a visible icon from
        // an earlier draft.
        if (reportEntity.draftflag == 1){
            viewHolder.draft.setVisibility(View.VISIBLE);

         } else {
            viewHolder.draft.setVisibility(View.GONE);
        }

        // A new listener per bind captures this row's entity. It reads the flags at click time and
        // checks only sendstatus and Revoke, with resend taking precedence.
        viewHolder.statuTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReportTagClickListener != null){
                    if (reportEntity.sendstatus !=0){
                        mReportTagClickListener.reSend(reportEntity);

                    } else if (reportEntity.Revoke == 0 && reportEntity.sendstatus == 0 ){
                        mReportTagClickListener.onRevoke(reportEntity);
                    }
                }
            }
        });
        return view;
    }

    class ViewHolder{
        TextView title;
        TextView content;
        TextView time;
        TextView sendUser;
        ImageView draft;
        StatusTagView statuTag;
    }

    /**
     * A null argument is ignored, so a listener that is already set stays in place.
     */
    public void addRevokeClickListener(ReportTagClickListener listener){
        if (listener!= null){
            this.mReportTagClickListener = listener;
        }
    }
}
