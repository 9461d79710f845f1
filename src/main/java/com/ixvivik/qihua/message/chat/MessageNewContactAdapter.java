/*
 * Fills a list of message rows with either the sending user or the chat group of each message,
 * using one row layout for both. getView reuses rows through a ViewHolder kept in the view's tag.
 * It also fills a missing user record from the database service, keyed by the sender, then passes
 * the message to setItemView. When totype is zero, setItemView draws one circular avatar and a
 * name. For any other totype it draws the group name, taken from the native interface, and a grid
 * of up to four member avatars whose arrangement depends on how many images the group has. Rows
 * whose user or group is unknown fall back to showUnknown.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

//新消息界面适配器

public class MessageNewContactAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is held by reference, and getCount and getItem read it directly, so the
     * caller's edits show once the list view asks the adapter again.
     */
    private ArrayList<Message> messageList;
    /**
     * Used only to look up group names by group account in setItemView.
     */
    private QihuaJni mQihuaJni;
    /**
     * Used only in getView, to load the user record of a message that has none yet.
     */
    private DBSevice dbservice;


    public MessageNewContactAdapter(Context context, ArrayList<Message> messageList, DBSevice dbservice, QihuaJni jni) {
        this.context = context;
        this.messageList = messageList;
        this.dbservice = dbservice;
        this.mQihuaJni = jni;
    }


    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int i) {
        return messageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not stay with a message when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View v = convertView;
        // A null convertView means a fresh row: inflate it and look up every child once. Otherwise
        // the holder saved in the tag is reused.
        if (v == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root element's layout_ attributes are not resolved
            // against the list.
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_forward_contact, null, false);
            holder.imgHead = (ImageView) v.findViewById(R.id.imgHead);
            holder.topLinear = (LinearLayout)v.findViewById(R.id.qihua_person_team_topLinear);
            holder.imageLinear = (LinearLayout)v.findViewById(R.id.qihua_person_team_headLayout);
            holder.topRel = (RelativeLayout)v.findViewById(R.id.qihua_person_team_topRel_1);
            holder.bottomRel = (RelativeLayout)v.findViewById(R.id.qihua_person_team_bottomRel_1);
            holder.img01 = (ImageView)v.findViewById(R.id.qihua_person_team_imgHead01);
            holder.img02 = (ImageView)v.findViewById(R.id.qihua_person_team_imgHead02);
            holder.img03 = (ImageView)v.findViewById(R.id.qihua_person_team_imgHead03);
            holder.img04 = (ImageView)v.findViewById(R.id.qihua_person_team_imgHead04);
            holder.txtName = (TextView)v.findViewById(R.id.txtName);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        Message message = messageList.get(i);
        // The looked-up record is cached on the message itself, so the database is queried once
        // per message. If the lookup gives null, the next bind tries again.
        if (message.userInfor == null) {
            message.userInfor = dbservice.getUserInfor(message.fromuser);
        }
        setItemView(message, holder,i);

        return v;
    }

    /**
     * Caches the row's child views. imgHead and txtName serve both kinds of row; img01 to img04
     * and the layouts around them form the group avatar grid.
     */
    class ViewHolder {
        public LinearLayout imageLinear = null;// 显示头像
        public LinearLayout topLinear = null;// 显示头像
        public RelativeLayout topRel = null;// 显示头像
        public RelativeLayout rootRel = null;// 显示头像
        public RelativeLayout bottomRel = null;// 显示头像
        public ImageView img01 = null;// 显示头像
        public ImageView img02 = null;// 显示头像
        public ImageView img03 = null;// 显示头像
        public ImageView img04 = null;// 显示头像

        public ImageView imgHead;
        public TextView txtName;



    }

    /** A row whose contact or group is not known locally: no name, the default avatar, no grid. */
    private void showUnknown(ViewHolder holder) {
        holder.txtName.setText("");
        Glide.with(QIhuaAPP.getInstance())
                .load(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(holder.imgHead);
        // Hiding the container hides every grid cell. The cells keep whatever visibility a
        // recycled row gave them.
        holder.imageLinear.setVisibility(View.GONE);
    }

    /**
     * Every branch sets the name, the head image or the grid visibility explicitly, because a
     * recycled row still carries the previous message's state.
     */
    private void setItemView(Message message, ViewHolder holder,int i){

        // A totype of zero takes the single-user branch; every other value is treated as a group.
        if (message.totype == 0) {
            if (message.userInfor != null) {
                holder.txtName.setText(message.userInfor.Name);
                // The URL is the prefix from getSeverUrl for that icon joined with the icon path.
                // The placeholder shows while the image loads.
                Glide.with(QIhuaAPP.getInstance())
                        .load(QIhuaAPP.getSeverUrl(message.userInfor.user_icon) + message.userInfor.user_icon)
                        .placeholder(R.drawable.moren_icon)
                        .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                        .into(holder.imgHead);

                //判断是否是文件助手
                if (QIhuaAPP.getUserAccount(context).equals(message.userInfor.Account)){
                    // When the user's account matches the signed-in account, the label becomes the
                    // file helper text and the icon becomes the bundled file helper icon. Loading
                    // into the same ImageView replaces the earlier Glide request.
                    Glide.with(QIhuaAPP.getInstance())
                            .load(R.drawable.fliehelper)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.imgHead);
                    holder.txtName.setText("文件助手");
                }

                // The group grid is cleared so that a row reused from a group message shows no
                // member avatars.
                holder.imageLinear.setVisibility(View.GONE);
                holder.img01.setVisibility(View.GONE);
                holder.img02.setVisibility(View.GONE);
                holder.img03.setVisibility(View.GONE);
                holder.img04.setVisibility(View.GONE);
            } else {
                showUnknown(holder);
            }
        } else {

            if (message.chatGroup == null){
                showUnknown(holder);
                return;
            }
            // The displayed name comes from the native interface by group account, not from the
            // chatGroup object.
            holder.txtName.setText(mQihuaJni.GetGroupName(message.chatGroup.GroupAccount));

            // A null image list hides the grid. An empty list instead reaches the final else
            // branch below, where the container stays visible but every part inside it is hidden.
            if (message.chatGroup.images == null) {
                holder.imageLinear.setVisibility(View.GONE);
                holder.img01.setVisibility(View.GONE);
                holder.img02.setVisibility(View.GONE);
                holder.img03.setVisibility(View.GONE);
                holder.img04.setVisibility(View.GONE);
            } else {
                holder. imageLinear.setVisibility(View.VISIBLE);
                // The first two cells are loaded here for any count that reaches them; cells three
                // and four are loaded only in the branches for larger counts.
                if (message.chatGroup.images.size() >=1){
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(message.chatGroup.images.get(0))+ message.chatGroup.images.get(0))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img01);
                }
                if (message.chatGroup.images.size() >= 2){
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(message.chatGroup.images.get(1))+ message.chatGroup.images.get(1))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img02);
                }
                // Four or more images use the topLinear arrangement with all four cells; any
                // images past the fourth are ignored. For example, a list of 6 fills img01 to
                // img04 from indices 0 to 3.
                if (message.chatGroup.images.size() >= 4){
                    holder.topLinear.setVisibility(View.VISIBLE);
                    holder.img04.setVisibility(View.VISIBLE);
                    holder.img03.setVisibility(View.VISIBLE);
                    holder.img02.setVisibility(View.VISIBLE);
                    holder.img01.setVisibility(View.VISIBLE);

                    holder.topRel.setVisibility(View.GONE);
                    holder.bottomRel.setVisibility(View.GONE);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(message.chatGroup.images.get(2))+ message.chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img03);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(message.chatGroup.images.get(3))+ message.chatGroup.images.get(3))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img04);
                }else if (message.chatGroup.images.size() == 3){
                    holder.topLinear.setVisibility(View.VISIBLE);
                    holder.topRel.setVisibility(View.GONE);
                    holder.bottomRel.setVisibility(View.GONE);

                    // With exactly 3 images, img04 is hidden and not reloaded, so a recycled row's
                    // old fourth avatar is never shown.
                    holder.img04.setVisibility(View.GONE);
                    holder.img03.setVisibility(View.VISIBLE);
                    holder.img02.setVisibility(View.VISIBLE);
                    holder.img01.setVisibility(View.VISIBLE);

                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(message.chatGroup.images.get(2))+ message.chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.img03);

                }else if (message.chatGroup.images.size() == 2){
                    // One or two images switch from topLinear to the topRel and bottomRel pair.
                    holder.topLinear.setVisibility(View.GONE);
                    holder.topRel.setVisibility(View.VISIBLE);
                    holder.bottomRel.setVisibility(View.VISIBLE);

                    holder.img01.setVisibility(View.VISIBLE);
                    holder.img02.setVisibility(View.VISIBLE);

                }else if (message.chatGroup.images.size() == 1){
                    holder.topLinear.setVisibility(View.GONE);
                    // With a single image only img01 stays visible.
                    holder.img02.setVisibility(View.GONE);
                    holder.img01.setVisibility(View.VISIBLE);
                    holder.topRel.setVisibility(View.VISIBLE);
                    holder.bottomRel.setVisibility(View.VISIBLE);

                }else {
                    // This branch is reached only for an empty, non-null list.
                    holder.img02.setVisibility(View.GONE);
                    holder.img01.setVisibility(View.GONE);
                    holder.topRel.setVisibility(View.GONE);
                    holder.bottomRel.setVisibility(View.GONE);
                    holder.topLinear.setVisibility(View.GONE);

                }

            }
        }
    }
}
