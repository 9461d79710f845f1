/*
 * Shows the messages left on a flow item: each row looks up its author through CoreUtil to show
 * avatar, name, position, formatted time and text. A delete icon appears only on messages whose
 * author ID equals the current user's ID from QihuaJni; tapping it asks for confirmation in an
 * alert and, on confirm, hands the row position and message ID to a LeaveMessageListener. The
 * adapter does not modify the list itself.
 */
package com.ixvivik.qihua.soft.customApply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.Flow2text;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

public class ApplyLeaveMessageAdapter extends BaseAdapter {

    public interface LeaveMessageListener {
        /**
         * Receives the list position and the MsgID of the message whose deletion was confirmed.
         */
        void removeMsg(int position, int msgId);
    }

    private Context context;
    /**
     * The empty initial list is replaced by the constructor argument, so the adapter shares the
     * caller's list and shows its changes after notifyDataSetChanged.
     */
    private ArrayList<Flow2text> replys = new ArrayList<Flow2text>();
    private LeaveMessageListener leaveMessageListener;
    public ApplyLeaveMessageAdapter(Context context, LeaveMessageListener leaveMessageListener, ArrayList<Flow2text> replys) {
        this.context = context;
        this.replys = replys;
        this.leaveMessageListener = leaveMessageListener;
    }

    @Override
    public int getCount() {
        return replys.size();
    }

    @Override
    public Object getItem(int position) {
        return replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }





    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHold viewHold;

        if (view == null) {
            viewHold = new ViewHold();
            // Inflates with the parent's context rather than the stored one.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_flow2_message, null, false);
            viewHold.imgIcon = (ImageView) view.findViewById(R.id.imgHead);
            viewHold.txtName = (TextView) view.findViewById(R.id.txtName);
            viewHold.txtPosition = view.findViewById(R.id.txtPosition);
            viewHold.delete=view.findViewById(R.id.delete_message);
            viewHold.txtTime = (TextView) view.findViewById(R.id.txtTime);
            viewHold.txtContent = (TextView) view.findViewById(R.id.txtContent);
            view.setTag(viewHold);
        } else {
            viewHold = (ViewHold) view.getTag();
        }
        Flow2text resInfor = replys.get(position);
        // The author is looked up by the message's userid each time a row is bound.
        UserInfor led_lgin = CoreUtil.getInstance().getUserInfor(resInfor.userid);
        Glide.with(CoreApp.INSTANCE).load(CoreApp.getSeverUrl(led_lgin.user_icon)+led_lgin.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(CoreApp.INSTANCE)).into(viewHold.imgIcon);
        // The creation time is turned into display text by StringUtils.getNewsData.
        viewHold.txtTime.setText(StringUtils.getNewsData(resInfor.crtime));
        viewHold.txtName.setText(led_lgin.Name);
        viewHold.txtPosition.setText(led_lgin.Position);
        viewHold.txtContent.setText(resInfor.content);

        // Both visibility states are set because a recycled row may come from another author's
        // message.
        if(resInfor.userid== QihuaJni.getInstance(CoreApp.INSTANCE).GetUserID()){
            viewHold.delete.setVisibility(View.VISIBLE);
        }else{
            viewHold.delete.setVisibility(View.GONE);
        }
        // The position is kept as a tag so the confirm callback reads the row's latest position
        // from the clicked view, which stays correct after the row is rebound.
        viewHold.delete.setTag(position);

        viewHold.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new UIAlertView().show("", "您确定要删除留言吗？", "取消", "删除", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean confirm) {
                        if (confirm) {
                            // Reads the message from the list at confirm time, so the ID passed is
                            // that of whatever message sits at the tagged position then.
                            int pos = (int) v.getTag();
                            Flow2text resInfor = replys.get(pos);

                            // Without a listener a confirmed delete has no effect.
                            if (leaveMessageListener != null) {
                                leaveMessageListener.removeMsg(pos, resInfor.MsgID);
                            }

                        }
                    }
                }, context);
            }
        });
        return view;
    }

    public class ViewHold {
        public ImageView imgIcon;
        public TextView txtName;
        public TextView txtPosition;
        public ImageView delete;
        public TextView txtTime;
        public TextView txtContent;


    }
}
