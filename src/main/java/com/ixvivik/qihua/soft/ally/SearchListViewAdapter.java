/*
 * Binds search results to list rows showing a round avatar, the name, duty, company and industry
 * names. It holds the caller's list, and setData swaps that list and refreshes the rows.
 */
package com.ixvivik.qihua.soft.ally;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

 /**
	 * 盟友风采搜索listview绑定adapter
	 *
	 */
public class SearchListViewAdapter extends BaseAdapter { // 自定义基本适配者类

	private LayoutInflater mInflater;
	private ArrayList<Usershow> data = new ArrayList<Usershow>();
	private Context context;
	
	public SearchListViewAdapter(Context context, ArrayList<Usershow> list) {
		this.context = context;
		this.data = list;
	}

	public void setData(ArrayList<Usershow> list) {
		this.data = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ally_search_listview_item, parent,false);	 
		}
		ImageView imageHead = BaseViewHolder.get(convertView,R.id.flow_imgHead);
		TextView name = BaseViewHolder.get(convertView, R.id.txtName);
		TextView post = BaseViewHolder.get(convertView, R.id.post);
		TextView company = BaseViewHolder.get(convertView, R.id.company);
		TextView label = BaseViewHolder.get(convertView, R.id.label);
		ImageView arrow = BaseViewHolder.get(convertView, R.id.arrow);
		final Usershow mUsershow = data.get(position);	
		
		// Same address scheme as the grid, but the avatar is cropped round by GlideCircleTransform
		// and uses a different placeholder.
		Glide.with(QIhuaAPP.getInstance())
		.load(QIhuaAPP.getSeverUrl(mUsershow.pictrue)+mUsershow.pictrue)
		.placeholder(R.drawable.moren_icon)
		.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
		.into(imageHead);

		name.setText(mUsershow.username);
		post.setText(mUsershow.duty);
		company.setText(mUsershow.compname);
		// Replaces each "、" with a space in the stored entry itself, e.g. "金融、地产" becomes "金融 地产";
		// later binds find nothing left to replace.
		mUsershow.industryname=mUsershow.industryname.replaceAll("、", " ");
		label.setText(mUsershow.industryname);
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
