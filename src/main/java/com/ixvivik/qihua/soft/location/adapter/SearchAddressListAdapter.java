/*
 * Adapts a list of Baidu POI search results into rows of the shared loaction_item_layout, filling
 * each row's name and address and putting a check icon on the row whose position equals the
 * selected position. Data and selection are replaced through setData and setSelectPoistion, and
 * the caller must call notifyDataSetChanged for the ListView to redraw.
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

public class SearchAddressListAdapter extends BaseAdapter{

    private Context mContext;
    // 搜索附近位置默认第一条数据，并选中
    private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

    /**
     * Starts at 0, so row 0 is checked by default; a position past the end or negative checks no
     * row.
     */
    private int mSelectPoistion ;

    /**
     * Holds the given list itself; passing null makes getCount fail with a NullPointerException.
     */
    public SearchAddressListAdapter(Context context, List<PoiInfo> data) {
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
        // Positions double as ids, so an id does not follow a POI after setData swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // Only a freshly inflated row needs its child views looked up; reused rows get the
        // ViewHolder back from their tag.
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
