package com.sytedor.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

/**
 * A DexBaseAdapter over the rows of a cursor, which changeCursor swaps (and closes the old one).
 */
public abstract class DexCursorAdapter extends DexBaseAdapter {

	protected Cursor mCursor;

	protected boolean mDataValid;

	private final ContentObserver mChangeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			onContentChanged();
		}
	};

	public DexCursorAdapter(Context context, Cursor c) {
		super(context);
		mCursor = c;
		mDataValid = c != null;
		if (c != null) {
			c.registerContentObserver(mChangeObserver);
		}
	}

	/**
	 * Called when the rows behind the cursor change; the loader that made the cursor brings the new
	 * rows, so the base does nothing.
	 */
	protected void onContentChanged() {
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public void changeCursor(Cursor cursor) {
		if (cursor == mCursor) {
			return;
		}
		Cursor old = mCursor;
		mCursor = cursor;
		mDataValid = cursor != null;
		if (old != null && !old.isClosed()) {
			old.unregisterContentObserver(mChangeObserver);
			old.close();
		}
		if (cursor != null) {
			cursor.registerContentObserver(mChangeObserver);
		}
		if (mDataValid) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	@Override
	public int getCount() {
		return mDataValid && !mCursor.isClosed() ? mCursor.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (mDataValid && mCursor.moveToPosition(position)) {
			return mCursor;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (mDataValid && mCursor.moveToPosition(position)) {
			int idx = mCursor.getColumnIndex("_id");
			return idx == -1 ? position : mCursor.getLong(idx);
		}
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void destroy() {
		changeCursor(null);
	}
}
