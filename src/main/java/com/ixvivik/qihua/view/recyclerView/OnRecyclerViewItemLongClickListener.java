/*
 * Callback for a long press on a list row, given the row view and its position.
 */
package com.ixvivik.qihua.view.recyclerView;

import android.view.View;

public interface OnRecyclerViewItemLongClickListener {
	public void onItemLongClick(View view, int position);
}
