/*
 * Shows the users a request is copied to, each row with a circular avatar and a name. Tapping an
 * avatar opens a profile screen for that user: PersonalInfoActivity when the user ID matches the
 * one QihuaJni reports for the current user, otherwise UserInforAcitvity, with the UserInfor
 * passed under the "User" extra.
 */
package com.ixvivik.qihua.soft.customApply.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.List;

public class ApplyCopyAdapter extends BaseAdapter {

    private Context context;

    private QihuaJni mQihuaJni;

    private LayoutInflater inflater;


    private List<UserInfor> userInfors;

    public ApplyCopyAdapter(Context context,QihuaJni mQihuaJni,List<UserInfor> userInfors){
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.userInfors = userInfors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null user list is reported as zero rows.
        return userInfors != null ? userInfors.size():0;
    }

    @Override
    public Object getItem(int position) {
        return userInfors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row; convertView is not reused.
        convertView = inflater.inflate(R.layout.item_apply_copy,null,true);

        ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatar_image);
        TextView nameView = (TextView) convertView.findViewById(R.id.name_tv);

        // Final so the click listener captures this row's user.
        final UserInfor userInfor = userInfors.get(position);
        // The avatar URL is the server base chosen by CoreApp.getSeverUrl for the icon value,
        // followed by the icon value itself.
        Glide.with(context).load(CoreApp.getSeverUrl(userInfor.user_icon)+userInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(context)).into(avatarImage);
        nameView.setText(userInfor.Name);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the captured user and the QihuaJni handle must be non-null, otherwise the
                // tap does nothing.
                if(userInfor !=null&&mQihuaJni!=null){
                    Intent intent;
                    // Compares against the ID QihuaJni returns at tap time, not at bind time.
                    if(userInfor.UserID == mQihuaJni.GetUserID()){
                        intent = new Intent(context,PersonalInfoActivity.class);
                    }else{
                        intent = new Intent(context,UserInforAcitvity.class);
                    }
                    intent.putExtra("User",userInfor);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }
}
