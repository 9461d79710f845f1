/*
 * Adapts a list of user id strings to avatar tiles in a grid and treats the last entry as the add
 * tile. setUserIds drops entries containing "|" and notifies the grid. getView inflates a tile,
 * fills it through configUserView and wires its clicks to the callback with itemViewTag. Names and
 * avatars come from CoreUtil's user lookup and are loaded with Glide into a circular image.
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

public class ApprovalUserAdapter extends BaseAdapter {
    private List<String> userIds;
    /**
     * Scratch list for the filtering in setUserIds; its contents are then copied into userIds.
     */
    private List<String> mUserIds;
    private Context context;
    private String itemViewTag;
    private ApprovalUserCallback approvalUserCallback;

    public ApprovalUserAdapter(Context context) {
        this.context = context;
        userIds = new ArrayList<>();
        mUserIds = new ArrayList<>();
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
        // Returns the position, not the id; the click listeners read ids from userIds.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setUserIds(List<String> list) {
        userIds.clear();
        mUserIds.clear();
        if (list != null) {
            for (String s: list) {
                // Entries containing "|" are dropped, so "5|6,7,0" shows two tiles: 7 and the add
                // tile. The add marker "0" has no "|", so it stays last.
                if (!s.contains("|")) {
                    mUserIds.add(s);
                }
            }
            userIds.addAll(mUserIds);

        }
        notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new tile is inflated on each call and convertView is not reused, so no state from an
        // earlier tile carries over.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_approval_user, null, true);
        ImageView iconImg = (ImageView) convertView.findViewById(R.id.avatar_image);
        ImageView deleteImg = (ImageView) convertView.findViewById(R.id.del_image);
        TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
        configUserView(position, iconImg, nameTv, deleteImg);
        iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last position is the add tile because ApprovalItemView appends "0" after the
                // ids; tapping any other tile asks to remove its user.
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
                    // Same removal as a tap on the avatar of a tile that is not the add tile.
                    approvalUserCallback.delUser(itemViewTag, userIds.get(position));
                }

            }
        });
        return convertView;
    }


    private void configUserView(int position, ImageView iconImg, TextView nameTv, ImageView deleteImg) {
        if (position == getCount() - 1) {
            iconImg.setImageResource(R.drawable.apply_add);
            deleteImg.setVisibility(View.GONE);
            nameTv.setVisibility(View.GONE);

        } else {
            if (!TextUtils.isEmpty(userIds.get(position)) && !userIds.get(position).equals("null")) {
                // A non-numeric id throws NumberFormatException here; empty and "null" entries are
                // skipped and keep the layout's default tile.
                int mUserId = Integer.parseInt(userIds.get(position));
                UserInfor userInfo = CoreUtil.getInstance().getUserInfor(mUserId);
                if (userInfo != null) {
                    nameTv.setText(userInfo.Name);
                    // The avatar URL is the prefix CoreApp.getSeverUrl returns for user_icon,
                    // followed by user_icon itself, shown cropped to a circle with a default
                    // placeholder while it loads.
                    Glide.with(CoreApp.INSTANCE)
                            .load(CoreApp.getSeverUrl(userInfo.user_icon)
                                    + userInfo.user_icon)
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(CoreApp.INSTANCE))
                            .into(iconImg);
                }
            }


        }
        if (getCount() == 0) {
            iconImg.setVisibility(View.GONE);
        }

    }
}
