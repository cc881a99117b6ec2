package com.sytedor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters: they keep their context and release what they hold in
 * destroy().
 */
public abstract class DexBaseAdapter extends BaseAdapter {

	/**
	 * Builds the row of a fixed list part by that part's id.
	 */
	public interface ViewGenerator {
		View createView(int id);
	}

	protected Context mContext;

	public DexBaseAdapter(Context context) {
		mContext = context;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Whether the fast-scroll thumb should show while this row is the first one visible.
	 */
	public boolean showScroller(int position) {
		return false;
	}

	/**
	 * Releases listeners and cursors; the adapter is not used after this.
	 */
	public void destroy() {
	}
}
