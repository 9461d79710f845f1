/*
 * Turns each Message into a list row. getView reuses a ViewHolder, resets the row background and
 * the device icon, then passes the row to one of three binders for the name and avatar: service,
 * group or one-to-one. getView itself then fills the summary, time and unread badge. The row kind
 * is picked by isservice first and totype second. After construction, setPcLogin is the only thing
 * that changes the adapter's own state, and it redraws every row.
 */
package com.ixvivik.qihua.message;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Date;

/**
 * "消息" 页的会话列表：单聊、讨论组、文件助手和各类服务消息(公告、通知、审批…)。
 * 每行：头像、名称、最后一条内容(草稿标红)、时间、未读数；置顶的行底色不同。
 * PC 端登录时文件助手行显示电脑图标。
 */
public class MessageListAdapter extends BaseAdapter {
    /** servicetype → 名称，与 MessageListPersonFragment 的点击分支一致 */
    private static final String[] SERVICE_NAMES = {"公告", "调查投票", "通知", "新闻", "语音通话", "电话会议",
            "新闻审批", "电话通知", "提醒", "短消息", "会议通知", "会议纪要", "流程", "审批", "日程记录", "日程提醒",
            "申请", "会议签到", "信息采集", "汇报", "会议室预约"};
    /**
     * Runs parallel to SERVICE_NAMES, indexed by servicetype, and both arrays hold 21 entries.
     * bindService checks only SERVICE_NAMES.length, so both arrays must stay the same length. For
     * example, servicetype 2 gives "通知" with wutongzhi.
     */
    private static final int[] SERVICE_ICONS = {R.drawable.wugonggao, R.drawable.apply_app_icon, R.drawable.wutongzhi,
            R.drawable.xx_xinwen, R.drawable.callphone_bg, R.drawable.msg_add_huiyi, R.drawable.news_shenpizhong,
            R.drawable.no_tel_notice, R.drawable.draft, R.drawable.xx_appmsgccome, R.drawable.xx_huiyitongzhi,
            R.drawable.xx_huiyitongzhi, R.drawable.apply_app_icon, R.drawable.apply_app_icon, R.drawable.range,
            R.drawable.range, R.drawable.apply_add, R.drawable.msg_add_huiyi, R.drawable.myfile, R.drawable.not_report,
            R.drawable.icon_boardroom};

    /**
     * Its length, 7 characters including the trailing space, is the end of the red span in
     * getView.
     */
    private static final String AT_MARK = "[有人@我] ";

    /**
     * Held by reference, so changes made by the caller appear after notifyDataSetChanged.
     */
    private ArrayList<Message> messages;
    private QihuaJni mQihuaJni;
    private Context context;
    /**
     * Only read in bindUser, for the file helper row.
     */
    private boolean pcLogin = false;

    public MessageListAdapter(ArrayList<Message> messages, QihuaJni qihuaJni, Context context) {
        this.messages = messages;
        this.mQihuaJni = qihuaJni;
        this.context = context;
    }

    /** PC 端是否已登录 */
    public void setPcLogin(boolean pcLogin) {
        this.pcLogin = pcLogin;
        // Redraws the rows so the file helper row picks up the new device icon state.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty list instead of failing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated once and its views are cached in the tag; recycled rows reuse them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.message_item_root);
            holder.head = (ImageView) convertView.findViewById(R.id.message_item_head);
            holder.count = (TextView) convertView.findViewById(R.id.message_item_count);
            holder.name = (TextView) convertView.findViewById(R.id.message_item_name);
            holder.device = (ImageView) convertView.findViewById(R.id.message_item_device);
            holder.time = (TextView) convertView.findViewById(R.id.message_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.message_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message msg = messages.get(position);

        // 置顶行
        holder.root.setBackgroundResource(TextUtils.isEmpty(msg.accountTop)
                ? R.color.white : R.color.workgroup_left_selected_color);
        // A recycled row may still show the icon from a file helper row, so it is hidden first and
        // only bindUser turns it back on.
        holder.device.setVisibility(View.GONE);

        // isservice is checked first, so a service message is shown as a service row whatever its
        // totype. totype is checked for null before being compared with 1.
        if (msg.isservice == 1) {
            bindService(holder, msg);
        } else if (msg.totype != null && msg.totype == 1) {
            bindGroup(holder, msg);
        } else {
            bindUser(holder, msg);
        }

        // 内容
        if (msg.isDraft) {
            // A draft takes priority over the @ mark, and null content becomes an empty string.
            holder.content.setText(MessageDraftUtil.getDraftSpannable(msg.content == null ? "" : msg.content));
        } else if (msg.extBoolean) {
            // 讨论组里有 @我 的未读消息
            SpannableString text = new SpannableString(AT_MARK + contentText(msg));
            // Only the prefix, from 0 to 7, is red; the summary after it keeps the default colour.
            text.setSpan(new ForegroundColorSpan(Color.RED), 0, AT_MARK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(text);
        } else {
            holder.content.setText(contentText(msg));
        }

        holder.time.setText(formatTime(msg.crtime));

        // For example, 150 shows "99+", 99 shows "99" and 0 hides the badge.
        long unread = msg.MessageCont;
        if (unread > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.count.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A conversation whose peer account equals the user's own account is the file helper.
     * Otherwise the name falls back from Name to Account and then to msg.account.
     */
    private void bindUser(ViewHolder holder, Message msg) {
        String myAccount = QIhuaAPP.getUserAccount(context);
        if (msg.userInfor != null && myAccount != null && myAccount.equals(msg.userInfor.Account)) {
            // 文件助手
            holder.name.setText("文件助手");
            Glide.with(CoreApp.INSTANCE).load(R.drawable.fliehelper)
                    .transform(new GlideCircleTransform(CoreApp.INSTANCE)).into(holder.head);
            if (pcLogin) {
                holder.device.setVisibility(View.VISIBLE);
                holder.device.setImageResource(R.drawable.message_ispc);
            }
            // Returns early so the normal name and avatar do not overwrite the file helper row.
            return;
        }
        String name = msg.userInfor != null ? msg.userInfor.Name : null;
        if (TextUtils.isEmpty(name)) name = msg.userInfor != null ? msg.userInfor.Account : msg.account;
        holder.name.setText(name == null ? "" : name);
        String icon = msg.userInfor != null ? msg.userInfor.user_icon : null;
        // An empty icon loads an empty model, so the default avatar is shown. Otherwise the URL is
        // the server URL for that icon followed by the icon path.
        Glide.with(CoreApp.INSTANCE)
                .load(TextUtils.isEmpty(icon) ? "" : CoreApp.getSeverUrl(icon) + icon)
                .placeholder(R.drawable.moren_icon)
                .error(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                .into(holder.head);
    }

    /**
     * The name is taken from GetGroupName, then extString, then Groupname, and finally "讨论组". The
     * avatar is the first group image, or a fixed icon if there is none.
     */
    private void bindGroup(ViewHolder holder, Message msg) {
        String name = null;
        if (msg.chatGroup != null && mQihuaJni != null) {
            name = mQihuaJni.GetGroupName(msg.chatGroup.GroupAccount);
        }
        if (TextUtils.isEmpty(name)) name = msg.extString;
        if (TextUtils.isEmpty(name) && msg.chatGroup != null) name = msg.chatGroup.Groupname;
        holder.name.setText(name == null ? "讨论组" : name);
        String icon = null;
        if (msg.chatGroup != null && msg.chatGroup.images != null && !msg.chatGroup.images.isEmpty()) {
            icon = msg.chatGroup.images.get(0);
        }
        if (TextUtils.isEmpty(icon)) {
            // Cancels any earlier load on this recycled view, so it cannot overwrite the fixed
            // icon.
            Glide.clear(holder.head);
            holder.head.setImageResource(R.drawable.msg_add_xinjianquliao);
        } else {
            Glide.with(CoreApp.INSTANCE)
                    .load(CoreApp.getSeverUrl(icon) + icon)
                    .placeholder(R.drawable.msg_add_xinjianquliao)
                    .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                    .into(holder.head);
        }
    }

    /**
     * A servicetype outside 0..20, such as -1 or 21, shows "应用消息" with the app icon.
     */
    private void bindService(ViewHolder holder, Message msg) {
        int type = msg.servicetype;
        boolean known = type >= 0 && type < SERVICE_NAMES.length;
        holder.name.setText(known ? SERVICE_NAMES[type] : "应用消息");
        // Stops a pending avatar load from a recycled row before setting the fixed icon.
        Glide.clear(holder.head);
        holder.head.setImageResource(known ? SERVICE_ICONS[type] : R.drawable.qihua_app_icon);
    }

    /** 最后一条消息的摘要 */
    private String contentText(Message msg) {
        if (msg.isservice == 1) {
            if (!TextUtils.isEmpty(msg.content)) return msg.content;
            // With no content, the unread count is used: MessageCont 3 gives "您有3条新消息", and 0
            // gives an empty string.
            return msg.MessageCont > 0 ? "您有" + msg.MessageCont + "条新消息" : "";
        }
        String text;
        // File, photo, sound and video messages show a tag instead of their raw content.
        switch (msg.msgtype) {
            case ChatMessageAcivity.SEND_MESSAGE_TYPE_FILE:
                text = "[文件]";
                break;
            case ChatMessageAcivity.SEND_MESSAGE_TYPE_PHOTO:
                text = "[图片]";
                break;
            case ChatMessageAcivity.SEND_MESSAGE_TYPE_SOUND:
                text = "[语音]";
                break;
            case ChatMessageAcivity.SEND_MESSAGE_TYPE_VIDEO:
                text = "[视频]";
                break;
            default:
                text = msg.content == null ? "" : msg.content;
                break;
        }
        // 讨论组里别人发的消息前加发送人
        if (msg.totype != null && msg.totype == 1 && !TextUtils.isEmpty(msg.fromuser) && !TextUtils.isEmpty(text)) {
            String myAccount = QIhuaAPP.getUserAccount(context);
            if (!msg.fromuser.equals(myAccount)) {
                String sender = msg.userInfor != null && !TextUtils.isEmpty(msg.userInfor.Name) ? msg.userInfor.Name : msg.fromuser;
                text = sender + ": " + text;
            }
        }
        return text;
    }

    /**
     * Empty input gives an empty string. A time that cannot be parsed is shown unchanged.
     * Otherwise the result of the smart chat format with pattern "MM-dd HH:mm" is shown.
     */
    private static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) return "";
        Date date = StringUtils.parseDate(time);
        if (date == null) return time;
        String s = StringUtils.formatSmartDateTimeChat(date, "MM-dd HH:mm");
        return s == null ? "" : s;
    }

    static class ViewHolder {
        View root;
        ImageView head;
        TextView count;
        TextView name;
        ImageView device;
        TextView time;
        TextView content;
    }
}
