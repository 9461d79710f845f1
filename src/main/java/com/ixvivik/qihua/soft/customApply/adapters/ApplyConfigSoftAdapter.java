/*
 * Lists flow templates with a switch on each row that controls whether the template appears on the
 * app's main screen. The switch's state is read from Flow2Util by template ID, and toggling it
 * adds or removes that ID there, then sends a local broadcast with a refresh action so listeners
 * for the main screen's icons can update. Icons load through Glide with a circular transform and a
 * default placeholder.
 */
package com.ixvivik.qihua.soft.customApply.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.suke.widget.SwitchButton;

import java.util.List;

public class ApplyConfigSoftAdapter extends BaseAdapter {

    private Context context;

    private List<Flow2template> templates;

    private LayoutInflater inflater;

    /**
     * Shared by every row both to read and to update which template IDs are shown on the main
     * screen.
     */
    private Flow2Util flow2Util;

    private LocalBroadcastManager localBroadcastManager;

    public ApplyConfigSoftAdapter(Context context,List<Flow2template> templates) {
        this.context = context;
        this.templates = templates;
        inflater = LayoutInflater.from(context);
        flow2Util = new Flow2Util();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }


    @Override
    public int getCount() {
        // A null template list is reported as zero rows.
        return templates == null ? 0 : templates.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_apply_config_soft,null,true);
            viewHolder.typeIcon = convertView.findViewById(R.id.type_icon_image);
            viewHolder.typeName = convertView.findViewById(R.id.type_name_tv);
            viewHolder.typeInfo = convertView.findViewById(R.id.type_info_tv);
            viewHolder.switchButton = convertView.findViewById(R.id.set_switch_btn);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Flow2template flow2template = templates.get(position);
        Glide.with(CoreApp.INSTANCE).load(flow2template.picurl).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(CoreApp.INSTANCE)).into(viewHolder.typeIcon);
        viewHolder.typeName.setText(flow2template.title);
        // The description embeds the template title between a fixed prefix and suffix.
        viewHolder.typeInfo.setText("添加"+flow2template.title+"到应用主界面");
        // The template is stored on the switch so the listener reads the row's current template
        // from the view rather than from a captured variable, which keeps it correct when the row
        // is recycled for another position.
        viewHolder.switchButton.setTag(flow2template);
        // A new listener replaces the previous one each time the row is bound.
        viewHolder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Flow2template flow2template = (Flow2template) view.getTag();
                // Both branches change the stored state by template ID, and the refresh broadcast
                // is sent in either case.
                if(isChecked){
                    flow2Util.addTemplateShowInSoft(flow2template.ID);
                }else{
                    flow2Util.removeTemplateShowInSoft(flow2template.ID);
                }
                Intent intent = new Intent("com.ixvivik.qihua.action.ACTION_REFRESH_SOFT_ICON");
                localBroadcastManager.sendBroadcast(intent);
            }
        });
        // The switch is set only after the new tag and listener are in place, so any callback this
        // triggers acts on this row's template.
        viewHolder.switchButton.setChecked(flow2Util.isTemplateInSoft(flow2template.ID));
        return convertView;
    }

    class ViewHolder{
        ImageView typeIcon;

        TextView typeName;

        TextView typeInfo;

        SwitchButton switchButton;
    }
}
