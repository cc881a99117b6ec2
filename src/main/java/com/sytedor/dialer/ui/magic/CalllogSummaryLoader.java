/*
 * Loads two call log entries off the UI thread for a summary: the first unread entry as the missed
 * item, and the most recent call log entry whose number differs from that missed caller. The last
 * result is kept in mResult so a restart redelivers it at once, and a replaced or discarded holder
 * is cleared. A ForceLoadContentObserver on the call log is re-registered after each load, so a
 * call log change reloads while started or marks the content changed for the next start. Reset and
 * a cancel while reset unregister the observer.
 */
package com.sytedor.dialer.ui.magic;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.phnoutils.PhNoUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class CalllogSummaryLoader extends AsyncTaskLoader<CalllogSummaryLoader.ResultHolder> {

    Context mContext;
    ContactInfoCache mContactInfoCache;

    final Loader<ResultHolder>.ForceLoadContentObserver mObserver;

    /**
     * Last delivered result, kept so onStartLoading can hand it back without a new query.
     */
    ResultHolder mResult;
    public class ResultHolder {
        public CallogSummaryItem mMissedItem;
        public CallogSummaryItem mLastLog;

        public void clear() {
            mMissedItem = null;
            mLastLog = null;
        }
    }

    public final boolean DEBUG = false;

    public CalllogSummaryLoader(final Context context) {
        super(context);
        mContext = context;
        mObserver = new ForceLoadContentObserver();
        mContactInfoCache = ContactInfoCache.getInstance(context);
    }

    @Override
    public ResultHolder loadInBackground() {
        final ResultHolder result = new ResultHolder();

        // Stays -1 when there is no unread entry, which makes the loop below stop after the first
        // row.
        long id = -1;
        Cursor c = CursorBuilder.getUnreadCursor(mContext);
        if (c != null && c.moveToFirst()) {
            CallogSummaryItem item = new CallogSummaryItem();
            extractData(c, item);
            item.summary_type = R.string.sfc_missed;
            // The missed caller's number id, compared against each recent row so that caller's
            // calls are skipped.
            id = PhNoUtils.getInstance().getNumId(item.getNumber());
            result.mMissedItem = item;
        }  else {
            result.mMissedItem = null;
        }
        if (c != null) {
            c.close();
        }
        c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, CursorBuilder.PROJECTION_CALLLOG,
                CursorBuilder.Qb.appendCallTypeQuery(), null, CursorBuilder.CLogsortOrder);
        if (c != null && c.moveToFirst()) {
            CallogSummaryItem item;
            // Keeps taking rows while they share the missed caller's number id; e.g. missed from A
            // with rows A, A, B gives B, and rows A, A only leave the last A.
            do {
                item = new CallogSummaryItem();
                extractData(c, item);
                item.summary_type = R.string.sgfc_call_log;
                result.mLastLog = item;
            } while (id != -1 && id == PhNoUtils.getInstance().getNumId(item.getNumber()) && c.moveToNext());
        } else {
            result.mLastLog = null;
        }
        if (c != null) {
            c.close();
        }
        registerContentObserver(mObserver);
        return result;
    }

    private void extractData(Cursor c, CallogSummaryItem item) {
        final String n = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
        final ContactInfo info = mContactInfoCache.getContactInfo(n);
        // The cached call log name and the ContactInfo looked up for the number are passed to the
        // item together.
        item.setData(c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME)), n, info);
        item.date = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
        item.call_type = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
    }

    private void registerContentObserver(ContentObserver observer) {
        // Unregistering first means repeated loads never register the same observer twice.
        mContext.getContentResolver().unregisterContentObserver(observer);
        mContext.getContentResolver().registerContentObserver(
                CallLog.Calls.CONTENT_URI, true, observer);
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(ResultHolder result) {
        // A result that arrives after reset is cleared and dropped, and the observer is detached
        // again.
        if (isReset()) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            // An async query came in while the loader is reset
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

        // The old holder is cleared only after the new one has been delivered, and not when the
        // same holder is redelivered.
        if (oldResult != null && oldResult != result) {
            oldResult.clear();
        }
    }

    /**
     * Starts an asynchronous load of the call log summary. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // A reload runs when the observer marked a change while stopped, or when nothing has been
        // loaded yet.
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
        if (isReset()) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
        // A cancelled load's result is never delivered, so it is cleared here.
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mResult != null) {
            mResult.clear();
        }
        mResult = null;
        // Detaches the observer so later call log changes stop triggering reloads for this loader.
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        // The result holder is printed under the label mCursor.
        writer.print(prefix); writer.print("mCursor="); writer.println(mResult);
        writer.print(prefix); writer.print("mContentChanged=");
    }
}
