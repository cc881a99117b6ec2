/*
 * Builds three short lists of call entries off the UI thread: recent calls, unknown numbers and
 * favorites. Each list is read from a cursor that CursorBuilder supplies, and each row becomes a
 * FriListItem with cached contact info. loadInBackground fills a ResultHolder and then registers
 * mObserver on the call log and phone-number URIs, so later changes force a reload. The lifecycle
 * overrides keep the last delivered holder in mResult and deliver it again on start. They clear a
 * holder when it is replaced, cancelled or reset.
 */
package com.sytedor.dialer.ui.calllog;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.constants.DialerConstants.TweekConstants;
import com.sytedor.dialer.ui.magic.FriListItem;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.phnoutils.PhNoUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ComplexListLoader extends AsyncTaskLoader<ComplexListLoader.ResultHolder> {

    /**
     * Loader-supplied observer. A change on either registered URI marks the content as changed,
     * and it forces a new load while the loader is started.
     */
    final Loader<ResultHolder>.ForceLoadContentObserver mObserver;
    public final boolean DEBUG = false;
    Context mContext;

    /**
     * Maximum size of recentList after filtering. It is set from the constructor and is 5 when the
     * one-argument constructor is used.
     */
    int RECENT_LIMIT = 3;
    /**
     * Section switches read by ResultHolder and loadInBackground. The constructor sets all three
     * to true, so every section is built.
     */
    final boolean FAV, UNK, RECENT;

    /**
     * Result of one load. A list is allocated only for a section whose switch is on, so a disabled
     * section's list stays null.
     */
    public class ResultHolder
    {
        public ArrayList<FriListItem> recentList, unkList, favList;

        public ResultHolder()
        {
            if (RECENT) recentList = new ArrayList<FriListItem>();
            if (UNK) unkList = new ArrayList<FriListItem>();
            if (FAV) favList = new ArrayList<FriListItem>();
        }

        /**
         * Empties the lists in place. It is called when a holder is superseded, cancelled or
         * reset, so anything still holding these list references sees them empty.
         */
        public void clear()
        {
            if (recentList!=null)recentList.clear();
            if (unkList!=null)unkList.clear();
            if (favList!=null)favList.clear();
        }
    }

    /**
     * Last holder passed to deliverResult. It is kept for redelivery in onStartLoading and cleared
     * on reset.
     */
    ResultHolder mResult;

    public ComplexListLoader(Context context, int recentsize) {
        super(context);
        RECENT_LIMIT = recentsize;
        mContext = context;
        mObserver = new ForceLoadContentObserver();
        FAV = true;
        UNK = true;
        RECENT = true;
    }

    @Override
    public ResultHolder loadInBackground() {
        ResultHolder result = new ResultHolder();
        // Number ids already taken in the current section. A row whose id is already listed is
        // skipped, so each number appears once per section and its first occurrence in cursor
        // order wins. The list is cleared before each section.
        ArrayList<Long> mNumIdList = new ArrayList<Long>();
        if (RECENT)
        {
            Cursor tmpc = null;
            tmpc = CursorBuilder.getComplexCallLog(mContext);
            if (tmpc != null) {
                // If the cursor carries a service_type column, a preference flag is stored and the
                // call log is queried again. This way the second query runs after the flag is set.
                if (tmpc.getColumnIndex("service_type") != -1) {
                    PreferenceApp.getInstance(mContext).addPreference("tableformatbug", true);
                    L.i("SAMSUNG DIRTY FORMAT", "Storing in Memory for future");
                    tmpc.close();
                    tmpc = CursorBuilder.getComplexCallLog(mContext);
                }
            }

            if (tmpc != null && tmpc.moveToFirst()) {
                do {
                    FriListItem item = new FriListItem(false);
                    long mClId = -1;
                    // Any failure while reading the row or resolving contact info drops the row:
                    // item becomes null and the add below is skipped.
                    try {
                        String tmpstr = tmpc.getString(tmpc.getColumnIndex(CallLog.Calls.NUMBER));
                        ContactInfo info = ContactInfoCache.getInstance(mContext).getContactInfo(tmpstr);
                        item.setData(null, tmpstr, info);
                        mClId = PhNoUtils.getInstance().getNumId(item.getNumber());
                        item.setType(tmpc.getInt(tmpc.getColumnIndex(CallLog.Calls.TYPE)));
                        item.duration = tmpc.getLong(tmpc.getColumnIndex(CallLog.Calls.DURATION));
                        item.date = tmpc.getLong(tmpc.getColumnIndex(CallLog.Calls.DATE));
                    } catch (Exception e) {
                        item = null;
                        e.printStackTrace();
                    }
                    if (!mNumIdList.contains(mClId) && item != null) {
                        mNumIdList.add(mClId);
                        result.recentList.add(item);
                    }
                } while (tmpc.moveToNext());
            }
            if (tmpc != null && !tmpc.isClosed())
                tmpc.close();
            // Filters the deduplicated recents in place. i is decremented after each removal, so
            // the element that shifts into slot i is checked next. Removed are incoming calls
            // older than INCOMING_RECENT_TIME, outgoing calls with nonzero duration older than
            // OUTGOING_RECENT_TIME, and any entry whose isNotPrivateNum is false.
            for (int i = 0; i < result.recentList.size(); i++) {
                boolean notexpired, notempty, notprivate;
                notexpired = (result.recentList.get(i).type == CallLog.Calls.INCOMING_TYPE && result.recentList.get(i).date < System.currentTimeMillis() - TweekConstants.INCOMING_RECENT_TIME);
                notempty = (result.recentList.get(i).type == CallLog.Calls.OUTGOING_TYPE && result.recentList.get(i).duration != 0 && result.recentList.get(i).date < System.currentTimeMillis() - TweekConstants.OUTGOING_RECENT_TIME);
                notprivate = result.recentList.get(i).isNotPrivateNum;
                if (notexpired || notempty || !notprivate) {
                    result.recentList.remove(i);
                    i--;
                }
            }
            // Trims from the end of the list down to RECENT_LIMIT. For example, 7 remaining
            // entries with a limit of 5 lose the last two.
            if (result.recentList.size() > RECENT_LIMIT) {
                do {
                    result.recentList.remove(result.recentList.size() - 1);
                }
                while (result.recentList.size() > RECENT_LIMIT);
            }
        }

        mNumIdList.clear();//now for unks
        if (UNK)
        {
            Cursor unknownsCursor = CursorBuilder.getUnknowns(mContext);
            if (unknownsCursor!=null && unknownsCursor.moveToFirst()) {
                do {
                    FriListItem item = new FriListItem(false);
                    long mClId = -1;
                    try {
                        String tmpstr = unknownsCursor.getString(unknownsCursor.getColumnIndex(CallLog.Calls.NUMBER));
                        ContactInfo info = ContactInfoCache.getInstance(mContext).getContactInfo(tmpstr);
                        item.setData(null, tmpstr, info);
                        mClId = PhNoUtils.getInstance().getNumId(item.getNumber());
                        item.setType(unknownsCursor.getInt(unknownsCursor.getColumnIndex(CallLog.Calls.TYPE)));
                        item.duration = unknownsCursor.getLong(unknownsCursor.getColumnIndex(CallLog.Calls.DURATION));
                        item.date = unknownsCursor.getLong(unknownsCursor.getColumnIndex(CallLog.Calls.DATE));
                    } catch (Exception e) {
                        item = null;
                        e.printStackTrace();
                    }
                    if (!mNumIdList.contains(mClId) && item != null) {
                        mNumIdList.add(mClId);
                        // Keeps at most three unknown entries, and only those whose
                        // isNotPrivateNum is true. Rows beyond that are still read and their ids
                        // still recorded.
                        if (result.unkList.size() < 3 && item.isNotPrivateNum)
                            result.unkList.add(item);
                    }
                }
                while (unknownsCursor.moveToNext());
            }
            if (unknownsCursor!=null && !unknownsCursor.isClosed())
                unknownsCursor.close();
        }

        mNumIdList.clear();//now for favorites
        if (FAV)
        {
            // Favorite rows are read with the same CallLog.Calls column names as the call-log
            // sections. Like unknowns, they are capped at three non-private entries.
            Cursor favoritesCursor = CursorBuilder.getFavorites(mContext);
            if (favoritesCursor!=null && favoritesCursor.moveToFirst()) {
                do {
                    FriListItem item = new FriListItem(false);
                    long mClId = -1;
                    try {
                        String tmpstr = favoritesCursor.getString(favoritesCursor.getColumnIndex(CallLog.Calls.NUMBER));
                        ContactInfo info = ContactInfoCache.getInstance(mContext).getContactInfo(tmpstr);
                        item.setData(null, tmpstr, info);
                        mClId = PhNoUtils.getInstance().getNumId(item.getNumber());
                        item.setType(favoritesCursor.getInt(favoritesCursor.getColumnIndex(CallLog.Calls.TYPE)));
                        item.duration = favoritesCursor.getLong(favoritesCursor.getColumnIndex(CallLog.Calls.DURATION));
                        item.date = favoritesCursor.getLong(favoritesCursor.getColumnIndex(CallLog.Calls.DATE));
                    } catch (Exception e) {
                        item = null;
                        e.printStackTrace();
                    }
                    if (!mNumIdList.contains(mClId) && item != null) {
                        mNumIdList.add(mClId);
                        if (result.favList.size() < 3 && item.isNotPrivateNum)
                            result.favList.add(item);
                    }
                }
                while (favoritesCursor.moveToNext());
            }
            if (favoritesCursor!=null && !favoritesCursor.isClosed())
                favoritesCursor.close();
        }

        // Registered after each load, so changes made after this point trigger the next reload.
        registerContentObserver(mObserver);
        return result;
    }
    /**
     * Unregisters first so that repeated loads do not leave the same observer registered twice on
     * a URI. notifyForDescendants is true, so changes to child URIs are reported as well.
     */
    private void registerContentObserver(ContentObserver observer) {
        // Register for changes on the call log and on phone numbers.
        mContext.getContentResolver().unregisterContentObserver(observer);
        mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
        mContext.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, observer);
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(ResultHolder result) {
        // A result that arrives after reset is discarded: the observer is detached and the
        // holder's lists are emptied.
        if (isReset()) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            if (result != null) {
                result.clear();
            }
            return;
        }
        // The previous holder is cleared only after the new one has been delivered. It is not
        // cleared when the same holder is redelivered from onStartLoading.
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
     * Uses a recent-list limit of 5.
     */
    public ComplexListLoader(Context context) {
        this(context, 5);
    }
    
    @Override
    protected void onStartLoading() {
        // Deliver any previously loaded data immediately.
        if (mResult != null) {
            deliverResult(mResult);
        }

        if (takeContentChanged() || mResult == null) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels any running load. mResult is kept, so a restart delivers it again.
        cancelLoad();
    }

    @Override
    public void onCanceled(ResultHolder result) {
        // Receives the result of a cancelled load. The observer is detached only if the loader has
        // also been reset.
        if (isReset()) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void onReset() {
        // Stops loading, detaches the observer and drops mResult, so the next start finds no
        // result and forces a fresh load in onStartLoading.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        mContext.getContentResolver().unregisterContentObserver(mObserver);

        if (mResult != null) {
            mResult.clear();
        }
        mResult = null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        // Prints the current result holder under the label mCursor.
        writer.print(prefix); writer.print("mCursor="); writer.println(mResult);
        writer.print(prefix); writer.print("mContentChanged=");
    }
}
