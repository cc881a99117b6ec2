/*
 * Binds rows of a cursor with name, phonestanderd and phonecode columns to guest list item views,
 * and tracks which row positions are selected. getView inflates a row and caches its views once;
 * bindView then stores the row position as a tag on the action views so the shared click and
 * long-click listeners can pass it to the two callbacks given to the constructor. Selection is a
 * SparseBooleanArray keyed by position, and each change to it calls notifyDataSetChanged. A change
 * in the ContactInfoCache also calls notifyDataSetChanged; the adapter registers with that cache
 * on construction and unregisters in destroy.
 */
package com.sytedor.dialer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.ContactPhotoManager;
import com.sytedor.dialer.ui.subfeature.GuestItem;
import com.sytedor.dialer.ui.subfeature.GuestListItemViews;

public class DappconAdapter extends DexCursorAdapter implements ContactInfoCache.ContactCacheListener {

    /**
     * Holds only true entries, because selectView deletes a position instead of storing false, so
     * size() is the number of selected rows; toggling position 3 twice leaves the array empty.
     */
    private SparseBooleanArray mSelectedItemsIds;

    ColorDrawable mColorDrawable;
    AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Both callbacks use the long-click listener type; plain clicks are delivered through
     * onItemLongClick with a null parent and view and an id of -1.
     */
    AdapterView.OnItemLongClickListener mOnItemClickListener;

    final long ONE_HOUR = 60 * 60 * 1000;
    ContactInfoCache mContactInfoCache;

    public DappconAdapter(Context context, Cursor cursor,
                          AdapterView.OnItemLongClickListener onItemLongClickListener,
                          AdapterView.OnItemLongClickListener onItemClickListener) {
        super(context, cursor);
        mContactInfoCache = ContactInfoCache.getInstance(mContext);
        mSelectedItemsIds = new SparseBooleanArray();
        mOnItemClickListener = onItemClickListener;
        mColorDrawable = new ColorDrawable(0x9934b5e4);
        mOnItemLongClickListener = onItemLongClickListener;
        // Must be matched by destroy, which unregisters this adapter so the cache stops calling
        // onCacheChanged on it.
        ContactInfoCache.getInstance(mContext).registerCacheListeners(this);
    }

    @Override
    public void destroy() {
        ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
        super.destroy();
    }

    class DAppcontact {
        int tag;
        String name, number, code;
    }

    @Override
    public DAppcontact getItem(int position) {

        // Moves the shared cursor on every call, so anything that reads mCursor after getItem
        // finds it at this position; tag keeps the position for the click listeners.
        mCursor.moveToPosition(position);
        DAppcontact item = new DAppcontact();
        item.tag = position;
        item.name = mCursor.getString(mCursor.getColumnIndex("name"));
        item.number = mCursor.getString(mCursor.getColumnIndex("phonestanderd"));
        item.code = mCursor.getString(mCursor.getColumnIndex("phonecode"));
        return item;
    }

    @Override
    public boolean showScroller(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single guest_list_item layout, so any recycled view fits any row.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up and listeners attached only when a row is first inflated; recycled
        // rows reuse the holder kept in the tag and are only rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.guest_list_item, parent,
                    false);
            findAndCacheViews(convertView);
        }
        bindView(convertView, getItem(position));
        return convertView;
    }

    private void findAndCacheViews(View view) {
        GuestListItemViews views = GuestListItemViews.fromView(view);
        views.quickContactView.setBackgroundResource(R.drawable.ic_contact_picture_holo_light);
        views.quickContactView.setOverLayResId(R.drawable.ic_guest_overlay);
        views.primaryActionView.setOnClickListener(mPrimaryClick);
        views.primaryActionView.findViewById(R.id.primary_action_view).setOnLongClickListener
                (mPrimarylongClick);
        view.setTag(views);
    }

    @SuppressLint("NewApi")
    private void bindView(View convertView, DAppcontact item) {

        GuestListItemViews views = (GuestListItemViews) convertView.getTag();
        mSelectedItemsIds.get(item.tag);
        if (mSelectedItemsIds.size() > 0) {
        }
        // The position tags are refreshed on each bind because a recycled view may have shown a
        // different row before.
        views.primaryActionView.setTag(Integer.valueOf(item.tag));
        views.secondaryActionView.setTag(Integer.valueOf(item.tag));
        views.nameTextView.setText(item.name);
        views.numberTextView.setText((item.number));
    }

    private void setPhoto(GuestListItemViews views, GuestItem item) {
        views.quickContactView.assignContactFromPhone(item.number, true);
        views.quickContactView.setEnabled(true);
        ContactPhotoManager.getInstance(mContext).loadPhoto(
                views.quickContactView,
                mContactInfoCache.getPhotoId(item.number), false, false);
    }

    private final View.OnClickListener mPrimaryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position that bindView stored as this view's tag.
            final int position = (Integer) v.getTag();
            mOnItemClickListener.onItemLongClick(null, null, position, -1);
        }
    };
    private final View.OnLongClickListener mPrimarylongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final int position = (Integer) v.getTag();
            return mOnItemLongClickListener.onItemLongClick(null, null, position, -1);
        }

    };

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the array rather than clearing it, so an array obtained earlier from
        // getSelectedItemsIds keeps its old contents.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedItemsIds() {
        // Returns the field itself, so changes made by the caller change the adapter's selection
        // without a redraw.
        return mSelectedItemsIds;
    }

    public void setSelectedItemsIds(SparseBooleanArray mSelectedItemsIds) {
        // Replaces the selection without calling notifyDataSetChanged, so the list shows it only
        // after its next redraw.
        this.mSelectedItemsIds = mSelectedItemsIds;
    }

    @Override
    public void onCacheChanged() {
        notifyDataSetChanged();
    }
}
