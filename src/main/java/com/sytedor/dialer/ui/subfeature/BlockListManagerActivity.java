/*
 * Screen that lists blocked numbers from the app's black-list provider and lets the user open a
 * number's history or remove it. onCreate builds a MergeAdapter from BlockedContactAdapter and an
 * empty-state TitleAdapter, and seeds the table from the cloud when the local copy has no rows. It
 * then starts a CursorLoader that feeds rows to the adapter. ContactInfoCache runs between onStart
 * and onStop, so names and photos can be resolved. Removal starts in the adapter's remove button,
 * comes back through removeBlackList and reports failure in a toast.
 */
package com.sytedor.dialer.ui.subfeature;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.MergeAdapter;
import com.sytedor.adapter.TitleAdapter;
import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.dialer.DialappBaseActivity;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.assist.ProblemHelper;
import android.content.CursorLoader;
import com.sytedor.dialer.ui.viewholders.EmptyViews;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.data.BlackListApi;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.response.BlackListResponse;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.BlackListItem;
import com.sytedor.fridaybase.provider.BaseProvider;

public class BlockListManagerActivity extends DialappBaseActivity implements BaseContactInfoCache.ContactCacheListener {
	MergeAdapter mAdapter;
	BlockedContactAdapter mBlockAdapter;
	private ActionMode mActionMode;
	TitleAdapter mEmptyAdapter;
	public static final int LOADER_BLOCKED_CONTACT = 1;
	ListView mListView;
	Handler mTaskHandler = new Handler();

	/**
	 * CLEAR_TOP makes an existing instance of this screen in the task come to the front, and the
	 * activities above it are closed.
	 */
	public static Intent getLaunchIntent(Context context) {
		Intent in = new Intent(context, BlockListManagerActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return in;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// initVariables must run before setUpViews, because setUpViews attaches mAdapter to the
		// list. mVGen is a field initializer, so it already exists when TitleAdapter receives it
		// here.
		initVariables();
		initListeners();
		loadDataFromServer();
		setUpActionbar();
		setUpViews();
		getLoaderManager().initLoader(LOADER_BLOCKED_CONTACT, null, new BlockedContactCallbacks());
		// Any failure while applying the wallpaper is swallowed, so the screen still opens with
		// the default background.
		try {
			applyWallpaper(getWallPaperPath(PreferenceApp.getInstance(mContext)));
		}catch (Exception e){

		}

	}

	/**
	 * Checks the local black-list table by asking for its timestamp column only. If the query
	 * returns no rows, or a null cursor, the list is fetched from the cloud with a toast enabled.
	 * mTaskHandler receives the reply, and onDestroy clears it.
	 */
	private void loadDataFromServer() {
		Cursor cursor = getContentResolver().query(((BaseApplication)getApplication()).getContentUri(BaseProvider.BLACK_LIST), new String[] {
				"timestamp"},
				null, null, null);
		boolean hasdata = false;
		if (cursor != null && cursor.moveToFirst()) {
			hasdata = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		if(!hasdata){
			BlackListResponse response = new BlackListResponse();
			response.mShowToast = true;
			UiController.getBlackListFromCloud(mContext, response, mTaskHandler);
		}
	}

	@Override
	protected void onDestroy() {
		// The adapter unregisters its own cache listener in destroy. Pending mTaskHandler messages
		// are dropped so that no cloud reply reaches a destroyed activity.
		mBlockAdapter.destroy();
		mTaskHandler.removeCallbacksAndMessages(null);
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		getLoaderManager().destroyLoader(LOADER_BLOCKED_CONTACT);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		ContactInfoCache.getInstance(mContext).start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		ContactInfoCache.getInstance(mContext).stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		// The screen closes in two cases: when the feature is not enabled, or when AppUtils
		// reports that the device UUID does not match. super.onResume is still called after
		// finish(), because Android requires it.
		if (!ProblemHelper.isFridayEnabled(mContext)) {
			Toast.makeText(mContext, R.string.toast_feature_in_signin, Toast.LENGTH_SHORT).show();
			finish();
		} else if (!AppUtils.isUUIDSame(mContext)) {
			Toast.makeText(mContext, R.string.notify_title_device_readonly, Toast.LENGTH_SHORT).show();
			finish();
		}
		super.onResume();
	}

	private void initVariables() {
		mListView = ((ListView) findViewById(R.id.list));
		// The first listener always toggles the row and consumes the event. The second one is used
		// for taps: it returns false while no action mode is active, so the adapter then opens the
		// number's history.
		mBlockAdapter = new BlockedContactAdapter(mContext, null, new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemCheck(position);
				return true;
			}
		}, new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mActionMode == null) {
					return false;
				} else {
					onListItemCheck(position);
					return true;
				}
			}
		});
		// The empty adapter gets its row view from mVGen. It is disabled until the loader reports
		// zero rows.
		mEmptyAdapter = new TitleAdapter(mContext, 1, mVGen, false);
		mAdapter = new MergeAdapter(mContext);
		mAdapter.addAdapter(mBlockAdapter);
		mAdapter.addAdapter(mEmptyAdapter);
	}

	private void onListItemCheck(int position) {
	}

	private void initListeners() {
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);
	}

	private void setUpViews() {
		mListView.setAdapter(mAdapter);
		// The stock fade-in is stretched to 1000 ms. The list is made visible only when the
		// animation starts.
		Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
		anim.setDuration(1000);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mListView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		mListView.startAnimation(anim);
	}

	private void setUpActionbar() {
		ActionBar a = getActionBar();
		a.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		a.setDisplayShowHomeEnabled(true);
		a.setDisplayHomeAsUpEnabled(true);
		a.setDisplayShowTitleEnabled(true);
		a.setTitle(getString(R.string.sg_T_contacts, getString(R.string.sfc_screened)));
		fixAbClickAreaIssue(a);
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.guest_manager_options, menu);
		// The shared guest-manager menu is reused, with its create item hidden on this screen.
		menu.findItem(R.id.menu_create_tinycontact).setVisible(false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.getInstance().setTypeFace(menu, null, mContext);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_help:
				// Both the help menu item and the empty-state row open the same tutorial page.
				startActivity(TutorialActivity.getLaunchIntent(mContext, 7));
				break;
		}
		return true;
	}

	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.blocked_manager_context_options, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			}
			mode.finish();
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mBlockAdapter.removeSelection();
			mActionMode = null;
		}
	}

	class BlockedContactCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Loads every column of the black-list rows that match the fixed type filter. Sort
			// order is left to the provider.
			return new CursorLoader(mContext, ((BaseApplication)getApplication()).getContentUri(BaseProvider.BLACK_LIST),
					null, "type = 8", null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// A null cursor is ignored. Otherwise, the empty-state row is shown only while the
			// cursor has no rows.
			if (data != null) {
				mBlockAdapter.changeCursor(data);
				mEmptyAdapter.setEnabled(data.getCount() == 0);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mBlockAdapter.changeCursor(null);
		}
	}

	/**
	 * Called by the adapter's remove button. last is true when the removed entry was the only row.
	 * The progress dialog is dismissed on any reply. A what of 0 counts as success and shows
	 * nothing, while any other value shows an error toast.
	 */
	public void removeBlackList(BlackListItem item, boolean last) {
		showDialog(getString(R.string.sfc_removing), false);
		new BlackListApi().removeBlackList(mContext, item, last, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				dismissDialog();
				if(message.what != 0){
					Toast.makeText(mContext, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		}));
	}

	DexBaseAdapter.ViewGenerator mVGen = new DexBaseAdapter.ViewGenerator() {
		@Override
		public View createView(int id) {
			View v = null;
			// Only the empty adapter's id gets a view. Any other id yields null.
			if (mEmptyAdapter.getId() == id) {
				v = View.inflate(mContext, R.layout.empty_suggestion, null);
				EmptyViews vs = EmptyViews.fromView(v);
				vs.text.setText(R.string.sgfc_learn_more);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(TutorialActivity.getLaunchIntent(mContext, 7));
					}
				});
			}
			return v;
		}
	};

	/**
	 * The adapter listens to the cache itself and refreshes its rows, so nothing is needed here.
	 */
	@Override
	public void onCacheChanged() {
	}
}
