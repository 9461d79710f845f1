/*
 * Lists booking orders for the approval view, one row each with the subject, date and time span,
 * room name, sender and a status tag. Room and sender names come from local database lookups by
 * roomid and senduser, with empty text when nothing is found. The tag depends only on the revoke
 * flag and the handling state; whether the order was seen plays no part. setBoardRoomOrders swaps
 * the list and refreshes the view.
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
import com.ixvivik.qihua.view.StatusTagView;

import java.util.ArrayList;

public class NoApprovalAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRoomOrders;

    public NoApprovalAdapter(Context mContext, ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRoomOrders) {
        this.mContext = mContext;
        this.boardRoomOrders = boardRoomOrders;

    }

    /**
     * Replaces the list and calls notifyDataSetChanged in one step.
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
        // A row is inflated only when no recycled view is given; reused rows take their views from
        // the holder stored as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_no_approval,null);
            holder.title = (TextView) view.findViewById(R.id.no_approval_title);
            holder.content = (TextView) view.findViewById(R.id.no_approval_content);
            holder.time = (TextView) view.findViewById(R.id.no_approval_time);
            holder.sendUser = (TextView) view.findViewById(R.id.no_approval_sendUser);
            holder.stateIcon=(StatusTagView) view.findViewById(R.id.stateIcon);
            holder.arrow=(ImageView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        }else{
            view=convertView;
            holder = (ViewHolder) view.getTag();
        }
        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardRoomOrder = boardRoomOrders.get(position);
        if (boardRoomOrder!=null){
            holder.title.setText(boardRoomOrder.subject);

            // The room is fetched once and kept in a local; a null result leaves roomName empty,
            // and the content line then ends in a trailing space.
            BoardRoomNew.BoardRoom room = DBServiceOfBoardRoom.getInstance().getBoardRoomsByRoomid(boardRoomOrder.roomid);
            String roomName = "";
            if (room!=null){
                roomName = room.roomname;
            }
            holder.content.setText(boardRoomOrder.boardtime+" "+boardRoomOrder.starttime+"-"+boardRoomOrder.stoptime+" "+roomName);
            // A missing user record gives an empty name, so the row reads 来自： with nothing after
            // it.
            String name = QIhuaAPP.getInstance().dbSevice().getUserInfor(boardRoomOrder.senduser)!=null?QIhuaAPP.getInstance().dbSevice().getUserInfor(boardRoomOrder.senduser).Name:"";
            holder.time.setText("来自："+name);

            // RevokeFlag 1 forces the cancelled tag before handlestate is checked, so a revoked
            // order never shows as approved.
            if(boardRoomOrder.RevokeFlag==1){
                holder.stateIcon.setTagType("已取消");
            }else{
                // handlestate 0 to 3 map to pending review, approved, rejected and cancelled; for
                // example, 2 shows 未通过. Any other value sets no tag here.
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

        }

        return view;
    }
    class ViewHolder {
        TextView title , content,time,sendUser;
        ImageView arrow;
        StatusTagView stateIcon;
    }
}
