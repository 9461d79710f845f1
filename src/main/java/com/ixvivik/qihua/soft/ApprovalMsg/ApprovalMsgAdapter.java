/*
 * Binds approval messages to list rows and turns a tap on a row's arrow into a callback. getView
 * reads each ApproveMsg and picks the icon, title, content, urgency badge and status label from
 * its servtype (1 to 5) and its State. Rows with State 0 show an arrow instead of a status.
 * Tapping the arrow calls showOptPop, which fills the shared popList with the options for that
 * servtype and shows them in a ListPopup. Choosing an option calls ApprovalMSGListener.handleFlow
 * with the 1-based option number and the message.
 */
package com.ixvivik.qihua.soft.ApprovalMsg;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class ApprovalMsgAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing rows. The constructor and setList replace this with the caller's list, which may be
     * null; getCount allows for that.
     */
    private List<ApproveMsg> list = new ArrayList<ApproveMsg>();
    /**
     * Option labels shared by all rows. Each setPopList method clears and refills it, so it holds
     * the set for whichever servtype was last bound or tapped.
     */
    private ArrayList<String> popList = new ArrayList<>();
    /**
     * May be null, in which case a chosen option is ignored.
     */
    private ApprovalMSGListener onHandleFlowListener;


    public ApprovalMsgAdapter(Context context, List<ApproveMsg> list, ApprovalMSGListener onHandleFlowListener) {
        this.context = context;
        this.list = list;
        this.onHandleFlowListener = onHandleFlowListener;
    }

    /**
     * Only swaps the reference. The list view redraws after notifyDataSetChanged is called on this
     * adapter.
     */
    public void setList(List<ApproveMsg> list) {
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
        // Position doubles as the id, so ids follow list order rather than the message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView. A new row inflates item_approval_msg and caches its views in a
        // ViewHolder stored as the tag, and a reused row gets the holder back from the tag. Any
        // field not set again below keeps what the previous row put there.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_approval_msg, null);
            viewHolder.flow_imgHead = (ImageView) convertView.findViewById(R.id.flow_imgHead);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.urgent = (TextView) convertView.findViewById(R.id.urgent);
            viewHolder.flow_content = (TextView) convertView.findViewById(R.id.flow_content);
            viewHolder.flow_time = (TextView) convertView.findViewById(R.id.flow_time);
            viewHolder.flow_state = (TextView) convertView.findViewById(R.id.flow_state);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ApproveMsg approveMsg = list.get(position);
        String Desc;
        // Shortens descriptions longer than 10 characters: a 14-character msgdesc becomes its
        // first 10 characters plus the three-dot mark. msgdesc must not be null.
        if (approveMsg.msgdesc.length() > 10) {
            Desc = approveMsg.msgdesc.substring(0, 10) + "···";
        } else {
            Desc = approveMsg.msgdesc;
        }
        // 0 means no color was chosen (State 0 or an unlisted value), so the text color keeps
        // whatever the reused row had.
        int colorResourse = 0;
        String flowTxt = "";
        // State 1 gives a green label and States 2 and 3 a red one. For State 2, the news servtype
        // (1) uses the same label as State 3.
        switch (approveMsg.State) {
            case 1:
                colorResourse = R.color.flow_state_green;
                flowTxt = "同意";
                break;
            case 2:
                if (approveMsg.servtype == 1) {
                    flowTxt = "已驳回";
                } else {
                    flowTxt = "不同意";
                }
                colorResourse = R.color.flow_state_red;
                break;
            case 3:
                colorResourse = R.color.flow_state_red;
                flowTxt = "已驳回";
                break;
        }
        viewHolder.flow_state.setText(flowTxt);
        if (colorResourse != 0) {
            viewHolder.flow_state.setTextColor(ContextCompat.getColor(context, colorResourse));
        }
        // State 0 marks a message still awaiting action: the label is hidden and the arrow that
        // opens the option popup is shown.
        if (approveMsg.State == 0) {
            viewHolder.flow_state.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.flow_state.setVisibility(View.VISIBLE);
            viewHolder.arrow.setVisibility(View.GONE);
        }
        if (approveMsg.servtype == 1) {
            // Each branch loads its icon through Glide with the memory cache skipped and a
            // circular crop.
            Glide.with(context).load(R.drawable.xx_xinwen).skipMemoryCache(true).transform(new GlideCircleTransform(context)).into(viewHolder.flow_imgHead);
            viewHolder.txtName.setText("新闻审批");
            viewHolder.urgent.setVisibility(View.GONE);
            // setPopList calls here refill the shared popList during binding. showOptPop refills
            // it again on tap, so the popup matches the row that was tapped.
            setPopListNews();
            viewHolder.flow_content.setText(Desc);
        } else if (approveMsg.servtype == 2) {
            Glide.with(context).load(R.drawable.xx_huiyitongzhi).skipMemoryCache(true).transform(new GlideCircleTransform(context)).into(viewHolder.flow_imgHead);
            viewHolder.txtName.setText("会议请假");
            viewHolder.urgent.setVisibility(View.GONE);
            viewHolder.flow_content.setText(Desc);
        } else if (approveMsg.servtype == 5) {
            Glide.with(context).load(R.drawable.icon_boardroom).skipMemoryCache(true).transform(new GlideCircleTransform(context)).into(viewHolder.flow_imgHead);
            if (approveMsg != null)
                viewHolder.txtName.setText(approveMsg.msgdesc);
            if (approveMsg != null && approveMsg.boardRoomOrder != null) {
                // The room name comes from the local boardroom table by roomid. An unknown room
                // leaves it empty, giving content of the form boardtime, starttime-stoptime and a
                // trailing space.
                BoardRoomNew.BoardRoom boardRoomsByRoomid = DBServiceOfBoardRoom.getInstance().getBoardRoomsByRoomid(approveMsg.boardRoomOrder.roomid);
                String roomName = "";
                if (boardRoomsByRoomid != null) {
                    roomName = boardRoomsByRoomid.roomname;
                }
                viewHolder.flow_content.setText(approveMsg.boardRoomOrder.boardtime + " " + approveMsg.boardRoomOrder.starttime + "-" + approveMsg.boardRoomOrder.stoptime + " " + roomName);
            }
            viewHolder.urgent.setVisibility(View.GONE);
            setPopListBoardRoom();
            // Booking messages replace the status text set above with their own labels but keep
            // the color already chosen by State. Starting from flowTxt keeps the earlier text for
            // any other State.
            String flowText = flowTxt;
            switch (approveMsg.State) {
                case 1:
                    flowText = "通过";
                    break;
                case 2:
                    if (approveMsg.servtype == 1) {
                        flowText = "已驳回";
                    } else {
                        flowText = "未通过";
                    }
                    break;
                case 3:
                    flowText = "已驳回";
                    break;
            }
            viewHolder.flow_state.setText(flowText);
        } else if (approveMsg.servtype == 3) {
            setPopListApproval();
            viewHolder.flow_content.setText(Desc);
            // For servtype 3, the urgent badge shows only when yqflowInfo exists with isFast 1.
            // Flowtype FLOW_TYPE_SEAL picks the seal icon and title; any other flowtype, or a
            // missing yqflowInfo, picks the car ones.
            if (approveMsg.yqflowInfo != null && approveMsg.yqflowInfo.isFast == 1) {
                viewHolder.urgent.setVisibility(View.VISIBLE);
            } else {
                viewHolder.urgent.setVisibility(View.GONE);
            }
            if (approveMsg.yqflowInfo != null && approveMsg.yqflowInfo.flowtype == YqflowState.FLOW_TYPE_SEAL) {
                Glide.with(context).load(R.drawable.icon_isseal).skipMemoryCache(true).transform(new GlideCircleTransform(context)).into(viewHolder.flow_imgHead);
                viewHolder.txtName.setText("用章申请");
            } else {
                Glide.with(context).load(R.drawable.icon_iscar).skipMemoryCache(true).transform(new GlideCircleTransform(context)).into(viewHolder.flow_imgHead);
                viewHolder.txtName.setText("车辆申请");
            }

        } else if (approveMsg.servtype == 4) {
            setPopListFlow2();
            if (approveMsg.flow2flowinfo != null) {
                // The template icon is looked up by mbid, with a placeholder shown while it loads.
                // If no template is found, the placeholder icon is shown.
                Flow2template template = ApplyDbManager.getInstance().getFlow2templateById(approveMsg.flow2flowinfo.mbid);
                if (template != null) {
                    Glide.with(context).load(template.picurl).skipMemoryCache(true).placeholder(R.drawable.apply_app_icon).transform(new GlideCircleTransform(context)).into(viewHolder.flow_imgHead);
                } else {
                    Glide.with(context).load(R.drawable.apply_app_icon).skipMemoryCache(true).transform(new GlideCircleTransform(context)).into(viewHolder.flow_imgHead);
                }
                // Concatenating with an empty string turns a null mbname into the text null
                // instead of throwing.
                viewHolder.txtName.setText(approveMsg.flow2flowinfo.mbname + "");
                viewHolder.flow_content.setText(approveMsg.flow2flowinfo.descinfo);
                // fasttype 1 shows the badge, whose text is fasttext passed through
                // StringUtils.subStr with a limit of 4.
                if (approveMsg.flow2flowinfo.fasttype == 1) {
                    viewHolder.urgent.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.urgent.setVisibility(View.GONE);
                }
                viewHolder.urgent.setText(StringUtils.subStr(approveMsg.flow2flowinfo.fasttext, 4));
            } else {
                Glide.with(context).load(R.drawable.apply_app_icon).skipMemoryCache(true).transform(new GlideCircleTransform(context)).into(viewHolder.flow_imgHead);
                viewHolder.txtName.setText("");
                viewHolder.flow_content.setText(Desc);
                viewHolder.urgent.setVisibility(View.GONE);
            }
        }

        // The time line is StringUtils.getNewsData of msgtime followed by the sender name.
        viewHolder.flow_time.setText(StringUtils.getNewsData(approveMsg.msgtime) + "   来自：" + approveMsg.fromname);
        // A new listener is set on every bind, so a reused arrow acts on this row's message,
        // captured as the final approveMsg.
        viewHolder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptPop(v, approveMsg);
            }
        });
        return convertView;
    }

    public void setPopListBoardRoom() {
        popList.clear();
        popList.add("通过");
        popList.add("不通过");
    }

    public void setPopListApproval() {
        popList.clear();
        popList.add("同意");
        popList.add("不同意");
        popList.add("驳回");
    }

    public void setPopListNews() {
        popList.clear();
        popList.add("通过");
        popList.add("驳回");
    }

    /**
     * Used only from showOptPop, for servtype 2; getView builds no option list for that servtype.
     */
    public void setPopListConf() {
        popList.clear();
        popList.add("同意");
        popList.add("不同意");
    }

    /**
     * The same two options as setPopListConf, kept separate for servtype 4.
     */
    public void setPopListFlow2() {
        popList.clear();
        popList.add("同意");
        popList.add("不同意");
    }

    /**
     * Rebuilds popList for the message's servtype before showing it. A servtype outside 1 to 5
     * shows whatever set was built last. A new ListPopup is created on each tap.
     */
    private void showOptPop(View v, final ApproveMsg approveMsg) {
        final ListPopup listPopup = new ListPopup(context);
        if (approveMsg.servtype == 1) {
            setPopListNews();
        } else if (approveMsg.servtype == 2) {
            setPopListConf();
        } else if (approveMsg.servtype == 3) {
            setPopListApproval();
        } else if (approveMsg.servtype == 4) {
            setPopListFlow2();
        } else if (approveMsg.servtype == 5) {
            setPopListBoardRoom();
        }
        listPopup.show(v, popList, new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int position) {
                if (onHandleFlowListener != null) {
                    // The popup position is 0-based, so handleFlow gets 1 for the first option.
                    // For servtype 3 the three options map to 1, 2 and 3.
                    onHandleFlowListener.handleFlow(position + 1, approveMsg);
                }
            }
        });

    }

    /**
     * Caches a row's child views so reused rows skip findViewById.
     */
    class ViewHolder {
        ImageView flow_imgHead;
        TextView txtName;
        TextView urgent;
        TextView flow_content;
        TextView flow_time;
        TextView flow_state;
        ImageView arrow;
    }

    /**
     * Callback for a chosen popup option. It is package-private, so implementers sit in this
     * package.
     */
    interface ApprovalMSGListener {
        void handleFlow(int position, ApproveMsg approveMsg);
    }
}
