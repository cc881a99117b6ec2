/*
 * Base for adapters that show contacts as tiles, two per list row, reading the cursor in pairs.
 * getCount halves the row count, and getItem moves to the first row of a pair and builds a
 * ListItem holding one or two Tiles. getView then hands that item to the subclass's bindView.
 * Column indexes are re-resolved whenever the cursor changes. The adapter listens to the
 * ContactInfoCache so cache updates redraw the list, and destroy unregisters it.
 */
package com.sytedor.dialer.ui.favorites;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.dialer.assist.ContactInfoCache;

public abstract class ContactCursorAdapter extends DexCursorAdapter implements
		BaseContactInfoCache.ContactCacheListener {

	protected int INDEX_CONTACT_ID;
	protected int INDEX_THUMBNAIL;
	protected int INDEX_PHOTO_URI;
	protected int INDEX_DISPLAY_NAME;

	public ContactCursorAdapter(Context context, Cursor c) {
		this(context, c, true);
	}

	public ContactCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c);
		initIndex(c);
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);
	}

	public void destroy() {
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.destroy();
	}

	/**
	 * A null cursor keeps the previous indexes. The id and photo columns are required and throw if
	 * absent. The name tries display_name, then "display_name_alt", then display_name again, and
	 * finally requires "display_name_source".
	 */
	public void initIndex(Cursor c) {
		if (c != null) {
			INDEX_CONTACT_ID = c.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
			INDEX_THUMBNAIL = c.getColumnIndexOrThrow(PhoneLookup.PHOTO_THUMBNAIL_URI);
			INDEX_PHOTO_URI = c.getColumnIndexOrThrow(PhoneLookup.PHOTO_URI);
			INDEX_DISPLAY_NAME = c.getColumnIndex(Contacts.DISPLAY_NAME);
			if (INDEX_DISPLAY_NAME == -1) {
				INDEX_DISPLAY_NAME = c.getColumnIndex("display_name_alt");
				if (INDEX_DISPLAY_NAME == -1) {
					INDEX_DISPLAY_NAME = c.getColumnIndex(Contacts.DISPLAY_NAME);
					if (INDEX_DISPLAY_NAME == -1)
						INDEX_DISPLAY_NAME = c.getColumnIndexOrThrow("display_name_source");
				}
			}
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Indexes are updated before the swap, so the new cursor is never read with the old
		// cursor's column positions.
		initIndex(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mCursor == null || mCursor.isClosed()) {
			return super.getCount();
		} else {
			// Each row holds two tiles.
			int len = mCursor.getCount();
			// This rounds up: 5 rows give 3 list rows, 4 give 2, and 0 gives 0.
			count = len % 2 == 0 ? len / 2 : len / 2 + 1;
		}
		return count;
	}

	protected class ListItem {
		Tile tile1, tile2;
		boolean isSingle;

		public ListItem() {
			isSingle = false;
			tile1 = null;
			tile2 = null;
		}

		/**
		 * Reads the current row into tile1. For a pair, it peeks the next row into tile2 and moves
		 * back, leaving the cursor where it started; without a next row, tile2 stays null.
		 */
		public void setTiles(Cursor c) {
			if (isSingle) {
				tile1 = new Tile(c);
				tile2 = null;
			} else {
				tile1 = new Tile(c);
				if (c.moveToNext()) {
					tile2 = new Tile(c);
					c.moveToPrevious();
				}
			}
		}
	}

	protected class Tile {

		long contact_id;
		String photo_uri;
		String name;

		public Tile(Cursor c) {
			name = c.getString(INDEX_DISPLAY_NAME);
			contact_id = c.getLong(INDEX_CONTACT_ID);
			photo_uri = c.getString(INDEX_PHOTO_URI);
		}
	}

	@Override
	public ListItem getItem(int position) {
		// List row n starts at cursor row 2n. For 5 rows, position 2 reads only row 4 and is
		// marked single, because the count is odd and it is the last list row.
		if (!mCursor.moveToPosition(position * 2)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		ListItem item = new ListItem();
		item.isSingle = (mCursor.getCount() % 2 == 1 && position == (getCount() - 1));
		item.setTiles(mCursor);
		return item;
	}

	public abstract void bindView(View v, Context context, Cursor c, ListItem item);

	public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (!mDataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (convertView == null) {
			v = newView(mContext, mCursor, parent);
		} else {
			v = convertView;
		}
		bindView(v, mContext, mCursor, getItem(position));
		return v;
	}

	/**
	 * Unlike getView, this moves the cursor to the undoubled position and passes bindView a null
	 * item, so subclasses must accept null. With invalid data it returns null.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v;
		if (mDataValid) {
			mCursor.moveToPosition(position);
			if (convertView == null) {
				v = newDropDownView(mContext, mCursor, parent);
			} else {
				v = convertView;
			}
			bindView(v, mContext, mCursor, null);
		} else {
			v = null;
		}
		return v;
	}

	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		return newView(context, cursor, parent);
	}

	@Override
	public void onCacheChanged() {
		notifyDataSetChanged();
	}

}
