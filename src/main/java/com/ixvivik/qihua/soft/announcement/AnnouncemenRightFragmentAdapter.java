/*
 * Fills rows of the sent-announcement list from Notice objects and shows each row's state as
 * draft, resend or revoke. Taps on the status tag are passed to the owning
 * AnnouncementFragmentRight through ImgOnClick, which receives the tapped notice. Child views are
 * cached in a ViewHolder on each row's tag. Every bind resets the tag and draft icon before
 * choosing what to show, because rows are recycled.
 */
package com.ixvivik.qihua.soft.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;

/**
 * 公告（发送）右边的ListView适配器
 *
 */
public class AnnouncemenRightFragmentAdapter extends BaseAdapter {
    /** 内容*/
    private ArrayList<Notice> list = new ArrayList<Notice>();
    private AnnouncementFragmentRight announcementFragmentRight;
    private DBSevice db;
    private Context context;

    /**
     *
     * @param list 展示内容，一般为数据
     * @param context 上下文
     */
    public AnnouncemenRightFragmentAdapter(ArrayList<Notice> list, Context context, DBSevice db, AnnouncementFragmentRight announcementFragmentRight) {
        super();
        this.list = list;
        this.context = context;
        this.db = db;
        this.announcementFragmentRight = announcementFragmentRight;
    }

    /** 刷新数据*/
    public void setList(ArrayList<Notice> list) {
        // Only the reference is swapped; the owner must call notifyDataSetChanged for rows to
        // redraw.
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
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
        ViewHolder holder = null;
        // New rows inflate the layout and cache their children; recycled rows reuse the cached
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_item_right, null);
            holder.img_zhiding = (ImageView) convertView
                    .findViewById(R.id.img_zhiding);
            holder.title_name = (TextView) convertView
                    .findViewById(R.id.title_name);
            holder.title_content = (TextView) convertView
                    .findViewById(R.id.title_content);
            holder.msg_tv_time = (TextView) convertView
                    .findViewById(R.id.msg_tv_time);
            holder.draft = (ImageView) convertView.findViewById(R.id.draft);
            holder.msg_tv_luokuang = (TextView) convertView
                    .findViewById(R.id.msg_tv_luokuang);
            holder.state_tag = (StatusTagView) convertView.findViewById(R.id.state_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resets the tag text left from the previous notice; drafts keep it empty.
        holder.state_tag.setTagType("");
        // A new listener is set on each bind so a recycled tag reports this row; it reads list at
        // tap time using the captured position.
        holder.state_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notice notice = list.get(position);
                announcementFragmentRight.ImgOnClick(notice);
            }
        });
        // Hidden by default so a recycled row that showed a draft does not keep the icon.
        holder.draft.setVisibility(View.GONE);
        final Notice notice = list.get(position);
        // Drafts take priority: a non-null draftflag of 1 hides the pin and shows the draft icon,
        // and SendStatus and Revoke are not checked.
        if (notice.draftflag!=null && notice.draftflag.intValue() == 1) {
            holder.img_zhiding.setVisibility(View.GONE);
            holder.draft.setVisibility(View.VISIBLE);
        } else {
            // SendStatus "1" shows the 重发 tag with no pin; only the other sent notices reach the
            // pin and revoke checks.
            if (notice.SendStatus.equals("1")) {
                holder.img_zhiding.setVisibility(View.GONE);
                holder.state_tag.setTagType("重发");
            } else {
                if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
                    holder.img_zhiding.setVisibility(View.VISIBLE);
                    holder.img_zhiding.setImageResource(R.drawable.to_top);
                } else {
                    holder.img_zhiding.setVisibility(View.GONE);
                }
                // Revoke "0" offers 撤回; any other value shows 已撤回.
                if (notice.Revoke.equals("0")) {
                    holder.state_tag.setTagType("撤回");
                } else {
                    holder.state_tag.setTagType("已撤回");
                }
            }
        }
        holder.title_name.setText(notice.Subject);
        holder.title_content.setText(notice.Summary);
        // An empty Summary falls back to the notice's full content.
        if (holder.title_content.getText() == null || holder.title_content.getText().length() == 0) {
            holder.title_content.setText(notice.content);
        }
        holder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));
        // Only a name taken from the local user record gets the "来自:" prefix and the
        // five-character cut; notice.sendname is shown bare.
        UserInfor userInfor = db.getUserInfor(notice.sendUser);
        if (userInfor != null) {
            if (userInfor.Name != null && userInfor.Name.length() > 0) {
                holder.msg_tv_luokuang.setText("来自:" + subStr(userInfor.Name, 5));
            } else {
                holder.msg_tv_luokuang.setText(notice.sendname);

            }
        } else {
            holder.msg_tv_luokuang.setText(notice.sendname);
        }
        return convertView;
    }

    /**
     * Same cut as the received list: "ABCDEFG" with step 5 gives "ABCDE...", and shorter names are
     * returned unchanged.
     */
    private String subStr(String s, int step) {
        if (s.length() > step) {
            return s.substring(0, step) + "...";
        }
        return s;
    }

    class ViewHolder {
        ImageView img_zhiding, draft;
        TextView title_name;
        TextView title_content;
        TextView msg_tv_time;
        TextView msg_tv_luokuang;
        StatusTagView state_tag;
    }
}
