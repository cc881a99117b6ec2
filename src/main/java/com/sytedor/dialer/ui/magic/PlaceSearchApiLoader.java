/*
 * Runs a nearby place search off the main thread for a query string and returns a ResultHolder
 * with the location used, a response code and an error message. It looks up the location from
 * LocationSnap first and falls back to DialerUtils. The usual loader lifecycle caches the last
 * result, delivers it only while started and clears it on reset.
 */
package com.sytedor.dialer.ui.magic;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;

import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.response.PlaceSearchResponse;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class PlaceSearchApiLoader extends AsyncTaskLoader<PlaceSearchApiLoader.ResultHolder> {

    final Loader<ResultHolder>.ForceLoadContentObserver mObserver;

    Context mContext;
    ResultHolder mResult;
    boolean mIsValidQuery;

    String mQuery;

    public final boolean DEBUG = false;
    static final String TAG = "PlaceSearchLoader";

    public PlaceSearchApiLoader(Context context, String query) {
        super(context);
        mContext = context;
        mQuery = query;
        mObserver = new ForceLoadContentObserver();
        updateQuery();
    }

    @Override
    public ResultHolder loadInBackground() {
        // Code 213 is used both for a successful response flagged with custom code 213 and for
        // every case where no request is made.
        ResultHolder res = new ResultHolder();

        if (mIsValidQuery) {
            LatLng currentLocation = LocationSnap.getLastLocationForPlaceSearch(mContext);
            if (currentLocation == null) {

                currentLocation = DialerUtils.getCurrentLocation(mContext, null);
            }

            res.mLatLng = currentLocation;

            // A query of two spaces passes updateQuery because its length is 2, but it trims to
            // empty, so no request is sent and the result falls through to code 213.
            if (currentLocation == null || mQuery == null || mQuery.trim().equals("")) {
                // no location or empty query: skip the call
            } else {
                PlaceSearchResponse response = new PlaceSearchResponse(currentLocation, mQuery);
                AppData.getDialerPlaceSearch(mContext, response);
                // For example, HTTP 200 with custom code 213 gives 213, while HTTP 200 with any
                // other custom code gives 200. Any other HTTP code is passed through unchanged.
                res.responseCode = response.mResponseCode == 200
                        && response.mCustomCode == 213
                                ? 213
                                : response.mResponseCode;

                res.errorMsg = response.getMessage(mContext);

                return res;
            }
        }

        res.responseCode = 213;
        return res;

    }

    private void updateQuery() {
        // A query is valid only if it is non-null and longer than one character, so "a" returns
        // code 213 without looking up a location.
        if (mQuery != null && mQuery.length() > 1)
            mIsValidQuery = true;
        else
            mIsValidQuery = false;

    }

    @Override
    public void deliverResult(ResultHolder data) {
        // After a reset, late results are dropped so that the cleared cache is not filled again.
        if (isReset()) {
            return;
        }
        ResultHolder oldDate = mResult;

        mResult = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // A cached result is shown at once, but a new load still runs if content has changed or
        // nothing is cached yet.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }

    }

    @Override
    protected void onStopLoading() {
        cancelLoad();

    }

    @Override
    public void onCanceled(ResultHolder data) {
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        // The cached result is dropped so that the next start loads again.
        mResult = null;

    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mCursor=");
        writer.println(mResult);
        writer.print(prefix);
        writer.print("mContentChanged=");
    }

    /**
     * onCanceled ignores results from cancelled loads, so they never reach mResult.
     */
    public class ResultHolder {
        LatLng mLatLng = null;
        int responseCode;

        String errorMsg = null;

        public void clear() {

        }
    }

}
