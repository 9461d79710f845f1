/*
 * Adapts the copy-to id list to tiles in a grid, and always renders the last entry as the add tile
 * labelled "添加". setUserIds copies the list as given and notifies the grid. getView inflates a
 * fresh tile, fills it through configUserView and routes avatar and delete clicks to the callback,
 * tagged with itemViewTag. Unlike ApprovalUserAdapter, the add tile keeps its name text visible.
 */
package com.ixvivik.qihua.soft.customApply.components.approval;

import android.content.Context;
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
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class ApprovalcopyUserAdapter extends BaseAdapter {
    private List<String> userIds;
    private Context context;
    private String itemViewTag;
    private ApprovalUserCallback approvalUserCallback;

    public ApprovalcopyUserAdapter(Context context) {
        this.context = context;
        userIds = new ArrayList<>();
    }

    public void setApprovalUserCallback(ApprovalUserCallback approvalUserCallback) {
        this.approvalUserCallback = approvalUserCallback;
    }

    public void setItemViewTag(String itemViewTag) {
        this.itemViewTag = itemViewTag;
    }

    @Override
    public int getCount() {
        return userIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position; the click listeners read the id from userIds.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every entry is kept, including ones with "|" or the empty one from "1,,2"; getView shows
     * those as blank tiles.
     */
    public void setUserIds(List<String> list) {
        userIds.clear();
        if (list != null) {
            userIds.addAll(list);
        }
        notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new tile is inflated each time, so listeners and images
        // never carry over between positions.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_approval_copy_user, null, true);
        ImageView iconImg = (ImageView) convertView.findViewById(R.id.avatar_image);
        ImageView deleteImg = (ImageView) convertView.findViewById(R.id.del_image);
        TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
        configUserView(position, iconImg, nameTv, deleteImg);
        iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the last tile asks for a new recipient. Tapping any other avatar, even a
                // blank one, asks to remove that entry, whose id may then be "", "null" or contain
                // "|".
                if (position == getCount() - 1) {//显示添加人员
                    if (approvalUserCallback != null) {
                        approvalUserCallback.addUser(itemViewTag);
                    }
                } else {
                    if (approvalUserCallback != null) {
                        approvalUserCallback.delUser(itemViewTag, userIds.get(position));
                    }
                }

            }
        });
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approvalUserCallback != null) {
                    // The delete badge removes the tile's entry exactly as a tap on its avatar
                    // does.
                    approvalUserCallback.delUser(itemViewTag, userIds.get(position));
                }

            }
        });
        return convertView;
    }


    private void configUserView(int position, ImageView iconImg, TextView nameTv, ImageView deleteImg) {
        if (position == getCount() - 1) {
            // For "5,7" the list is [5, 7, 0], so position 2 gets the plus icon whatever the "0"
            // entry holds.
            iconImg.setImageResource(R.drawable.add_jiahao);
            nameTv.setText("添加");
            deleteImg.setVisibility(View.GONE);

        } else {
            // Empty, "null" and "|" entries, which are no user id, render as a blank tile, as in
            // ApprovalUserAdapter. If no user is found, the tile keeps the layout's default name
            // and image.
            String userId = userIds.get(position);
            UserInfor userInfo = TextUtils.isEmpty(userId) || userId.equals("null") || userId.contains("|") ? null
                    : CoreUtil.getInstance().getUserInfor(Integer.valueOf(userId));
            if (userInfo != null) {
                nameTv.setText(userInfo.Name);
                // The avatar URL is the prefix CoreApp.getSeverUrl gives for user_icon, followed
                // by user_icon, cropped to a circle with the default icon as placeholder.
                Glide.with(CoreApp.INSTANCE)
                        .load(CoreApp.getSeverUrl(userInfo.user_icon)
                                + userInfo.user_icon)
                        .placeholder(R.drawable.moren_icon)
                        .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                        .into(iconImg);
            }

        }

    }
}
