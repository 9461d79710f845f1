package com.ixvivik.qihua.soft.customApply.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.List;

/**
 * Rows of flow records showing template name, description, optional fast tag, state label, unread
 * tag and time. A null list shows as empty.
 */
public class ApplyCreatedAdapter extends BaseAdapter {
    private Context context;

    private List<Flow2flowinfo> list;

    private LayoutInflater inflater;

    private QihuaJni mQihuajni;


    public ApplyCreatedAdapter(Context context,List<Flow2flowinfo> list,QihuaJni mQihuajni) {
        this.context = context;
        this.list = list;
        this.mQihuajni = mQihuajni;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Keeps the given list itself and redraws; null is allowed and shows no rows.
     */
    public void setList(List<Flow2flowinfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0: list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_apply_created, null,false);
            viewHolder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            viewHolder.isfast=(TextView)convertView.findViewById(R.id.isfast);
            viewHolder.isType=(TextView)convertView.findViewById(R.id.isType) ;
            viewHolder.title_content = (TextView) convertView.findViewById(R.id.title_content);
            viewHolder.ImgRead =  (TextView)convertView.findViewById(R.id.ImgRead);
            viewHolder.msg_tv_time = (TextView)convertView.findViewById(R.id.msg_tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Flow2flowinfo f2finfo = list.get(position);
        viewHolder.title_content.setText(f2finfo.descinfo);  //描述
        // The tag shows only for a nonzero fasttype. Its text is set either way, so a hidden
        // recycled tag still holds text.
        if (f2finfo.fasttype != 0) {
            viewHolder.isfast.setVisibility(View.VISIBLE);

        } else {
            viewHolder.isfast.setVisibility(View.GONE);

        }
        viewHolder.isfast.setText(StringUtils.subStr(f2finfo.fasttext, 4));

        configFlowState(viewHolder,f2finfo);
        viewHolder.title_name.setText("" + f2finfo.mbname);
        // The unread tag needs all four conditions: not seen, not a draft, not revoked, and
        // sendstatus 0.
        if (f2finfo.seeflag != 1 && f2finfo.draftflag != 1 && f2finfo.Revoke != 1 && f2finfo.sendstatus == 0) {
            viewHolder.ImgRead.setVisibility(View.VISIBLE);
            viewHolder.ImgRead.setText("  未读  ");
            viewHolder.ImgRead.setBackgroundResource(R.drawable.shape_tag_border_red_bg);
        } else {
            viewHolder.ImgRead.setVisibility(View.GONE);
        }
        viewHolder.msg_tv_time.setText(list.get(position).crtime);
        return convertView;
    }

    /**
     * Draft takes priority over revoked, and revoked over handlestate. Only handlestate values 0,
     * 1 and 2 are handled. Any other value leaves the label untouched, so a recycled row keeps its
     * previous text and color.
     */
    private void configFlowState(ViewHolder holder,Flow2flowinfo flow2flowinfo){
        if (flow2flowinfo.draftflag == 1) {
            holder.isType.setText("草稿");
            holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
        }else if (flow2flowinfo.Revoke == 1) {
            holder.isType.setText("已撤回");
            holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_disable));
        }else{
            switch (flow2flowinfo.handlestate){
                case 0:
                    holder.isType.setText("审批中");
                    holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_warning));
                    break;
                case 1:
                    holder.isType.setText("同意");
                    holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_green));
                    break;
                case 2:
                    holder.isType.setText("不同意");
                    holder.isType.setTextColor(ContextCompat.getColor(context,R.color.flow_state_red));
                    break;
            }
        }
    }

    class ViewHolder {
        TextView title_name;
        TextView isfast;
        TextView isType;
        TextView title_content;
        TextView ImgRead;
        TextView msg_tv_time;
    }
}
