/*
 * Cursor adapter that turns black-list rows into call-log-style list items, each with a contact
 * name or number, a photo and a remove button. Row positions are stored in view tags in bindView.
 * The shared click listeners read them back to look up the entry, open history, toggle a row
 * through the host's listeners, or ask the host activity to remove the row. Selection is kept by
 * position in a SparseBooleanArray. When any row is selected, the photo and remove controls are
 * disabled. The adapter registers with ContactInfoCache and redraws whenever the cache changes.
 */
package com.sytedor.dialer.ui.subfeature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.viewholders.CallLogListItemViews;
import com.sytedor.dialer.utils.StringUtil;

public class BlockedContactAdapter  extends DexCursorAdapter implements BaseContactInfoCache.ContactCacheListener{
	
	/**
	 * A tap first goes to the host's tap listener. Only when that listener declines (returns
	 * false) does the tap open the history screen for the row's number.
	 */
	private View.OnClickListener mPrimaryClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			boolean flag= mOnItemClickListener.onItemLongClick(null, null, position, -1);
			if(!flag){
				BlockedContact item = getItem(position);
				mContext.startActivity(HistoryActivity.getLaunchIntent(item.mNumber, null, false, mContext));
			}
		}
	};
	private View.OnLongClickListener mPrimarylongClick = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			int position = (Integer) view.getTag();
			return mOnItemLongClickListener.onItemLongClick(null, null, position, -1);
		}
	};	
	private View.OnClickListener mSecondaryClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int position = (Integer)view.getTag();
			// The context must be BlockListManagerActivity, or this cast fails. last is true when
			// this is the only row, for example when getCount() is 1.
			BlockedContact item = getItem(position);
			((BlockListManagerActivity)mContext).removeBlackList(item, getCount() == 1);
		}
	};
	/**
	 * Drawable resource id of the themed close icon, resolved once from the ic_close attribute in
	 * the constructor.
	 */
	final int ICON_CLOSE;
	ContactInfoCache mContactInfoCache;
	/**
	 * Selected row positions. Only true values are stored, so size() equals the number of selected
	 * rows.
	 */
	private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
	AdapterView.OnItemLongClickListener mOnItemClickListener;
	AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	/**
	 * The third argument handles long presses and the fourth handles taps, so the argument order
	 * matters.
	 */
	public BlockedContactAdapter(Context context, Cursor c, AdapterView.OnItemLongClickListener onItemLongClickListener, AdapterView.OnItemLongClickListener onItemClickListener) {
		super(context, c);
		mContactInfoCache = ContactInfoCache.getInstance(mContext);
		mOnItemClickListener = onItemClickListener;
		mOnItemLongClickListener = onItemLongClickListener;
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);
		TypedValue a = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.ic_close, a, true);
		ICON_CLOSE	= a.resourceId;
	}

	@Override
	public void destroy() {
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.destroy();
	}
	
	@Override
	public BlockedContact getItem(int position) {
		// Moves the shared cursor and builds a new entry on every call. tag records the position
		// so that bindView can tag views with it.
		mCursor.moveToPosition(position);
		BlockedContact item = new BlockedContact();
		item.tag = position;
		item.extractFromCursor(mCursor);
		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Listeners and static labels are set only when a row is inflated. Recycled rows get their
		// position from bindView's tags.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.call_log_list_item, parent, false);
			findAndCacheViews(convertView);
		}
		bindView(convertView, getItem(position));
		return convertView;
	}
	
	private void findAndCacheViews(View view) {
		CallLogListItemViews views = CallLogListItemViews.fromView(view);
		views.secondaryActionView.setOnClickListener(mSecondaryClick);
		views.primaryActionView.setOnClickListener(mPrimaryClick);
		views.primaryActionView.findViewById(R.id.primary_action_view).setOnLongClickListener(mPrimarylongClick);
		views.secondaryActionView.setImageResource(ICON_CLOSE);
		TextView word = (TextView) view.findViewById(R.id.secondary_action_text);
		word.setText(R.string.sfc_remove);
		word.setVisibility(View.VISIBLE);
		views.dateTextView.setVisibility(View.GONE);
		view.setTag(views);
	}

	@SuppressLint("NewApi")
	private void bindView(View convertView, BlockedContact item) {
		CallLogListItemViews vs = (CallLogListItemViews) convertView .getTag();
		boolean isSelected = mSelectedItemsIds.get(item.tag);
		boolean isInSelectionMode=  false;
		// Selection mode is on when at least one row is selected. It disables the photo and remove
		// controls on every row.
		if(mSelectedItemsIds.size() > 0){
			isInSelectionMode = true;
		}
		ContactInfo info = mContactInfoCache.getContactInfo(item.mNumber);
		vs.primaryActionView.setTag(item.tag);
		vs.secondaryActionView.setTag(item.tag);
		// A cached contact shows its name above the formatted number. An unknown number is shown
		// formatted in the name slot, with an unsaved label below it.
		if(info != null){
			vs.nameTextView.setText(info.name);
			vs.numberTextView.setText(StringUtil.getDisplayNumber(info.number));
		}else{
			vs.nameTextView.setText(StringUtil.getDisplayNumber(item.mNumber));
			vs.numberTextView.setText(mContext.getString(R.string.sfc_unsaved));
		}
		// setPhoto re-enables the photo view. The selection-mode check below must run after it so
		// that the disabled state wins.
		setPhoto(vs,item,info);
		vs.primaryActionView.setSelected(isSelected);
		vs.secondaryActionView.setSelected(false);
		
		if(isInSelectionMode){
			vs.quickContactView.setEnabled(false);
			vs.secondaryActionView.setEnabled(false);
		}else{
			vs.quickContactView.setEnabled(true);
			vs.secondaryActionView.setEnabled(true);
		}
	}
	private void setPhoto(CallLogListItemViews vs, BlockedContact item, ContactInfo info) {
		
		vs.quickContactView.setEnabled(true);
		if(info != null){
			vs.quickContactView.setData(info);
            vs.quickContactView.assignContactData(ContactsContract.Contacts.getLookupUri(info.contact_id, info.lookup_key),
                    item.mNumber,
                    true);
            ContactPhotoManager.getInstance(mContext).loadPhoto(vs.quickContactView, info.photo_id, false, false);
		}else{
            vs.quickContactView.assignContactData(null,
            		item.mNumber,
                    false);
            vs.quickContactView.setData(false, false, false);
            ContactPhotoManager.getInstance(mContext).loadPhoto(vs.quickContactView, 0, false, true);
		}
	}

	@Override
	public boolean showScroller(int position) {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, so any recycled view can be rebound.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}


	public void removeSelection() {
		// Replaces the array instead of clearing it, so a reference returned earlier by
		// getSelectedItemsIds keeps its old contents.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value) {
		// Deleting on false, rather than storing false, keeps size() equal to the selected count.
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
		return mSelectedItemsIds;
	}

	public void setSelectedItemsIds(SparseBooleanArray mSelectedItemsIds) {
		// Swaps the selection without notifying, so rows keep showing the old selection until the
		// next redraw.
		this.mSelectedItemsIds = mSelectedItemsIds;
	}

	@Override
	public void onCacheChanged() {
		notifyDataSetChanged();
	}
	
}
