/*
 * Binds the fragment's sent notices to rows of message_item_right and turns clicks on each row's
 * state tag into revoke or resend requests. getView picks the row's look from the notice: drafts
 * show the draft icon, and notices with SendStatus "1" show a 重发 tag. Other notices show the pin
 * icon when StringUtils.isShowTopImg accepts them, plus a 撤回 or 已撤回 tag. Tag clicks are checked
 * for connectivity and passed to the NotificationStateTagClickListener set through
 * addStateTagClickListener.
 */
package com.ixvivik.qihua.soft.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.notice.NotificationRightFragment;
import com.ixvivik.qihua.soft.notice.notificationInterface.NotificationStateTagClickListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;

//已发通知列表Adapter
public class NotificationRightAdapter extends BaseAdapter {

    /**
     * The same ArrayList the fragment fills, so the fragment's in-place changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Notice> list ;
    private Context context;
    private DBSevice db;
    private NotificationRightFragment messageLayoutRight;
    /**
     * Null until addStateTagClickListener is called; tag clicks are ignored while it is null.
     */
    private NotificationStateTagClickListener stateTagClickListener;

    public void addStateTagClickListener(NotificationStateTagClickListener stateTagClickListener){
        this.stateTagClickListener = stateTagClickListener;
    }
    public NotificationRightAdapter(ArrayList<Notice> list, Context context, DBSevice db, NotificationRightFragment messageLayoutRight) {
        this.list = list;
        this.context = context;
        this.db = db;
        this.messageLayoutRight = messageLayoutRight;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView==null) {
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.message_item_right, null);
            viewHolder.img_zhiding = (ImageView) convertView.findViewById(R.id.img_zhiding);
            viewHolder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            viewHolder.title_content = (TextView) convertView.findViewById(R.id.title_content);
            viewHolder. msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            viewHolder.draft = (ImageView) convertView.findViewById(R.id.draft);
            viewHolder.msg_tv_luokuang =(TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            viewHolder.state_tag =(StatusTagView) convertView.findViewById(R.id.state_tag);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Cleared because rows are recycled; drafts keep this empty tag.
        viewHolder.state_tag.setTagType("");
        // A new listener is attached on each bind so the captured position matches the row
        // currently shown.
        viewHolder.state_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConUtil.isConn(context)) {
                    Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The notice is read by position at click time, so it reflects the list as it is
                // then.
                Notice entity = list.get(position);
                if (stateTagClickListener != null){
                    if (entity != null){
                        // Matches the tag texts set below: an unrevoked notice with SendStatus "0"
                        // (tag 撤回) goes to onRevoke, and SendStatus "1" (tag 重发) goes to reSend. A
                        // revoked notice (已撤回) triggers nothing.
                        if(entity.SendStatus.equals("0") && entity.Revoke.equals("0")){
                            stateTagClickListener.onRevoke(entity);
                        }else if (entity.SendStatus.equals("1")){
                            stateTagClickListener.reSend(entity);
                        }
                    }
                }
            }
        });
        final Notice entity = list.get(position);
        // Hidden by default because a recycled row may have shown the draft icon.
        viewHolder.draft.setVisibility(View.GONE);
        if(entity.draftflag != null && entity.draftflag == 1){
            viewHolder.img_zhiding.setVisibility(View.GONE);
            viewHolder.draft.setVisibility(View.VISIBLE);
        }else{
            if (entity.SendStatus.equals("1")){
                viewHolder.img_zhiding.setVisibility(View.GONE);
                viewHolder.state_tag.setTagType("重发");
            }else {
                if(StringUtils.isShowTopImg(entity.endtoptime,entity.istop)){
                    viewHolder.img_zhiding.setVisibility(View.VISIBLE);
                    viewHolder.img_zhiding.setImageResource(R.drawable.to_top);
                }else{
                    viewHolder.img_zhiding.setVisibility(View.GONE);
                }
                if (entity.Revoke.equals("0")){
                    viewHolder.state_tag.setTagType("撤回");
                }else{
                    viewHolder.state_tag.setTagType("已撤回");
                }
            }

        }



        viewHolder.title_name.setText(entity.Subject);
        viewHolder.title_content.setText(entity.Summary);
        // Falls back to the full content when the summary is null or empty.
        if(viewHolder.title_content.getText() == null ||
                viewHolder.title_content.getText().length() == 0){
            viewHolder.title_content.setText(entity.content);

        }
        viewHolder. msg_tv_time.setText(StringUtils.getNewsData(entity.CreateTime));
        // Sender line: a user record with a Name shows only the subtype label, and a record
        // without a Name shows sendname plus the label. With no record, sendname appears alone.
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
                viewHolder. msg_tv_luokuang.setText(""+sub_Type);
            }else{
                viewHolder. msg_tv_luokuang.setText(entity.sendname +" "+sub_Type);
            }
        }else{
            viewHolder. msg_tv_luokuang.setText(entity.sendname);
        }

        return convertView;
    }

    /**
     * Caches child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{
        StatusTagView state_tag;
        ImageView img_zhiding;
        TextView title_name,title_content,msg_tv_time;
        TextView msg_tv_luokuang;
        ImageView draft;
    }
}
