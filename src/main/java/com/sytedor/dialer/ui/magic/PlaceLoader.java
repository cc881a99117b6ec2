/*
 * Background loader for nearby places matching a text query. It takes the last location saved for
 * place search, or the current location when none is saved, and copies each row of the place
 * cursor into a DialerPlace inside a ResultHolder. After each load it watches the places-cache
 * content URI, so a change there forces a new load. A newer delivered result replaces the held one
 * and the older one is cleared, and a reset unregisters the observer and clears the held result.
 */
package com.sytedor.dialer.ui.magic;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;

import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.sytedor.fridaybase.utils.DialerPlace;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public class PlaceLoader extends AsyncTaskLoader<PlaceLoader.ResultHolder>{

	public final boolean DEBUG = false;
	
	final static String TAG = "PlaceSearchLoader";
    Context mContext;
	ResultHolder mResult;
	String mQuery;
	/**
	 * Force-load observer, registered after every load and unregistered on reset or when a
	 * delivery or cancel happens after reset.
	 */
	final Loader<ResultHolder>.ForceLoadContentObserver mObserver;
	boolean mIsValidQuery;

    public PlaceLoader(Context context, String query) {
        super(context);
    	mContext = context;
    	mQuery = query;
    	mObserver = new ForceLoadContentObserver();
    	updateQuery();
    }
    

	/**
	 * For an invalid query, or when no location can be found, the result is an empty holder. The
	 * observer is still registered in that case.
	 */
	@Override
	public ResultHolder loadInBackground() {
		ResultHolder result = new ResultHolder();
		if (mIsValidQuery) {
			result.query = mQuery;
			LatLng currentLocation = LocationSnap.getLastLocationForPlaceSearch(mContext);
			if (currentLocation == null) {
				currentLocation = DialerUtils.getCurrentLocation(mContext, null);	
			}
			if (currentLocation != null && mQuery != null && !mQuery.trim().equals("")) {
				Cursor c = CursorBuilder.getPlaceCursor(mContext, mQuery, currentLocation);
				result.mLatLng = currentLocation;
				// Column names follow the place cursor built by CursorBuilder.getPlaceCursor. The
				// cursor is closed once all rows are copied.
				if (c != null && c.moveToFirst()) {
					do {
						DialerPlace dp = new DialerPlace();
						dp.mPlace = c.getString(c.getColumnIndex("venue_name"));
						dp.mAddres = c.getString(c.getColumnIndex("address"));
						dp.mPhoneNumberFrmted = c.getString(c.getColumnIndex("formated_number"));
						dp.mPhoneNumberIntnl = c.getString(c.getColumnIndex("intnl_number"));
						dp.mRating = c.getDouble(c.getColumnIndex("rating"));
						dp.mImageUrl = c.getString(c.getColumnIndex("image_url"));
						dp.mLatLng = new LatLng(c.getDouble(c.getColumnIndex("latitude")), c.getDouble(c.getColumnIndex("longitude")));
						result.results.add(dp);
					} while(c.moveToNext());
				}
				if (c != null) {
					c.close();
				}
			}
		}
		registerContentObserver(mObserver);
		return result;
	}
	
	private void registerContentObserver(final ContentObserver observer) {
		// Unregistering first keeps repeated loads from registering the same observer more than
		// once.
		mContext.getContentResolver().unregisterContentObserver(observer);
		mContext.getContentResolver().registerContentObserver(((BaseApplication)mContext.getApplicationContext()).getContentUri(BaseProvider.DIALAPP_PLACES_CACHE), true, observer);
	}
	
	/**
	 * A query is valid only when it has two or more characters: "a" is rejected, "ab" is accepted.
	 */
	private void updateQuery() {
		if (mQuery != null && mQuery.length() > 1) {
			mIsValidQuery = true;
		} else {
			mIsValidQuery = false;
		}
	}
	
    @Override
    public void deliverResult(ResultHolder result) {
        if (isReset()) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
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
        // Clearing the replaced holder empties the list that any adapter still holds, so consumers
        // must switch to the new holder.
        if (oldResult != null && oldResult != result) {
        	oldResult.clear();
        }
    }
	
    
    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // A cached result is delivered at once, and a reload runs only if content changed while
        // stopped or nothing has been loaded yet.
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
            result.clear();
        }
    }
    
    @Override
    protected void onReset() {
        super.onReset();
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
        writer.print(prefix); writer.print("mCursor="); writer.println(mResult);
        writer.print(prefix); writer.print("mContentChanged="); 
    }
    
    
    /**
     * clear empties results, nulls query and sets status back to -1, but keeps mLatLng.
     */
    public class ResultHolder {
    	String query;
    	int status = -1;
    	ArrayList<DialerPlace> results = new ArrayList<DialerPlace>();
    	LatLng mLatLng;
    	
    	public void clear() {
    		results.clear();
    		query = null;
    		status = -1;
    	}
    	
    }
    
}
