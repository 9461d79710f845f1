/* Stand-in for the tree-view library pl.polidea.treeview (a modified copy in the original app; no registry serves it):
   InMemoryTreeStateManager, as its callers use it. Keeps the whole tree in memory. */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private static final class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<>();
        boolean expanded = true;

        Node(T id, Node<T> parent) {
            this.id = id;
            this.parent = parent;
            this.level = parent == null ? 0 : parent.level + 1;
        }
    }

    private final Map<T, Node<T>> nodes = new HashMap<>();
    private final List<Node<T>> roots = new ArrayList<>();
    private final List<DataSetObserver> observers = new ArrayList<>();
    private List<T> visibleCache;

    public InMemoryTreeStateManager() {
    }

    @Override
    public void addChild(T parent, T child) {
        if (child == null) {
            throw new IllegalArgumentException("node must not be null");
        }
        synchronized (this) {
            // An id already in the tree gives IllegalArgumentException in this stub, where the
            // library throws its own NodeAlreadyInTreeException.
            if (nodes.containsKey(child)) {
                throw new IllegalArgumentException("node already in the tree: " + child);
            }
            Node<T> p = parent == null ? null : nodes.get(parent);
            if (parent != null && p == null) {
                throw new IllegalArgumentException("parent not in the tree: " + parent);
            }
            Node<T> n = new Node<>(child, p);
            if (p == null) {
                roots.add(n);
            } else {
                p.children.add(n);
            }
            nodes.put(child, n);
            visibleCache = null;
        }
        notifyObservers();
    }

    @Override
    public void clear() {
        synchronized (this) {
            nodes.clear();
            roots.clear();
            visibleCache = null;
        }
        notifyObservers();
    }

    @Override
    public void collapseChildren(T id) {
        synchronized (this) {
            Node<T> n = nodes.get(id);
            if (n == null) {
                throw new IllegalArgumentException("node not in the tree: " + id);
            }
            collapse(n);
            visibleCache = null;
        }
        notifyObservers();
    }

    private void collapse(Node<T> n) {
        n.expanded = false;
        for (Node<T> c : n.children) {
            collapse(c);
        }
    }

    @Override
    public void expandDirectChildren(T id) {
        synchronized (this) {
            Node<T> n = nodes.get(id);
            if (n == null) {
                throw new IllegalArgumentException("node not in the tree: " + id);
            }
            n.expanded = true;
            visibleCache = null;
        }
        notifyObservers();
    }

    @Override
    public synchronized List<T> getVisibleList() {
        if (visibleCache == null) {
            List<T> out = new ArrayList<>();
            for (Node<T> r : roots) {
                addVisible(r, out);
            }
            visibleCache = out;
        }
        return visibleCache;
    }

    private void addVisible(Node<T> n, List<T> out) {
        out.add(n.id);
        if (n.expanded) {
            for (Node<T> c : n.children) {
                addVisible(c, out);
            }
        }
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> n = nodes.get(id);
        // An unknown id gives IllegalArgumentException here, where the library throws its own
        // NodeNotInTreeException.
        if (n == null) {
            throw new IllegalArgumentException("node not in the tree: " + id);
        }
        return new TreeNodeInfo<>(n.id, n.level, !n.children.isEmpty(), n.expanded);
    }

    @Override
    public void refresh() {
        synchronized (this) {
            visibleCache = null;
        }
        notifyObservers();
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        List<DataSetObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (DataSetObserver o : copy) {
            o.onChanged();
        }
    }
}
