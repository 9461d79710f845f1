/*
 * Binds discussion groups to rows showing the group name and up to four member avatars. The list
 * passed to the constructor is used directly, so the caller's changes appear after
 * notifyDataSetChanged. getView reuses a ViewHolder, resolves the name through getGroupName and
 * lays out the avatar mosaic in bindImages.
 */
package com.ixvivik.qihua.contacts;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组列表：成员头像拼图(最多4张)和组名。持有调用方的列表，调用方修改后 notifyDataSetChanged。
 */
public class PersonChatGroupAdapter extends BaseAdapter {
    /**
     * Shared with the caller; a null list gives zero rows.
     */
    private ArrayList<ChatGroup> groups;
    /**
     * May be null, in which case names come only from ChatGroup.Groupname.
     */
    private QihuaJni mQihuaJni;

    public PersonChatGroupAdapter(ArrayList<ChatGroup> groups, QihuaJni qihuaJni) {
        this.groups = groups;
        this.mQihuaJni = qihuaJni;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forward_contact, parent, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.headLayout = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_headLayout);
            holder.topLinear = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_topLinear);
            holder.topRel = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_topRel_1);
            holder.bottomRel = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_bottomRel_1);
            // Four avatar slots in fixed order; bindImages fills slot i from images[i].
            holder.imgs = new ImageView[]{
                    (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead01),
                    (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead02),
                    (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead03),
                    (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead04)};
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatGroup group = groups.get(position);
        holder.txtName.setText(getGroupName(group));
        bindImages(holder, group.images);
        return convertView;
    }

    private String getGroupName(ChatGroup group) {
        String name = null;
        if (mQihuaJni != null && !TextUtils.isEmpty(group.GroupAccount)) {
            // The name from the native layer takes priority. The stored Groupname is used when
            // that name is empty or when GroupAccount is empty.
            name = mQihuaJni.GetGroupName(group.GroupAccount);
        }
        if (TextUtils.isEmpty(name)) {
            name = group.Groupname;
        }
        // Never returns null, so a group with no name shows blank text.
        return name == null ? "" : name;
    }

    private void bindImages(ViewHolder holder, List<String> images) {
        // Icons after the fourth are ignored: seven icons give a count of 4.
        int count = images == null ? 0 : Math.min(images.size(), 4);
        if (count == 0) {
            // With no icons the mosaic is hidden and imgHead shows the default avatar.
            holder.headLayout.setVisibility(View.GONE);
            holder.imgHead.setImageResource(R.drawable.moren_icon);
            return;
        }
        holder.headLayout.setVisibility(View.VISIBLE);
        // 1~2 张一行居中；3~4 张两行
        boolean twoRows = count >= 3;
        holder.topLinear.setVisibility(twoRows ? View.VISIBLE : View.GONE);
        holder.topRel.setVisibility(twoRows ? View.GONE : View.VISIBLE);
        holder.bottomRel.setVisibility(twoRows ? View.GONE : View.VISIBLE);
        // Every slot is visited so that a recycled row that showed four avatars hides the extras:
        // a count of 2 shows slots 0 and 1 and hides slots 2 and 3.
        for (int i = 0; i < holder.imgs.length; i++) {
            ImageView img = holder.imgs[i];
            if (i < count) {
                img.setVisibility(View.VISIBLE);
                String icon = images.get(i);
                // Uses the same server-URL prefixing and circular transform as the member avatars
                // elsewhere.
                Glide.with(CoreApp.INSTANCE)
                        .load(CoreApp.getSeverUrl(icon) + icon)
                        .placeholder(R.drawable.moren_icon)
                        .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                        .into(img);
            } else {
                img.setVisibility(View.GONE);
            }
        }
    }

    static class ViewHolder {
        ImageView imgHead;
        LinearLayout headLayout;
        LinearLayout topLinear;
        RelativeLayout topRel;
        RelativeLayout bottomRel;
        ImageView[] imgs;
        TextView txtName;
    }
}
