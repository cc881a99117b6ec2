/*
 * Shows phone-number search results from the cursor returned by TNineLoader.getFilteredCursor.
 * loadAdapter runs that query on a background thread and hands the cursor back through a Handler,
 * where a generation counter drops results that a newer query has overtaken. getItem reads one
 * cursor row into a PhoneBookItem. newView inflates a row and caches its views with the click
 * listeners. bindView fills the row and highlights the name and number against the query stored
 * with the last applied cursor.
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

import com.sytedor.dialer.R;
import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.dialer.ui.favorites.PhoneBookItem;
import com.sytedor.dialer.ui.favorites.PhoneCursorAdapter;
import com.sytedor.dialer.ui.viewholders.ContactListItemViews;
import com.sytedor.dialer.utils.StringUtil;
import com.sytedor.dialer.utils.L;

public class SuggestionAdapter extends PhoneCursorAdapter {
	
		LayoutInflater mInflater;
	    private final ContactPhotoManager mContactPhotoManager;
	    private View.OnClickListener mPrimaryActionListener;
	    private View.OnLongClickListener mPrimaryActionLongListener;
	    /**
	     * Query text that the current cursor was built from. It is used for highlighting, and null
	     * turns highlighting off. After construction it changes only when a load result is
	     * applied, so the highlight always matches the rows on screen.
	     */
	    String mCurentFilter ;
	    public boolean searchflag = false;
	    /**
	     * Incremented once per loadAdapter call. Only the result whose generation is still the
	     * latest is applied. For example, if "2" is generation 1 and "22" is generation 2, a late
	     * "2" cursor sees 1 != 2 and is closed.
	     */
	    private int mLoadGeneration;

	    public SuggestionAdapter(Context context, Cursor cursor,
	            View.OnClickListener primaryClick, View.OnLongClickListener primaryLongClick , String filterQuery) {
	        super(context, cursor);
	        mInflater = LayoutInflater.from(context);
	        mContactPhotoManager = ContactPhotoManager.getInstance(mContext);
	        this.mPrimaryActionListener = primaryClick;
	        this.mPrimaryActionLongListener = primaryLongClick;
	        this.mCurentFilter = filterQuery;
	    }

	    
	    @Override
	    public PhoneBookItem getItem(int position) {
	    	 // Throws when the position is outside the cursor, instead of reading a stale row.
	    	 if (!mCursor.moveToPosition(position)) {
		            throw new IllegalStateException("couldn't move cursor to position " + position);
		        }
	    		PhoneBookItem listitem = new PhoneBookItem();
	    		listitem.position = position;
	    		// The row's contact id is not read from this cursor, so it stays -1.
	    		listitem.contact_id  = -1;
	    		listitem.number = 	 mCursor.getString(mCursor.getColumnIndex(TNineLoader.PhoneS.NUMBER));
	    		listitem.number_type = mCursor.getInt(mCursor.getColumnIndex(TNineLoader.PhoneS.TYPE));
	    		listitem.name =  mCursor.getString(mCursor.getColumnIndex(TNineLoader.PhoneS.DISPLAY_NAME));
	    		L.d("DFSF",listitem.name);
	    		mCursor.moveToPosition(position);
	    	return listitem;
	    }

	    @Override
	    public void bindView(View view, Context context, Cursor cursor , PhoneBookItem mItem) {
	        // The tag is a ContactListItemViews set by findAndCacheViews, so the view must come
	        // from newView.
	        final ContactListItemViews views = (ContactListItemViews) view.getTag();
	        views.primaryActionView.setTag(mItem.number);
	        views.refresh(mItem.isFirstEntry, mItem.isFirstOfSection());
	        if(mItem.isFirstEntry) {
	        	views.nameTextView.setText(mItem.name, TextView.BufferType.SPANNABLE);
	        }
	        
	        if (mItem.isFirstOfSection()) {
	            views.alphabetTextView.setText(mItem.getStartingChar());
	        }
	    	 
	    	// A TYPE_CUSTOM number shows the LABEL column of the passed cursor, and other types
	    	// get the platform label. Any exception while reading falls back to "-".
	    	try {
	    		 views.dateTextView.setText(getTypeLabel(mItem.number_type ,mItem.number_type == 
	    				 ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM ? cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) : null ));
	    		 
	    	}catch(Exception e) {
	    		views.dateTextView.setText("-");
	    	}
	      
	        views.numberTextView.setText(StringUtil.getDisplayNumber(mItem.number), TextView.BufferType.SPANNABLE);
	        // The casts to Spannable rely on the name and number having been set with
	        // BufferType.SPANNABLE.
	        if(mCurentFilter != null) {
	        	HighLighter.getIntance(mContext).highlightNameFromNumber((Spannable)views.nameTextView.getText(), mCurentFilter);
	        	HighLighter.getIntance(mContext).highlightNumber((Spannable)views.numberTextView.getText(), mCurentFilter);
	        }
	       
	        setPhoto(views, mItem);

	        
	    }

	    /**
	     * Phone.getTypeLabel returns a localized label for standard types, and returns the given
	     * label for TYPE_CUSTOM.
	     */
	    public String getTypeLabel(int type, String label) {
	        return (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), type, label);
	    }

	    /**
	     * Binds the badge to a contact lookup by number, when there is a number, then loads the
	     * photo whose id the shared contact cache holds for that number.
	     */
	    private void setPhoto(ContactListItemViews views, PhoneBookItem mItem) { 
	    	
	    	if(mItem.number != null) views.quickContactView.assignContactFromPhone(mItem.number, true);
	        mContactPhotoManager.loadPhoto(views.quickContactView,
	        		mContactInfoCache.getPhotoId(mItem.number), false,
	                false);
	    }

	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent , PhoneBookItem mItem ) {
	    	View rView ;
	    	rView = mInflater.inflate(R.layout.contact_list_item, parent, false);
	        // Get the views to bind to
	        findAndCacheViews(rView,  mItem.isFirstEntry, mItem.isFirstOfSection());
	        return rView;
	    }

	    
	    /**
	     * ContactListItemViews is always built with true for the first-entry flag, whatever
	     * isFirstEntry is. The tag set at the end is what bindView reads back.
	     */
	    private void findAndCacheViews(View view,boolean isFirstEntry, boolean firstOfSection) {
	        final ContactListItemViews views = ContactListItemViews.fromView(
	                view, true, firstOfSection);
	        views.primaryActionView.setOnClickListener(mPrimaryActionListener);
	        views.primaryActionView.setOnLongClickListener(mPrimaryActionLongListener);
	        LinearLayout.LayoutParams primaryActionParam =(LinearLayout.LayoutParams)view.findViewById(R.id.layout_primary_action_parent).getLayoutParams();
	        LinearLayout.LayoutParams nameparam = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_primary_action_parent).getLayoutParams();
	        nameparam.rightMargin = 0;
	        primaryActionParam.leftMargin = 0;
	        // A height of 0 hides the divider line above every suggestion row.
	        views.dividerView.getLayoutParams().height = 0;
	        view.setTag(views);
	    }


		/**
		 * Must be called on a thread with a Looper, usually the main thread. The Handler binds to
		 * the calling thread, so the cursor swap runs there.
		 */
		public void loadAdapter(final TNineLoader tnLoader, final String query) {
			
			final Handler handler = new Handler();
			final int generation = ++mLoadGeneration;
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							// The filtered query runs off the calling thread, so a slow lookup
							// does not block it.
							final Cursor cur  = tnLoader.getFilteredCursor(query);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (generation != mLoadGeneration) {
										if (cur != null) cur.close();
										return;
									}
									// The filter is set together with the cursor, so highlighting
									// uses the query that produced these rows.
									mCurentFilter = query;
									changeCursor(cur);									
								}
							});
						}
					}
				).start();
		}

		@Override
		public boolean showScroller(int position) {
		    return true;    
		}


		@Override
		public boolean isEmpty() {
			// Only a missing cursor counts as empty. A cursor with zero rows does not.
			return getCursor() == null;
		}


		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			
			return super.getDropDownView(position, convertView, parent);
		}
}
