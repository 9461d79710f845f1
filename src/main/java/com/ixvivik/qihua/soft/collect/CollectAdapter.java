/*
 * Fills the rows of 我的收藏 from CollectInfo items through the ViewHolder pattern. For each row it
 * looks up the peer user to fill a missing name and load the avatar, then formats the collect
 * time. getPreview picks a one-line preview from the item's type. Only picture items with content
 * get a thumbnail, loaded from the content path.
 */
package com.ixvivik.qihua.soft.collect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.List;

/**
 * Rows of 我的收藏: who the item came from, when it was collected and a one-line preview by type
 * (0 text, 1 picture, 2 file, 3 voice, 4 video, 5 notice, 6 announcement, 7 news, 8 meeting
 * notice, 9 meeting summary).
 */
public class CollectAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This is the caller's list object, not a copy.
     */
    private final List<CollectInfo> list;
    private final DBSevice dbSevice;
    private final QihuaJni mQihuaJni;
    private final LayoutInflater inflater;

    public CollectAdapter(Context context, List<CollectInfo> list, DBSevice dbSevice, QihuaJni mQihuaJni) {
        this.context = context;
        this.list = list;
        this.dbSevice = dbSevice;
        this.mQihuaJni = mQihuaJni;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the collect record's id, not its position.
        return list.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_collect, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.collect_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.collect_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.collect_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.collect_item_content);
            holder.picture = (ImageView) convertView.findViewById(R.id.collect_item_picture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CollectInfo info = list.get(position);
        String name = info.peername;
        // Without peeruser there is no lookup. With one, the database is queried on every bind,
        // since nothing is cached.
        UserInfor user = TextUtils.isEmpty(info.peeruser) ? null : dbSevice.getUserInfor(info.peeruser);
        if (user != null) {
            // peername wins. The user's Name fills it only when peername is empty.
            if (TextUtils.isEmpty(name)) {
                name = user.Name;
            }
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.icon);
        } else {
            // With no user the default icon is set directly.
            holder.icon.setImageResource(R.drawable.moren_icon);
        }
        holder.name.setText(name == null ? "" : name);
        holder.time.setText(TextUtils.isEmpty(info.createtime) ? "" : StringUtils.getNewsData(info.createtime));

        // The thumbnail is hidden on every bind, because a recycled row may still show the
        // previous item's picture.
        holder.picture.setVisibility(View.GONE);
        holder.content.setText(getPreview(info));
        // For pictures, content holds the image path, and the server URL from getSeverUrl is put
        // in front of it.
        if (info.type == 1 && !TextUtils.isEmpty(info.content)) {
            holder.picture.setVisibility(View.VISIBLE);
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(info.content) + info.content)
                    .placeholder(R.drawable.pic_default_round)
                    .into(holder.picture);
        }
        return convertView;
    }

    /**
     * Unknown types fall back to the bare subject. For example, type 3 with duration "12" gives
     * [语音] 12", and type 5 with a null subject gives "[通知] ".
     */
    private String getPreview(CollectInfo info) {
        switch (info.type) {
            case 0:
                return nvl(info.content);
            case 1:
                return "[图片]";
            case 2:
                // For files, subject holds a URL, and only the file name taken from it is shown.
                return "[文件] " + FileUtils.UrlFileName(nvl(info.subject));
            case 3:
                return "[语音] " + nvl(info.duration) + "\"";
            case 4:
                return "[视频]";
            case 5:
                return "[通知] " + nvl(info.subject);
            case 6:
                return "[公告] " + nvl(info.subject);
            case 7:
                return "[新闻] " + nvl(info.subject);
            case 8:
                return "[会议通知] " + nvl(info.subject);
            case 9:
                return "[会议纪要] " + nvl(info.subject);
            default:
                return nvl(info.subject);
        }
    }

    /**
     * Turns null into "" so no preview ever shows the text "null".
     */
    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
        TextView content;
        ImageView picture;
    }
}
