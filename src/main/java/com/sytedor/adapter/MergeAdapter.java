package com.sytedor.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of several adapters, shown one after the other in the order they were added.
 * A change in any part refreshes the whole list; destroy() destroys the parts.
 */
public class MergeAdapter extends DexBaseAdapter {

	private final List<ListAdapter> mPieces = new ArrayList<ListAdapter>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MergeAdapter(Context context) {
		super(context);
	}

	public void addAdapter(ListAdapter adapter) {
		mPieces.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter piece : mPieces) {
			total += piece.getCount();
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItem(position);
			}
			position -= size;
		}
		return null;
	}

	/**
	 * The part that shows the given row, or null past the end.
	 */
	public ListAdapter getAdapter(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece;
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItemId(position);
			}
			position -= size;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : mPieces) {
			total += piece.getViewTypeCount();
		}
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				int type = piece.getItemViewType(position);
				return type < 0 ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.isEnabled(position);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getView(position, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public boolean showScroller(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece instanceof DexBaseAdapter && ((DexBaseAdapter) piece).showScroller(position);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public void destroy() {
		for (ListAdapter piece : mPieces) {
			piece.unregisterDataSetObserver(mObserver);
			if (piece instanceof DexBaseAdapter) {
				((DexBaseAdapter) piece).destroy();
			}
		}
		mPieces.clear();
	}
}
