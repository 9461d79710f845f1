/*
 * Lays out an approval chain as a vertical list, one row per group of users, each drawn by an
 * ApplyApprovalStateView that receives the shared flow info and that group's users. A down arrow
 * links each row to the next and is hidden on the last row.
 */
package com.ixvivik.qihua.soft.customApply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.customApply.views.ApplyApprovalStateView;

import java.util.List;

public class ApplyApprovalStateAdapter extends BaseAdapter {

    private Context context;

    private Flow2flowinfo flow2flowinfo;

    private List<List<UserInfor>> groupUsers;

    private LayoutInflater inflater;

    public ApplyApprovalStateAdapter(Context context,
                                     Flow2flowinfo flow2flowinfo,
                                     List<List<UserInfor>> groupUsers) {
        this.context =context;
        this.flow2flowinfo = flow2flowinfo;
        this.groupUsers = groupUsers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return groupUsers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the group of users at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        convertView = inflater.inflate(R.layout.item_approval_state,null,true);
        ApplyApprovalStateView stateView = (ApplyApprovalStateView) convertView.findViewById(R.id.state_view);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.down_arrow_image);
        // With three groups, positions 0 and 1 show the arrow and position 2 hides it.
        if(position == getCount()-1){
            arrowImage.setVisibility(View.GONE);
        }else{
            arrowImage.setVisibility(View.VISIBLE);
        }
        stateView.setFlowApprovalUsers(flow2flowinfo,groupUsers.get(position));
        return convertView;
    }
}
