/*
 * Keeps a complete tree under a hidden level -1 root, plus a flat list of the rows currently
 * shown, which AbstractTreeViewAdapter reads by position. expand inserts a node's children after
 * its row, and collapse removes the deeper rows that follow it. Checking and unchecking walk up
 * through parents and down through children, recording checked nodes in a map keyed by tag. Each
 * change ends in internalDataSetChanged, which calls onChanged on every registered observer;
 * setTopNodeList posts that call to the main thread. getTempChosenSize rebuilds a second map from
 * a node's descendants and returns its size.
 */
package com.ixvivik.qihua.view.treeview;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TreeStateManagerImpl<T> implements TreeStateManager<T> {


    // 此为根节点，，由topNode衍生的树是完整的，包含了全部的子节点
    private final TreeNode<T> topNode = new TreeNode<>(null, null, -1,false);

    //显示在ListView中的Item集合
    private List<TreeNode<T>> nodeListCache = new ArrayList<>();

    //记录所有被选中的节点
    private final LinkedHashMap<String, TreeNode<T>> checkedNodes = new LinkedHashMap<>();

    //记录临时选中的End节点
    private final LinkedHashMap<String, TreeNode<T>> tempChosenNodes = new LinkedHashMap<>();

    // DataSetObservers
    private final transient Set<DataSetObserver> observers = new HashSet<>();

    //使序列管理器的所有观察者知悉数据发生了变化--了解就行--了解就行--了解就行
    public void internalDataSetChanged() {
        // Observers run on the calling thread: setTopNodeList routes its call through the main
        // looper, while expand, collapse and dealChecked call it directly.
        synchronized (this) {
            for (DataSetObserver observer : observers) {
                observer.onChanged();
            }
        }
    }

    //expand进行展开的操作
    //position在list-view中要展开的点的位置（处理起来要方便）。instruct是即将被扩展的子节点集合
    @Override
    public void expand(int position, List<TreeNode<T>> instruct) {
        // No-op on null. The children go right after the parent's row; example: rows [A, B] with A
        // at 0 and children [a1, a2] become [A, a1, a2, B]. Nothing checks whether the node is
        // already open, so the caller must track expanded state, as the adapter's click handler
        // does.
        if (instruct == null) return;
        //list-view上记录节点的一个集合
        final List<TreeNode<T>> treeNodes = nodeListCache;
        // 树上的子节点一个一个的加入list-view中
        treeNodes.addAll(position + 1, instruct);
        internalDataSetChanged();
    }

    //collapse进行收缩操作，已经被扩张的下层也会被收缩
    @Override
    public void collapse(int position, TreeNode<T> instruct) {
        if (instruct == null) return;

        //获取此节点的level
        final int disLev = instruct.getLevel();

        final List<TreeNode<T>> treeNodes = nodeListCache;

        //收缩前list-view中的大小
        final int beforeExpandNodeCnt = treeNodes.size();

        // TreeNode does not override equals, so removeAll below drops rows by object identity.
        List<TreeNode<T>> discardedItems = new LinkedList<>();


        //从此位置之后，所有层次更深的节点都要加入到discardedItems中
        for (int i = position + 1; i < beforeExpandNodeCnt; ++i) {
            TreeNode<T> item = treeNodes.get(i);

            //如果item的层次仍然大于instruct的层次，，然后将其加入到待删除队列中
            if (disLev < item.getLevel())
                discardedItems.add(item);
            else
                break;
            //如果item还是可以展开的，执行收缩操作
            if (item.expandable) {
                // Descendants are marked closed as they leave the list, so reopening the parent
                // shows only its direct children, and clicking them expands rather than collapses.
                item.expanded = false;
            }
        }
        //删除list-view上的这一组节点
        treeNodes.removeAll(discardedItems);
        discardedItems.clear();

        internalDataSetChanged();
    }



    @Override
    public List<TreeNode<T>> getNodeList() {
        return nodeListCache;
    }

    @Override
    public int getNodeCount() {
        return nodeListCache.size();
    }

    /**
     * Stamps the given id onto the shared root and returns it. Callers build the tree by calling
     * add on it, which gives level-0 children because the root sits at level -1.
     */
    public TreeNode<T> getTopNode(T role) {
        topNode.setId(role);
        return topNode;
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void dealChecked(TreeNode<T> treeNode, boolean check) {
        if (check) {
            dealChecked(treeNode);
        } else {
            dealUnchecked(treeNode);
        }
    }


    /**
     * Order: the node, then ancestors whose children are now all checked, then the whole subtree,
     * then one observer notification.
     */
    private void dealChecked(TreeNode<T> treeNode) {
        treeNode.setChecked(true);
         addToCheckedNodes(treeNode.tag, treeNode);
        setParentChecked(treeNode);
        setChildChecked(treeNode);
        internalDataSetChanged();
    }

    /**
     * Climbs only while each parent has every child checked; the first parent with an unchecked
     * child stops the climb. The root itself can be reached and checked.
     */
    private void setParentChecked(TreeNode<T> treeNode) {
        TreeNode<T> parentNode = treeNode.getParent();
        if (parentNode != null && parentNode.isAllChildrenChecked()) {
            parentNode.setChecked(true);
            addToCheckedNodes(parentNode.tag, parentNode);
            setParentChecked(parentNode);
        }
    }

    /**
     * Checks every descendant, including ones whose enable flag is false, unlike
     * setChildUnchecked.
     */
    private void setChildChecked(TreeNode<T> treeNode) {
        List<TreeNode<T>> children = treeNode.getChildren();
        for (TreeNode<T> child : children) {
            child.setChecked(true);
            addToCheckedNodes(child.tag, child);
            setChildChecked(child);
        }
    }

    @Override
    public int getTempChosenSize(TreeNode<T> treeNode) {
        // Rebuilds tempChosenNodes from scratch before counting, so each call reflects the current
        // tree and checked set.
        setTempChosenNode(treeNode);
        return tempChosenNodes.size();
    }

    private void setTempChosenNode(TreeNode<T> treeNode) {
        tempChosenNodes.clear();
        // A node that is expandable or has children contributes its descendants; a plain leaf
        // counts only itself, giving 1.
        if (treeNode.expandable || treeNode.getChildren().size() != 0) {
            addChildNodeToTemp(treeNode);
        } else {
            tempChosenNodes.put(treeNode.tag, treeNode);
        }
    }

    private void addChildNodeToTemp(TreeNode<T> treeNode) {
        List<TreeNode<T>> children = treeNode.getChildren();
        for (TreeNode<T> child : children) {
            // Expandable children and children already in checkedNodes are descended into rather
            // than counted; other children are counted. Example: a node with an unchecked leaf L1
            // and a checked leaf L2 yields only L1, so the size is 1.
            if (child.expandable || checkedNodes.containsKey(child.tag)) {
                addChildNodeToTemp(child);
            } else {
                tempChosenNodes.put(child.tag, child);
            }
        }
    }

    private void addChosenNodeToTemp() {
        Set<String> strings = checkedNodes.keySet();
        for (String s : strings) {
            TreeNode<T> node = checkedNodes.get(s);
            if (!node.expandable){
                tempChosenNodes.remove(node.tag);
            }
        }
    }

    private void dealUnchecked(TreeNode<T> treeNode) {
        treeNode.setChecked(false);
        removeFromCheckedNodes(treeNode.tag);
        setParentUnChecked(treeNode);
        setChildUnchecked(treeNode);
        internalDataSetChanged();
    }

    private void setParentUnChecked(TreeNode<T> treeNode) {
        // Unlike checking, unchecking clears every ancestor up to the root unconditionally, since
        // a parent cannot stay fully checked once one child is not.
        if (treeNode == null || treeNode.getParent() == null) {
            return;
        }
        treeNode.getParent().setChecked(false);
        removeFromCheckedNodes(treeNode.getParent().tag);
        setParentUnChecked(treeNode.getParent());
    }

    private void setChildUnchecked(TreeNode<T> treeNode) {
        List<TreeNode<T>> children = treeNode.getChildren();
        for (TreeNode<T> child : children) {
            // Children whose enable flag is false keep their checked state, and their subtrees are
            // skipped entirely.
            if (!child.enable ) {
                continue;
            }

            child.setChecked(false);
            removeFromCheckedNodes(child.tag);
            setChildUnchecked(child);
        }
    }

    @Override
    public void setTopNodeList() {//用topNode及其子节点重置list-view中的节点
        // Rebuilds the visible rows as the root followed by its direct children, dropping any
        // expanded rows.
        if (nodeListCache == null) {
            nodeListCache = new ArrayList<>();
        }
        nodeListCache.clear();
        nodeListCache.add(topNode);
        nodeListCache.addAll(topNode.getChildren());

        //Looper.getMainLooper()使Handler对象与主程序的Looper关联
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                internalDataSetChanged();
            }
        });
    }

    /**
     * 存放最终选择的节点，
     * */
    public void addToCheckedNodes(String key, TreeNode<T> treeNode) {
        // Keyed by tag, so two nodes sharing a tag overwrite each other, and a node with a null
        // tag goes under the null key.
        checkedNodes.put(key, treeNode);
    }

    public void removeFromCheckedNodes(String key) {
        checkedNodes.remove(key);
    }

    @Override
    public LinkedHashMap<String, TreeNode<T>> getAllCheckedNodes() {
        return checkedNodes;
    }
}
