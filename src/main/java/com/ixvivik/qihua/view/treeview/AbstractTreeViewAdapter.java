/*
 * Base ListView adapter that draws a tree as the flat row list held by a TreeStateManager. Rows
 * come from the manager's node list, and observer registration is forwarded to the manager so its
 * change notifications refresh the list. A row click runs handleItemClick, which asks the manager
 * to expand or collapse and then flips the node's expanded flag. Subclasses supply the row layout,
 * the view holder and the per-row binding.
 */
package com.ixvivik.qihua.view.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
	public TreeStateManager<T> treeStateManager;
	public Context context;

	public AbstractTreeViewAdapter(Context context, TreeStateManager<T> treeStateManager) {
		this.context = context;
		this.treeStateManager = treeStateManager;
	}

	@Override
	public int getCount() {
		return treeStateManager.getNodeCount();
	}

	@Override
	public TreeNode<T> getItem(int position) {
		return treeStateManager.getNodeList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse their tag as the holder; only freshly inflated rows call
		// initViewHolder.
		View treeNodeView = convertView;
		Object holder;
		if (treeNodeView == null) {
			treeNodeView = LayoutInflater.from(context).inflate(getItemResource(), null);
			holder = initViewHolder(treeNodeView);
			treeNodeView.setTag(holder);
		} else {
			holder = treeNodeView.getTag();
		}
		// Padding is reset on every bind, so a recycled row never keeps another level's indent.
		treeNodeView.setPadding(calculateIndentation(getItem(position)), 0, 0, 0);
		configView(position, treeNodeView, holder);
		// A new listener on each bind captures the current position, so a recycled row never acts
		// on the position it had before.
		treeNodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleItemClick(position);
			}
		});
		return treeNodeView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {
		// Observers go to the manager instead of BaseAdapter's own list, so notifyDataSetChanged
		// on this adapter reaches none of them; refreshes come from the manager.
		treeStateManager.registerDataSetObserver(dataSetObserver);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
		treeStateManager.unregisterDataSetObserver(dataSetObserver);
	}

	// 如果点击的是一个可扩展的Item就扩展或者收缩此Item
	public void handleItemClick(final int position) {
		TreeNode<T> treeNode = getItem(position);
		if (treeNode.isExpandable()) {
			// The flag is read before the manager call and flipped after it, so an open node
			// collapses and a closed one expands. Nodes whose expandable flag is false ignore
			// clicks.
			if (treeNode.isExpanded()) {
				treeStateManager.collapse(position, treeNode);
			} else {
				List<TreeNode<T>> childList = treeNode.getChildren();
				treeStateManager.expand(position, childList);
			}
			// 每次展开或者收缩Item都要重新改变当前项的位置的状态
			treeNode.setExpanded(!treeNode.isExpanded());
		}
	}

	public int calculateIndentation(TreeNode<T> child) {
		// Indent is level times 20 plus 15 pixels: level 0 gives 15 and level 2 gives 55.
		return child.getLevel() * 20 + 15;
	}

	public abstract Object initViewHolder(View convertView);

	protected abstract void configView(final int position, View convertView, Object holder);

	protected List<TreeNode<T>> getChildNode(TreeNode<T> topNode) {
		return null;
	}


	public abstract int getItemResource();
}
