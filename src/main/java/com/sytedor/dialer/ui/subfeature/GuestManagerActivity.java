/*
 * Shows guest contacts and suggested unsaved numbers in one list, built from five section adapters
 * in a MergeAdapter. Each section is shown or hidden through its enabled flag. One loader reads
 * the tiny-contacts table into the guest section, and a second loader fills the suggestion
 * section; the second is restarted whenever the contact info cache changes. Each load result sets
 * a has-data flag and calls refresh to show or hide the headers and the intro card. Long-pressing
 * guest rows opens an action mode that moves the selected guests to trash or deletes them
 * permanently. Each resume asks a background service to refresh guest contacts and clears the
 * guest notification.
 */
package com.sytedor.dialer.ui.subfeature;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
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
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.constants.DialerConstants.GuestConstants;
import com.sytedor.dialer.service.TinyContactIntentService;
import android.content.CursorLoader;
import com.sytedor.dialer.ui.viewholders.ListHeaderItemViews;
import com.sytedor.dialer.ui.viewholders.SiginItemViews;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.dialer.utils.L;

public class GuestManagerActivity extends DialappBaseActivity implements BaseContactInfoCache.ContactCacheListener {
	/**
	 * Loader ids passed to initLoader and restartLoader; GuestLoader also checks LOADER_GUEST
	 * before it builds its loader.
	 */
	public static final int LOADER_GUEST = 331;
	public static final int LOADER_GUEST_SUGESTIONS = 332;
	ListView mListView;
	MergeAdapter mAdapter;
	TitleAdapter mGuestIntroAdapter, mGuestHeader, mSuggestionHeader;
	GuestSugestionsAdapter mSuggestionsAdapter;
	GuestAdapter mGuestAdapter;
	Handler mTaskHandler = new Handler();
	private ActionMode mActionMode;
	/**
	 * Set by the two loader callbacks; refresh reads them to decide which sections are visible.
	 */
	boolean mHasTinyContacts, mHasTinySuggestions;

	public static Intent getLaunchIntent(Context context) {
		Intent in = new Intent(context, GuestManagerActivity.class);
		// CLEAR_TOP brings an existing instance of this screen forward and clears any activities
		// stacked above it.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return in;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// initVariables must run before setUpViews and the loaders, because both use the adapters
		// it creates. The mVc field initializer has already run by this point, so the
		// TitleAdapters get a non-null view generator.
		initVariables();
		initListeners();
		setUpActionbar();
		setUpViews();
		getLoaderManager().initLoader(LOADER_GUEST, null, new GuestLoader());
		getLoaderManager().initLoader(LOADER_GUEST_SUGESTIONS, null, new GuestSugestionLoaderCallback());

		PreferenceApp pref = PreferenceApp.getInstance(mContext);

		// On the first visit, show the guest tutorial if no guest contacts exist yet
		if (pref.getBoolean("ftguest", true)) {
			// After a 2000 ms delay, counts every tiny-contacts row with no deleted filter. A
			// failed query, including a null cursor, leaves cnt at 0, so the tutorial opens. The
			// flag is cleared before the check, so this runs only on the first visit whatever the
			// count.
			mTaskHandler.postDelayed(new Runnable() {
				public void run() {
					int cnt = 0;
					try {
						Cursor c = getContentResolver().query(((BaseApplication) getApplication()).getContentUri(BaseProvider.TINY_CONTACTS), null, null, null, null);
						try {
							cnt = c.getCount();
						} finally {
							c.close();
						}
					} catch (Exception e) {

					}
					PreferenceApp.getInstance(mContext).addPreference("ftguest", false);
					if (cnt < 1) {
						Intent intent = TutorialActivity.getLaunchIntent(mContext, 6);
						startActivity(intent);
					}
				};
			}, 2000);
		}
		try {
			// A wallpaper failure is logged and does not stop the screen from opening.
			applyWallpaper(getWallPaperPath(pref));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		mAdapter.destroy();
		// Removes the pending first-visit runnable, so the tutorial cannot start after this
		// activity is gone.
		mTaskHandler.removeCallbacksAndMessages(null);
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		getLoaderManager().destroyLoader(LOADER_GUEST);
		getLoaderManager().destroyLoader(LOADER_GUEST_SUGESTIONS);
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(GuestConstants.NOTIFICATION_ID);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// The shared cache is started and stopped with this activity's visible lifetime.
		ContactInfoCache.getInstance(mContext).start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		ContactInfoCache.getInstance(mContext).stop();
		super.onStop();
	}

	private void initVariables() {
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new MergeAdapter(mContext);
		mGuestIntroAdapter = new TitleAdapter(mContext, 1, mVc, false);
		mGuestHeader = new TitleAdapter(mContext, 2, mVc, false);
		mSuggestionHeader = new TitleAdapter(mContext, 3, mVc, false);
		mSuggestionsAdapter = new GuestSugestionsAdapter(mContext);
		// The first long-click handler always toggles the row. The second toggles only while an
		// action mode is open and returns false otherwise.
		mGuestAdapter = new GuestAdapter(mContext, null, new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemCheck(position);
				return true;
			}
		}, new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mActionMode == null)
					return false;
				onListItemCheck(position);
				return true;
			}
		});
		// The order added here is the on-screen order: guest header, guests, intro card,
		// suggestion header, suggestions.
		mAdapter.addAdapter(mGuestHeader);
		mAdapter.addAdapter(mGuestAdapter);
		mAdapter.addAdapter(mGuestIntroAdapter);
		mAdapter.addAdapter(mSuggestionHeader);
		mAdapter.addAdapter(mSuggestionsAdapter);

	}

	/**
	 * The first selected row starts the action mode. Clearing the last selection finishes it, and
	 * onDestroyActionMode then sets mActionMode to null. For example, with two rows checked the
	 * title reads "2 selected".
	 */
	private void onListItemCheck(int position) {
		mGuestAdapter.toggleSelection(position);
		boolean hasCheckedItems = mGuestAdapter.getSelectedCount() > 0;
		if (hasCheckedItems && mActionMode == null)
			mActionMode = startActionMode(new ActionModeCallback());
		else if (!hasCheckedItems && mActionMode != null)
			mActionMode.finish();
		if (mActionMode != null) {
			mActionMode.setTitle(String.valueOf(mGuestAdapter.getSelectedCount()) + " selected");
		}
	}

	private void initListeners() {

		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);

	}

	private void setUpViews() {
		mListView.setAdapter(mAdapter);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDivider(null);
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
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getString(R.string.sg_T_contacts, getString(R.string.FN_guest)));
		fixAbClickAreaIssue(actionBar);
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// For request code 16, only the raw result code is shown as a toast.
		if (requestcode == 16)
			L.toast(mContext, "" + resultcode);
		super.onActivityResult(requestcode, resultcode, data);
	}

	private void refreshContacts() {
		// Asks the service to refresh guest contacts and dismisses the guest notification, because
		// this screen now shows the guests.
		Intent serviceIntent = TinyContactIntentService.createGuestContactRefresher(mContext, true);
		startService(serviceIntent);
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(GuestConstants.NOTIFICATION_ID);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.guest_manager_options, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.menu_create_tinycontact).setTitle(getString(R.string.sgfc_new_T_contact, getString(R.string.FN_guest)));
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
			Intent intent = TutorialActivity.getLaunchIntent(mContext, 6);
			startActivity(intent);
			break;
		case R.id.menu_create_tinycontact:
			startActivity(GuestContactAddActivity.getLaunchIntent(mContext, null, null, false));
			break;
		}
		return true;
	}

	/**
	 * Builds the view for each TitleAdapter, matched by adapter id: the intro sign-in card or one
	 * of the two section headers. Any other id gets null.
	 */
	final DexBaseAdapter.ViewGenerator mVc = new DexBaseAdapter.ViewGenerator() {

		@Override
		public View createView(int id) {
			View view = null;
			if (id == mGuestIntroAdapter.getId()) {
				view = View.inflate(mContext, R.layout.layout_list_item_signin, null);
				SiginItemViews vs = SiginItemViews.fromView(view);
				vs.primaryActionView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(GuestContactAddActivity.getLaunchIntent(mContext, null, null, false));
					}
				});
				TypedValue typedValue = new TypedValue();
				getTheme().resolveAttribute(R.attr.ic_tinycontact_icon, typedValue, true);
				vs.image.setImageResource(typedValue.resourceId);
				vs.title.setText(getString(R.string.guest_suggestion_title, getString(R.string.sg_T_contact, getString(R.string.FN_guest))));
				vs.content.setText(getString(R.string.guest_suggestion_desc));
			} else if (id == mGuestHeader.getId()) {
				view = View.inflate(mContext, R.layout.listitem_header, null);
				ListHeaderItemViews vs = ListHeaderItemViews.fromView(view);
				vs.heading.setText(getString(R.string.sg_T_contacts, getString(R.string.FN_guest)));
				vs.extra.setVisibility(View.GONE);
			} else if (id == mSuggestionHeader.getId()) {
				view = View.inflate(mContext, R.layout.listitem_header, null);
				ListHeaderItemViews vs = ListHeaderItemViews.fromView(view);
				vs.heading.setText(getString(R.string.sg_T_contacts, getString(R.string.sfc_unsaved)));
				vs.extra.setVisibility(View.GONE);
			}
			return view;
		}
	};

	/**
	 * For example, with no guests and three suggestions, the intro card is shown, the guest header
	 * is hidden, and the suggestion header and list are shown.
	 */
	public void refresh() {
		mGuestHeader.setEnabled(mHasTinyContacts);
		mGuestIntroAdapter.setEnabled(!mHasTinyContacts);
		mSuggestionsAdapter.setEnabled(mHasTinySuggestions);
		mSuggestionHeader.setEnabled(mHasTinySuggestions);

	}

	/**
	 * The positive button saves the guest synchronously between showDialog and dismissDialog. On
	 * success it opens the saved contact and ignores any failure to launch it; otherwise it shows
	 * an error toast.
	 */
	public void getAddAsPermanaent(final Context context, final GuestItem item) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.sgfc_add_to_T, context.getString(R.string.sgfc_address_book)));
		builder.setMessage(context.getString(R.string.guest_convertTo_permanent_desc, context.getString(R.string.FN_guest)));
		builder.setNegativeButton(context.getString(R.string.dialog_confirmation_negative), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		builder.setPositiveButton(context.getString(R.string.dialog_confirmation_positive), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialog(getString(R.string.sfc_saving), false);
				boolean success = TinyContactIntentService.saveAsPermanentContact(item, mContext);
				dismissDialog();
				if (success)
					try {
						startActivity(IntentHelper.viewContact(item.contact_id, item.number));
					} catch (Exception e) {

					}
				else
					Toast.makeText(mContext, context.getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
			}
		});
		builder.create().show();

	}

	@Override
	public void onCacheChanged() {
		// restartLoader discards the old suggestion result, so changed cache data is loaded again.
		getLoaderManager().restartLoader(LOADER_GUEST_SUGESTIONS, null, new GuestSugestionLoaderCallback());

	}

	class GuestSugestionLoaderCallback implements LoaderManager.LoaderCallbacks<GuestSuggetionLoader.ResultHolder> {

		@Override
		public Loader<GuestSuggetionLoader.ResultHolder> onCreateLoader(int id, Bundle args) {
			return new GuestSuggetionLoader(mContext);
		}

		@Override
		public void onLoadFinished(Loader<GuestSuggetionLoader.ResultHolder> loader, GuestSuggetionLoader.ResultHolder result) {
			// result.list1 must not be null, because its size is read right after it is handed
			// over.
			mSuggestionsAdapter.changeList(result.list1);
			int cnt = result.list1.size();
			mHasTinySuggestions = cnt > 0;
			refresh();
		}

		@Override
		public void onLoaderReset(Loader<GuestSuggetionLoader.ResultHolder> loader) {
		}

	}

	@Override
	protected void onResume() {
		refreshContacts();
		super.onResume();
	}

	class GuestLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_GUEST) {
				// Rows whose deleted column equals -3 are left out, and names sort in localized
				// ascending order.
				String sortorder = "display_name COLLATE LOCALIZED ASC";
				String where = "deleted != -3";
				return new CursorLoader(mContext, ((BaseApplication) getApplication()).getContentUri(BaseProvider.TINY_CONTACTS), null, where, null, sortorder);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// A null cursor is ignored, and the previous guest list and flag stay in place.
			if (loader.getId() == LOADER_GUEST && cursor != null) {
				int cnt = cursor.getCount();
				mGuestAdapter.changeCursor(cursor);
				mHasTinyContacts = cnt > 0;
				refresh();
			}

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's cursor once the loader resets it.
			mGuestAdapter.changeCursor(null);
		}
	}

	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.guest_manager_context_options, menu);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// While selecting, only the guest list stays visible
			mGuestIntroAdapter.setEnabled(false);
			mSuggestionsAdapter.setEnabled(false);
			mSuggestionHeader.setEnabled(false);
			// Hiding the sections here is done through the adapters, not the menu, so false is
			// returned.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_guest_movetotrash:
				deleteSelected(false);
				break;
			case R.id.menu_guest_permanaent_delete:
				deleteSelected(true);
				break;
			}
			// finish triggers onDestroyActionMode, which clears the selection. deleteSelected must
			// therefore read the selection before this line.
			mode.finish();
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mGuestAdapter.removeSelection();
			// Clearing the field lets the next long-press start a new mode. refresh restores the
			// sections hidden in onPrepareActionMode.
			mActionMode = null;
			refresh();
		}

	}

	private void deleteSelected(boolean permanaent) {
		showDialog(getString(R.string.loading), false);
		// Builds one GuestItem for each selected entry, passing the i-th key of the selection to
		// getItem, and hands the whole array to the service.
		GuestItem[] items = new GuestItem[mGuestAdapter.getSelectedCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = mGuestAdapter.getItem(mGuestAdapter.getSelectedItemsIds().keyAt(i));
		TinyContactIntentService.deleteGuest(mContext, permanaent, items);
		dismissDialog();
	}
}
