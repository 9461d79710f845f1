/*
 * Contract for a tree's flattened visible rows: expanding and collapsing them, checking nodes with
 * propagation, and notifying DataSetObservers of changes.
 */
package com.ixvivik.qihua.view.treeview;

import android.database.DataSetObserver;

import java.util.List;
import java.util.Map;

/**
 *
 * 此类用来调整BaseTreeViewAdapter，，，意思是，，此类是对BaseTreeViewAdapter又攒了一层
 * 此类是用来实现对树的Item的各种状态的调整——收缩、扩展、selected。。。各类属性的管理
 *
 */
public interface TreeStateManager<T> {
	// 节点展开,position是instruct指向的位置,instruct的后继节点作为子节点集合将要展开的
	void expand(int position, List<TreeNode<T>> instruct);



	// 节点收缩,position是instruct指向的位置
	void collapse(int position, TreeNode<T> instruct);



	/**
	 * 获取节点缓存
	 *
	 * @return tree node
	 */
	List<TreeNode<T>> getNodeList();


	/**
	 * 获取节点缓存大小
	 *
	 * @return size of cache
	 */
	int getNodeCount();



	/**
	 * 注册节点DataSet观察器
	 *
	 * @param observer
	 */
	void registerDataSetObserver(DataSetObserver observer);



	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Checks or unchecks a node and carries the change to related nodes.
	 */
	void dealChecked(TreeNode<T> treeNode, boolean check);

	/**
	 * Resets the visible rows to the tree's top level.
	 */
	void setTopNodeList();

	/**
	 * Map from tag to each checked node.
	 */
	Map<String, TreeNode<T>> getAllCheckedNodes();

	int getTempChosenSize(TreeNode<T> treeNode);

}
