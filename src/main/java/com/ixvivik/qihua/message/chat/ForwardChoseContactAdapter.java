/*
 * Shows a department tree as a flat ListView list: expanding a department splices its users and
 * child departments in right after it, and collapsing takes them out again. The backing list mixes
 * Department and UserInfor objects. getView picks the row look and indentation by type. A row
 * click either toggles a department or hands a user to the registered listener. Row 0 is drawn as
 * a plain, unclickable heading and must be a Department, because it is cast without a check.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ForwardChoseContactAdapter extends BaseAdapter {

	/**
	 * List order is display order, and an expanded department's visible children sit directly
	 * after it.
	 */
	private ArrayList<Object> adapterData = new ArrayList<>();
	private Context context;
	private DBSevice dbSevice;
	private UserItemClickListener userItemClickListener;
	public interface UserItemClickListener {
		public void clickUserItem(UserInfor user);
	}
	public ForwardChoseContactAdapter(Context context, DBSevice dbSevice) {
		this.context = context;
		this.dbSevice = dbSevice;
	}

	/**
	 * Appends rather than replaces, so a second call adds the departments again; it does not call
	 * notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void setAllDataSource(ArrayList<Department> deptList) {
		adapterData.addAll(deptList);
	}

	public void setUserItemClickListener(UserItemClickListener userItemClickListener) {
		this.userItemClickListener = userItemClickListener;
	}
	@Override
	public int getCount() {
		return adapterData.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position , View convertView, ViewGroup parent) {
		ViewHolderCh vh = null;
		if (convertView == null) {
			vh = new ViewHolderCh();
			convertView= LayoutInflater.from(context).inflate(R.layout.item_single_chose_contact,null);
			vh.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao);
			vh.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
			vh.pName = (TextView) convertView.findViewById(R.id.pName);
			vh.child_post = (TextView) convertView.findViewById(R.id.child_post);
			vh.cName = (TextView) convertView.findViewById(R.id.cName);
			vh.cpost = (TextView) convertView.findViewById(R.id.cpost);
			vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolderCh) convertView.getTag();
		}
		Object object = adapterData.get(position);
		// The listener is cleared here because a recycled view may still carry one from a
		// department or user row.
		if (position == 0) {
			convertView.setPadding(15, 0, 0, 0);
			convertView.setOnClickListener(null);
			vh.sanjiao.setVisibility(View.GONE);
			vh.pName.setVisibility(View.VISIBLE);
			vh.ll.setVisibility(View.GONE);
			vh.pName.setText(((Department) object).Deptname);
		} else {
			if (object instanceof Department) {
				Department departmentx = (Department) object;
				configeDeptItem(vh, departmentx);
				// Indent grows with depth: a department with NODE 2 gets 2*20+15 = 55 px, while a
				// user at NODE 2 gets 2*30+15 = 75 px.
				convertView.setPadding(departmentx.NODE * 20 + 15, 0, 0, 0);
			} else if (object instanceof UserInfor) {
				UserInfor userInfor = (UserInfor) object;
				configeUserItem(vh, userInfor);
				convertView.setPadding(userInfor.NODE * 30 + 15, 0, 0, 0);
			}
			// The listener is rebuilt on every bind, so the captured position matches the list as
			// it was when this row was last drawn.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object object = adapterData.get(position);
					if (object instanceof Department) {
						Department department = (Department) object;
						if (!department.isexpd) {
							insertChild(department, position);
						} else {
							removeChild(department, position);
						}
					} else if(object instanceof UserInfor){
						if(userItemClickListener != null) {
                            userItemClickListener.clickUserItem((UserInfor)object);
						}
					}
				}
			});
		}
		return convertView;
	}

	private void configeDeptItem(ViewHolderCh vh, Department department) {
		vh.sanjiao.setVisibility(View.VISIBLE);
		vh.pName.setVisibility(View.VISIBLE);
		vh.ll.setVisibility(View.GONE);
		vh.pName.setText(department.Deptname);
		if (department.isexpd) {
			vh.sanjiao.setImageResource(R.drawable.tree_ex);
		} else {
			vh.sanjiao.setImageResource(R.drawable.tree_ec);
		}
	}
	private void configeUserItem(ViewHolderCh vh, UserInfor userInfor) {
		vh.sanjiao.setVisibility(View.GONE);
		vh.pName.setVisibility(View.GONE);
		vh.ll.setVisibility(View.VISIBLE);
		vh.cName.setText(userInfor.Name);
		vh.cpost.setText(userInfor.Position);
		// The department text is looked up from dbSevice by UserID each time the row is bound.
		vh.child_post.setText(dbSevice.getUserDeptStrAll(userInfor.UserID));
		Glide.with(QIhuaAPP.getInstance())
				.load(QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon)
				.placeholder(R.drawable.moren_icon)
				.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
				.into(vh.imgIcon);
	}
	/**
	 * Flips the flag, then inserts at position+1: first the users, skipping any with userstate 1,
	 * then the child departments. For example, a department at position 3 with two shown users and
	 * one child fills positions 4, 5 and 6. Users take NODE = department NODE + 1; child
	 * departments keep their own NODE and are reset to collapsed so they show the closed arrow.
	 */
	private void insertChild(Department department, int position) {
		department.isexpd = !department.isexpd;
		int insertIndex = position + 1;
		if (department.users != null && department.users.size() > 0) {
			for (UserInfor info : department.users) {
				if (info.userstate == 1)
					continue;
				info.NODE = department.NODE + 1;
				adapterData.add(insertIndex++, info);
			}
		}
		if (department.childDepts != null && department.childDepts.size() > 0) {
			for (Department v : department.childDepts) {
				v.isexpd = false;
				adapterData.add(insertIndex++, v);
			}
		}
		notifyDataSetChanged();
	}

	private void removeChild(Department department, int position) {
		department.isexpd = !department.isexpd;
		remove(department);
		notifyDataSetChanged();
	}

	/**
	 * Removes by equality and recurses into every child department whether or not it was expanded,
	 * so expanded grandchildren also leave the list and are reset to collapsed. Removing users
	 * that were skipped on insert finds nothing and changes nothing.
	 */
	private void remove(Department department) {
		if (department.users != null) {
			for (UserInfor info : department.users) {
				adapterData.remove(info);
			}
		}
		if (department.childDepts != null) {
			for (Department dt : department.childDepts) {
				dt.isexpd = false;
				adapterData.remove(dt);
				remove(dt);
			}
		}
	}

	class ViewHolderCh{
		ImageView sanjiao;
		ImageView imgIcon;
		LinearLayout ll;
		TextView pName,child_post;
		TextView  cName;
		TextView  cpost;
		
	}
}
