/*
 * Abstract base for suggestion lists that gives subclasses loader ids, a sign-in row and the
 * activity's handler. onCreate creates the title adapter with id 1 and takes the handler from the
 * host, which must therefore be a DialerBaseActivity. createView then builds the sign-in row for
 * that id. createInstance always returns a SuggestionFragmentKK, and subclasses implement
 * refreshListUI.
 */
package com.sytedor.dialer.ui.magic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.TitleAdapter;
import com.sytedor.dialer.DialappBaseListFragment;
import com.sytedor.dialer.R;
import com.sytedor.dialer.interfaces.RestartListener;
import com.sytedor.dialer.ui.BaseFragmentActivity;
import com.sytedor.dialer.ui.DialerBaseActivity;
import com.sytedor.dialer.ui.viewholders.SiginItemViews;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.analytics.tracking.android.EasyTracker;

public abstract class SuggestionBaseFragment extends DialappBaseListFragment
		implements RestartListener, DexBaseAdapter.ViewGenerator {

	/**
	 * Loader ids for the subclasses' queries, kept distinct so they do not collide in one
	 * LoaderManager.
	 */
	protected final int LOADER_FRIDAY_LOG = 21, LOADER_LOG_SUMMARY = 22;
	@Deprecated
	protected final int LOADER_COMPLEX_LOG = 23;
	protected final int LOADER_CALL_LOG = 24;

	protected TitleAdapter mInstallAdapter;

	protected Handler mHandler;

	public static SuggestionBaseFragment getInstance(BaseFragmentActivity context) {
		return (SuggestionBaseFragment) context
				.getFragmentInstance(SuggestionBaseFragment.class.getName());
	}

	public static synchronized SuggestionBaseFragment createInstance(
			Context context) {
		return new SuggestionFragmentKK();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Uses this fragment as view generator, so the adapter's row is built by createView below.
		mInstallAdapter = new TitleAdapter(getActivity(), 1, this, false);
		mHandler = ((DialerBaseActivity) getActivity()).mHandler;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createView(int id) {
		View view = null;
		// Only the sign-in adapter's id gets a view; any other id returns null.
		if (id == mInstallAdapter.getId()) {
			view = View.inflate(getActivity(),
					R.layout.layout_list_item_signin, null);

			SiginItemViews vs = SiginItemViews.fromView(view);

			vs.primaryActionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the sign-in tap, then asks the host activity to open the login
					// screen.
					EasyTracker.getInstance().setContext(getActivity());
					EasyTracker.getTracker().trackEvent(BaseConstants.AnalyticsBaseConstants.CAT_LOGIN,
							BaseConstants.AnalyticsBaseConstants.ACTION_BUTTON_CLICK,
							BaseConstants.AnalyticsBaseConstants.LABEL_SIGNIN,
							BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
					((DialerBaseActivity) getActivity()).startLoginActivity();

				}
			});
			vs.title.setText(getString(R.string.sign_in));

			// The description string is formatted with the app's name.
			vs.content.setText(getString(R.string.signin_desc,
					getString(R.string.app_name_dialer)));

		}
		return view;
	}

	public abstract void refreshListUI();

}
