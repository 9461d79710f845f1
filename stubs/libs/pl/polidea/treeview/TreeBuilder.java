/* Stand-in for the tree-view library pl.polidea.treeview (a modified copy in the original app; no registry serves it):
   TreeBuilder, as its callers use it. Builds a tree from nodes given in pre-order with their levels. */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;
    /** 当前路径：path.get(k) 是最近加入的第 k 层节点。 */
    private final List<T> path = new ArrayList<>();

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /** 清空树。 */
    public void clear() {
        manager.clear();
        path.clear();
    }

    /**
     * 按先序依次加节点：level 0 为顶层；level n 的节点挂在最近加入的第 n-1 层节点下。
     * 层级比上一个节点深出不止一层时，按深一层处理。
     */
    public void sequentiallyAddNextNode(T id, int level) {
        if (level < 0) {
            level = 0;
        }
        if (level > path.size()) {
            level = path.size();
        }
        T parent = level == 0 ? null : path.get(level - 1);
        manager.addChild(parent, id);
        while (path.size() > level) {
            path.remove(path.size() - 1);
        }
        path.add(id);
    }
}
