/*
 * Base adapter for the flow2 lists. getView inflates item_flow2_apply only for a new row and keeps
 * its views in a ViewHolder. It then fills the row from one Flow2flowinfo through bindSender,
 * bindState and finally bindExtra. Because rows are recycled, every call sets each text and
 * visibility again. The approve and reject buttons are hidden before bindExtra, so a row shows
 * them only if a subclass turns them on. The list is held by reference, and setList swaps it and
 * redraws.
 */
package com.ixvivik.qihua.soft.customApply.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.List;

/**
 * Shared row of the flow2 lists (待我审批的, 抄送我的, 来往申请): sender avatar and name, template name,
 * description, urgency tag, state, unread tag and time. Subclasses may add to a row in bindExtra.
 */
public abstract class BaseFlow2ListAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * Held by reference, so changes the caller makes show after notifyDataSetChanged.
     */
    protected List<Flow2flowinfo> list;
    protected LayoutInflater inflater;

    public BaseFlow2ListAdapter(Activity activity, List<Flow2flowinfo> list) {
        this.activity = activity;
        this.list = list;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the given list itself and redraws; null shows no rows.
     */
    public void setList(List<Flow2flowinfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Flow2flowinfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID, so an ID does not stay with its item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses its holder and skips both inflation and the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_flow2_apply, parent, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.titleName = (TextView) convertView.findViewById(R.id.title_name);
            holder.isfast = (TextView) convertView.findViewById(R.id.isfast);
            holder.isType = (TextView) convertView.findViewById(R.id.isType);
            holder.titleContent = (TextView) convertView.findViewById(R.id.title_content);
            holder.imgRead = (TextView) convertView.findViewById(R.id.ImgRead);
            holder.time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            holder.optLayout = (LinearLayout) convertView.findViewById(R.id.ll_approval_opt);
            holder.agree = (TextView) convertView.findViewById(R.id.btn_agree);
            holder.disagree = (TextView) convertView.findViewById(R.id.btn_disagree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Flow2flowinfo flow = list.get(position);
        bindSender(holder, flow);
        // Every text is set on each bind, so a recycled row never keeps the previous item's
        // values.
        holder.titleName.setText(TextUtils.isEmpty(flow.mbname) ? "" : flow.mbname);
        holder.titleContent.setText(TextUtils.isEmpty(flow.descinfo) ? "" : flow.descinfo);
        // fasttype 0 hides the urgency tag; any other value shows fasttext, cut by
        // StringUtils.subStr with limit 4.
        if (flow.fasttype != 0) {
            holder.isfast.setVisibility(View.VISIBLE);
            holder.isfast.setText(StringUtils.subStr(flow.fasttext, 4));
        } else {
            holder.isfast.setVisibility(View.GONE);
        }
        // The unread tag needs all four: seeflag, draftflag and Revoke other than 1, and
        // sendstatus 0. For example, 0, 0, 0, 0 shows it, and seeflag 1 alone hides it.
        if (flow.seeflag != 1 && flow.draftflag != 1 && flow.Revoke != 1 && flow.sendstatus == 0) {
            holder.imgRead.setVisibility(View.VISIBLE);
        } else {
            holder.imgRead.setVisibility(View.GONE);
        }
        holder.time.setText(TextUtils.isEmpty(flow.crtime) ? "" : StringUtils.getNewsData(flow.crtime));
        bindState(holder.isType, flow);
        // Reset here so a recycled row where a subclass showed the buttons starts hidden;
        // bindExtra runs last and may show them again.
        holder.optLayout.setVisibility(View.GONE);
        bindExtra(holder, flow, position);
        return convertView;
    }

    private void bindSender(ViewHolder holder, Flow2flowinfo flow) {
        // The name stored on the item wins; the user record only fills in a blank name and
        // supplies the avatar.
        UserInfor sender = CoreUtil.getInstance().getUserInfor(flow.senduser);
        String name = flow.sendname;
        if (TextUtils.isEmpty(name) && sender != null) {
            name = sender.Name;
        }
        holder.txtName.setText(name == null ? "" : name);
        // The avatar address is the server prefix plus user_icon, drawn as a circle, with
        // moren_icon shown while it loads.
        if (sender != null) {
            Glide.with(CoreApp.INSTANCE)
                    .load(CoreApp.getSeverUrl(sender.user_icon) + sender.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                    .into(holder.imgHead);
        } else {
            // Clearing cancels any pending load on this recycled view, so an earlier user's avatar
            // cannot land on this row.
            Glide.clear(holder.imgHead);
            holder.imgHead.setImageResource(R.drawable.moren_icon);
        }
    }

    /**
     * Same labels as the 我发起的 list: draft, revoked, then handlestate 0/1/2.
     */
    protected void bindState(TextView stateTv, Flow2flowinfo flow) {
        // The checks run in order, so a draft or a revoked item shows that label whatever its
        // handlestate; any handlestate other than 1 or 2 shows 审批中.
        if (flow.draftflag == 1) {
            setState(stateTv, "草稿", R.color.flow_state_red);
        } else if (flow.Revoke == 1) {
            setState(stateTv, "已撤回", R.color.flow_state_disable);
        } else if (flow.handlestate == 1) {
            setState(stateTv, "同意", R.color.flow_state_green);
        } else if (flow.handlestate == 2) {
            setState(stateTv, "不同意", R.color.flow_state_red);
        } else {
            setState(stateTv, "审批中", R.color.flow_state_warning);
        }
    }

    /**
     * colorRes is a color resource ID, resolved through the activity.
     */
    protected void setState(TextView stateTv, String text, int colorRes) {
        stateTv.setText(text);
        stateTv.setTextColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Empty hook called last in getView with the holder, the item and the row position; subclasses
     * override it to add to the row.
     */
    protected void bindExtra(ViewHolder holder, Flow2flowinfo flow, int position) {
    }

    protected static class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView titleName;
        TextView isfast;
        TextView isType;
        TextView titleContent;
        TextView imgRead;
        TextView time;
        LinearLayout optLayout;
        TextView agree;
        TextView disagree;
    }
}
