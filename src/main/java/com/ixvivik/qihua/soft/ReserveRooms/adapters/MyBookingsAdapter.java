/*
 * Shows the user's own booking orders as rows with the subject, date and time span, room name,
 * sender, a status tag and a draft icon. Room and sender names are read from local databases by
 * roomid and senduser. Either name becomes empty text when no record exists. The status tag
 * follows the order unread, revoked, then handling state; the draft flag is checked last and can
 * override that tag. setBoardRoomOrders replaces the list and refreshes the view.
 */
package com.ixvivik.qihua.soft.ReserveRooms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;

public class MyBookingsAdapter extends BaseAdapter {
    private ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRoomOrders;
    private Context mContext;

    public MyBookingsAdapter(ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRoomOrders, Context mContext) {
        this.boardRoomOrders = boardRoomOrders;
        this.mContext = mContext;
    }

    /**
     * Replacing the list also calls notifyDataSetChanged, so the list redraws at once.
     */
    public void setBoardRoomOrders(ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRoomOrders) {
        this.boardRoomOrders = boardRoomOrders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return boardRoomOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return boardRoomOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Views, the draft icon among them, are looked up once per inflated row; recycled rows
        // reuse the holder kept as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_my_bookings,null);
            holder.title = (TextView) view.findViewById(R.id.my_booking_title);
            holder.content = (TextView) view.findViewById(R.id.my_booking_content);
            holder.time = (TextView) view.findViewById(R.id.my_booking_time);
            holder.sendUser = (TextView) view.findViewById(R.id.my_booking_sendUser);
            holder.stateIcon=(StatusTagView) view.findViewById(R.id.stateIcon);
            holder.draft=(ImageView) view.findViewById(R.id.draft);
            holder.arrow=(ImageView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        }else{
            view=convertView;
            holder = (ViewHolder) view.getTag();
        }
        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardRoomOrder = boardRoomOrders.get(position);
        if (boardRoomOrder!=null){
            holder.title.setText(boardRoomOrder.subject);
            // When no room matches the roomid, this yields empty text, and the content line then
            // ends with a space.
            String roomName = DBServiceOfBoardRoom.getInstance().getBoardRoomsByRoomid(boardRoomOrder.roomid)!=null?DBServiceOfBoardRoom.getInstance().getBoardRoomsByRoomid(boardRoomOrder.roomid).roomname:"";
            holder.content.setText(boardRoomOrder.boardtime+" "+boardRoomOrder.starttime+"-"+boardRoomOrder.stoptime+" "+roomName);
            // Logs the subject next to the resolved room name, so an empty room name shows up in
            // the log.
            MLog.i("boardRoomOrder","boardRoomOrder.subject=="+boardRoomOrder.subject+"==会议室名称=="+roomName);
            // With no user record for senduser, the sender falls back to empty text.
            String sendUser = QIhuaAPP.getInstance().dbSevice().getUserInfor(boardRoomOrder.senduser)!=null?QIhuaAPP.getInstance().dbSevice().getUserInfor(boardRoomOrder.senduser).Name:"";
            holder.time.setText("来自："+sendUser);
            // seeflag 0 shows the unread tag; this branch leaves the draft icon alone, and the
            // draft check below decides it.
            if (boardRoomOrder.seeflag==0){
                holder.stateIcon.setTagType("未读");
            }else{
                // A revoked order is tagged cancelled whatever its handlestate.
                if(boardRoomOrder.RevokeFlag==1){
                    holder.stateIcon.setTagType("已取消");
                }else{
                    // handlestate values 0 to 3 map to pending review, approved, rejected and
                    // cancelled; any other value sets no tag.
                    if (boardRoomOrder.handlestate==0){
                        holder.stateIcon.setTagType("待审核");
                    }else if (boardRoomOrder.handlestate==1){
                        holder.stateIcon.setTagType("已通过");
                    }else if (boardRoomOrder.handlestate==2){
                        holder.stateIcon.setTagType("未通过");
                    }else if(boardRoomOrder.handlestate == 3){
                        holder.stateIcon.setTagType("已取消");
                    }
                }
                // Hidden here for seen orders, though the draft check below sets the final
                // visibility on every path.
                holder.draft.setVisibility(View.GONE);
            }
            // Runs after the status tag so a draft wins: with draftflag 1 the tag text is cleared
            // and the draft icon shown, even for an unread or approved order. Any other value
            // hides the icon, which matters when a recycled row last showed a draft.
            if (boardRoomOrder.draftflag==1){
                holder.stateIcon.setTagType("");
                holder.draft.setVisibility(View.VISIBLE);
            }else{
                holder.draft.setVisibility(View.GONE);
            }
        }

        return view;
    }
    class ViewHolder {
        TextView title , content,time,sendUser;
        ImageView arrow;
        StatusTagView stateIcon;
        ImageView draft;
    }
}
