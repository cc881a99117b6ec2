/*
 * Callback contract that carries two kinds of event from an AbsListView: scroll-state changes, and
 * scroll positions given as first visible item, visible count and total count.
 */
package com.sytedor.dialer.interfaces;

import android.widget.AbsListView;

public interface OnListFragmentScrolledListener {
	public void onListFragmentScrollStateChange(int scrollstate);

	public void onListFragmentScroll(AbsListView absListView,
	                                 int firstVisibleItem, int visibleItemCount,
	                                 int totalItemCount);
}
