/* Stand-in for the tree-view library pl.polidea.treeview (a modified copy in the original app; no registry serves it):
   TreeNodeInfo, as its callers use it. What the adapter knows about one visible node. */
package pl.polidea.treeview;

public class TreeNodeInfo<T> {

    private final T id;
    private final int level;
    private final boolean withChildren;
    private final boolean expanded;

    public TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.expanded = expanded;
    }

    /** 节点对象本身。 */
    public T getId() {
        return id;
    }

    /** 层级，顶层为 0。 */
    public int getLevel() {
        return level;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public String toString() {
        return "TreeNodeInfo[id=" + id + ", level=" + level + ", withChildren=" + withChildren
                + ", expanded=" + expanded + "]";
    }
}
