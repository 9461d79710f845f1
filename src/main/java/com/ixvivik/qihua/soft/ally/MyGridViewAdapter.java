/*
 * Binds Usershow entries to grid cells, each showing the picture loaded with Glide plus the name,
 * duty and company, with the label always hidden. The picture height is computed once from the
 * screen width in the constructor and applied on every bind. setData swaps in a new list and
 * refreshes the grid.
 */
package com.ixvivik.qihua.soft.ally;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.ToolUtils;

import java.util.ArrayList;

/**
 * 盟友风采gridview绑定adapter
 *
 */
public class MyGridViewAdapter extends BaseAdapter { // 自定义基本适配者类

	private LayoutInflater mInflater;
	private ArrayList<Usershow> data = new ArrayList<Usershow>();
	private Context mContext;

	public MyGridViewAdapter(Context context, ArrayList<Usershow> list) {
		this.mContext = context;
		this.data = list;
		// Cell width for two columns: with a 1080-pixel screen and dip2px(context, 30) returning
		// 90, imageW is (1080 - 90) / 2 = 495.
		imageW=(ToolUtils.getScreenWidth(context)-DataTools.dip2px(context, 30))/2;
	}

	public void setData(ArrayList<Usershow> list) {
		this.data = list;
		this.notifyDataSetChanged();
	}

	/**
	 * This initializer runs before the constructor body, so the constructor's value replaces the
	 * 0.
	 */
	int imageW=0;
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid then asks for no views.
		return data == null ? 0 : data.size();
	}

	float scale=1f;
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A layout is inflated only when there is no recycled view; otherwise the old cell is
		// rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ally_item, parent,
					false);		 
		}
		ImageView imageHead = BaseViewHolder.get(convertView,
				R.id.ally_imageHead);
		TextView name = BaseViewHolder.get(convertView, R.id.ally_name);
		TextView post = BaseViewHolder.get(convertView, R.id.ally_position);
		TextView company = BaseViewHolder.get(convertView, R.id.ally_company);
		TextView label = BaseViewHolder.get(convertView, R.id.label);
		final Usershow mUsershow = data.get(position);	
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageHead.getLayoutParams();
		// Height is imageW times scale; with scale 1 and imageW 495 the picture box is 495 pixels
		// tall, and FIT_XY stretches the image to fill it.
		p.height=(int) (imageW*scale);
		imageHead.setScaleType(ImageView.ScaleType.FIT_XY);
		// The load address is the prefix from getSeverUrl for this picture followed by the picture
		// path; the placeholder shows while loading.
		Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(mUsershow.pictrue)+mUsershow.pictrue).placeholder(R.drawable.mengyoufengcai1).into(imageHead);
		name.setText(mUsershow.username);
		post.setText(mUsershow.duty);
		company.setText(mUsershow.compname);
		label.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
