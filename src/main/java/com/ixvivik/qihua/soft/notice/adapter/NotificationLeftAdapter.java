/*
 * Binds received notices to rows of message_item_left, using a ViewHolder cached in each row's
 * tag. Each row shows a pin icon when StringUtils.isShowTopImg accepts the notice, plus a state
 * tag for revoked or unread notices. It also shows the subject, the summary and the formatted
 * creation time, and a sender line built from the user record that db returns for sendUser,
 * falling back to sendname. setList swaps the backing list and redraws.
 */
package com.ixvivik.qihua.soft.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;

//收到通知列表Adapter
public class NotificationLeftAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor and by setList; getCount treats null as an empty list.
     */
    private ArrayList<Notice> list = new ArrayList<>();
    private Context context;
    private DBSevice db;

    public NotificationLeftAdapter(ArrayList<Notice> list, Context context, DBSevice db) {
        this.list = list;
        this.context = context;
        this.db = db;
    }

    public void setList(ArrayList<Notice> list){
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list == null ? 0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView==null) {
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.message_item_left, null);
            viewHolder.state_tag =(StatusTagView) convertView.findViewById(R.id.state_tag);
            viewHolder.img_zhiding = (ImageView) convertView.findViewById(R.id.img_zhiding);
            viewHolder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            viewHolder.title_content = (TextView) convertView.findViewById(R.id.title_content);
            viewHolder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            viewHolder.msg_tv_luokuang =(TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        Notice entity=list.get(position);
        // Reset first because a recycled row keeps the previous notice's tag. A revoked notice
        // (Revoke "1") shows 已撤回, otherwise SeeFlag "0" shows 未读, and any other notice leaves the
        // tag blank.
        viewHolder.state_tag.setTagType("");
        if(StringUtils.isShowTopImg(entity.endtoptime,entity.istop)){
            viewHolder.img_zhiding.setVisibility(View.VISIBLE);
            viewHolder.img_zhiding.setImageResource(R.drawable.to_top);
        }else{
            viewHolder.img_zhiding.setVisibility(View.GONE);
        }
        if (entity.Revoke.equals("1")){
            viewHolder.state_tag.setTagType("已撤回");
        }else {
            if (entity.SeeFlag.equals("0")){
                viewHolder.state_tag.setTagType("未读");

            }
        }
        viewHolder.title_name.setText(entity.Subject);
        viewHolder.title_content.setText(entity.Summary);
        viewHolder. msg_tv_time.setText(StringUtils.getNewsData(entity.CreateTime));
        // The sender is the database user's Name when present and non-empty, else entity.sendname.
        // It is cut by subStr to five characters and followed by the subtype label; subtypes other
        // than 0, 1 and 2 get no label.
        UserInfor user = db.getUserInfor(entity.sendUser);
        String sub_Type = "";
        if(entity.subtype == 0){
            sub_Type = "<普通通知>";
        }else if(entity.subtype == 1){
            sub_Type = "<会议通知>";
        }else if(entity.subtype == 2){
            sub_Type = "<活动通知>";
        }
        if(user != null){
            if(user.Name != null && user.Name.length() > 0){
                viewHolder. msg_tv_luokuang.setText("来自： "+subStr(user.Name,5) + " "+sub_Type);
            }else{
                viewHolder. msg_tv_luokuang.setText("来自： "+subStr(entity.sendname,5) + " "+sub_Type);
            }
        }else{
            viewHolder. msg_tv_luokuang.setText("来自： "+subStr(entity.sendname,5) + " "+sub_Type);
        }

        return convertView;
    }

    /**
     * Cuts str to length characters and adds an ellipsis: with length 5, "ABCDEFG" becomes
     * "ABCDE..." while "ABCDE" is returned unchanged. str must not be null.
     */
    private String subStr(String str,int length){
        if (str.length()>length){
            return str.substring(0,length)+"...";
        }else{
            return str;
        }
    }
    /**
     * Holds a row's child views so getView looks them up only once per inflated row.
     */
    class ViewHolder{
        StatusTagView state_tag;
        ImageView img_zhiding;
        TextView title_name,title_content,msg_tv_time;
        TextView msg_tv_luokuang;
    }
}
