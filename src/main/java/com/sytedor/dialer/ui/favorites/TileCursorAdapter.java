/*
 * Pairs consecutive contact rows of a cursor into list rows, each ListItem holding one or two Tile
 * objects with a name, a contact id and a photo uri. getCount halves the cursor count and rounds
 * up, and getItem maps list position p to cursor rows 2p and 2p+1. Subclasses supply the views
 * through the abstract newView and bindView. initIndex refreshes the column indexes on
 * construction and on changeCursor, and the adapter listens to ContactInfoCache from construction
 * until destroy, redrawing on each change.
 */
package com.sytedor.dialer.ui.favorites;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.dialer.assist.ContactInfoCache;

public abstract class TileCursorAdapter extends DexCursorAdapter implements
		BaseContactInfoCache.ContactCacheListener {
	protected int INDEX_CONTACT_ID, INDEX_THUMBNAIL, INDEX_PHOTO_URI,
			INDEX_DISPLAY_NAME;

	public TileCursorAdapter(Context context, Cursor c) {
		this(context, c, true);
	}

	public TileCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c);
		initIndex(c);
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);

	}

	@Override
	public void destroy() {
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.destroy();
	}

	/**
	 * The _id, photo_thumb_uri and photo_uri columns are required, and a cursor without one throws
	 * IllegalArgumentException. The display name takes the first fallback column present, and the
	 * last fallback also throws. A null cursor keeps the old indexes.
	 */
	public void initIndex(Cursor c) {
		if (c != null) {
			INDEX_CONTACT_ID = c.getColumnIndexOrThrow("_id");
			INDEX_THUMBNAIL = c.getColumnIndexOrThrow("photo_thumb_uri");
			INDEX_PHOTO_URI = c.getColumnIndexOrThrow("photo_uri");
			INDEX_DISPLAY_NAME = c.getColumnIndex("display_name");
			if (INDEX_DISPLAY_NAME == -1) {
				INDEX_DISPLAY_NAME = c.getColumnIndex("display_name_alt");
				if (INDEX_DISPLAY_NAME == -1) {
					INDEX_DISPLAY_NAME = c.getColumnIndex("display_name");
					if (INDEX_DISPLAY_NAME == -1) {
						INDEX_DISPLAY_NAME = c
								.getColumnIndexOrThrow("display_name_source");
					}
				}
			}
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		initIndex(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public int getCount() {
		if (mCursor != null && !mCursor.isClosed()) {
			int len = mCursor.getCount();
			// Rounds up so an odd leftover contact gets its own row: 5 rows give 5/2+1 = 3 list
			// rows, and 4 rows give 2.
			return len % 2 == 0 ? (len / 2) : (len / 2 + 1);
		} else {
			return super.getCount();
		}
	}

	public ListItem getItem(int position) {
		// List position p starts at cursor row 2p.
		if (!mCursor.moveToPosition(position * 2)) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}

		ListItem item = new ListItem();
		// Only the last list row of an odd-length cursor is single. With 5 rows, position 2 starts
		// at row 4, getCount()-1 is 2 and 5%2 is 1, so isSingle is true. It must be set before
		// setTiles reads it.
		item.isSingle = position == getCount() - 1
				&& mCursor.getCount() % 2 == 1;
		item.setTiles(mCursor);

		return item;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (!mDataValid) {
			throw new IllegalStateException(
					"this should only be called when the cursor is valid");
		}
		View v;
		if (convertView == null) {
			v = newView(mContext, mCursor, parent);
		} else {
			v = convertView;
		}
		bindView(v, mContext, mCursor, getItem(position));
		return v;
	}

	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		if (mDataValid) {
			mCursor.moveToPosition(position);
			View v;
			if (convertView == null) {
				v = newDropDownView(mContext, mCursor, parent);
			} else {
				v = convertView;
			}
			bindView(v, mContext, mCursor, null);
			return v;
		} else {
			return null;
		}
	}

	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		return newView(context, cursor, parent);
	}

	public abstract void bindView(View view, Context context, Cursor cursor,
			ListItem Item);

	public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

	@Override
	public void onCacheChanged() {
		notifyDataSetChanged();
	}

	protected class ListItem {
		boolean isSingle = false;
		Tile tile1 = null;
		Tile tile2 = null;

		public ListItem() {
		}

		public void setTiles(Cursor c) {
			if (isSingle) {
				tile1 = new Tile(c);
				tile2 = null;
			} else {
				tile1 = new Tile(c);
				// At the end of the cursor moveToNext fails and tile2 stays null. Otherwise
				// moveToPrevious returns the cursor to row 2p.
				if (c.moveToNext()) {
					tile2 = new Tile(c);
					c.moveToPrevious();
				}
			}
		}
	}

	protected class Tile {
		String name, photo_uri;
		long contact_id;

		public Tile(Cursor c) {
			// Reads whatever row the cursor is on, using the outer adapter's current column
			// indexes.
			name = c.getString(INDEX_DISPLAY_NAME);
			contact_id = c.getLong(INDEX_CONTACT_ID);
			photo_uri = c.getString(INDEX_PHOTO_URI);
		}
	}
}
