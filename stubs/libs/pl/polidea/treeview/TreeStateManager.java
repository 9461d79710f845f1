/* Stand-in for the tree-view library pl.polidea.treeview (a modified copy in the original app; no registry serves it):
   TreeStateManager, as its callers use it (refresh, collapseChildren) plus what TreeBuilder and the adapter need. */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

/** 树的结构和展开状态。 */
public interface TreeStateManager<T> {

    /** 通知观察者（适配器）重画。 */
    void refresh();

    /** 收起该节点：它的所有后代都隐藏，并且后代也都记为收起。 */
    void collapseChildren(T id);

    /** 展开该节点：显示它的直接子节点（子节点保持各自的收起状态）。 */
    void expandDirectChildren(T id);

    /** 加一个节点，parent 为 null 时是顶层节点；新节点默认展开。 */
    void addChild(T parent, T child);

    /** 删掉所有节点。 */
    void clear();

    /** 当前看得见的节点，按先序排列。 */
    List<T> getVisibleList();

    TreeNodeInfo<T> getNodeInfo(T id);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
