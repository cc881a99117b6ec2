/*
 * Merges three sources into one list with each number once: the first list, the call-log cursor,
 * then the second list. resetCache walks them in that order and keeps only the first occurrence of
 * each id from DialerUtils.getNumId. In mMap it records, for each list position, the source and
 * the index within that source. getCount returns the number of unique entries, and getItem uses
 * mMap to read a cursor row or fetch a stored list item. The map is rebuilt on cursor or list
 * changes. The adapter registers with ContactInfoCache at construction and unregisters in destroy.
 */
package com.sytedor.dialer.ui.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.utils.DialerUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class FriLogCursorAdapter extends  DexCursorAdapter implements ContactInfoCache.ContactCacheListener {
	ContactInfoCache mContactInfoCache;
	/**
	 * Set by resetCache, which the constructor already runs. While it is -1, getCount falls back
	 * to the plain cursor count.
	 */
	int mUniqCount = -1 ;
	/**
	 * Registers this adapter as a cache listener, so destroy must be called to unregister it.
	 */
	public  FriLogCursorAdapter(Context context,Cursor c,boolean autoRequery) {
		super(context, c);
		resetCache(c);
		mContactInfoCache = ContactInfoCache.getInstance(mContext);
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);
	}
    public  FriLogCursorAdapter(Context context,Cursor c) {
    	this( context, c, true);
	}
    
    public abstract View newView(Context context, Cursor cursor, ViewGroup parent,FriListItem item);
    public abstract void bindView(View view, Context context, Cursor cursor,FriListItem item);
    
    public void changeList(ArrayList<FriListItem> first,ArrayList<FriListItem> last) {
    }
    
	ArrayList<FriListItem> mFirstList = null;
	ArrayList<FriListItem> mSecondList = null;

	/**
	 * An equal list is ignored. Otherwise the previous list is cleared before being replaced, so a
	 * caller must not keep using a list after passing a new one. Null drops the list and
	 * invalidates the data set.
	 */
	public void changeFirstList (ArrayList<FriListItem> data) {
		if(data == null || !data.equals(mFirstList)) {
			if(mFirstList != null) mFirstList.clear();
			this.mFirstList = data;
			if(data == null) refreshAdapter();
			if(data != null) {				
				refreshAdapter();
				notifyDataSetChanged();
			}else {
				notifyDataSetInvalidated();
			}
		}
		
	}
	
	public void destroy() {
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.destroy();
		
	}

	public void changeLastList(ArrayList<FriListItem> data) {
		if(data == null || !data.equals(mSecondList)) {
			if(mSecondList != null) mSecondList.clear();
			this.mSecondList = data;
			if(data == null) refreshAdapter();
			if(data != null) {
				refreshAdapter();
				notifyDataSetChanged();
			}else {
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
	
	/**
	 * Unlike the change*List methods, this drops both lists without clearing them.
	 */
	public void ResetArrayList() {
		mFirstList = null;
		mSecondList = null;
		resetCache(mCursor);
	}


	@Override
    public void changeCursor(Cursor cursor) {
        // The map is rebuilt from the new cursor before the superclass notifies observers, so
        // getCount and getItem already match it.
        resetCache(cursor);
        super.changeCursor(cursor);
    }
	
	/**
	 * mTypeMap records true for ids from the cursor and false for ids from a list. mUniqMap maps
	 * an id to its index within its source.
	 */
	HashMap<Long,Boolean> mTypeMap = new HashMap<Long, Boolean>();
	HashMap<Long,Integer> mUniqMap = new HashMap<Long,Integer>();
	ArrayList<TypeMap> mMap = new ArrayList<TypeMap>();
	
	/** Maps a list row to its source: whichData 0 = first list, 1 = cursor, 2 = second list. */
	class TypeMap {
		int position;
		int whichData;
		public TypeMap(int position,int whichData) {
			this.position = position;
			this.whichData = whichData;
		}
	}

	
	/**
	 * Example: first list [A, B], cursor [B, C, A], second list [D, C]. mMap becomes A(0,first),
	 * B(1,first), C(1,cursor), D(0,second), so the count is 4.
	 */
	private void resetCache(Cursor c) {
		mUniqMap.clear();
		mMap.clear();
		mTypeMap.clear();
		if(mFirstList != null) {
			for (int i = 0 ;  i < mFirstList.size() ; i++)  {
				long num = DialerUtils.getNumId(mFirstList.get(i).getNumber());
				if(!mUniqMap.containsKey(num)) {
					mTypeMap.put(num, false);
					mUniqMap.put(num, i);
					mMap.add(new TypeMap(i,0));
				}
			}
		}
		
		if(c != null ) {
			// A null or closed cursor adds no rows. The walk leaves the cursor past its end, and
			// getItem moves it again before reading.
			if (!c.isClosed()) {
				if(c.moveToFirst()) {
					do {
						long num = DialerUtils.getNumId(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
						if(!mUniqMap.containsKey(num)) {
							mTypeMap.put(num, true);
							mUniqMap.put(num, c.getPosition());
							mMap.add(new TypeMap(c.getPosition(),1));
						}
					}while (c.moveToNext());
				}	
			}
		}
		
		if(mSecondList != null) {
			for (int i  = 0 ; i < mSecondList.size() ; i++)  {
				long num = DialerUtils.getNumId(mSecondList.get(i).getNumber());
				if(!mUniqMap.containsKey(num)) {
					mTypeMap.put(num, false);
					mUniqMap.put(num, i);
					mMap.add(new TypeMap(i,2));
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
	
	@Override
	public FriListItem getItem(int position) {
		// Cursor rows produce a new item each time. List rows return the stored instance with its
		// position overwritten. Any exception, including a position outside mMap or the
		// IllegalStateException below, yields a placeholder item filled with "-".
		FriListItem listitem = new FriListItem(true);
		try {
			if(mMap.get(position).whichData  == 1) {
				if (!mCursor.moveToPosition(mMap.get(position).position)) {
		            throw new IllegalStateException("couldn't move cursor to position " + position);
		        }
				listitem.position = position;
				listitem.setNumber(mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.NUMBER)));
				listitem.setCachedName(mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME)),mContext);
				listitem.setType(mCursor.getInt(mCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE)));
				// For unknown, non-private numbers, the name is filled in from the contact cache.
				if(!listitem.isKnown(mContext) && listitem.isNotPrivateNum) listitem.setCachedName(mContactInfoCache.getName(listitem.getNumber()),mContext);
				// setType decides the branch. A -10 row reads contact_id, dow, hod, city and
				// accuracy and leaves date and duration at -1. Other rows read date and duration.
				if(!listitem.isFriday) {
					listitem.contact_id = -1;
					listitem.date  = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE));
					listitem.duration = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DURATION));
				}else {
					listitem.contact_id = mCursor.getInt(mCursor.getColumnIndex("contact_id"));
					listitem.date =-1;
					listitem.duration =-1;
					listitem.dow = mCursor.getInt(mCursor.getColumnIndex("dow"));
					listitem.hod = mCursor.getInt(mCursor.getColumnIndex("hod"));
					listitem.city = mCursor.getString(mCursor.getColumnIndex("city"));
					listitem.acc =  mCursor.getInt(mCursor.getColumnIndex("accuracy"));
					
				}
			}else  {
			if(mMap.get(position).whichData  == 0) {
					listitem = mFirstList.get(mMap.get(position).position);
			}else {
					listitem = mSecondList.get(mMap.get(position).position);
			}
			listitem.position= position;
			}
		} catch(Exception e) {
			getDummy(listitem);
			e.printStackTrace();
		}

			return listitem;
	}
	
	private void getDummy(FriListItem listitem) {
		listitem.setNumber("-");
		listitem.setCachedName("-",mContext);
		listitem.date = 0;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriListItem cLog = getItem(position);
		View v;
		if (convertView == null) {
			// newView runs only when nothing is recycled, and bindView runs for every row.
			v = newView(mContext, mCursor, parent,cLog);
		} else {
			v = convertView;
		}
		bindView(v, mContext, mCursor, cLog);
		return v;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view;
		if (mDataValid) {
			// Positions the cursor by the raw position, not through mMap.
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
	
}
