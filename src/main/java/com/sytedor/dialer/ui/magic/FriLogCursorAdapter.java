/*
 * Merges a call-log cursor with up to three in-memory lists of FriListItem into one list where
 * each phone number appears once. resetCache walks the sources in a fixed order (first list,
 * cursor, second list, third list), keys every entry by PhNoUtils.getNumId and keeps only the
 * first occurrence, so earlier sources win. The resulting mMap turns a display position into a
 * source tag plus an index in that source, and getItem reads from there. Changing any list or the
 * cursor rebuilds the maps, and contact-cache changes redraw rows through onCacheChanged.
 */
package com.sytedor.dialer.ui.magic;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.phnoutils.PhNoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FriLogCursorAdapter extends DexCursorAdapter implements BaseContactInfoCache.ContactCacheListener{
	
	/**
	 * Number of merged rows. While it is -1, getCount falls back to the base adapter count.
	 */
	int mUniqCount = -1;
	/**
	 * Number id to true when the entry came from the call-log cursor, false when it came from one
	 * of the lists.
	 */
	Map<Long, Boolean> mTypeMap = new HashMap<Long, Boolean>();
    /**
     * Number id to the entry's index in the source it was taken from. containsKey on this map is
     * the duplicate check.
     */
    Map<Long, Integer> mUniqMap = new HashMap<Long, Integer>();
    /**
     * Display position to (source index, source tag), in merge order.
     */
    List<TypeMap> mMap = new ArrayList<TypeMap>();
    List<FriListItem> mFirstList = null;
    List<FriListItem> mSecondList = null;
    List<FriListItem> mThirdList = null;
	protected ContactInfoCache mContactInfoCache;
	
	public FriLogCursorAdapter(Context context, Cursor c , boolean autoRequery) {
		super(context, c);
		resetCache(c);
		// The listener registered on the next line is removed in destroy, so destroy must be
		// called to drop this adapter from the cache.
		mContactInfoCache = ContactInfoCache.getInstance(mContext);
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);
	}

	public FriLogCursorAdapter(Context context, Cursor c) {
		this(context, c , true);
	}
	
	public void changeList(ArrayList<FriListItem> first , ArrayList<FriListItem> last) {
		
	}
	
	public void changeFirstList(List<FriListItem> callData) {
    	// The old list is cleared before it is replaced, so a caller must not keep using a list it
    	// handed in earlier. A null list hides that source and invalidates the adapter.
    	if (callData == null || !callData.equals(mFirstList)) {
            if (mFirstList != null) {
            	mFirstList.clear();
            }
            mFirstList = callData;
            if (callData != null) {
            	refreshAdapter();
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }	
	}
	
	@Override
	public void destroy() {
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.destroy();
	}
	
	public void changeSecondList(List<FriListItem> callData) {
    	if (callData == null || !callData.equals(mSecondList)) {
            if (mSecondList != null) {
            	mSecondList.clear();
            }
            mSecondList = callData;
            if (callData != null) {
            	refreshAdapter();
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
	}

	public void changeThirdList(List<FriListItem> callData) {
    	if (callData == null || !callData.equals(mThirdList)) {
            if (mThirdList != null) {
            	mThirdList.clear();
            }
            mThirdList = callData;
            if (callData != null) {
            	refreshAdapter();
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
	}
	
	@Override
	public void onCacheChanged() {
		notifyDataSetChanged();
	}
	
	public void refreshAdapter() {
		resetCache(mCursor);
	}
	
	public void ResetArrayList() {
		mFirstList = null;
		mSecondList = null;
		resetCache(mCursor);
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		resetCache(cursor);
		super.changeCursor(cursor);
	}
	
	/**
	 * Example: first list [A, B], cursor rows [A, C, C], second list [B, D]. mMap becomes (0,
	 * FIREBASE), (1, FIREBASE), (1, CALLLOG), (1, SERVER_CONTACT), and mUniqCount is 4.
	 */
	private void resetCache(Cursor c) {
		mUniqMap.clear();
		mMap.clear();
		mTypeMap.clear();
		if (mFirstList != null) {
			final int itemSize = mFirstList.size();
			for (int i = 0; i < itemSize ; i++) {
				long num = PhNoUtils.getInstance().getNumId(mFirstList.get(i).getNumber());
				if (!mUniqMap.containsKey(num)) {
					mTypeMap.put(num, false);
					mUniqMap.put(num, i);
					mMap.add(new TypeMap(i, TypeMap.TYPE_FIREBASE));
				}
			}
		}
		
		if (c != null && !c.isClosed() && c.moveToFirst()) {
			do{
				// Walks every cursor row, so the cursor is left positioned past the last row.
				long num = PhNoUtils.getInstance().getNumId(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
				if (!mUniqMap.containsKey(num)) {
					mTypeMap.put(num, true);
					mUniqMap.put(num, c.getPosition());
					mMap.add(new TypeMap(c.getPosition(), TypeMap.TYPE_CALLLOG));
				}
			} while(c.moveToNext());
		}
		
		if (mSecondList != null) {
			final int itemSize = mSecondList.size();
			for (int i = 0; i < itemSize; i++) {
				long num = PhNoUtils.getInstance().getNumId(mSecondList.get(i).getNumber());
				if (!mUniqMap.containsKey(num)) {
					mTypeMap.put(num, false);
					mUniqMap.put(num, i);
					mMap.add(new TypeMap(i, TypeMap.TYPE_SERVER_CONTACT));
				}
			}
		}
		if (mThirdList != null) {
			final int itemSize = mThirdList.size();
			for (int i = 0; i < itemSize; i++) {
				long num = PhNoUtils.getInstance().getNumId(mThirdList.get(i).getNumber());
				if (!mUniqMap.containsKey(num)) {
					mTypeMap.put(num, false);
					mUniqMap.put(num, i);
					mMap.add(new TypeMap(i, TypeMap.TYPE_FREQUENT));
				}
			}
		}
		mUniqCount = mUniqMap.size();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mUniqCount == -1 ? super.getCount() : mUniqCount;
	}
	
	/**
	 * Call-log rows give a new item filled from the cursor. List rows give the stored list
	 * instance itself, refreshed and given its display position, so later changes show up in the
	 * source list. Any failure, including an out-of-range position, gives a placeholder item.
	 */
	@Override
	public FriListItem getItem(int position) {
		FriListItem item = new FriListItem(true);
		try {
			int src = mMap.get(position).whichData;
			if (src == TypeMap.TYPE_CALLLOG) {
				if (!mCursor.moveToPosition(mMap.get(position).position)) {
					throw new IllegalStateException("couldn't move cursor to position " + position);
				}
				item.position = position;
				String n = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.NUMBER));
				ContactInfo info = mContactInfoCache.getContactInfo(n);
				item.setData(mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME)), n, info);
				item.setType(mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.TYPE)));
				// isFriday is decided by setData. When it is false the item keeps the call's date
				// and duration. When it is true the cursor must have a contact_id column, and date
				// and duration become -1.
				if (!item.isFriday) {
					item.contact_id = -1;
					item.date = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE));
					item.duration = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DURATION));
				} else {
					item.contact_id = mCursor.getInt(mCursor.getColumnIndex("contact_id"));
					item.date = -1;
					item.duration = -1;
				}
			} else {
				if (src == TypeMap.TYPE_FIREBASE) {
					item = mFirstList.get(mMap.get(position).position);
				} else if (src == TypeMap.TYPE_SERVER_CONTACT){
					item = mSecondList.get(mMap.get(position).position);
				}else {
					item = mThirdList.get(mMap.get(position).position);
				}
				item.refresh(mContactInfoCache);
				item.position = position;
			}
		} catch (Exception e) {
			item = new FriListItem(true);
			getDummy(item);
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * Placeholder row with "-" as name and number and a zero date.
	 */
	private void getDummy(FriListItem listitem) {
		listitem.setData("-", "-", null);
		listitem.date = 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriListItem listItem = getItem(position);
		View v;
		if (convertView == null) {
			v = newView(mContext, mCursor, parent, listItem);
		} else {
			v = convertView;
		}
		bindView(v, mContext, mCursor, listItem);
		return v;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view;
        if (mDataValid) {
            mCursor.moveToPosition(position);
            if (convertView == null) {
                view = newDropDownView(mContext, mCursor, parent);
            } else {
                view = convertView;
            }
            bindView(view, mContext, mCursor, null);
        } else {
            view = null;
        }
        return view;
	}
	
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, cursor, parent, null);
    }
	
	public abstract void bindView(View view, Context context, Cursor cursor, FriListItem listitem);

	public abstract View newView(Context context, Cursor cursor, ViewGroup parent, FriListItem listitem);
	
	/**
	 * position is the index in the source named by whichData.
	 */
	protected final static class TypeMap {
		public TypeMap(int position , int whichData) {
			this.position = position;
			this.whichData = whichData;
		}
		int position;
		int whichData;
		final static int TYPE_CALLLOG = 1;
		final static int TYPE_FIREBASE = 0;
		final static int TYPE_SERVER_CONTACT = 2;
		final static int TYPE_FREQUENT = 3;
	}
	
}
