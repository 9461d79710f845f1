/*
 * Turns a list of search-result messages into rows showing the sender's avatar and name and one
 * content line. setSearchData swaps the list, and getCount treats a null list as empty. getView
 * reuses rows through the holderer saved in the view's tag. It hides the title and shows the
 * content line, which is a bracketed label for file, image and audio messages and the message text
 * for every other type.
 */
package com.ixvivik.qihua.message.chat.chatAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class SeachMessageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This empty list is replaced by the constructor's argument.
     */
    private ArrayList<Message>  searchList=new ArrayList<>();

    public SeachMessageAdapter(ArrayList<Message>  searchList, Context context){
        this.searchList =searchList;
        mContext = context;

    }

    /**
     * Only the reference is replaced. The list view shows the new data after notifyDataSetChanged
     * is called.
     */
    public void setSearchData(ArrayList<Message>  searchList){
        this.searchList=searchList;
    }

    @Override
    public int getCount() {
        return searchList==null?0:searchList.size();
    }

    @Override
    public Object getItem(int i) {
        return searchList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        holderer viewholder = null;
        View v = convertView;
        if (v == null) {
            viewholder =new holderer();
            // Inflated against the parent without attaching, so the root's layout_ attributes
            // apply.
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_adapter, viewGroup, false);
            // The white background is set once at inflation and stays on reused rows.
            v.setBackgroundColor(Color.WHITE);
            viewholder.imgHead =(ImageView)v.findViewById(R.id.imgHead);
            viewholder.txtTitle =(TextView)v.findViewById(R.id.txtTitle);
            viewholder.txtHead =(TextView)v.findViewById(R.id.txtHead);
            viewholder.txtContent =(TextView)v.findViewById(R.id.txtContent);
            v.setTag(viewholder);
        } else {
            viewholder = (holderer) v.getTag();
        }
        // Both visibilities are set on every bind because reused rows keep the last state.
        viewholder.txtContent.setVisibility(View.VISIBLE);
        viewholder.txtTitle.setVisibility(View.GONE);
        Message message=searchList.get(i);
        if(null!=message.userInfor){
            viewholder.txtHead.setText(message.userInfor.Name);
            Glide.with(mContext)
                    .load(QIhuaAPP.getSeverUrl(message.userInfor.user_icon)+message.userInfor.user_icon)
                    .transform(new GlideCircleTransform(mContext))
                    .placeholder(R.drawable.moren_icon)
                    .into(viewholder.imgHead);

        }else{
            viewholder.txtHead.setText("");
            // With no sender record, the row shows the default icon without the circular
            // transform.
            Glide.with(mContext)
                    .load(R.drawable.moren_icon)
                    .into(viewholder.imgHead);
        }

        if(message.msgtype==5){
            viewholder.txtContent.setText(""+message.filepath);
        }else{
            viewholder.txtContent.setText(""+message.content);
        }
        // The switch sets the final content text and overrides the text set just above. Types 5, 7
        // and 6 show the file, audio and image labels, and every other type, 0 included, shows the
        // message content.
        int type= Integer.valueOf(message.msgtype);
        switch (type){
            case 5:
                viewholder.txtContent.setText("["+ "文件"+"]");
                break;
            case 7:
                viewholder.txtContent.setText("["+ "音频"+"]");
                break;
            case 6:
                viewholder.txtContent.setText("["+ "图片"+"]");
                break;
            case 0:
                viewholder.txtContent.setText(""+message.content);
                break;
            default:
                viewholder.txtContent.setText(""+message.content);
                break;
        }
        return v;


    }
    public class holderer{
         public ImageView imgHead;
      public   TextView txtTitle;
         public TextView txtHead;
         public TextView txtContent;


    }
}
