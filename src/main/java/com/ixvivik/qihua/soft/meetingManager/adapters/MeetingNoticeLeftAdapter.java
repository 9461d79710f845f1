/*
 * Builds the rows of a list of received notices, each showing subject, summary, formatted time, a
 * pin icon, a revoked or unread tag, and the sender's name. The list, context and database arrive
 * through the constructor. setList only swaps the backing list without notifying, so the caller
 * must refresh the list view afterwards. getView reuses inflated rows through the ViewHolder
 * stored in the view tag, and on every bind it queries the database for the sender so that a
 * stored name wins over the name carried by the notice.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.graphics.Color;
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

import java.util.ArrayList;

public class MeetingNoticeLeftAdapter extends BaseAdapter {

    /**
     * The empty default is overwritten by the constructor, which may pass null; getCount treats
     * null as zero rows.
     */
    private ArrayList<Notice> list = new ArrayList<Notice>();
    private Context context;
    private DBSevice db;

    public MeetingNoticeLeftAdapter(ArrayList<Notice> list, Context context, DBSevice db) {
        this.list = list;
        this.context = context;
        this.db = db;
    }

    public void setList(ArrayList<Notice> list) {
        this.list = list;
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
        // The id is just the position, so ids shift whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        // Only a fresh row is inflated and has its child views looked up; a recycled row brings
        // its ViewHolder back through getTag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item_notice_left, null);
            viewholder.img_read = (TextView) convertView.findViewById(R.id.ImgRead);
            viewholder.img_zhiding = (ImageView) convertView.findViewById(R.id.img_zhiding);
            viewholder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            viewholder.title_content = (TextView) convertView.findViewById(R.id.title_content);
            viewholder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            viewholder.msg_tv_luokuang = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // The pin icon appears only when StringUtils.isShowTopImg accepts both the pin end time
        // and the istop flag.
        Notice notice = list.get(position);
        // 是否顶置
        if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
            viewholder.img_zhiding.setVisibility(View.VISIBLE);
            viewholder.img_zhiding.setImageResource(R.drawable.to_top);

        } else {
            // Recycled rows may still show the icon from an earlier notice, so every non-pinned
            // case hides it explicitly.
            viewholder.img_zhiding.setVisibility(View.GONE);
        }
        // 是否已读
        if (notice.Revoke.equals("1")) {
            // A Revoke value of "1" wins over read state, so a recalled notice gets the gray
            // recalled tag even if it was never read.
            viewholder.img_read.setVisibility(View.VISIBLE);
            viewholder.img_read.setText("已撤回");
            viewholder.img_read.setTextColor(Color.WHITE);
            viewholder.img_read.setBackgroundResource(R.drawable.shape_tag_rectangle_radius_gray_bg);
        } else {
            // A SeeFlag of "1" hides the tag; any other value shows the red-bordered unread tag.
            if (notice.SeeFlag.equals("1")) {
                viewholder.img_read.setVisibility(View.GONE);
            } else {
                viewholder.img_read.setVisibility(View.VISIBLE);
                viewholder.img_read.setText("  未读  ");
                viewholder.img_read.setTextColor(Color.RED);
                viewholder.img_read.setBackgroundResource(R.drawable.shape_tag_border_red_bg);
            }
        }
        viewholder.title_name.setText(notice.Subject);
        viewholder.title_content.setText(notice.Summary);
        viewholder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));
        // The sender is looked up by notice.sendUser on each bind. A stored user with a non-empty
        // Name supplies the label, otherwise notice.sendname is used.
        UserInfor info = db.getUserInfor(notice.sendUser);
        if (info != null) {
            if (info.Name != null && info.Name.length() > 0) {
                viewholder.msg_tv_luokuang.setText("来自： " + subStr(info.Name, 5));
            } else {
                viewholder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5));
            }

        } else {
            viewholder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5));
        }

        return convertView;
    }

    /**
     * Truncates to number characters and appends "...". For example, "Alexander" with 5 gives
     * "Alexa...", while a 5-character name is returned unchanged because the test is strictly
     * greater.
     */
    private String subStr(String str, int number) {
        if (str.length() > number) {
            String str_sub = str.substring(0, number);
            str_sub = str_sub + "...";
            return str_sub;
        } else {
            return str;
        }
    }

    /**
     * Caches the child views of one inflated row so rebinding skips findViewById.
     */
    class ViewHolder {
        TextView title_name;
        TextView title_content;
        TextView img_read;
        ImageView img_zhiding;
        TextView msg_tv_luokuang;
        TextView msg_tv_time;
    }

}
