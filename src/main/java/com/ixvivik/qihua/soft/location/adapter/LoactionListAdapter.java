/*
 * Binds a list of Baidu POI results to rows from loaction_item_layout, showing each POI's name and
 * address and marking one row, by position, with a check icon. The list is swapped with setData
 * and the checked row is moved with setSelectPoistion; neither redraws the list, so the caller
 * must call notifyDataSetChanged afterwards.
 */
package com.ixvivik.qihua.soft.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ixvivik.qihua.R;

import java.util.ArrayList;
import java.util.List;

public class LoactionListAdapter extends BaseAdapter{

    private Context mContext;
    // 搜索附近位置默认第一条数据，并选中
    private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

    /**
     * Defaults to 0, so the first row is checked until setSelectPoistion is called; a value
     * outside 0..getCount()-1 leaves every row unchecked.
     */
    private int mSelectPoistion ;

    /**
     * The list is kept by reference, not copied; a null list makes getCount throw a
     * NullPointerException.
     */
    public LoactionListAdapter(Context context, List<PoiInfo> data) {
        this.mContext = context;
        this.poiInfos = data;
    }


    public void setData(List<PoiInfo> data){
        this.poiInfos = data;
    }

    public void setSelectPoistion(int selectPoistion) {
        this.mSelectPoistion = selectPoistion;
    }
    @Override
    public int getCount() {
        return poiInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return poiInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change meaning whenever setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.loaction_item_layout, null);
            holder.address_Name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.selector_icon = (ImageView) convertView.findViewById(R.id.selector_icon);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        PoiInfo poiInfo = poiInfos.get(position);
        holder.address_Name.setText(poiInfo.name);
        holder.content.setText(poiInfo.address);

        /**
         * 设置选择图标
         */
        if (position == mSelectPoistion){
            holder.selector_icon.setBackgroundResource(R.drawable.ic_check_duihao_cector_icon);
        }else {
            holder.selector_icon.setBackgroundResource(R.color.white);
        }

        return convertView;
    }
    class ViewHolder{
        TextView address_Name, content;
        ImageView selector_icon;
    }

}
