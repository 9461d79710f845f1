/*
 * Builds the rows of a list of meeting notices the current user has sent. Each row has one action
 * tag whose label and style depend on draft, send-failure and recall state. Tapping that tag
 * passes the notice to the owning MeetingNoticeWriteFragment's ImgOnClick. A second sign-in
 * settings tag appears only for successfully sent, unrecalled, non-draft notices with wifiOn set
 * to 1, and opens MeetingSingInOptionSettingActivity with the notice attached. Rows are recycled
 * through the ViewHolder tag, so every bind resets visibility before the state branches run.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingSingInOptionSettingActivity;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeWriteFragment;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

/**
 * 已发送会议管理
 */
public class MeetingNoticeRightAdapter extends BaseAdapter {

    private ArrayList<Notice> list;
    private Context context;
    private DBSevice db;
    /**
     * Receives every action-tag tap from the rows and decides what to do with the notice.
     */
    private MeetingNoticeWriteFragment messageLayoutRight;

    public MeetingNoticeRightAdapter(ArrayList<Notice> list, Context context, DBSevice db,
                                     MeetingNoticeWriteFragment messageLayoutRight) {
        this.list = list;
        this.context = context;
        this.db = db;
        this.messageLayoutRight = messageLayoutRight;
    }

    public void setList(ArrayList<Notice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list, which the constructor or setList may supply, gives zero rows.
        return list == null ? 0 : list.size();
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
        ViewHolder viewholder = null;
        // A fresh row is inflated and its views cached in a ViewHolder; a recycled row reuses the
        // cached one.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item_notice_right, null);
            viewholder.img_zhiding = (ImageView) convertView.findViewById(R.id.img_zhiding);
            viewholder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            viewholder.title_content = (TextView) convertView.findViewById(R.id.title_content);
            viewholder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            viewholder.draft = (ImageView) convertView.findViewById(R.id.draft);
            viewholder.msg_tv_luokuang = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            viewholder.reCall_icon = (TextView) convertView.findViewById(R.id.reCall_icon);
            viewholder.singIn_setting = (TextView) convertView.findViewById(R.id.singIn_setting);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // The notice is final so the sign-in click listener below can capture it.
        final Notice notice = list.get(position);
        // These defaults undo whatever the recycled row last showed; the draft branch then
        // overrides them.
        viewholder.draft.setVisibility(View.GONE);
        viewholder.reCall_icon.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind. It reads list.get(position) when tapped rather
        // than the captured notice, so it sees whatever list setList last installed.
        viewholder.reCall_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //撤回
                messageLayoutRight.ImgOnClick(list.get(position));
            }
        });
        //草稿
        if (notice.draftflag != null && notice.draftflag == 1) {
            // A draftflag of 1 marks a draft, which hides the pin and the action tag and shows the
            // draft icon. The label and background are still set on the hidden tag.
            viewholder.img_zhiding.setVisibility(View.GONE);
            viewholder.draft.setVisibility(View.VISIBLE);
            viewholder.reCall_icon.setVisibility(View.GONE);
            viewholder.reCall_icon.setText("    编写    ");
            viewholder.reCall_icon.setBackgroundResource(R.drawable.shape_tag_rectangle_radius_orange_bg);
        } else {
            //发消息失败
            if (notice.SendStatus.equals("1")) {
                // A SendStatus of "1" marks a failed send. The tag reads resend with a light-red
                // background and the pin stays hidden.
                viewholder.img_zhiding.setVisibility(View.GONE);
                viewholder.reCall_icon.setText("    重发    ");
                viewholder.reCall_icon.setBackgroundResource(R.drawable.shape_tag_rectangle_radius_lightred_bg);
            } else {
                // 是否顶置
                if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                    viewholder.img_zhiding.setVisibility(View.VISIBLE);
                    viewholder.img_zhiding.setImageResource(R.drawable.to_top);

                } else {
                    viewholder.img_zhiding.setVisibility(View.GONE);
                }
                // A Revoke value of "0" offers the orange recall tag; any other value shows the
                // gray recalled tag.
                if (notice.Revoke.equals("0")) {
                    viewholder.reCall_icon.setText("    撤回    ");
                    viewholder.reCall_icon.setBackgroundResource(R.drawable.shape_tag_rectangle_radius_orange_bg);
                } else {
                    viewholder.reCall_icon.setText("  已撤回  ");
                    viewholder.reCall_icon.setBackgroundResource(R.drawable.shape_tag_rectangle_radius_gray_bg);
                }
            }
        }

        // The sign-in tag is visible only when wifiOn is 1, draftflag is non-null and not 1,
        // Revoke is "0" and SendStatus is "0". A null draftflag hides the tag here, while the
        // draft check above treats null as not a draft.
        if (notice.wifiOn == 1) {
            if (notice.draftflag != null && notice.draftflag != 1) {
                if (notice.Revoke.equals("0")) {
                    if (notice.SendStatus.equals("0")) {
                        viewholder.singIn_setting.setVisibility(View.VISIBLE);
                    } else {
                        viewholder.singIn_setting.setVisibility(View.GONE);
                    }
                } else {
                    viewholder.singIn_setting.setVisibility(View.GONE);
                }
            } else {
                viewholder.singIn_setting.setVisibility(View.GONE);
            }
        } else {
            viewholder.singIn_setting.setVisibility(View.GONE);
        }
        // The captured notice is passed as the "MeetingNotice" extra, which compiles only because
        // Notice is Serializable or Parcelable.
        viewholder.singIn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MeetingSingInOptionSettingActivity.class);
                intent.putExtra("MeetingNotice", notice);
                context.startActivity(intent);
            }
        });

        viewholder.title_name.setText(notice.Subject);
        viewholder.title_content.setText(notice.Summary);
        // When the summary comes out empty, for example because Summary was null, the row falls
        // back to the full content.
        if (viewholder.title_content.getText() == null || viewholder.title_content.getText().length() == 0) {
            viewholder.title_content.setText(notice.content);
        }


        // CreateTime is formatted by StringUtils.getNewsData, the same as in the received-notice
        // list.
        viewholder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));

        return convertView;
    }


    /**
     * Caches the child views of one row. msg_tv_luokuang is looked up in getView but never given
     * text.
     */
    class ViewHolder {
        TextView title_name;
        TextView title_content;
        TextView singIn_setting;
        ImageView img_zhiding;
        ImageView draft;
        TextView msg_tv_luokuang;
        TextView msg_tv_time;
        TextView reCall_icon;
    }

}
