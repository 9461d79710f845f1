/*
 * Binds a list of user records to rows of a list view, showing each user's round avatar, name,
 * either job or position, and a call button. getView builds each row and caches a holder on the
 * row view, so recycled rows skip the view lookups; setUserInfors swaps in a new list and redraws.
 * Tapping the call button first checks the CALL_PHONE permission. If it is missing, the owning
 * fragment is asked to request it; otherwise one shared call popup opens for that row's user.
 */
package com.ixvivik.qihua.contacts.organize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.contacts.WorkGroupFragment;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MakeCallPopupWindow;

import java.util.ArrayList;

public class WorkGroupUserAdapter  extends BaseAdapter {


    /**
     * The caller's list is kept by reference, not copied, and setUserInfors may replace it with
     * null, which getCount treats as empty.
     */
    private ArrayList<UserInfor> userInfors = new ArrayList<>();// 分组下所有用户
    private Context context;
    private WorkGroupFragment fragment;
    private MakeCallPopupWindow makeCallPopupWindow; //拨打电话

    public WorkGroupUserAdapter(Context context,
                                ArrayList<UserInfor> userInfors, WorkGroupFragment fragment) {
        this.userInfors = userInfors;
        this.context = context;
        this.fragment = fragment;
        // One popup instance serves every row, and each click passes it the user to call.
        makeCallPopupWindow = new MakeCallPopupWindow(context, QihuaJni.getInstance(QIhuaAPP.getInstance()));
    }


    public void setUserInfors(ArrayList<UserInfor> userInfors) {
        this.userInfors = userInfors;
        // Replaces the list reference and makes the view query getCount and getView again.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userInfors == null ? 0 : userInfors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the UserInfor at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_group_user_item, parent, false);

            viewHold.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            viewHold.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
            viewHold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHold.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
            viewHold.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // A new listener is set on every bind, so a recycled row calls the user at its current
        // position rather than the one it was first built for.
        viewHold.phoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(context,android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission this click only starts the request with code 10; the
                    // popup is not shown on this click.
                    fragment.requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},10);
                }else {
                    makeCallPopupWindow.showMakeCallPopup(view, userInfors.get(position));

                }
            }
        });
        // The server base URL is chosen from the icon value, and the icon path is appended to it.
        // Disk caching is off, so avatars are fetched again instead of read from disk, and a
        // default image shows while loading.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfors.get(position).user_icon)+userInfors.get(position).user_icon).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHold.imgIcon);
        // Users with a nonzero deptid show their job; others show their Position.
        if (userInfors.get(position).deptid != 0) {
            viewHold.txtContent.setText(userInfors.get(position).job);
        } else {
            viewHold.txtContent.setText(userInfors.get(position).Position);
        }
        viewHold.txtpost.setText("");//暂无数据
        viewHold.txtName.setText(userInfors.get(position).Name);
        viewHold.phoneCall.setTag(position);
        // The call button is hidden on the current user's own row, so it is never offered for
        // their own account.
        if (userInfors.get(position).Account.equals(QIhuaAPP.getUserAccount(QIhuaAPP.getInstance()))) {
            viewHold.phoneCall.setVisibility(View.GONE);
        } else {
            viewHold.phoneCall.setVisibility(View.VISIBLE);

        }
        return convertView;
    }

    class ViewHold {
        public ImageView imgIcon;
        public TextView txtContent;
        public TextView txtName;
        public ImageView phoneCall;
        public TextView txtpost;
    }

}
