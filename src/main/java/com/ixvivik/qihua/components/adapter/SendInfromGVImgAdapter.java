/*
 * Grid adapter for the images attached to a message being sent. The constructor fixes the mode
 * once: if the first entry starts with "http", every entry is loaded as a network URL. Otherwise
 * every entry is loaded as a local path, and the grid gets one extra cell after the images.
 * getView shows that extra cell as a "+" icon while its position is below 5, and hides it from
 * position 5 on. The list reference comes from the caller and is not copied here.
 */
package com.ixvivik.qihua.components.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.utils.MLog;

import java.util.List;

/**
 *发信息的图片 gridview Adapter
 */
public class SendInfromGVImgAdapter extends BaseAdapter {
private LayoutInflater inflater;
 private Context mContext;
    /**
     * Decided only from the first entry when the constructor runs. An empty or null list leaves
     * local mode.
     */
    private boolean isNetImage=false;
    List<String> imgList;

    public SendInfromGVImgAdapter(Context context, List<String> imageUrls) {
        this.imgList = imageUrls;
        mContext = context;
        if(imgList != null &&imgList.size() >0){
            isNetImage=imgList.get(0).startsWith("http");
        }
    }

    @Override
    public int getCount() {
        // In local mode the extra cell comes last; for example, 2 paths give 3 cells, and the
        // third is the add icon.
        return isNetImage? imgList.size():imgList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return imgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is stored as the view's tag so recycled views skip the findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.sendinfrom_gvimg_item, null);
            holder.imgview = (ImageView) convertView
                    .findViewById(R.id.sendinfrom_gvimg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MLog.i("imagePaths","imgList==   "+imgList);
        // Reset on every bind because a recycled view may still be GONE from the hidden-cell
        // branch.
        holder.imgview.setVisibility(View.VISIBLE);
        if (position < imgList.size()) { // 设置图片
           if(isNetImage){
               Glide.with(CoreApp.INSTANCE)
                       .load(imgList.get(position))
                       .placeholder(R.drawable.pic_default)
                       .into(holder.imgview);
           }else{
               Glide.with(CoreApp.INSTANCE)
                       .load("file://" + imgList.get(position))
                       .placeholder(R.drawable.pic_default)
                       .into(holder.imgview);
           }
        }else if(position<5){
            //显示“+”图标
            Glide.with(CoreApp.INSTANCE).load(R.drawable.group_add_member).into(holder.imgview);
        }else{
            // Reached only in local mode with 5 or more images: the trailing cell is hidden, so
            // the add icon no longer appears. Example: 5 paths give 6 cells, and cell 5 is hidden.
            holder.imgview.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView imgview;
    }

}
