package com.sytedor.dialer.ui.magic;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.ContentObserver;

import com.sytedor.dialer.assist.ContactInfoCache;

import java.util.ArrayList;

/**
 * Loader that produces a fixed list of sample query strings for the given query, using the
 * standard AsyncTaskLoader caching pattern.
 */
public class SampleQueryLoader extends
		AsyncTaskLoader<SampleQueryLoader.ResultHolder> {

	public class ResultHolder {
		ArrayList<String> mSamples;
		final String query;

		public ResultHolder(String query) {
			this.query = query;
			// Starting capacity of 2 entries.
			mSamples = new ArrayList<String>(2);
		}

		public void clear() {

		}
	}

	ResultHolder mResult;
	Context mContext;
	final String mQuery;
	final ForceLoadContentObserver mObserver;
	public final boolean DEBUG = false;

	ContactInfoCache mContactInfoCache;


	public SampleQueryLoader(Context context,String query) {
		super(context);
		mContext = context;
		mQuery = query;
		mObserver = new ForceLoadContentObserver();
		mContactInfoCache = ContactInfoCache.getInstance(context);
	}

	private void registerContentObserver(ContentObserver observer) {
	}

	@Override
	public ResultHolder loadInBackground() {
		ResultHolder result = new ResultHolder(mQuery);
		result.mSamples.add("calls from robin");
		registerContentObserver(mObserver);
		return result;

	}

	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(ResultHolder result) {
		if (isReset()) { // A result came in after the loader was reset.
							// We
							// don't need the result.
			if (result != null) {
				result.clear();
			}
			return;
		}
		// The latest result is kept so that onStartLoading can deliver it again without reloading.
		ResultHolder oldResult = mResult;
		mResult = result;

		if (isStarted()) {
			super.deliverResult(result);
		}

		// At this point we can release the resources associated with 'oldResult'
		// if needed; now that the new result is delivered we know that it is no
		// longer in use.
		if (oldResult != null && oldResult != result) {
			oldResult.clear();
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// A cached result is delivered right away. A fresh load runs only if content changed or
		// nothing is cached yet.
		if (mResult != null) {
			deliverResult(mResult);
		}
		if (takeContentChanged() || mResult == null) {
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(ResultHolder result) {
		if (result != null) {
			result.clear();
		}
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		if (mResult != null) {
			mResult.clear();
		}
		// Clearing the cache makes the next start run a fresh load.
		mResult = null;
	}

}
