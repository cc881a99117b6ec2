package com.sytedor.dialer.widgets;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.assist.Icons;

import java.util.ArrayList;

/**
 * Supplies rows for the missed-call widget list: one row per number among the unread calls, with a
 * count of how many times it called.
 */
class MissedFactory extends BaseFactory {

	int mRedColor;

	public MissedFactory(Context context) {
		super(context);
		mRedColor = mContext.getResources().getColor(R.color.Text_Red);
	}

	ArrayList<WidgetCallLogItem> mItems;

	@Override
	public void onCreate() {
		super.onCreate();
		mObs = new CustomObserver();
		onDataSetChanged();
	}

	CustomObserver mObs;

	@Override
	public void onDataSetChanged() {
		super.onDataSetChanged();
		try {
			// Unregistering first keeps repeated refreshes from stacking registrations of the same
			// observer, which would fire onChange several times per change.
			mContext.getContentResolver().unregisterContentObserver(mObs);
			mContext.getContentResolver().registerContentObserver(
					android.provider.CallLog.Calls.CONTENT_URI, true, mObs);
			mContext.getContentResolver().registerContentObserver(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
					mObs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ArrayList<WidgetCallLogItem> ti = new ArrayList<WidgetCallLogItem>();
			String number;
			long miss;
			WidgetCallLogItem item;

			int index;
			Cursor c = CursorBuilder.getUnreadCursor(mContext);
			if (c != null && c.moveToFirst()) {
				do {
					item = new WidgetCallLogItem();
					number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
					item.number = number;
					item.info = ContactInfoCache.getInstance(mContext)
							.getContactInfo(item.number, true);
					if (item.info != null) {
						item.info.isPseudo = false;
					}
					miss = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
					item.missedtsp = miss;
					// repeated missed calls from the same number are counted on one entry
					index = ti.indexOf(item);
					if (index != -1) {
						item = ti.get(index);
						item.cnt = item.cnt + 1;
					} else {
						item.cnt = 1;
						ti.add(item);
					}
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
			// The list is swapped in only after the cursor is fully read, so a failure keeps the
			// previous list.
			mItems = ti;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		mContext.getContentResolver().unregisterContentObserver(mObs);
		mItems.clear();
	}

	@Override
	public int getCount() {
		// mItems stays null until the first load succeeds.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public RemoteViews getViewAt(int pos) {

		int ln = R.layout.layout_widget_list_item;
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), ln);
		WidgetCallLogItem item;
		Bundle mBundle = new Bundle();
		try {
			// A position past the end, e.g. when the list shrank after getCount, renders a
			// placeholder row with number "-1" instead of throwing.
			item = mItems.get(pos);
		} catch (Exception e) {
			item = new WidgetCallLogItem();
			item.number = "-1";
			item.info = null;
		}

		SpannableStringBuilder sb = new SpannableStringBuilder();
		ForegroundColorSpan fcs = null;

		if (item.isKnown()) {
			mBundle.putString("cddwnumber", item.number);
			mBundle.putLong("cddwcid", item.info.contact_id);
			sb.append(item.info.name);
			// Only the " x N" suffix is coloured red, e.g. "Ann x 3" colours " x 3".
			int startIndexOfLink = sb.length();
			sb.append(" x ");
			sb.append(Integer.toString(item.cnt));
			fcs = new ForegroundColorSpan(mRedColor);
			sb.setSpan(fcs, startIndexOfLink, sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			rv.setTextViewText(R.id.txt_widget_list_row_name, sb);
			rv.setTextViewText(R.id.txt_widget_list_row_num, item.number);
			if (null != item.info.photo_URI) {

				try {
					Bitmap bitmap = android.provider.MediaStore.Images.Media
							.getBitmap(mContext.getContentResolver(),
									Uri.parse(item.info.photo_URI));
					rv.setImageViewBitmap(R.id.widget_contact_image, bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					// An unreadable photo falls back to the generic known-contact icon.
					rv.setImageViewResource(R.id.widget_contact_image,
							Icons.getInstance(mContext).CONTACT_KNOWN);
				}
				if (item.info.isPseudo) {
				}
			} else {
				rv.setImageViewResource(R.id.widget_contact_image,
						Icons.getInstance(mContext).CONTACT_KNOWN);
			}
		} else {

			mBundle.putString("cddwnumber", item.number);

			// Contact id -1 marks a number with no saved contact.
			mBundle.putLong("cddwcid", -1);
			rv.setImageViewResource(R.id.widget_contact_image,
					Icons.getInstance(mContext).CONTACT_UNKNOWN);
			sb.append(item.number);
			int startSpanIndex = sb.length();
			sb.append(" x ");
			sb.append(Integer.toString(item.cnt));
			fcs = new ForegroundColorSpan(mRedColor);
			sb.setSpan(fcs, startSpanIndex, sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			rv.setTextViewText(R.id.txt_widget_list_row_name, sb);
			rv.setTextViewText(R.id.txt_widget_list_row_num,
					mContext.getString(R.string.sfc_unsaved));
		}

		rv.setViewVisibility(R.id.txt_widget_list_row_time, View.VISIBLE);
		// A resolution of 60000 ms means times are shown in minutes or coarser, never seconds.
		rv.setTextViewText(
				R.id.txt_widget_list_row_time,
				DateUtils.getRelativeTimeSpanString(item.missedtsp,
						System.currentTimeMillis(), 60000,
						DateUtils.FORMAT_ABBREV_RELATIVE));
		rv.setImageViewResource(R.id.widget_secondary_action_view, getCustomActionIcon());
		// The padding row shows only under the last item.
		rv.setViewVisibility(R.id.txt_widget_list_row_padding,
				pos == (getCount() - 1) ? View.VISIBLE : View.GONE);

		// The three fill-in intents share the same extras and differ only in list_type (3, 4, 6),
		// which tells which part of the row was tapped. They merge into the list's pending-intent
		// template.
		Intent fillIntent = new Intent();
		fillIntent.putExtras(mBundle);
		fillIntent.putExtra("list_type", 3);

		Intent historyActionIntent = new Intent();
		historyActionIntent.putExtras(mBundle);
		historyActionIntent.putExtra("list_type", 4);
		
		Intent customActionIntent = new Intent();
		customActionIntent.putExtras(mBundle);
		customActionIntent.putExtra("list_type", 6);
		
		rv.setOnClickFillInIntent(R.id.widget_contact_action_view, fillIntent);
		rv.setOnClickFillInIntent(R.id.widget_primary_action_view,
				historyActionIntent);
		rv.setOnClickFillInIntent(R.id.widget_secondary_action_view,
				customActionIntent);
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null selects the default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * With no Handler, onChange runs on whichever thread delivers the notification.
	 */
	private class CustomObserver extends ContentObserver {

		public CustomObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Refreshes the widget list, then starts the service that clears missed calls.
			WidgetBaseProvider.updateMissedAdapter(mContext);
			mContext.startService(DialappIntentService.createClearUnreleventMissedCall(mContext));
		}

	}

}
