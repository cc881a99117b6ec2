/*
 * Turns a call log cursor into list entries in one of two modes. In grouped mode, each run of
 * consecutive rows with the same number id becomes one entry. In ungrouped mode, only the first
 * row seen for each number id is kept. Column indices are read and the position maps rebuilt
 * whenever a cursor arrives, in the constructor or in changeCursor ahead of the base swap.
 * getCount and getItem then translate list positions through those maps into cursor rows, using
 * raw cursor positions while the maps are not ready. Subclasses create and fill each view from the
 * CallogListItem that getItem builds.
 */
package com.sytedor.dialer.ui.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.contactInfoCache.ContactExtraData;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.utils.L;
import com.sytedor.phnoutils.PhNoUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CallLogCursorAdapter extends DexCursorAdapter implements BaseContactInfoCache.ContactCacheListener {

    /**
     * The non-deprecated indices are reread from each new cursor by initIndex; the deprecated ones
     * are never assigned in this class.
     */
    protected int INDEX_NUMBER;
    protected int INDEX_DATE;
    @Deprecated
    protected int INDEX_LABEL;
    @Deprecated
    protected int INDEX_LABEL_TYPE;
    protected int INDEX_TYPE;
    protected int INDEX_DURATION;
    protected int INDEX_IS_NEW;
    protected int INDEX_IS_READ;
    protected int INDEX_DISPLAY_NAME;

    @Deprecated
    protected int INDEX_COUNTRY_ISO;
    public static final String COUNTRY_ISO = "countryiso";
    
    /**
     * Fixed at construction; it decides which of mPostionMap and mUniqMap exists, and the other
     * stays null.
     */
    final boolean mGroup;
    /**
     * Grouped mode only: maps a list position to the cursor position of the last row in its run of
     * equal number ids.
     */
    final SparseIntArray mPostionMap;
    /**
     * Ungrouped mode only: maps a number id to the cursor position of its first row, so its size
     * is the entry count.
     */
    final HashMap<Long, Integer> mUniqMap;
    int mUniqCount=-1;
    /**
     * Rows folded away in grouped mode; for instance 5 rows containing 2 adjacent repeats give 2.
     */
    int mXtra=-1;
    /**
     * Ungrouped mode: list position to cursor position, in the order the numbers first appear in
     * the cursor.
     */
    ArrayList<Integer> mMap = new ArrayList<Integer>();
    /**
     * False while the maps are being rebuilt or after a null cursor; getCount and getItem then
     * work on raw cursor rows.
     */
    boolean mReady = false;
    Handler mHandler;
    /**
     * Number plus the date of the first row for each unique number; it is handed to the contact
     * cache after an ungrouped recompute and replaced with a new list each time.
     */
    ArrayList<ContactExtraData> mContactDatas = new ArrayList<ContactExtraData>();
    ContactInfoCache mContactInfoCache = ContactInfoCache.getInstance(mContext);
    protected CallLogCursorAdapter(Context context, Cursor c,
            boolean grouped) {
        super(context, c);
        mGroup = grouped;
        // A message with what 0 refreshes the list, 10 is accepted and ignored, and every message
        // is reported as handled.
        mHandler = new Handler(new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what==0){
                    notifyDataSetChanged();
                }
                else if(msg.what==10){
                }
                return true;
            }
        });
        // Lets cache updates refresh the list through onCacheChanged; destroy unregisters it.
        mContactInfoCache.registerCacheListeners(this);
        if (grouped) {
            mPostionMap = new SparseIntArray();
            mUniqMap = null;
        } else {
            mUniqMap = new HashMap<Long, Integer>();
            mPostionMap=null;
        }
        // the position maps must exist before the cursor is indexed
        initIndex(c);
        
    }
    
    public CallLogCursorAdapter(Context context, Cursor c) {
        this(context, c, false);
    }

    @Override
    public void destroy() {
        mContactInfoCache.unRegisterCacheListeners(this);
        super.destroy();
    }
    
    /**
     * A null cursor leaves the column indices as they were and marks the maps not ready. A
     * missing column gives -1.
     */
    private void initIndex(Cursor c) {
        if(c!=null){
            INDEX_DISPLAY_NAME=c.getColumnIndex("name");
            INDEX_DURATION=c.getColumnIndex(CallLog.Calls.DURATION);
            INDEX_IS_READ=c.getColumnIndex(CallLog.Calls.IS_READ);
            INDEX_IS_NEW=c.getColumnIndex(CallLog.Calls.NEW);
            INDEX_DATE=c.getColumnIndex(CallLog.Calls.DATE);
            INDEX_NUMBER=c.getColumnIndex(CallLog.Calls.NUMBER);
            INDEX_TYPE=c.getColumnIndex(CallLog.Calls.TYPE);
            // Runs after the indices are set because reCompute reads INDEX_NUMBER and INDEX_DATE.
            reCompute(c);
        } else {
            mReady = false;
        }
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        // The maps are rebuilt from the new cursor first, so getCount already matches it when
        // super.changeCursor runs.
        initIndex(cursor);
        super.changeCursor(cursor);
    }
    @Override
    public void onCacheChanged() {
        notifyDataSetChanged();
    }
    
    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }
    
    /**
     * Grouped mode compares each row with the next one. A match bumps dupCount; otherwise the row
     * ends a run and is stored at key pos - dupCount. For ids A, A, B: row 0 matches (dupCount 1),
     * row 1 ends its run at key 0, and row 2 meets the -2 sentinel and lands at key 1, giving
     * {0:1, 1:2}. Only adjacent repeats merge.
     */
    private void reCompute(Cursor c) {
        if (mGroup) {
            mReady = false;
            int dupCount = 0;
            mPostionMap.clear();
            for (int pos = 0; pos < c.getCount(); pos++) {
                c.moveToPosition(pos);
                final long current = PhNoUtils.getInstance().getNumId(
                        c.getString(INDEX_NUMBER));
                // Sentinel for the missing row after the last one.
                long next = -2;
                if (c.moveToNext()) {
                    next = PhNoUtils.getInstance().getNumId(
                            c.getString(INDEX_NUMBER));
                }
                if (current == next) dupCount++;
                else mPostionMap.put((pos - dupCount), pos);
            }
            mXtra = dupCount;
            mReady = true;
        } else {
            mReady = false;
            mUniqMap.clear();
            mMap.clear();
            mContactDatas = new ArrayList<ContactExtraData>();
            try {
                if (!c.isClosed()) {
                    if(c.moveToFirst()){
                        do {
                            try {
                                final String number = c.getString(INDEX_NUMBER);
                                final long num = PhNoUtils.getInstance().getNumId(number);
                                // Later rows with an id already seen are skipped.
                                if (!mUniqMap.containsKey(num)) {
                                    mUniqMap.put(num, c.getPosition());
                                    mMap.add(c.getPosition());
                                    ContactExtraData data =new ContactExtraData();
                                    data.number=number;
                                    data.lastContactedTsp = c.getLong(INDEX_DATE);
                                    mContactDatas.add(data);
                                }
                            } catch (CursorIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                L.d("HANDLED ERROR", "unkown reason");
                e.printStackTrace();
            }
            mUniqCount = mUniqMap.size();
            mReady = true;
            // Only the ungrouped branch notifies here and feeds the contact cache with the
            // collected numbers.
            notifyDataSetChanged();
            mContactInfoCache.updateCache(mContactDatas);
        }
    }
    
    @Override
    public int getCount() {
        // Before the maps are ready this stays the raw cursor row count.
        int count=super.getCount();
        if(mGroup){
            if(mReady){
                count=mPostionMap.size();
            }
        }
        else{
            if(mReady){
                count=mUniqCount;
            }
        }
        return count;
    }
    
    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }
    
    @Override
    public CallogListItem getItem(int position) {
        CallogListItem listItem = new CallogListItem();
        listItem.position = position;
        try {
            // Maps not ready: the position is a raw cursor row and counts as a single entry.
            if (!mReady) {
                if (!mCursor.moveToPosition(position)) {
                    // Thrown only to reach the catch below, which turns it into a placeholder
                    // item.
                    throw new IllegalStateException("couldn't move cursor to position " + position);
                }
                final String number = mCursor.getString(INDEX_NUMBER);
                final ContactInfo info = mContactInfoCache.getContactInfo(number);
                listItem.setData(mCursor.getString(INDEX_DISPLAY_NAME), number, info);
                listItem.date = mCursor.getLong(INDEX_DATE);
                listItem.lastPostion = position;
                listItem.noOfItems = 1;
            } else {
                if (mGroup) {
                    // Reads the run's last row, so the name and date come from that row.
                    if(mCursor.moveToPosition(mPostionMap.get(position))){
                        final String number = mCursor.getString(INDEX_NUMBER);
                        final ContactInfo info = mContactInfoCache.getContactInfo(number);
                        listItem.setData(mCursor.getString(INDEX_DISPLAY_NAME), number, info);
                        listItem.date = mCursor.getLong(INDEX_DATE);
                        listItem.lastPostion = mPostionMap.get(position);
                        // The run length is this run's last row minus the previous run's last row,
                        // using -1 before the first run. With {0:1, 1:2}, entry 0 spans 1-(-1)=2
                        // rows and entry 1 spans 2-1=1.
                        listItem.noOfItems = listItem.lastPostion- (position==0?-1:mPostionMap.get(position-1));
                    }
                    else{
                        getDummy(listItem);
                    }
                } else {
                    if (position < mMap.size()) {
                        if(mCursor.moveToPosition(mMap.get(position))){
                            final String number = mCursor.getString(INDEX_NUMBER);
                            final ContactInfo info = mContactInfoCache.getContactInfo(number);
                            listItem.setData(mCursor.getString(INDEX_DISPLAY_NAME), number, info);
                            listItem.date = mCursor.getLong(INDEX_DATE);
                            listItem.lastPostion = mMap.get(position);
                            listItem.noOfItems = 1;
                        }
                        else{
                            getDummy(listItem);
                        }
                    } else {
                        getDummy(listItem);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading yields a placeholder rather than an exception in the list.
            getDummy(listItem);
            e.printStackTrace();
        }
        return listItem;
    }

    /**
     * Placeholder with a dash for name and number, date 0 and a count of one row.
     */
    private void getDummy(CallogListItem listItem) {
        listItem.setData("-", "-", null);
        listItem.date = 0;
        listItem.lastPostion = 0;
        listItem.noOfItems = 1;
    }

    public abstract void bindView(View view, Context context, Cursor cursor,
            CallogListItem listItem);

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent,
            CallogListItem listItem);
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        View v;
        // getItem runs again for bindView, so a new view costs two lookups.
        if (convertView == null) {
            v = newView(mContext, mCursor, parent,getItem(position));
        } else {
            v = convertView;
        }
        bindView(v, mContext, mCursor,getItem(position));
        return v;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (mDataValid) {
            // Drop-down views use raw cursor positions and receive null instead of a list item.
            mCursor.moveToPosition(position);
            if (convertView == null) {
                view = newDropDownView(mContext, mCursor, parent);
            } else {
                view = convertView;
            }
            bindView(view, mContext, mCursor,null);
        }
        return view;
    }

    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, cursor, parent,null);
    }

}
