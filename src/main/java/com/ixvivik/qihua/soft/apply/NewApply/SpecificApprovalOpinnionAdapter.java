/*
 * Binds a list of Flowapproval records to rows showing the approver's avatar and name, the
 * record's time and content, and a coloured state label. getView reuses recycled rows through
 * ViewHolder. On every bind it fetches the approver by userid from the app's database service, so
 * each row shown costs one lookup.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class SpecificApprovalOpinnionAdapter extends BaseAdapter {
    /**
     * Caches a row's views. txtTypeColors keeps the content view's original colours from inflation
     * so a recycled row can be restored.
     */
    class ViewHolder {
        public ImageView imageHead;
        public TextView name;
        public TextView urgent;
        public TextView txtType;
        public TextView txtTime;
        public TextView state;
        public TextView selector;
        public ColorStateList txtTypeColors;

    } // end class ViewHolder

    private Context context;
    private ArrayList<Flowapproval> list  = new ArrayList<Flowapproval>();
    private Flowapproval flowapproval;

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list appear
     * once notifyDataSetChanged is called on this adapter.
     */
    public SpecificApprovalOpinnionAdapter(Context context,  ArrayList<Flowapproval> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_specific_approval_opinion, null);
            holder.imageHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.urgent = (TextView) convertView.findViewById(R.id.urgent);
            holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            // Captured once per inflated row, before any state colour has been applied.
            holder.txtTypeColors = holder.txtType.getTextColors();
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.selector = (TextView) convertView.findViewById(R.id.selector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Flowapproval flowapproval = list.get(position);
        UserInfor userInfor = QIhuaAPP.getInstance().dbSevice().getUserInfor(flowapproval.userid);
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.imageHead);
        holder.name.setText(""+userInfor.Name);
        int state = flowapproval.state;
        // Time and content are shown as stored. The empty-string prefix makes a null field print
        // as null instead of throwing.
        holder.txtTime.setText(""+flowapproval.crtime);
        holder.txtType.setText(""+flowapproval.content);
        // Resets the content colour and clears the label first, because a recycled row may still
        // carry the previous record's state text and colour.
        holder.txtType.setTextColor(holder.txtTypeColors);
        holder.urgent.setText("");
        // 0 shows pending in orange, 1 agreed in green and 2 disagreed in red in the label. 3
        // writes its rejected text into the content view in red instead. Other codes leave the
        // label empty.
        switch (state){
            case 0:
                holder.urgent.setText("(待审批)");
                holder.urgent.setTextColor(ContextCompat.getColor(context, R.color.orange));
                break;
            case 1:
                holder.urgent.setText("(已同意)");
                holder.urgent.setTextColor(ContextCompat.getColor(context, R.color.green));
                break;
            case 2:
                holder.urgent.setText("(不同意)");
                holder.urgent.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
            case 3:
                holder.txtType.setText("(已驳回)");
                holder.txtType.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
        }

        return convertView;
    }



}
