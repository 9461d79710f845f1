/*
 * Binds each AppMessage to a row showing its formatted time, a red unread badge driven by SeeFlag,
 * and an icon, title and body chosen by servtype. The list is held by reference from the activity,
 * so the count and rows follow that list after notifyDataSetChanged. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.ixvivik.qihua.soft.appmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.utils.StringUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class AppMessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The same ArrayList instance that the activity clears and refills; it is not copied here.
     */
    private ArrayList<AppMessage> appMsgs;

    public AppMessageAdapter(Context context, ArrayList<AppMessage> msgs) {
        this.context = context;
        this.appMsgs = msgs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return appMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return appMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after reloads or deletions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a new row is inflated; reused rows get them from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app_message, null);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (EmojiconTextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.redNew = (TextView) convertView.findViewById(R.id.redNew);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppMessage msg = appMsgs.get(position);
        holder.time.setText(StringUtils.getNewsData(msg.msgtime));
        // Both branches set visibility because a recycled row may still carry the previous
        // message's badge state.
        if(msg.SeeFlag==1) {
        	holder.redNew.setVisibility(View.GONE);
        }else {
        	holder.redNew.setVisibility(View.VISIBLE);
        }

        // Servtypes 0–3 use the system or news icon and 4–6 the meeting icon; types 1–6 append
        // msgdesc to the service name in the title, while type 0 shows msgdesc as the body.
        switch (msg.servtype) {
            case 0: // 系统消息
				holder.imgIcon.setImageResource(R.drawable.xx_appmsgccome);
                holder.title.setText("系统消息");
                // Concatenating with "" turns a null msgdesc into the text "null" instead of
                // passing null to setText.
                holder.content.setText(""+msg.msgdesc);
                break;
            case 1: // 待审批
                holder.imgIcon.setImageResource(R.drawable.xx_xinwen);
                holder.title.setText("新闻资讯 - " + msg.msgdesc);
                // The pending-approval text changes once AppMessageActivity marks the message
                // seen.
                if(msg.SeeFlag==1) {
                holder.content.setText("暂无新闻发布申请待审批。");
                }else {
                holder.content.setText("您有新闻发布申请待审批。");
                }
                break;
            case 2: { // 同意
				holder.imgIcon.setImageResource(R.drawable.xx_xinwen);
                holder.title.setText("新闻资讯 - " + msg.msgdesc);
                holder.content.setText("您的新闻发布申请已通过。");
                break;
            }
            case 3: { // 拒绝
				holder.imgIcon.setImageResource(R.drawable.xx_xinwen);
                holder.title.setText("新闻资讯 - " + msg.msgdesc);
                holder.content.setText("您的新闻发布申请被驳回。");
                break;
            }
            case 4: { // 待审批
                holder.imgIcon.setImageResource(R.drawable.xx_huiyitongzhi);
                holder.title.setText("会议 - " + msg.msgdesc);
                holder.content.setText("您有请假申请待审批。");
                break;
            }
            case 5: { // 审批同意
                holder.imgIcon.setImageResource(R.drawable.xx_huiyitongzhi);
                holder.title.setText("会议 - " + msg.msgdesc);
                holder.content.setText("您的请假申请已通过。");
                break;
            }
            case 6: { // 审批拒绝
                holder.imgIcon.setImageResource(R.drawable.xx_huiyitongzhi);
                holder.title.setText("会议 - " + msg.msgdesc);
                holder.content.setText("您的请假申请未通过。");
                break;
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imgIcon;
        TextView title;
        EmojiconTextView content;
        TextView time;
        TextView redNew;
    }

}
