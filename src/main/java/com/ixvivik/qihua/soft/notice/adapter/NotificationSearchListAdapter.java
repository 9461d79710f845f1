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
import com.ixvivik.qihua.soft.notice.notificationInterface.NotificationStateTagClickListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;

/**
 * Search result list for notices. currentPage 0 binds rows as received notices; any other value
 * binds them as sent notices.
 */
public class NotificationSearchListAdapter extends BaseAdapter{
    private ArrayList<Notice> notices = new ArrayList<Notice>();
    private Context context;
    private DBSevice db;
    private int currentPage;
    private NotificationStateTagClickListener stateTagClickListener;
    public NotificationSearchListAdapter(ArrayList<Notice> notices,Context context,DBSevice db,int currentPage) {
        this.context = context;
        this.db = db;
        this.notices = notices;
        this.currentPage = currentPage;
    }
    public void addStateTagClickListener(NotificationStateTagClickListener stateTagClickListener){
        this.stateTagClickListener = stateTagClickListener;
    }
    /**
     * Replaces the list reference and the page mode together, then redraws, so every row is
     * rebound under the new mode.
     */
    public void setData(ArrayList<Notice> notices,int currentPage){
        this.notices = notices;
        this.currentPage = currentPage;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
            // A null list shows as empty. getItem and getView are only asked for positions below
            // this count.
            return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow a notice across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_search_listview_item, null);
            viewHolder.img_zhiding = (ImageView) convertView
                    .findViewById(R.id.img_zhiding);
            viewHolder.title_name = (TextView) convertView
                    .findViewById(R.id.title_name);
            viewHolder.title_content = (TextView) convertView
                    .findViewById(R.id.title_content);
            viewHolder.msg_tv_time = (TextView) convertView
                    .findViewById(R.id.msg_tv_time);
            viewHolder.draft = (ImageView) convertView
                    .findViewById(R.id.draft);
            viewHolder.msg_tv_luokuang = (TextView) convertView
                    .findViewById(R.id.msg_tv_luokuang);
            viewHolder.statusTagView = (StatusTagView) convertView.findViewById(R.id.statuTag);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Clears the tag first because rows are recycled. configReceiveView sets a tag only for
        // revoked or unread notices, and the draft branch sets none, so a reused row would
        // otherwise keep the previous tag.
        viewHolder.statusTagView.setTagType("");
        final Notice notice = notices.get(position);
        if(currentPage == 0) {
            configReceiveView(notice, viewHolder);
        }else{
            configSendView(notice, viewHolder);
        }
        return convertView;
    }

    private void configSendView(final Notice notice,ViewHolder viewHolder){
        // The listener is replaced on every bind so a recycled row acts on its current notice.
        viewHolder.statusTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check runs before the state check, so the toast appears even for
                // states where the click does nothing.
                if (!ConUtil.isConn(context)) {
                    Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (stateTagClickListener != null && notice != null) {
                    // Only a sent ("0"), unrevoked notice can be revoked. SendStatus "1" offers
                    // resend. Other combinations do nothing.
                    if (notice.SendStatus.equals("0") && notice.Revoke.equals("0")) {
                        stateTagClickListener.onRevoke(notice);
                    } else if (notice.SendStatus.equals("1")) {
                        stateTagClickListener.reSend(notice);
                    }
                }
            }
        });
        // Draft icon is hidden first so a recycled row does not keep it. Drafts show the icon and
        // no status tag.
        viewHolder.draft.setVisibility(View.GONE);
        if (notice.draftflag != null && notice.draftflag == 1) {
            viewHolder.img_zhiding.setVisibility(View.GONE);
            viewHolder.draft.setVisibility(View.VISIBLE);
        } else if (notice.SendStatus.equals("1")) {
            viewHolder.img_zhiding.setVisibility(View.GONE);
            viewHolder.statusTagView.setTagType("重发");
        } else {
            if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                viewHolder.img_zhiding.setVisibility(View.VISIBLE);
                viewHolder.img_zhiding.setImageResource(R.drawable.to_top);
            } else {
                viewHolder.img_zhiding.setVisibility(View.GONE);
            }
            if (notice.Revoke.equals("0")) {
                viewHolder.statusTagView.setTagType("撤回");
            } else {
                viewHolder.statusTagView.setTagType("已撤回");
            }
        }
        viewHolder.title_name.setText(notice.Subject);
        viewHolder.title_content.setText(notice.Summary);
        // An empty summary falls back to the full content.
        if (viewHolder.title_content.getText() == null
                || viewHolder.title_content.getText().length() == 0) {
            viewHolder.title_content.setText(notice.content);
        }
        viewHolder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));
        UserInfor userInfor = db.getUserInfor(notice.sendUser);
        String msgType = "";
        // Subtypes 0, 1 and 2 get a label. Any other value leaves it empty.
        if (notice.subtype == 0) {
            msgType = "<普通通知>";
        } else if (notice.subtype == 1) {
            msgType = "<会议通知>";
        } else if (notice.subtype == 2) {
            msgType = "<活动通知>";
        }
        // With a named local user only the label is shown, with an unnamed one the sender name
        // plus label, and with no local user the sender name alone.
        if (userInfor != null) {
            if (userInfor.Name != null && userInfor.Name.length() > 0) {
                viewHolder.msg_tv_luokuang.setText("" + msgType);
            } else {
                viewHolder.msg_tv_luokuang.setText(
                        notice.sendname + " " + msgType);
            }
        } else {
            viewHolder.msg_tv_luokuang.setText(notice.sendname);
        }
    }

    private void configReceiveView(Notice notice,ViewHolder viewHolder){
        if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
            viewHolder.img_zhiding.setVisibility(View.VISIBLE);
            viewHolder.img_zhiding.setImageResource(R.drawable.to_top);
        } else {
            viewHolder.img_zhiding.setVisibility(View.GONE);
        }
        // Revoked takes priority over unread.
        if (notice.Revoke.equals("1")) {
            viewHolder.statusTagView.setTagType("已撤回");
        }else if(!notice.SeeFlag.equals("1")) {
            viewHolder.statusTagView.setTagType("未读");
        }
        viewHolder.title_name.setText(notice.Subject);
        viewHolder.title_content.setText(notice.Summary);
        viewHolder.msg_tv_time.setText(
                StringUtils.getNewsData(notice.CreateTime));
        UserInfor userInfor = db.getUserInfor(notice.sendUser);
        String msgType = "";
        if (notice.subtype == 0) {
            msgType = "<普通通知>";
        } else if (notice.subtype == 1) {
            msgType = "<会议通知>";
        } else if (notice.subtype == 2) {
            msgType = "<活动通知>";
        }
        if (userInfor != null) {
            if (userInfor.Name != null && userInfor.Name.length() > 0) {
                // Names longer than 5 characters are cut, see subStr.
                viewHolder.msg_tv_luokuang.setText("来自： "
                        + subStr(userInfor.Name, 5) + " " + msgType);
            } else {
                viewHolder.msg_tv_luokuang.setText("来自： "
                        + subStr(notice.sendname, 5) + " " + msgType);
            }
        } else {
            viewHolder.msg_tv_luokuang.setText("来自： "
                    + subStr(notice.sendname, 5) + " " + msgType);
        }
    }

    /**
     * Cuts to len characters and adds "...": "ABCDEFG" with 5 gives "ABCDE...", and a 5-character
     * text is returned unchanged. text must not be null.
     */
    private String subStr(String text,int len){
        if (text.length()>len){
            return text.substring(0,len)+"...";
        }
        return text;
    }

    class ViewHolder {
        ImageView img_zhiding,draft;
        TextView title_name, title_content, msg_tv_time, msg_tv_luokuang;
        StatusTagView statusTagView;
    }
}
