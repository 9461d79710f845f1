/* Stand-in for the tree-view library pl.polidea.treeview (a modified copy in the original app; no registry serves it):
   AbstractTreeViewAdapter, as its callers use it (the four-argument constructor and
   getNewChildView(RelativeLayout, View, TreeNodeInfo) of that copy). Lists the visible nodes of a TreeStateManager,
   indented by level; a click on a node with children expands or collapses it. The list sees the nodes as they were
   at its last notifyDataSetChanged, which runs on the main thread, so a tree built on a worker thread does not change
   the count under a layout. */
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    private static final int INDICATOR_ID = 0x00EE0201;
    private static final int CHILD_ID = 0x00EE0202;

    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;
    private final boolean indicatorShown;
    private final int indentWidth;

    private List<T> visible = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final DataSetObserver managerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyDataSetChanged();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * @param numberOfLevels 树的层数（缩进最多到这一层）
     * @param indicatorShown 有子节点的行前面是否显示展开/收起标记（+ / -）
     */
    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels,
                                   boolean indicatorShown) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = Math.max(1, numberOfLevels);
        this.indicatorShown = indicatorShown;
        this.indentWidth = (int) (20 * activity.getResources().getDisplayMetrics().density);
        if (treeStateManager != null) {
            visible = new ArrayList<>(treeStateManager.getVisibleList());
            treeStateManager.registerDataSetObserver(managerObserver);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (treeStateManager != null) {
            visible = new ArrayList<>(treeStateManager.getVisibleList());
        }
        super.notifyDataSetChanged();
    }

    public Activity getActivity() {
        return activity;
    }

    public TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 第 position 个可见节点。 */
    public T getTreeId(int position) {
        return visible.get(position);
    }

    public TreeNodeInfo<T> getTreeNodeInfo(int position) {
        return treeStateManager.getNodeInfo(getTreeId(position));
    }

    /**
     * 新建一行的内容视图。
     *
     * @param row       这一行的外框（内容视图放进去之前）
     * @param indicator 这一行的展开/收起标记视图
     */
    public abstract View getNewChildView(RelativeLayout row, View indicator, TreeNodeInfo<T> treeNodeInfo);

    /** 用节点的数据更新（复用的）内容视图。 */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    /** 行背景；默认无背景。 */
    public Drawable getBackgroundDrawable(TreeNodeInfo<T> treeNodeInfo) {
        return null;
    }

    /** 点击一个节点：有子节点时展开或收起它。 */
    public void handleItemClick(View view, Object id) {
        @SuppressWarnings("unchecked")
        T treeId = (T) id;
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(treeId);
        if (!info.isWithChildren()) {
            return;
        }
        if (info.isExpanded()) {
            treeStateManager.collapseChildren(treeId);
        } else {
            treeStateManager.expandDirectChildren(treeId);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> info = getTreeNodeInfo(position);
        RelativeLayout row;
        TextView indicator;
        View child;
        if (convertView instanceof RelativeLayout && convertView.findViewById(CHILD_ID) != null) {
            row = (RelativeLayout) convertView;
            indicator = (TextView) row.findViewById(INDICATOR_ID);
            child = updateView(row.findViewById(CHILD_ID), info);
        } else {
            row = new RelativeLayout(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            indicator = new TextView(activity);
            indicator.setId(INDICATOR_ID);
            indicator.setTextColor(Color.GRAY);
            indicator.setMinWidth(indentWidth);
            RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ilp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ilp.addRule(RelativeLayout.CENTER_VERTICAL);
            row.addView(indicator, ilp);
            child = getNewChildView(row, indicator, info);
            child.setId(CHILD_ID);
            RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clp.addRule(RelativeLayout.RIGHT_OF, INDICATOR_ID);
            clp.addRule(RelativeLayout.CENTER_VERTICAL);
            row.addView(child, clp);
        }
        // The expand/collapse mark is a gray TextView showing + or -, unlike the library's
        // adapter, which shows expanded and collapsed drawables in an ImageView.
        if (indicatorShown && info.isWithChildren()) {
            indicator.setText(info.isExpanded() ? "-" : "+");
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setText("");
            indicator.setVisibility(indicatorShown ? View.INVISIBLE : View.GONE);
        }
        int level = Math.min(info.getLevel(), numberOfLevels - 1);
        row.setPadding(level * indentWidth, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        row.setBackground(getBackgroundDrawable(info));
        row.setTag(info.getId());
        return row;
    }
}
