/*
 * Shows place search results in one list by chaining four sub-adapters in order: a header, the
 * content adapter, an attribution view and a loading/error footer. changeData switches which parts
 * are enabled based on whether results exist, and updates the header count. Loading state and
 * error text are kept in fields so that a footer view created later by mVGen starts out matching
 * them.
 */
package com.sytedor.dialer.ui.magic;

import android.content.Context;
import android.view.View;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.MergeAdapter;
import com.sytedor.adapter.TitleAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.viewholders.ListHeaderItemViews;
import com.sytedor.dialer.ui.viewholders.PlaceFooterViews;
import com.sytedor.dialer.utils.L;

/**
 * Setting mEnabled to false hides the whole merged list by reporting zero items.
 */
public class PlaceSearchAdapterParent extends MergeAdapter {

    PlaceSearchAdapter mContentAdapter;
    TitleAdapter mHeader;
    TitleAdapter mLoadingAdapter;
    TitleAdapter mGoogleSignature;
    boolean mEnabled = true;
    
    

    public PlaceSearchAdapterParent(Context context) {
        super(context);
        mContentAdapter = new PlaceSearchAdapter(context, true);

        // mVGen is a field initializer, so it has already run after super(context) and is non-null
        // here.
        mHeader = new TitleAdapter(mContext, 1, mVGen, true);
        mLoadingAdapter = new TitleAdapter(mContext, 2, mVGen, true);
        mGoogleSignature = new TitleAdapter(context, 3, mVGen, false);

        addAdapter(mHeader);
        addAdapter(mContentAdapter);
        addAdapter(mGoogleSignature);
        addAdapter(mLoadingAdapter);

    }

    public void setEnabled(boolean enable) {
        mEnabled = enable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // When disabled, this returns 0 even though the sub-adapters still hold their data, so
        // re-enabling shows them again without reloading.
        if (mEnabled) {
            return super.getCount();
        } else
            return 0;
    }

    public void changeData(PlaceLoader.ResultHolder data) {
        // A null holder and an empty result list are handled the same way: the content and
        // attribution are hidden and the footer is shown instead.
        boolean hasresult = data != null && data.results.size() > 0;

        if (hasresult) {
            mContentAdapter.setEnable(true);
            mContentAdapter.changeData(data);
            mGoogleSignature.setEnabled(true);
            mLoadingAdapter.setEnabled(false);
        } else {
            mContentAdapter.setEnable(false);
            mGoogleSignature.setEnabled(false);
            mLoadingAdapter.setEnabled(true);
        }
        // The header's tag is the ListHeaderItemViews holder set in the header branch of
        // createView, so the cast relies on that branch having built the view.
        bindHeaderViews((ListHeaderItemViews) mHeader.getView().getTag(), data);
    }

    DexBaseAdapter.ViewGenerator mVGen = new DexBaseAdapter.ViewGenerator() {

        @Override
        public View createView(int id) {
            View v = null;
            if (mLoadingAdapter.getId() == id) {
                v = View.inflate(mContext, R.layout.listitem_place_footer, null);
                mLoadingView = PlaceFooterViews.fromView(v);
                // The footer may be created after startLoading or setErrorMesage ran, so it copies
                // the stored mIsLoading and mErrorMsg instead of starting blank.
                L.d("lddd", "createView  state- "+mIsLoading);
                if (mIsLoading)
                    mLoadingView.startLoading();
                else
                    mLoadingView.stopLoading();

                if (mErrorMsg != null) {
                    mLoadingView.text.setText(mErrorMsg);
                }
                
                v.setTag(mLoadingView);
            } else if (mHeader.getId() == id) {
                v = View.inflate(mContext, R.layout.listitem_header, null);
                ListHeaderItemViews vs = ListHeaderItemViews.fromView(v);
                vs.heading.setText(R.string.sgfc_nearby_places);
                vs.extra.setVisibility(View.GONE);
                v.setTag(vs);
            } else if (mGoogleSignature.getId() == id) {
                v = View.inflate(mContext, R.layout.layout_google, null);
            }
            return v;
        }
    };

    private PlaceFooterViews mLoadingView;
    String mErrorMsg = null;

    public void setErrorMesage(String text) {
        mErrorMsg = text;
        // If no footer view exists yet, the text is only stored and is applied later when
        // createView builds the footer.
        if (mLoadingView != null)
            mLoadingView.text.setText(text);
    }

    boolean mIsLoading = false;

    public void startLoading() {
        L.d("lddd", "call startLoading  state- "+isLoading());
        mIsLoading = true;
        if (mLoadingView != null) {
            mLoadingView.startLoading();
        }
    }

    public void stopLoading() {
        L.d("lddd", "call stopLoading  state- "+isLoading());
        mIsLoading = false;
        if (mLoadingView != null) {
            mLoadingView.stopLoading();
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    private void bindHeaderViews(ListHeaderItemViews views, PlaceLoader.ResultHolder data) {
        // For example, 3 results make the extra text read "3 places". A null holder counts as 0
        // and hides the extra text.
        int cnt = data != null ? data.results.size() : 0;
        if (cnt == 0) {
            views.extra.setVisibility(View.GONE);
        } else {
            views.extra.setVisibility(View.VISIBLE);
            views.extra.setText(String.format("%s places", cnt));
        }
        
    }

}
