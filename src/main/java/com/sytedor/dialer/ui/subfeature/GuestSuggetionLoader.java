package com.sytedor.dialer.ui.subfeature;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;

import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.ui.calllog.CallogListItem;
import com.sytedor.phnoutils.PhNoUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public class GuestSuggetionLoader extends AsyncTaskLoader<GuestSuggetionLoader.ResultHolder> {

	public final boolean DEBUG = false;
	final ForceLoadContentObserver mObserver;
	Context mContext;
	ResultHolder mResult;

	public GuestSuggetionLoader(Context context) {
		super(context);
		mContext = context;
		mObserver = new ForceLoadContentObserver();
		context.getContentResolver().registerContentObserver(
				DialerConstants.CALLS.CONTENT_URI, true, mObserver);
		context.getContentResolver().registerContentObserver(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, mObserver);
	}

	@Override
	public ResultHolder loadInBackground() {
		Cursor c = CursorBuilder.getUnknowns(mContext);
		ContactInfoCache cinfo = ContactInfoCache.getInstance(mContext);
		ResultHolder result = new ResultHolder();
		result.list1.clear();
		ArrayList<Long> mNumIdList = new ArrayList<Long>();
		if (c != null && c.moveToFirst()) {
			do {
				CallogListItem item = new CallogListItem();
				long mIdNum = -1;
				try {
					String number = c
							.getString(c
									.getColumnIndex(Calls.NUMBER));
					ContactInfo ci = ContactInfoCache.getInstance(mContext).getContactInfo(number);
					item.setData(c.getString(c
							.getColumnIndex(Calls.CACHED_NAME)), number, ci);

					mIdNum = PhNoUtils.getInstance().getNumId(
							item.getNumber());

					item.date = c.getLong(c.getColumnIndex(Calls.DATE));
					item.lastPostion = c.getInt((c.getColumnIndex(Calls.TYPE)));

				} catch (Exception e) {
					item = null;
				}
				ContactInfo info = (item == null) ? null : cinfo
						.getContactInfo(item.getNumber());
				if (item != null && info == null) {
					if (mNumIdList.contains(mIdNum)) {
						int pos = mNumIdList.indexOf(mIdNum);
						if (pos != -1) {
							result.list1.get(pos).noOfItems++;
						}
					} else {
						item.noOfItems = 1;
						mNumIdList.add(mIdNum);
						result.list1.add(item);
					}
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return result;
	}
	
	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(ResultHolder result) {
		if (isReset()) {
			// An async query came in while the loader is stopped. We
			// don't need the result.
			if (result != null) {
				result.clear();
			}
			return;
		}
		ResultHolder oldResult = mResult;
		mResult = result;

		if (isStarted()) {
			super.deliverResult(result);
		}

		if (oldResult != null && oldResult != result) {
			oldResult.clear();
		}
	}

	/**
	 * Starts an asynchronous load of the suggestion data. When the result is
	 * ready the callbacks will be called on the UI thread. If a previous load
	 * has been completed and is still valid the result may be passed to the
	 * callbacks immediately.
	 * 
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStartLoading() {
		if (mResult != null) {
			deliverResult(mResult);
		}
		if (takeContentChanged() || mResult == null) {
			forceLoad();
		}
	}

	/**
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	public void onCanceled(ResultHolder result) {
		if (result != null) {
			result.clear();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mContext.getContentResolver().unregisterContentObserver(mObserver);
		if (mResult != null)
			mResult.clear();
		mResult = null;
	}

	/**
	 * Dumps the state of the loader to a string writer.
	 * 
	 * @param prefix
	 *            A prefix to put before the string content. Can be null.
	 * @param fd
	 *            The raw file descriptor that the dump is being sent to.
	 * @param writer
	 *            The PrintWriter to which you should dump your state. This will
	 *            be closed for you after you return.
	 * @param args
	 *            additional arguments to the dump request.
	 */
	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
			String[] args) {
		super.dump(prefix, fd, writer, args);
		writer.print(prefix);
		writer.print("mCursor=");
		writer.println(mResult);
		writer.print(prefix);
		writer.print("mContentChanged=");
	}

	public class ResultHolder {
		public ArrayList<CallogListItem> list1 = new ArrayList<CallogListItem>(
				3);

		public void clear() {
			list1.clear();
		}
	}
}
