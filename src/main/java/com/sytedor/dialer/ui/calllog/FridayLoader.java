package com.sytedor.dialer.ui.calllog;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;

import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Loads the "Friday" suggestions of the home screen: whom the user is likely to call now, from the
 * dialerlogs table (CursorBuilder.getFridayCursor: patterns for this place, weekday and hour, then
 * favourites, then recents), together with the location the suggestions were picked for. Loads
 * again when the dialerlogs or location tables change.
 */
public class FridayLoader extends AsyncTaskLoader<FridayLoader.ResultHolder> {

    /**
     * Always delivered, even when the query failed: cursor is then null. latLng is null when no
     * location is known.
     */
    public static class ResultHolder {
        public Cursor cursor;
        public LatLng latLng;

        void close() {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    final Context mContext;
    final Loader<ResultHolder>.ForceLoadContentObserver mObserver;
    ResultHolder mResult;

    public FridayLoader(Context context) {
        super(context);
        mContext = context;
        mObserver = new ForceLoadContentObserver();
    }

    /* Runs on a worker thread */
    @Override
    public ResultHolder loadInBackground() {
        ResultHolder result = new ResultHolder();
        Object[] data = CursorBuilder.getFridayCursor(mContext);
        if (data != null) {
            result.cursor = (Cursor) data[0];
            result.latLng = (LatLng) data[1];
            if (result.cursor != null) {
                // Fills the cursor window here, off the UI thread.
                result.cursor.getCount();
            }
        }
        registerContentObserver();
        return result;
    }

    /**
     * Registered again after every load; unregistering first keeps one registration.
     */
    private void registerContentObserver() {
        IProviderHelper helper = (IProviderHelper) mContext.getApplicationContext();
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        mContext.getContentResolver().registerContentObserver(helper.getContentUri(BaseProvider.DIALER_LOGS), true, mObserver);
        mContext.getContentResolver().registerContentObserver(helper.getContentUri(BaseProvider.LOCATION), true, mObserver);
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(ResultHolder result) {
        if (isReset()) {
            // A load finished after the loader was reset: nobody will use it.
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            if (result != null) {
                result.close();
            }
            return;
        }
        ResultHolder old = mResult;
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        // The old cursor is closed only once the new result has been handed over.
        if (old != null && old != result && old.cursor != result.cursor) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ResultHolder result) {
        if (isReset()) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
        if (result != null) {
            result.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        if (mResult != null) {
            mResult.close();
        }
        mResult = null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mCursor=");
        writer.println(mResult == null ? null : mResult.cursor);
    }
}
