/*
 * Feeds the contacts ListView from a NameNode list shared with its owner by reference, so the
 * owner refills that list and calls notifyDataSetChanged. Each row gets a round avatar, the name
 * and a department path cut to two levels. The first row of each letter group also shows a letter
 * header. Department text is read from the database once per node and cached on it. The call
 * button asks the hosting fragment for CALL_PHONE with request code 10 when that is needed, and
 * otherwise opens a call popup for the user reloaded by ID.
 */
package com.ixvivik.qihua.contacts.names;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MakeCallPopupWindow;

import java.util.ArrayList;

public class NamesAdapter extends BaseAdapter{
	private Context context;
	private DBSevice dbSevice;
	/**
	 * The same list instance the fragment holds; its order decides where headers appear and what
	 * getPositionForSection returns.
	 */
	private ArrayList<NameNode> nameNodes;
	private MakeCallPopupWindow makeCallPopupWindow;
	private Fragment mFragment;

	public NamesAdapter(Context context, Fragment mFragment, ArrayList<NameNode> nameNodes,DBSevice dbSevice) {
		this.context = context;
		this.mFragment = mFragment;
		this.nameNodes = nameNodes;
		this.dbSevice = dbSevice;
		// One popup is created per adapter and reused by every row's call button.
		makeCallPopupWindow = new MakeCallPopupWindow(context, QihuaJni.getInstance(QIhuaAPP.getInstance()));
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return nameNodes == null ? 0 : nameNodes.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position, not the NameNode; callers index nameNodes themselves, as
		// NamesFragment.onItemClick does.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Recycled rows take their ViewHolder from the tag, so the findViewById lookups run only
		// when a row is first inflated.
		if (view == null) {

			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_names, null);

			viewHolder.names_item_character = (TextView) view.findViewById(R.id.names_item_character);
			viewHolder.names_item_avatar = (ImageView) view.findViewById(R.id.names_item_avatar);
			viewHolder.names_item_name = (TextView) view.findViewById(R.id.names_item_name);
			viewHolder.names_item_position = (TextView) view.findViewById(R.id.names_item_position);
			viewHolder.names_item__call = (ImageView) view.findViewById(R.id.names_item__call);
			view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) view.getTag();

		final NameNode nameNode = nameNodes.get(i);

		configView(viewHolder, nameNode, i);

		// The listener is set again on every bind, because a recycled row would otherwise keep a
		// closure over an earlier position's nameNode.
		viewHolder.names_item__call.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						// Code 10 must match the check in
						// NamesFragment.onRequestPermissionsResult; this click is dropped, so the
						// user taps again after granting.
						mFragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},10);
						return;
					}
				}
				// The user is read again by ID instead of taken from the node, so the popup gets
				// the record as it is stored now.
				UserInfor user=dbSevice.getUserInfor(nameNode.userInfor.UserID);
				makeCallPopupWindow.showMakeCallPopup(v,user);
			}
		});

		return view;
	}

	static class ViewHolder {

		TextView names_item_character;
		ImageView names_item_avatar;
		TextView names_item_name;
		TextView names_item_position;
		ImageView names_item__call;
	}

	private void configView(ViewHolder viewHolder, NameNode nameNode, int i) {
		// The URL is the server prefix returned for the icon value, followed by the icon value
		// itself; the default icon shows while the image loads.
		Glide.with(QIhuaAPP.getInstance())
				.load(QIhuaAPP.getSeverUrl(nameNode.userInfor.user_icon) + nameNode.userInfor.user_icon).
				placeholder(R.drawable.moren_icon).
				transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
				.into(viewHolder.names_item_avatar);
		viewHolder.names_item_name.setText(nameNode.userInfor.Name);
		// Caches the department on the node after the first bind, so later scrolling skips the
		// database; a lookup that gives an empty string is repeated on each bind.
		if (TextUtils.isEmpty(nameNode.deptStr)) {
			nameNode.deptStr = getDeptStr(dbSevice.getUserDeptStrAll(nameNode.userInfor.UserID));
		}
		viewHolder.names_item_position.setText(nameNode.deptStr);

		if (isFirstSection(nameNode, i)) {
			viewHolder.names_item_character.setVisibility(View.VISIBLE);
			viewHolder.names_item_character.setText(nameNode.letter);
		} else {
			viewHolder.names_item_character.setVisibility(View.GONE);
		}
	}

	public String getDeptStr(String s) {
		// Keeps the first two levels of an arrow-separated path: "A->B->C" becomes "A->B", and a
		// string without "->" is returned unchanged.
		String temp[] = s.split("->");
		if (temp.length >= 2) {
			return temp[0] + "->" + temp[1];
		} else {
			return s;
		}
	}

	public int getPositionForSection(String letter) {
		// Returns the first row whose letter matches, which is the group start while same-letter
		// rows stay together; gives -1 when no row has that letter.
		for (int i = 0; i < nameNodes.size(); i++) {
			NameNode node = nameNodes.get(i);
			if (node.letter.equals(letter)) {
				return i;
			}
		}
		return -1;
	}

	private boolean isFirstSection(NameNode nameNode, int position) {
		// A header shows on row 0 and wherever the letter differs from the row above: letters A,
		// A, B give headers at positions 0 and 2.
		if (position == 0) return true;
		NameNode node = nameNodes.get(position - 1);
		if (!nameNode.letter.equals(node.letter)) return true;
		return false;
	}
}
