/*
 * Lists phone numbers that match a T9 keypad query, with name, number and contact photo, and
 * highlights the matched parts of the name and number. loadAdapter runs the query through a
 * TNineLoader off the calling thread and swaps in the new cursor on the handler's thread. newView
 * inflates a row and caches its views, and bindView fills them from a PhoneBookItem built by
 * getItem. The caller's click and long-click listeners get the row's primary view, whose tag
 * bindView sets to the number.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.favorites.PhoneBookItem;
import com.sytedor.dialer.ui.favorites.PhoneCursorAdapter;
import com.sytedor.dialer.ui.viewholders.ContactListItemViews;
import com.sytedor.dialer.utils.StringUtil;

public class TnineSuggestionAdapter extends PhoneCursorAdapter {
	LayoutInflater mInflater;
	private final IContactPhotoManager mContactPhotoManager;
	public boolean searchflag=false;
	private View.OnLongClickListener mPrimaryActionLongListener;
	private View.OnClickListener mPrimaryActionListener;
	/**
	 * The query used for highlighting, where null turns highlighting off. After construction it is
	 * set only on the handler thread, when a load is applied.
	 */
	String mCurentFilter;
	HighLighter mHighLighter;
	/**
	 * Incremented on the calling thread and read on the handler thread, hence atomic; each load
	 * keeps its own number to tell whether it is still the latest.
	 */
	private final AtomicInteger mLoadSeq = new AtomicInteger();
	
	public TnineSuggestionAdapter(Context context, Cursor cursor, View.OnClickListener primaryClick, View.OnLongClickListener primaryLongClick, String filterQuery) {
        super(context, cursor);
        mInflater = LayoutInflater.from(context);
        mContactPhotoManager=ContactPhotoManager.getInstance(mContext);
        mPrimaryActionListener=primaryClick;
        mPrimaryActionLongListener=primaryLongClick;
        mCurentFilter=filterQuery;
        mHighLighter=HighLighter.getIntance(context);
		
	}
	
	@Override
	public void initIndex(Cursor c, boolean b) {
		
	}

	@Override
	public PhoneBookItem getItem(int position) {
		// An out-of-range position throws rather than returning an empty item.
		if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        PhoneBookItem item=new PhoneBookItem();
        item.position=position;
        // -1 marks that these rows carry no contact id; only the number, type and name come from
        // the T9 cursor.
        item.contact_id=-1;
        item.number=mCursor.getString(mCursor.getColumnIndex(TNineLoader.PhoneS.NUMBER));
        item.number_type=mCursor.getInt(mCursor.getColumnIndex(TNineLoader.PhoneS.TYPE));
        item.name=mCursor.getString(mCursor.getColumnIndex(TNineLoader.PhoneS.DISPLAY_NAME));
        mCursor.moveToPosition(position);
		return item;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor, PhoneBookItem item) {
		final ContactListItemViews views = (ContactListItemViews) view.getTag();
		
		// Set on every bind, since rows are recycled across positions.
		views.primaryActionView.setTag(item.number);
		// Passes the row's first-entry and first-of-section flags, so a recycled row is reshaped
		// for its new place.
		views.refresh(item.isFirstEntry, item.isFirstOfSection());
		if(item.isFirstEntry){
			views.nameTextView.setText(item.name, TextView.BufferType.SPANNABLE);
		}
        if(item.isFirstOfSection()){
            views.alphabetTextView.setText(item.getStartingChar());
        }
        views.numberTextView.setText(StringUtil.getDisplayNumber(item.number), TextView.BufferType.SPANNABLE);
        
        // The casts rely on both texts having been set as SPANNABLE above, so the highlighter can
        // add its spans in place.
        if(mCurentFilter!=null){
            mHighLighter.highlightNameFromNumber((Spannable)views.nameTextView.getText(), mCurentFilter);
            mHighLighter.highlightNumber((Spannable)views.numberTextView.getText(), mCurentFilter);
        }
		setPhoto(views, item);
	}
	
	private void setPhoto(ContactListItemViews views, PhoneBookItem item) {
        if(item.number!=null){
            views.quickContactView.assignContactFromPhone(item.number, true);
        }
        // The photo id is looked up by number in mContactInfoCache, since getItem fills in no
        // contact id.
        mContactPhotoManager.loadPhoto(views.quickContactView,mContactInfoCache.getPhotoId(item.number) , false, false);
    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent, PhoneBookItem item) {
		final View view = mInflater.inflate(R.layout.contact_list_item, parent, false);
		// Views are found once here and kept as the tag, so bindView only reads the holder.
		findAndCacheViews(view,item.isFirstEntry,item.isFirstOfSection());
		return view;
	}
	
	private void findAndCacheViews(View view, boolean firstEntry, boolean firstOfSection) {
		// Get the views to bind to
        ContactListItemViews views = ContactListItemViews.fromView(view, true,firstOfSection);
        views.primaryActionView.setOnClickListener(mPrimaryActionListener);
        views.primaryActionView.setOnLongClickListener(mPrimaryActionLongListener);
        
        // param and the cast on the next line refer to the same LayoutParams object, so both side
        // margins end at 0.
        LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)(view.findViewById(R.id.layout_primary_action_parent)).getLayoutParams();
        ((LinearLayout.LayoutParams)(view.findViewById(R.id.layout_primary_action_parent)).getLayoutParams()).rightMargin=0;
        param.leftMargin=0;
        
        view.setTag(views);
	}
	
	public String getTypeLabel(int type,String label){
		return  (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), type, label);
	}

	/**
	 * The query runs on a new thread and the cursor swap is posted to the handler, whose thread
	 * must own this adapter. With overlapping calls, only the last started is shown. For
	 * example, if "2" finishes after "23", the results for "2" are dropped.
	 */
	public void loadAdapter(final TNineLoader tnLoader,final String query, final  Handler handler){
		// The number is taken before the thread starts, so the newest call always holds the
		// highest number.
		final int seq=mLoadSeq.incrementAndGet();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the new thread, so the query never blocks the handler's thread.
				final  Cursor cursor=tnLoader.getFilteredCursor(query);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// A newer load has started, so this cursor will never be shown and is
						// closed here.
						if(seq!=mLoadSeq.get()){
							if(cursor!=null){
								cursor.close();
							}
							return;
						}
						// Set on the handler thread together with the cursor swap, so bindView
						// highlights with the query that matches the shown cursor.
						mCurentFilter=query;
						changeCursor(cursor);
						
					}
				});
			}
		}).start();
	}
	
	@Override
	public boolean isEmpty() {
		// A null cursor counts as empty, but a loaded cursor with zero rows does not, so a list's
		// empty view shows only before any load or after a null result.
		return (getCursor() == null);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}
	
	@Override
    public boolean showScroller(int position) {
        return true;
    }

}
