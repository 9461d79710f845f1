/*
 * Lists common contact groups, one row per ComGroup showing a rotating icon and the group name
 * with its member count. Tapping a row opens GroupInfo. The adapter keeps the caller's list
 * reference, so the caller changes that list and then notifies the adapter.
 */
package com.ixvivik.qihua.contacts.commonGroup;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ComGroup;

import java.util.ArrayList;

public class UsuallyTeamAdapter extends BaseAdapter {
    private ArrayList<ComGroup> arrayList;
    private FragmentActivity fragmentActivity;

    public UsuallyTeamAdapter(ArrayList<ComGroup> arrayList, FragmentActivity fragmentActivity) {
        this.arrayList = arrayList;
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public int getCount() {
        if (arrayList == null)
            return 0;
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_adapter3, parent, false);
            viewHold.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            viewHold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // Icons cycle by position; for example row 7 gives 7 % 6 = 1 and shows contact_icon2. The
        // default branch is never reached for non-negative positions.
        switch (position % 6) {
            case 0:
                viewHold.imgIcon.setImageResource(R.drawable.contact_icon1);
                break;
            case 1:
                viewHold.imgIcon.setImageResource(R.drawable.contact_icon2);
                break;
            case 2:
                viewHold.imgIcon.setImageResource(R.drawable.contact_icon3);
                break;
            case 3:
                viewHold.imgIcon.setImageResource(R.drawable.contact_icon4);
                break;
            case 4:
                viewHold.imgIcon.setImageResource(R.drawable.contact_icon5);
                break;
            case 5:
                viewHold.imgIcon.setImageResource(R.drawable.contact_icon6);
                break;
            default:
                break;
        }
        ComGroup comGroup = arrayList.get(position);

            // For example, a group named "Sales" with 3 members reads "Sales( 3 )".
            viewHold.txtName.setText(comGroup.Groupname + "( " + comGroup.GroupMembers.size() + " )");
        // A new listener is set on every bind because a recycled view may now show another
        // position. It fetches the group again at click time and passes it under the "ComGroup"
        // key.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComGroup comGroup = arrayList.get(position);
                Intent intent = new Intent(fragmentActivity, GroupInfo.class);
                intent.putExtra("ComGroup", comGroup);
                fragmentActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    public class ViewHold {
        public ImageView imgIcon;
        public TextView txtName;
    }

}
