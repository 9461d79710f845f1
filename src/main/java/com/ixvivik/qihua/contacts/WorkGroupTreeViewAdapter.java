/*
 * Tree adapter that draws each department as a row with its name, forwards clicks to a
 * WrokGroupAdapterOnitem and highlights one selected department. The selection is kept as a string
 * ID. setSelectedId stores it and refreshes the TreeStateManager, so getBackgroundDrawable colours
 * the selected node and its direct children. setParentExpandDirectChildrenView collapses the
 * children of each visible node outside a given list.
 */
package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Department;

import java.util.ArrayList;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public class WorkGroupTreeViewAdapter extends AbstractTreeViewAdapter<Department>
{

	private WrokGroupAdapterOnitem woAdapterOnitem;
	/**
	 * DeptID as text, compared with node IDs as text; null means nothing is highlighted.
	 */
	private String selectedID;

	public WorkGroupTreeViewAdapter(Activity activity,
			TreeStateManager<Department> treeStateManager, int numberOfLevels,
			WrokGroupAdapterOnitem woAdapterOnitem) {
		super(activity, treeStateManager, numberOfLevels,false);
		this.woAdapterOnitem = woAdapterOnitem;
	}

	
	
	public void setSelectedId(String selectId2) {
		selectedID = selectId2;
		TreeStateManager<Department> manager = getManager();
		if(manager != null){
			// Refreshing the manager redraws the rows so that the new background is applied.
			manager.refresh();
		}
	}


	public void setParentExpandDirectChildrenView(String selectId2, ArrayList<Department> ar){

		try {

		TreeStateManager<Department> manager = getManager();
		// Only the ID's nullness is checked; its value is not used.
		if(manager != null && selectId2 != null){
			// Walks the rows visible now; getTreeId gives the node whose children are collapsed.
			for(int i =0; i<getCount(); i++){
				String  id = getTreeNodeInfo(i).getId().DeptID+"";
				if(!isdeptidinlist(id,ar)){
					manager.collapseChildren(getTreeId(i));
				}
			}

		}
		if(manager != null){
			manager.refresh();
		}
		}
		catch (Exception e)
		{
			
		}
	}

	private boolean isdeptidinlist(String id, ArrayList<Department> ar)
	{
		boolean isrt=false;
		// Linear scan by DeptID text; with an empty list, every node counts as absent.
		for(Department dept:ar)
		{
			if(id.equals(dept.DeptID+""))
			{
				isrt=true;
				break;
			}
		}
		return isrt;
	}

	@Override
	public View getNewChildView(final RelativeLayout context, final View view, TreeNodeInfo<Department> treeNodeInfo)
	{
		LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.tree_view_item,
				null);
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public View updateView(final View view, final TreeNodeInfo<Department> treeNodeInfo)
	{
		Department department = treeNodeInfo.getId();
		TextView textView = (TextView) view.findViewById(R.id.tree_view_item_name);
		textView.setText(department.Deptname);
		return view;
	}

	@Override
	public void handleItemClick(final View view, final Object id) {

		final Department department = (Department) id;
		// The listener is told first, so the user load starts before the base class handles the
		// click and the highlight moves.
		woAdapterOnitem.WorkOnItem(department);
		super.handleItemClick(view, id);
		setSelectedId(department.DeptID+"");
	}

	@Override
	public Drawable getBackgroundDrawable(final TreeNodeInfo<Department> treeNodeInfo) {

		// A node is highlighted when it is the selected department or its ParentID matches it.
		// With selectedID "12", department 12 and each child of 12 are coloured.
		if(selectedID != null && (selectedID.equals(treeNodeInfo.getId().ParentID+"") || (selectedID.equals(treeNodeInfo.getId().DeptID+""))) )
		{
			return getActivity().getResources().getDrawable(R.color.workgroup_left_selected_color);
		} else {
			return getActivity().getResources().getDrawable(R.color.white);
		}
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item ID.
		return position;
	}
}
