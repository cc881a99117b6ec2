/*
 * List adapter for a fixed two-row shortcut card, one row opening the notes manager and one
 * opening the guest contacts manager. Titles come from string resources and icons from theme
 * attributes resolved once in the constructor, in two arrays indexed by row position. getView sets
 * up each new row view once and on every bind stores the position as a tag, which the shared click
 * listener reads to pick the activity to launch. Clicks start an activity only when the adapter's
 * context is a KitkatActivity.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.interfaces.IObjectCreator;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.ui.subfeature.NotesManagerActivity;
import com.sytedor.dialer.utils.LoadFonts;

public class CardShortcutAdapter extends DexBaseAdapter{
	
	/**
	 * Parallel with mIcons: index 0 is notes and index 1 is guest contacts, and getCount follows
	 * this array's length.
	 */
	final String[] mTitles;
	final int[] mIcons;
	/**
	 * Called once per newly inflated row, so each row gets its own background drawable rather than
	 * one shared instance.
	 */
	IObjectCreator<SbgDrawable> mSbg;
	LayoutInflater mInflater;
	public CardShortcutAdapter(Context context,IObjectCreator<SbgDrawable> sbg) {
		super(context);
		mSbg = sbg;
		mInflater = LayoutInflater.from(context);
		mTitles = new String[]{context.getString(R.string.sfc_notes),context.getString(R.string.sg_T_contacts,context.getString(R.string.FN_guest))};
		mIcons = new int[2];
		// One TypedValue is reused for both lookups, so each resourceId is copied out before the
		// next resolve overwrites it.
		TypedValue out= new TypedValue();
		context.getTheme().resolveAttribute(R.attr.ic_notes, out, true);
		mIcons[0] = out.resourceId;
		context.getTheme().resolveAttribute(R.attr.ic_tinycontacts, out, true);
		mIcons[1] = out.resourceId;
		
	}

	@Override
	public boolean showScroller(int firstVisibleItem) {
		return false;
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	/**
	 * Rows are identified only by position, so no item object is exposed.
	 */
	@Override
	public String getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Background, listener and typeface are set only for new views; recycled views keep them,
		// so only per-position data is set below.
		if(convertView == null ){
			convertView= mInflater.inflate(R.layout.listitem_search_suggestion, parent,false);
			if(Build.VERSION.SDK_INT  >= 16)convertView.findViewById(R.id.primary_action_view).setBackground(mSbg.create());
			else convertView.findViewById(R.id.primary_action_view).setBackgroundDrawable(mSbg.create());
			convertView.findViewById(R.id.primary_action_view).setOnClickListener(mPrimaryClick);
			LoadFonts f = LoadFonts.getInstance();
			if(f != null)((TextView)convertView.findViewById(R.id.text)).setTypeface(f.getPrimary());
		}
		
		// Reset on every bind because a recycled view can show a different position than it did
		// before.
		convertView.findViewById(R.id.primary_action_view).setTag(Integer.valueOf(position));
		// The first row shows the divider and top view; the last row shows only the bottom view.
		// With two titles, row 0 takes the first branch and row 1 the second, so the middle branch
		// runs only if more titles are added.
		if(position ==0){
			convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.view_top).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.view_bottom).setVisibility(View.GONE);
		}else if(position == mTitles.length -1){
			convertView.findViewById(R.id.divider).setVisibility(View.GONE);
			convertView.findViewById(R.id.view_top).setVisibility(View.GONE);
			convertView.findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.view_top).setVisibility(View.GONE);
			convertView.findViewById(R.id.view_bottom).setVisibility(View.GONE);
		}
		TextView tv = ((TextView)convertView.findViewById(R.id.text));
		tv.setText(mTitles[position]);
		// Places the themed icon at the start of the text with its own intrinsic size.
		tv.setCompoundDrawablesWithIntrinsicBounds(mIcons[position], 0, 0, 0);
		return convertView;
	}
	/**
	 * Position 0 opens the notes manager and any other position opens the guest manager.
	 */
	View.OnClickListener mPrimaryClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mContext instanceof KitkatActivity){
				int pos = (Integer)v.getTag();
				if(pos==0) v.getContext().startActivity(NotesManagerActivity.getLaunchIntent(v.getContext()));
				else v.getContext().startActivity(GuestManagerActivity.getLaunchIntent(v.getContext()));
			}
		}
	};
}
