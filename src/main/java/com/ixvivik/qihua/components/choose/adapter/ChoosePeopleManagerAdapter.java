/*
 * Shows the chosen people as a list of section title rows and person rows that can be deleted. A
 * row whose user has IsSection set shows only its Name as a title. For other rows, tag 1 marks an
 * organization user shown with department and position, and any other tag is shown as a contact by
 * Account. The delete button reports the removal to the global OnChooseListener from ChooseHelper,
 * using a key format that depends on the type, then drops the row from the list it was given and
 * refreshes.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ChoosePeopleManagerAdapter extends BaseAdapter {

	private ArrayList<UserInfor> list;
	private Context context;

	public ChoosePeopleManagerAdapter(Context context, ArrayList<UserInfor> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position rather than the UserInfor at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.horiitem,
					null);
			holder.tv_title = (TextView) rowView.findViewById(R.id.tv_title);
			holder.imgIcon = (ImageView) rowView.findViewById(R.id.imgHeadDept);
			holder.txtName = (TextView) rowView.findViewById(R.id.txtNameDept);
			holder.txtContet = (TextView) rowView
					.findViewById(R.id.txtContetDept);
			holder.txtpost = (TextView) rowView.findViewById(R.id.txtpost);
			holder.delete = (ImageView) rowView.findViewById(R.id.deleteDept);
			holder.rlall = (RelativeLayout) rowView
					.findViewById(R.id.rlayoutall);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		final UserInfor user = list.get(position);

		// Section rows hide the whole person block, so a reused view never shows both the title
		// and the person.
		if (user.IsSection) {
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.rlall.setVisibility(View.GONE);
			holder.tv_title.setText(user.Name);
		} else {
			holder.tv_title.setVisibility(View.GONE);
			holder.rlall.setVisibility(View.VISIBLE);



			Glide.with(CoreApp.INSTANCE).load(CoreApp.getSeverUrl(user.user_icon) + user.user_icon).transform(new GlideCircleTransform(CoreApp.INSTANCE)).placeholder(R.drawable.moren_icon).into(holder.imgIcon);


			holder.txtName.setText(user.Name);
			// Organization users get their department path and a Position cut to 9 characters plus
			// "..."; contacts show their Account and an empty post line.
			if (user.tag == 1) {
				holder.txtContet.setText(CoreUtil.getInstance().getUserDeptStrAll(user.UserID));
				 if (user != null) {
					if (user.Position.length() > 9 ) {
						holder.txtpost.setText(user.Position.substring(0, 9)+ "...");
					} else {
						holder.txtpost.setText(user.Position);
					}
				}
			} else {
				holder.txtContet.setText(user.Account);
				holder.txtpost.setText("");
			}

			// Only rows with isChoosed set show the delete button.
			if (user.isChoosed)
				holder.delete.setVisibility(View.VISIBLE);
			else
				holder.delete.setVisibility(View.GONE);

			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ArrayList<String> chosenAccounts = new ArrayList<>();
					OnChooseListener.ChooseChangeType type;
					if (user.tag == 1) {
						type = OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_MANAGER_USER;
						// Organization users are keyed as UserID-user-Account, for example UserID
						// 42 with Account "abc" gives "42-user-abc"; contacts are keyed by their
						// Account alone.
						chosenAccounts.add(user.UserID + "-user-" + user.Account);
					} else {
						type = OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_MANAGER_CONTACT;
						chosenAccounts.add(user.Account);
					}
					ChooseHelper.getOnChooseListener().notifyChosenChange(chosenAccounts, false, type);

					// The listener is notified before the row is removed, and position is the one
					// captured when this row was bound.
					list.remove(list.get(position));
					notifyDataSetChanged();
				}
			});
		}
		return rowView;
	}

	/**
	 * Cached in the row's tag so a reused view skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imgIcon;
		ImageView delete;
		TextView txtName;
		TextView txtContet;
		TextView txtpost;
		TextView tv_title;
		RelativeLayout rlall;

	}

}
