/*
 * Shows notices, each with a checkbox, for picking one notice to associate; a row is checked only
 * when its ID equals associateNoticeId. Checking a box stores that notice's ID and redraws the
 * list, and getAssociateNoticeId hands the choice back to the caller. Tapping a row reloads the
 * notice from DBSevice and opens it in WebViewActivity. setList(page, list) builds the data page
 * by page.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AssociateNoticeAdapter extends BaseAdapter {
    private Context context;
    private List<Notice> list = new ArrayList<>();
    private DBSevice db;
    /**
     * ID of the selected notice; it starts as the ID passed to the constructor, so a previously
     * chosen notice shows as checked.
     */
    private int associateNoticeId = 0;


    public AssociateNoticeAdapter(Context context, DBSevice db,int id) {
        this.context = context;
        this.db = db;
        this.associateNoticeId=id;

    }

    /**
     * Replaces the list reference without notifying the view, so the caller must call
     * notifyDataSetChanged for the change to show.
     */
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows reuse the ViewHolder stored in the tag, and the texts and check state
        // below are set again on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_associate_notice, null);
            viewHolder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            viewHolder.title_content = (TextView) convertView.findViewById(R.id.title_content);
            viewHolder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            viewHolder.msg_tv_luokuang = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Notice notice = list.get(position);
        viewHolder.title_name.setText(subStr(notice.Subject, 10));

        viewHolder.title_content.setText(subStr(notice.Summary, 10));
        viewHolder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));

        // The sender label prefers the Name from the local user record and falls back to
        // notice.sendname, with either one cut to 5 characters.
        UserInfor userInfor = db.getUserInfor(notice.sendUser);
        if (userInfor != null) {

            if (userInfor.Name != null && userInfor.Name.length() > 0) {
                viewHolder.msg_tv_luokuang.setText("来自： " + subStr(userInfor.Name, 5));
            } else {
                viewHolder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5));
            }
        } else {
            viewHolder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5));
        }
        // Checked state is recomputed from associateNoticeId on each bind, which keeps recycled
        // rows correct.
        viewHolder.checkBox.setChecked(associateNoticeId==notice.ID);
        // The notice is stored on the checkbox so the listener reads the row the box is currently
        // bound to. Clicking a checked box leaves it selected, so the choice can only move to
        // another row, not be cleared.
        viewHolder.checkBox.setTag(notice);
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notice notice = (Notice) v.getTag();
                associateNoticeId=notice.ID;
                AssociateNoticeAdapter.this.notifyDataSetChanged();
            }
        });

        viewHolder.msg_tv_luokuang.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is fetched again by ID, so the opened page uses the stored record
                // rather than the copy in the list.
                Notice n = db.getNoticeById(notice.ID);

                Intent intent = new Intent(context, WebViewActivity.class)
                        .putExtra("key_webView_loadUrl", n.URL)
                        .putExtra("key_webviewpagetitle", n.Subject)
                        .putExtra("key_compytitle", "" + n.Type)
                        .putExtra("key_webviewpagetitle", "官网")
                        .putExtra("data", n)
                        .putExtra("titleType", "通知");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private String subStr(String str, int a) {
        // Cuts a string to a characters plus "..."; for example, a 12-character subject with a of
        // 10 becomes its first 10 characters and "...". Strings of length a or less are unchanged.
        return str.length() > a ? str.substring(0, a) + "..." : str;
    }

    class ViewHolder {
        TextView title_name, title_content, msg_tv_time, msg_tv_luokuang;
        CheckBox checkBox;
    }

    public void setList(int page, List<Notice> list) {
        // Page 0 starts a fresh list, and any other page is appended; a null list adds nothing but
        // still refreshes the view.
        if (page == 0) {
            this.list.clear();
        }
        if (list != null) {
            this.list.addAll(list);
        }
        this.notifyDataSetChanged();
    }


    public int getAssociateNoticeId() {
        return associateNoticeId;
    }

}
