/*
 * Shows at most three text suggestions from a list of strings as tappable rows, and tapping one
 * copies its text into the search view of the hosting activity. changeData swaps the backing list
 * and notifies the list view. getView builds or reuses a row and sets its top, bottom and divider
 * views by the row's place in the list. The shared click listener reads the row position back from
 * the view tag to find the item.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.interfaces.IObjectCreator;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.utils.LoadFonts;

import java.util.List;

public class SearchSuggestionAdapter extends DexBaseAdapter {

	
	LayoutInflater mInflater;
	/**
	 * The adapter takes over this list once it is passed to changeData, which clears it when a
	 * different list replaces it.
	 */
	private List<String> mData;
	/**
	 * Called once for each newly inflated row, so each row gets its own background drawable.
	 */
	IObjectCreator<SbgDrawable> mSbg;
	
	public SearchSuggestionAdapter(Context ctx,IObjectCreator<SbgDrawable> sbg) {
		super(ctx);
		mInflater = LayoutInflater.from(ctx);
		mSbg=sbg;
		// Applies the theme's default icon colour, resolved through TRes, as an SRC_IN filter on
		// the copy-text icon that rows show to the right of their text.
		ctx.getResources().getDrawable(R.drawable.ic_copy_text).setColorFilter(ctx.getResources().getColor(TRes.getInstance(ctx).COLOR_ICON_DEF), PorterDuff.Mode.SRC_IN);
	}
	
	@Override
	public int getCount() {
		// Caps the rows at three: a list of five strings gives 3, a list of two gives 2, and no
		// list gives 0.
		return (mData==null)?0:(mData.size()>3?3:mData.size());
	}

	@Override
	public String getItem(int position) {
		// Throws if changeData has not supplied a list yet; the list view only asks for positions
		// below getCount.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// One-time setup for a freshly inflated row, since a recycled row already has its
		// background, listener, icon and font.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_search_suggestion, parent, false);
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				convertView.findViewById(R.id.primary_action_view)
						.setBackground(mSbg.create());
			} else {
				convertView.findViewById(R.id.primary_action_view)
						.setBackgroundDrawable(mSbg.create());
			}
			convertView.findViewById(R.id.primary_action_view)
					.setOnClickListener(mPrimaryClick);
			TextView t = ((TextView) convertView.findViewById(R.id.text));
			t.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_copy_text, 0);
			LoadFonts p = LoadFonts.getInstance();
			if (p != null) {
				t.setTypeface(p.getPrimary());
			}
		}
		
		// Set on every bind because a recycled row may have held another position; mPrimaryClick
		// reads it back.
		convertView.findViewById(R.id.primary_action_view).setTag(position);
		// With three rows, row 0 shows the divider and top view, row 1 only the divider, and row 2
		// only the bottom view. A single row takes this first branch, so it shows no bottom view.
		if(position==0){
			convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.view_top).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.view_bottom).setVisibility(View.GONE);
		}else if(position==getCount()-1){
			convertView.findViewById(R.id.divider).setVisibility(View.GONE);
			convertView.findViewById(R.id.view_top).setVisibility(View.GONE);
			convertView.findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
		}else{
			
			convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.view_top).setVisibility(View.GONE);
			convertView.findViewById(R.id.view_bottom).setVisibility(View.GONE);
		}
		
		((TextView) convertView.findViewById(R.id.text)).setText(getItem(position));
		return convertView;

	}

	public void changeData(List<String> data) {
		// A list equal in contents to the current one is ignored, so passing the same list object
		// again does not clear it.
		if (data == null || !data.equals(mData)) {
			if (mData != null) {
				mData.clear();
			}
			mData = data;
			if (data != null) {
				notifyDataSetChanged();
			} else {
				// Null data makes getCount return 0, and the list view is told the old data is no
				// longer valid.
				notifyDataSetInvalidated();
			}
		}
	}
	
	@Override
    public boolean showScroller(int position) {
		return false;
	}
	
	View.OnClickListener mPrimaryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only a KitkatActivity host has a search view to fill; in any other context the tap
			// does nothing.
			if (mContext instanceof KitkatActivity) {
				((KitkatActivity) mContext).getSearchView().setText(getItem((Integer)v.getTag()));
			}
		}
	};

}
