/*
 * Fills the call-log rows from Call records. Each row shows a display name with a repeat count,
 * the number, a status line and the formatted time. The status line is built from the direction,
 * the video flag, and either the duration or a not-connected label. The avatar comes from the
 * colleague's icon when there is one and falls back to the default image. No holder is kept, so
 * each bind looks up the views again.
 */
package com.ixvivik.qihua.soft.callrecord;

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
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.List;

/**
 * Rows of the call log (qihua_call): who, the number, direction, length and time.
 */
public class CallRecordAdapter extends BaseAdapter {

    /**
     * This is the caller's own list object, so the caller refills it and then notifies the
     * adapter.
     */
    private final List<Call> calls;
    private final LayoutInflater inflater;

    public CallRecordAdapter(Context context, List<Call> calls) {
        this.calls = calls;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return calls == null ? 0 : calls.size();
    }

    @Override
    public Object getItem(int position) {
        return calls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the record's ID, not its position.
        return calls.get(position).ID;
    }

    /** The name shown for a call: the colleague's, the stored one, or the number. */
    public static String getDisplayName(Call call) {
        // Fallback order is the colleague's Name, then callname, then the number, then "". Empty
        // strings count as missing.
        if (call.userInfor != null && !TextUtils.isEmpty(call.userInfor.Name)) {
            return call.userInfor.Name;
        }
        if (!TextUtils.isEmpty(call.callname)) {
            return call.callname;
        }
        return call.callnumber == null ? "" : call.callnumber;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_call_record, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.call_record_icon);
        TextView name = (TextView) convertView.findViewById(R.id.call_record_name);
        TextView number = (TextView) convertView.findViewById(R.id.call_record_number);
        TextView state = (TextView) convertView.findViewById(R.id.call_record_state);
        TextView time = (TextView) convertView.findViewById(R.id.call_record_time);

        Call call = calls.get(position);
        String displayName = getDisplayName(call);
        // Only a count above 1 is shown. For example, count 3 gives "Name (3)".
        if (call.count > 1) {
            displayName += " (" + call.count + ")";
        }
        name.setText(displayName);
        number.setText(call.callnumber == null ? "" : call.callnumber);

        StringBuilder info = new StringBuilder();
        // Outcall 1 means outgoing. Any other value is shown as incoming.
        info.append(call.Outcall == 1 ? "呼出" : "呼入");
        if (call.videoflag == 1) {
            info.append(" 视频");
        }
        // Zero or a negative duration means the call never connected. For example, an incoming
        // video call gives "呼入 视频 未接听".
        if (call.duration > 0) {
            info.append(" ").append(Utility.formatDuration(call.duration));
        } else {
            info.append(call.Outcall == 1 ? " 未接通" : " 未接听");
        }
        state.setText(info.toString());
        time.setText(TextUtils.isEmpty(call.calltime) ? "" : StringUtils.getNewsData(call.calltime));

        if (call.userInfor != null && !TextUtils.isEmpty(call.userInfor.user_icon)) {
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(call.userInfor.user_icon) + call.userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(icon);
        } else {
            // Clearing the pending load stops a recycled row from keeping the previous person's
            // avatar.
            Glide.clear(icon);
            icon.setImageResource(R.drawable.moren_icon);
        }
        return convertView;
    }
}
