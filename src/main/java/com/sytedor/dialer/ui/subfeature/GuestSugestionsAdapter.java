/*
 * Supplies the rows for unsaved suggested numbers, showing each CallogListItem's display number,
 * interaction count, date, photo and last call-type icon. Tapping the photo opens an add-contact
 * dialog, the add button opens the guest add screen with the number filled in, and tapping the row
 * opens that number's history. Each click handler finds its item from the row position that
 * bindView stores as a view tag. While disabled the count is zero, so the section hides without
 * dropping its list, and cache changes redraw the rows.
 */
package com.sytedor.dialer.ui.subfeature;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.ui.CustomDialog;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.calllog.CallLogViewBinder;
import com.sytedor.dialer.ui.calllog.CallogListItem;
import com.sytedor.dialer.ui.viewholders.CallLogListItemViews;
import com.sytedor.dialer.utils.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

public class GuestSugestionsAdapter extends DexBaseAdapter implements BaseContactInfoCache.ContactCacheListener {
	ArrayList<CallogListItem> mSuggestionList = new ArrayList<CallogListItem>();
	boolean mIsEnabled = false;
	CallLogViewBinder mVB;
	ContactInfoCache mContactInfoCache;

	public GuestSugestionsAdapter(Context context) {
		super(context);
		// Enabled from construction, overriding the field's false default.
		mIsEnabled = true;
		mVB = new CallLogViewBinder(mContext);
		mContactInfoCache = ContactInfoCache.getInstance(mContext);
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);

		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.ic_add_tinycontact, typedValue, true);
		// The blank final ICON_ADD_CONTACT is assigned once here from the theme attribute, before
		// findAndCacheViews reads it.
		ICON_ADD_CONTACT = typedValue.resourceId;
	}

	final int ICON_ADD_CONTACT;

	@Override
	public void destroy() {
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.destroy();
	}

	@Override
	public boolean showScroller(int position) {
		return false;
	}

	@Override
	public CallogListItem getItem(int position) {
		return mSuggestionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CallogListItem item = getItem(position);
		// The position is stamped on the item before binding, so the click tags set in bindView
		// match this row.
		item.position = position;
		if (convertView == null) {
			convertView = newView(mContext, parent, item);
		}
		bindView(convertView, mContext, item);
		return convertView;
	}

	public void setEnabled(boolean enabled) {
		mIsEnabled = enabled;
		notifyDataSetChanged();
	}

	public void changeList(ArrayList<CallogListItem> callData) {

		// An equal list returns early. Without this, passing the current list object would clear
		// it before it is reassigned. A null list invalidates the data and leaves getCount at 0.
		if (callData != null && callData.equals(mSuggestionList))
			return;

		if (mSuggestionList != null) {
			mSuggestionList.clear();
		}
		this.mSuggestionList = callData;
		if (callData != null)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// Returns 0 when disabled or when no list is set.
		return mIsEnabled && mSuggestionList != null ? mSuggestionList.size() : 0;
	}

	public View newView(Context context, ViewGroup parent, CallogListItem listitem) {

		// Inflated with its parent and not attached, so the layout parameters come from the list
		// while the list itself adds the row.
		final View view = LayoutInflater.from(mContext).inflate(R.layout.call_log_list_item, parent, false);
		findAndCacheViews(view);
		return view;
	}

	private void findAndCacheViews(View view) {
		CallLogListItemViews views = CallLogListItemViews.fromView(view);
		views.quickContactView.setOnClickListener(mQcbClick);
		views.secondaryActionView.setOnClickListener(mSecondaryClick);
		// The add icon and label are the same for every row, so they are set once per inflated
		// view, not on each bind.
		views.secondaryActionView.setImageResource(ICON_ADD_CONTACT);
		TextView word = (TextView) view.findViewById(R.id.secondary_action_text);
		word.setText(R.string.sfc_add);
		word.setVisibility(View.VISIBLE);
		views.primaryActionView.setOnClickListener(mPrimaryClick);
		view.setTag(views);
	}

	private View.OnClickListener mSecondaryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer position that bindView set on this view.
			CallogListItem item = getItem(((Integer) v.getTag()).intValue());
			mContext.startActivity(GuestContactAddActivity.getLaunchIntent(mContext, null, item.getNumber(), false));
		}
	};

	private View.OnClickListener mPrimaryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CallogListItem item = getItem(((Integer) v.getTag()));
			mContext.startActivity(HistoryActivity.getLaunchIntent(item.getNumber(), null, false, mContext));
		}
	};

	public void bindView(View convertView, Context context, CallogListItem item) {

		final CallLogListItemViews views = (CallLogListItemViews) convertView.getTag();
		// No ContactInfo is looked up, so the date and photo binders always receive null.
		ContactInfo info = null;
		views.quickContactView.setTag(item.position);
		views.secondaryActionView.setTag(item.position);
		views.primaryActionView.setTag(item.position);
		views.nameTextView.setText(StringUtil.getDisplayNumber(item.getNumber()));
		// The interaction count is formatted with the default locale; for example, 3 shows as "3"
		// inside the guest_interacted_display text.
		views.numberTextView.setText(mContext.getString(R.string.guest_interacted_display, String.format(Locale.getDefault(), "%d", item.noOfItems)));

		mVB.bindDateText(views.dateTextView, null, item.date, false, info, -1);
		mVB.bindPhoto(views.quickContactView, item, info);

		views.callTypeIconsView.clear();
		// Only the last call type is shown; any earlier icons are cleared first.
		views.callTypeIconsView.add(item.lastPostion);
		views.callTypeIconsView.refresh();
	}

	View.OnClickListener mQcbClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			CallogListItem item = getItem(((Integer) v.getTag()).intValue());
			CustomDialog.showAddContactDialog(mContext, item.getNumber(), null);
		}
	};

	@Override
	public void onCacheChanged() {
		// Redraws the visible rows when the contact cache reports a change.
		notifyDataSetChanged();
	}

}
