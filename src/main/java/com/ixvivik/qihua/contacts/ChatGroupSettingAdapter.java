/*
 * Backs the member grid on the chat and discussion-group settings screen. setData copies the
 * non-null members, and each getView call binds either a member cell or the single add cell that
 * follows the members. A member cell shows a Glide avatar and a name, and tapping it opens a
 * profile. Member cells are capped at MAX_SHOW, and getCount appends the add cell only when canAdd
 * allows it, so getCount, getItem and getView all split positions at memberCells(). The
 * GroupSetting passed in supplies the inflater context, starts the profile activities and handles
 * the add click through addUserInfo.
 */
package com.ixvivik.qihua.contacts;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 聊天设置/讨论组设置页的成员头像格：最多显示 MAX_SHOW 个成员(全部成员在"讨论组成员"行里看)，
 * 最后一格是"添加"(单聊时拉人建讨论组，讨论组时加成员，讨论组须为管理员或开放模式)。
 */
public class ChatGroupSettingAdapter extends BaseAdapter {
    /**
     * Caps the member cells: with 15 members and the add cell allowed, getCount returns 10 + 1 =
     * 11, and members from index 10 on are not shown.
     */
    public static final int MAX_SHOW = 10;

    private GroupSetting groupSetting;
    private boolean isGroup;
    private ChatGroup chatGroup;
    /**
     * Starts empty so getCount works before setData. setData replaces it with a new list rather
     * than keeping the caller's list.
     */
    private ArrayList<UserInfor> members = new ArrayList<>();
    private QihuaJni qihuaJni;

    public ChatGroupSettingAdapter(GroupSetting groupSetting, boolean isGroup, ChatGroup chatGroup) {
        this.groupSetting = groupSetting;
        this.isGroup = isGroup;
        this.chatGroup = chatGroup;
        this.qihuaJni = QihuaJni.getInstance(CoreApp.INSTANCE);
    }

    public void setData(ArrayList<UserInfor> data) {
        members = new ArrayList<>();
        if (data != null) {
            for (UserInfor u : data) {
                // Null entries are dropped so getView can read the fields of every member without
                // a null check.
                if (u != null) members.add(u);
            }
        }
        notifyDataSetChanged();
    }

    private int memberCells() {
        return Math.min(members.size(), MAX_SHOW);
    }

    /** 是否显示"添加"格 */
    private boolean canAdd() {
        // In a one-to-one chat the add cell is always shown.
        if (!isGroup) return true;
        if (chatGroup == null) return false;
        // In a group, the add cell needs IsGroupManager to return 1 for the logged-in account or
        // GroupMode to return 1; any other value hides it.
        return qihuaJni.IsGroupManager(chatGroup.GroupAccount, qihuaJni.GetUserAccount()) == 1
                || qihuaJni.GroupMode(chatGroup.GroupID) == 1;
    }

    @Override
    public int getCount() {
        // canAdd, and so the native queries for a group, runs on every getCount call.
        return memberCells() + (canAdd() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no backing member, so getItem returns null for it.
        return position < memberCells() ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(groupSetting).inflate(R.layout.groupinfo_gridview_item_layout, parent, false);
            holder = new ViewHolder();
            holder.headImg = (ImageView) convertView.findViewById(R.id.groupinfo_hand_img);
            holder.headText = (TextView) convertView.findViewById(R.id.groupInfo_head_text);
            holder.name = (TextView) convertView.findViewById(R.id.groupinfo_person_name);
            holder.delImg = (ImageView) convertView.findViewById(R.id.groupinfo_del_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resets every recycled cell first, because a view that last showed a member may now be
        // the add cell or the reverse. The delete icon and the text head stay hidden in this
        // adapter.
        holder.delImg.setVisibility(View.INVISIBLE);
        holder.headText.setVisibility(View.GONE);
        holder.headImg.setVisibility(View.VISIBLE);

        if (position < memberCells()) {
            final UserInfor user = members.get(position);
            // Falls back to the account when the display name is empty.
            holder.name.setText(TextUtils.isEmpty(user.Name) ? user.Account : user.Name);
            // The server base URL is picked from the icon path and prefixed to it. The placeholder
            // shows while the image loads.
            Glide.with(CoreApp.INSTANCE)
                    .load(CoreApp.getSeverUrl(user.user_icon) + user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                    .into(holder.headImg);
            // The listener is replaced on every bind so that a recycled view opens the member now
            // at this position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUser(user);
                }
            });
        } else {
            holder.name.setText("添加");
            // Cancels any pending avatar load on this recycled view so that a late Glide result
            // cannot overwrite the plus icon.
            Glide.clear(holder.headImg);
            holder.headImg.setImageResource(R.drawable.add_jiahao);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupSetting.addUserInfo();
                }
            });
        }
        return convertView;
    }

    private void openUser(UserInfor user) {
        Intent intent;
        // Opens the own-profile screen only when the member's UserID is nonzero and equals the
        // logged-in user's. A zero UserID always goes to the other-user screen, so zero on both
        // sides does not count as self.
        if (user.UserID != 0 && user.UserID == qihuaJni.GetUserID()) {
            intent = new Intent(groupSetting, PersonalInfoActivity.class);
        } else {
            intent = new Intent(groupSetting, UserInforAcitvity.class);
        }
        intent.putExtra("User", user);
        groupSetting.startActivity(intent);
    }

    static class ViewHolder {
        ImageView headImg;
        TextView headText;
        TextView name;
        ImageView delImg;
    }
}
