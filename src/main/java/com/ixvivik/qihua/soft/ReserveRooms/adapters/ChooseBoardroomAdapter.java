/*
 * Lists candidate meeting rooms for the user to pick, and hands the picked room back to the
 * calling screen as the activity result. Each row shows the room name and its capacity. A room
 * with empty exp1 text gets an orange select tag. A room with exp1 text shows that text as a time
 * conflict and gets a gray tag with no click action. The Context passed in must be an Activity,
 * because selecting a room casts it to set the result and finish.
 */
package com.ixvivik.qihua.soft.ReserveRooms.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.BoardRoomNew;

import java.util.ArrayList;

public class ChooseBoardroomAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BoardRoomNew.BoardRoom> blist;

    /**
     * Swaps in the new list without calling notifyDataSetChanged, so the caller must refresh the
     * list view itself.
     */
    public void setBoardRoom(ArrayList<BoardRoomNew.BoardRoom> blist){
        this.blist=blist;
    }
    public ChooseBoardroomAdapter(Context context, ArrayList<BoardRoomNew.BoardRoom> blist){
        this.context=context;
        this.blist=blist;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return blist == null ? 0 : blist.size();
    }

    @Override
    public Object getItem(int position) {
        return blist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A row is inflated only when no recycled view is given; on reuse, the holder kept as the
        // view's tag saves the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_choose_boardroom,null);
            holder.boardroom_title = (TextView) view.findViewById(R.id.boardroom_title);
            holder.boardroom_description = (TextView) view.findViewById(R.id.boardroom_description);
            holder.tagView = (TextView) view.findViewById(R.id.tagView);
            view.setTag(holder);
        }else {
            view=convertView;
            holder = (ViewHolder) view.getTag();
        }
        final BoardRoomNew.BoardRoom boardRoom=blist.get(position);
        // For a room named A that holds 10 people, the title reads A(10人).
        holder.boardroom_title.setText(boardRoom.roomname+"("+boardRoom.maxpersons+"人)");

        if (TextUtils.isEmpty(boardRoom.exp1)){
            holder.boardroom_description.setVisibility(View.INVISIBLE);
            holder.tagView.setBackgroundResource(R.drawable.corners_orager);
            holder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room goes back inside the intent that started this activity, under the
                    // key boardRoom, with RESULT_OK; finish then closes the picker.
                    Intent intent = ((Activity) context).getIntent();
                    intent.putExtra("boardRoom",boardRoom);
                    ((Activity) context).setResult(Activity.RESULT_OK,intent);
                    ((Activity) context).finish();
                }
            });

        }else {
            holder.boardroom_description.setVisibility(View.VISIBLE);
            holder.boardroom_description.setText("与现有时间冲突:"+boardRoom.exp1);
            holder.tagView.setBackgroundResource(R.drawable.corners_gray);
            // a recycled row may still carry the select listener of another room
            holder.tagView.setOnClickListener(null);
        }
        // The text color is set on both paths, so the tag text looks the same whatever its
        // background.
        holder.tagView.setTextColor(ContextCompat.getColor(context,R.color.white));
        return view;
    }
    class ViewHolder {
        TextView boardroom_title , boardroom_description,tagView;
    }
}
