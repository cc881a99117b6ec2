package com.sytedor.dialer.ui.assist;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.settings.SettingsActivity;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.dialer.constants.DialerConstants;

import java.util.ArrayList;

/**
 * Dialog that lists the rows of the notifications table; it also acts as loader callbacks that
 * report unread and total counts to a listener.
 */
public class UiNotificationHelper extends Dialog implements LoaderManager.LoaderCallbacks<Cursor> {
	Activity mActivity;
	View mContentView;
	NotificationAdaptor mAdapter;
	ArrayList<NotificationEvent>  mNotifications;
	public NotificationCountListener mNotificationCountListener;
	final Uri NOTIFICATION_URI;

	public UiNotificationHelper(Activity activity) {
		super(activity, R.style.Theme_Sherlock_PopupDialog_WithBackground);
		mActivity = activity;
		// 117 is the provider id of the notifications table
		NOTIFICATION_URI = ((IProviderHelper)mActivity.getApplicationContext()).getContentUri(BaseProvider.NOTIFICATION); 
	}
	
	/**
	 * True only when the query returns at least one row; a null cursor or any exception gives
	 * false.
	 */
	public boolean hasIssues()
	{
		try {
			Cursor c = mActivity.getContentResolver().query(NOTIFICATION_URI, null, null, null, null); 
			if((c!=null) && (c.getCount()>0))
			{
				return true;
			}
		}
		catch(Exception e){}
		return false;
	}
	
	@Override
	public void show() {
		// The list is rebuilt from a fresh query on every show, so it holds the rows present when
		// the dialog opens; a null or empty cursor gives an empty list.
		mNotifications = new ArrayList<NotificationEvent>();
		Cursor c = mActivity.getContentResolver().query(NOTIFICATION_URI, null, null, null, null);

		if (c != null && c.moveToFirst()) {
			do {
				final NotificationEvent event = new NotificationEvent();
				event.mFlag = c.getInt(c.getColumnIndex("flag"));
				event.mId = c.getInt(c.getColumnIndex("_id"));
				event.mType = c.getInt(c.getColumnIndex("type"));
				event.mTimeStamp = c.getLong(c.getColumnIndex("timestamp"));
				event.mTitle = c.getString(c.getColumnIndex("title"));
				event.mValue = c.getString(c.getColumnIndex("value"));
				mNotifications.add(event);
			} while (c.moveToNext());
		}

		if (c != null) c.close();
		// Binding has to happen before super.show so the content view and the count are in place
		// when the dialog appears.
		bindData();
		super.show();
	}

	private void bindData() {
		// Views, listeners and the adapter are built only on the first show; later shows only pass
		// the new list to the existing adapter.
		if (mContentView == null) {
			final View.OnClickListener primaryClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row index is stored as a tag under the adapter's click key, and the
					// event's type picks the screen to open; any other type opens nothing, but the
					// dialog is still dismissed.
					final NotificationEvent e = mAdapter.getItem((Integer) v.getTag(mAdapter.getClickTagKey()));
					switch (e.mType) {
					case 1:
					{
						Intent sync_int = new Intent();
						sync_int.setAction(Settings.ACTION_SYNC_SETTINGS);
						mActivity.startActivity(sync_int);
						break;
					}
					case 3:
					case 11:
					{
						Intent setint = SettingsActivity.getLaunchIntent(mActivity, R.id.header_accounts);
						mActivity.startActivityForResult(setint, DialerConstants.ActivityRequestConstants.ACTIVITY_SETTINGS);
						break;
					}
					case 7:
					{
						Intent networkIntent = new Intent();
						networkIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mActivity.startActivity(networkIntent);
						break;
					}
					case 12:
					{
						final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sytedor.knock"));
						// Starting the view intent can throw when nothing handles it; the
						// exception is caught so the dialog is still dismissed below.
						try {
							mActivity.startActivity(goToMarket);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						break;
					}
					}
					UiNotificationHelper.this.dismiss();
				}
			};
			mContentView = View.inflate(mActivity, R.layout.layout_notifications, null);
			setContentView(mContentView);
			if(LoadFonts.getInstance() != null) {
				((TextView)mContentView.findViewById(R.id.txt_notifications_count)).setTypeface(LoadFonts.getInstance().getBold());
				((TextView)mContentView.findViewById(R.id.txt_notifications_head)).setTypeface(LoadFonts.getInstance().getLight());
			}
			setCanceledOnTouchOutside(true);
			// On dismiss, every row with flag 0 is set to 1, so everything shown counts as read
			// and loader 1 reports fewer rows on its next load.
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// mark all unread notifications as read
					final ContentValues cv = new ContentValues();
					cv.put("flag", 1);
					mActivity.getContentResolver().update(NOTIFICATION_URI, cv, 
							"flag = ?", new String[]{Integer.toString(0)});
				}
			});
			mAdapter = new NotificationAdaptor(mActivity, mNotifications, primaryClick);
			ListView lv = (ListView)mContentView.findViewById(R.id.lst_notifications);
			lv.setAdapter(mAdapter);

			TextView view = (TextView)mContentView.findViewById(R.id.txt_notifications_head);
			if (mAdapter.getCount() > 1) {
			}
			view.setText(R.string.sfc_notifications);
		}
		else mAdapter.changeData(mNotifications);
		((TextView)mContentView.findViewById(R.id.txt_notifications_count)).setText(Integer.toString(mAdapter.getCount()));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int which, Bundle arg1) {
		// loader 1 counts unread notifications, loader 2 counts all of them
		return (which == 1) ? 
				new CursorLoader(mActivity, NOTIFICATION_URI, new String[]{"flag"}, 
						"flag = ? ", 
						new String[]{Integer.toString(0)}, null) : 
							((which == 2) ? 
									new CursorLoader(mActivity, NOTIFICATION_URI, 
											new String[]{"flag"}, null, null, null) : null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		// Each loader fills only its own count and passes -1 for the other one, so -1 means that
		// count is not part of this update.
		switch (loader.getId()) {
		case 1: 
			if (mNotificationCountListener != null) mNotificationCountListener.onNotificationCountUpdated(cursor.getCount(), -1); break;
		case 2 : 
			if (mNotificationCountListener != null) mNotificationCountListener.onNotificationCountUpdated(-1, cursor.getCount()); break; 
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) { }

	/**
	 * The listener is set before the loaders start because initLoader can deliver an existing
	 * result right away.
	 */
	public void initLoaders(LoaderManager manager, NotificationCountListener listner) {
		mNotificationCountListener = listner;
		manager.initLoader(1, null, this);
		manager.initLoader(2, null, this);
	}
	
	public void destroyLoaders(LoaderManager manager) {
		manager.destroyLoader(1);
		manager.destroyLoader(2);
	}
	
	/**
	 * Both queries are run again from scratch, so the listener gets fresh unread and total counts.
	 */
	public void restartLoader(LoaderManager manager) {
		manager.restartLoader(1, null, this);
		manager.restartLoader(2, null, this);
	}
	
	public static interface NotificationCountListener {
		public void onNotificationCountUpdated(int unreadCount, int totlaCount);
	}
	
	public class NotificationEvent {
		public int     mFlag;
		public int     mId;
		public int     mType;
		public long    mTimeStamp;
		public String  mTitle;
		public String  mValue;
	}
}
