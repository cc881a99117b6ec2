/*
 * Adapts a cursor of phone rows into PhoneBookItem objects, and leaves building and binding the
 * row views to subclasses through the abstract newView and bindView. Column positions are looked
 * up by initIndex, which the constructor and both changeCursor overloads call before the new
 * cursor is handed to the superclass. getItem reads the row at a position, then looks at the
 * previous row to set the section flags, and moves the cursor back. The adapter registers with the
 * shared ContactInfoCache on construction and redraws on each cache change until destroy
 * unregisters it.
 */
package com.sytedor.dialer.ui.favorites;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.ui.assist.TNineLoader;
import com.sytedor.dialer.utils.StringUtil;

public abstract class PhoneCursorAdapter extends DexCursorAdapter implements
		BaseContactInfoCache.ContactCacheListener {
	/**
	 * Column positions in the current cursor, set only by initIndex; a column that getColumnIndex
	 * cannot find leaves -1.
	 */
	private int INDEX_CONTACT_ID, INDEX_NUMBER, INDEX_TYPE, INDEX_DISPLAY_NAME;
	protected ContactInfoCache mContactInfoCache;

	public PhoneCursorAdapter(Context context, Cursor c) {
		this(context, c, true);
	}

	public PhoneCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c);
		initIndex(c, false);
		mContactInfoCache = ContactInfoCache.getInstance(mContext);
		// Registration makes the cache call onCacheChanged on this adapter, so destroy has to be
		// called to undo it.
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);

	}

	@Override
	public void destroy() {
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.destroy();
	}

	/**
	 * The flag picks between the TNineLoader.PhoneS column names and the literal column names. A
	 * null cursor leaves the previous indexes unchanged. The display name takes the first fallback
	 * column the cursor has.
	 */
	public void initIndex(Cursor c, boolean old) {
		if (c != null) {
			if (old) {
				INDEX_CONTACT_ID = c
						.getColumnIndex(TNineLoader.PhoneS.CONTACT_ID);
				INDEX_NUMBER = c.getColumnIndex(TNineLoader.PhoneS.NUMBER);
				INDEX_TYPE = c.getColumnIndex(TNineLoader.PhoneS.TYPE);
				INDEX_DISPLAY_NAME = c
						.getColumnIndex(TNineLoader.PhoneS.DISPLAY_NAME);
				if (INDEX_DISPLAY_NAME == -1) {
					INDEX_DISPLAY_NAME = c
							.getColumnIndex(TNineLoader.PhoneS.DISPLAY_NAME_ALTERNATIVE);
					if (INDEX_DISPLAY_NAME == -1) {
						INDEX_DISPLAY_NAME = c
								.getColumnIndex(TNineLoader.PhoneS.DISPLAY_NAME_PRIMARY);
						if (INDEX_DISPLAY_NAME == -1) {
							INDEX_DISPLAY_NAME = c
									.getColumnIndex(TNineLoader.PhoneS.DISPLAY_NAME_SOURCE);
						}
					}
				}
			} else {
				INDEX_CONTACT_ID = c.getColumnIndex("contact_id");
				INDEX_NUMBER = c.getColumnIndex("data1");
				INDEX_TYPE = c.getColumnIndex("data2");
				INDEX_DISPLAY_NAME = c.getColumnIndex("display_name");
				if (INDEX_DISPLAY_NAME == -1) {
					INDEX_DISPLAY_NAME = c.getColumnIndex("display_name_alt");
					if (INDEX_DISPLAY_NAME == -1) {
						INDEX_DISPLAY_NAME = c.getColumnIndex("display_name");
						if (INDEX_DISPLAY_NAME == -1) {
							// In this branch the last fallback uses getColumnIndexOrThrow, so a
							// cursor with none of the name columns throws
							// IllegalArgumentException. The other branch can leave
							// INDEX_DISPLAY_NAME at -1.
							INDEX_DISPLAY_NAME = c
									.getColumnIndexOrThrow("display_name_source");
						}
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		// A null cursor reports zero rows instead of reaching the superclass count.
		return (mCursor == null) ? 0 : super.getCount();
	}

	public void changeCursor(Cursor cursor, boolean old) {
		initIndex(cursor, old);
		super.changeCursor(cursor);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		initIndex(cursor, false);
		super.changeCursor(cursor);
	}

	public PhoneBookItem getItem(int position) {
		// A position outside the cursor throws instead of reading a stale row.
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}
		PhoneBookItem pbi = new PhoneBookItem();
		pbi.position = position;
		final long currentContactId = mCursor.getLong(INDEX_CONTACT_ID);
		pbi.contact_id = currentContactId;
		pbi.number = mCursor.getString(INDEX_NUMBER);
		pbi.number_type = mCursor.getInt(INDEX_TYPE);
		try {
			pbi.name = mCursor.getString(INDEX_DISPLAY_NAME);
		} catch (Exception e) {
			// If the name column cannot be read, for example because its index is -1, the name is
			// looked up by number in ContactInfoCache.
			pbi.name = mContactInfoCache.getName(pbi.number);
		}
		// Row 0, or any failure to step back, marks the item as both a section start and a first
		// entry. Otherwise a new section starts when the starting characters of the two names
		// differ, and isFirstEntry is cleared only when the previous row has the same contact id.
		if (!mCursor.moveToPrevious() || mCursor.isBeforeFirst()) {
			pbi.setFirstOfSection(true);
			pbi.isFirstEntry = true;
		} else {
			long previousContactId = mCursor.getLong(INDEX_CONTACT_ID);
			if (!pbi.getStartingChar().equals(
					StringUtil.getStartingChar(mCursor
							.getString(INDEX_DISPLAY_NAME)))) {
				pbi.setFirstOfSection(true);
			}
			if (currentContactId == previousContactId) {
				pbi.isFirstEntry = false;
			}
		}
		// Restores the requested row, so bindView and the other callers do not read the previous
		// row.
		mCursor.moveToPosition(position);
		return pbi;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (!mDataValid) {
			throw new IllegalStateException(
					"this should only be called when the cursor is valid");
		}
		View v;
		if (convertView == null) {
			v = newView(mContext, mCursor, parent, getItem(position));
		} else {
			v = convertView;
		}
		// getItem runs again here, so a freshly inflated view causes two PhoneBookItem builds.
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
			// Drop-down binding passes a null item, so subclasses' bindView must accept null.
			bindView(v, mContext, mCursor, null);
			return v;
		} else {
			return null;
		}
	}

	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		return newView(context, cursor, parent, null);
	}

	public abstract void bindView(View view, Context context, Cursor cursor,
			PhoneBookItem item);

	public abstract View newView(Context context, Cursor cursor,
			ViewGroup parent, PhoneBookItem item);

	public interface SelectionCallback {
		public boolean onClicked(PhoneBookItem item);

	}

	@Override
	public void onCacheChanged() {
		notifyDataSetChanged();
	}

}
