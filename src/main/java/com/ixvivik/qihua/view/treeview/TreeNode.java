/*
 * Node of a generic tree with an id, a tag, a parent link, a depth level and a linked list of
 * children. Callers set the expandable, expanded, checked and enable flags. TreeStateManagerImpl
 * reads these flags when flattening, collapsing and checking, and uses the tag as the key of its
 * checked map. Nodes are Serializable, so serializing one reaches everything linked through parent
 * and children, including each id.
 */
package com.ixvivik.qihua.view.treeview;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TreeNode<T> implements Serializable{
        //次Item是否可以扩张，或者收缩。即拥有子项的Item是可扩展的、、
        public boolean expandable;

        // 用来命名，以区分每个结点。——路径名字
        public String tag;

        //用来记录结点id。
        public T id;

        //用来记录结点本身的状态——收缩或者扩展。“+”、、“-”标识
        public boolean expanded;

        // 记录此结点的父结点
        public TreeNode<T> parent;

        //记录此结点的level
        public int level;

        //通过这个List(LinkedList)来记录此子项的孩子队列
        public List<TreeNode<T>> children=new LinkedList<>();

        // 记录此结点是否被选中
        public boolean checked;

        // 记录此结点能不能被选中
        public boolean enable = true;


        /**
         * Builds the child with this node as parent and one level deeper, so a child of the level
         * -1 root lands at level 0, then appends it.
         */
        public synchronized TreeNode<T> add(T id, String tag,boolean checked){
            TreeNode<T> child = new TreeNode<>(id, this, this.getLevel() + 1,checked);
            child.tag = tag;
            children.add(child);
            return child;
        }

        /**
         * Appends the given nodes as they are: unlike add, it sets neither their parent nor their
         * level, so the caller must have set both.
         */
        public synchronized void addChildrenList(List<TreeNode<T>> children) {
            this.children.addAll(children);
        }

        public synchronized void clearChildren(){
            children.clear();
        }

        /**
         * Leaves expandable and expanded false and tag null; add sets the tag right after
         * construction.
         */
        public TreeNode(T id,TreeNode<T> parent,int level,boolean checked){
            this.id=id;
            this.parent=parent;
            this.level=level;
            this.checked = checked;

        }
    //-----------------------------get()-----------------------------------
    public T getId() {
        return id;
    }

    public TreeNode<T> getParent() {
        return parent;
    }
    public int getLevel() {
        return level;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    //-----------------------------set()-----------------------------------

    public void setId(T id) {
        this.id = id;
    }

    public void setParent(TreeNode<T> parent) {
        this.parent = parent;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Replaces the list reference itself, so later adds and clears act on the caller's list.
     */
    public void setChildren(List<TreeNode<T>> children) {
        this.children = children;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * True only when there is at least one child and every child is checked. A childless node
     * returns false. Example: children checked, unchecked, checked stop at the second and return
     * false.
     */
    public boolean isAllChildrenChecked() {
        if (children == null || children.size() == 0) {
            return false;
        }
        boolean allChecked = true;
        for (TreeNode<T> treeNode : children) {
            if (!treeNode.isChecked()) {
                allChecked = false;
                break;
            }
        }
        return allChecked;
    }
}
