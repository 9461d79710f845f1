/*
 * Lists the user's own meeting minutes summaries. Drafts get a draft icon on the title, and the
 * rest get an action icon whose click calls MeetingMinutesRightFragment.ImgOnClick with the row's
 * summary. Which action icon appears depends on SendStatus. setDraft also sets the title's right
 * margin: 0 for drafts and 55dp for other rows, where the action icon is shown.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesRightFragment;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class MeetingMinutesRightAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ConfNoticeSummary> list;
    private DBSevice db;
    /**
     * Fragment that receives clicks on the action icon through ImgOnClick.
     */
    private MeetingMinutesRightFragment messageLayoutRight;

    public MeetingMinutesRightAdapter(ArrayList<ConfNoticeSummary> list, Context context, DBSevice db, MeetingMinutesRightFragment messageLayoutRight) {
        this.list = list;
        this.context = context;
        this.db = db;
        this.messageLayoutRight = messageLayoutRight;
    }

    public void setList(ArrayList<ConfNoticeSummary> list) {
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


    private static final String draftPadding = " ";

    private String newDraftPadding = "";

    /**
     * Counts how many spaces fill 42dp, plus one. At 3x density, 42dp is 126px; with a 9px space
     * that gives 126/9 = 14, so 15 spaces. The newDraftPadding field is cleared and refilled on
     * every call.
     */
    public String getDraftPaddingStr(TextView textView) {
        float width = textView.getPaint().measureText(draftPadding);
        newDraftPadding = "";
        int padWidth = DataTools.dip2px(context, 42);
        if (width > 0) {
            int num = (int) (padWidth / width);
            for (int index = 0; index < num + 1; index++) {
                newDraftPadding += draftPadding;
            }
        }
        return newDraftPadding;
    }


    private void setDraft(TextView textView, boolean isDraft) {
        if (isDraft) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.draft);
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
            // its minimum size first; without them the icon has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
            // New LinearLayout params are applied on every bind, so the title is expected to sit
            // in a LinearLayout, and any margins from the layout file are replaced.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.rightMargin = 0;
            textView.setLayoutParams(linearParams);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Non-draft titles keep 55dp clear on the right, converted to pixels for the current
            // screen density.
            linearParams.rightMargin = DataTools.dip2px(context, 55);
            textView.setLayoutParams(linearParams);
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item_minutes_right, null);
            viewHolder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            viewHolder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            viewHolder.draft = (ImageView) convertView.findViewById(R.id.draft);
            viewHolder.image_color = (ImageView) convertView.findViewById(R.id.image_color);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset to visible before the draft check can hide it, so a recycled draft row does not
        // leave the icon hidden on a normal row.
        viewHolder.image_color.setVisibility(View.VISIBLE);
        // A new listener is set on each bind with this bind's position, so a recycled view reports
        // the summary it now shows.
        viewHolder.image_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLayoutRight.ImgOnClick(list.get(position));
            }
        });
        ConfNoticeSummary notice = list.get(position);
        // The separate draft ImageView is always hidden, and drafts are marked through the title's
        // compound drawable instead.
        viewHolder.draft.setVisibility(View.GONE);
        if (notice.draftflag == 1) {
            viewHolder.image_color.setVisibility(View.GONE);
            setDraft(viewHolder.title_name, true);
        } else {
            setDraft(viewHolder.title_name, false);
        }

        // The icon is chosen even for drafts, where it stays hidden: R.drawable.chongfa when
        // SendStatus is 1, otherwise R.drawable.xiugai.
        if (notice.SendStatus == 1) {
           viewHolder.image_color.setImageResource(R.drawable.chongfa);
        } else {
           viewHolder.image_color.setImageResource(R.drawable.xiugai);
        }

        viewHolder.title_name.setText(notice.subject+"会议纪要");
        viewHolder.msg_tv_time.setText(StringUtils.getNewsData(notice.curtime));
        return convertView;
    }


    class ViewHolder {
        ImageView image_color, draft;
        TextView title_name, msg_tv_time;
    }
}
