/*
 * Callback for a tap on a list row, given the row view and its adapter position.
 */
package com.ixvivik.qihua.view.recyclerView;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
	public void onItemClick(View view, int position);
}
