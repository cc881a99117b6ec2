/*
 * Shows one phone number's call history: a header with name, photo and call and message controls
 * above a list of that number's call log entries. onCreate binds the header from the intent extras
 * and ContactInfoCache. A background thread then looks the number up in Contacts and rebinds on
 * the UI thread with the contact id and phone type label. A call log loader filtered by the number
 * feeds its cursor into HistoryAdapter, whose first row is a header placeholder. bindData rewrites
 * the header and runs again whenever the contact cache reports a change.
 */
package com.sytedor.dialer.ui.history;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sytedor.customviews.OverlayedImageView;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.ContactPhotoManager;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.assist.ErrandsIntentService;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.ui.CustomDialog;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.utils.AppUtils;

public class HistoryActivity extends BaseActivity implements ContactInfoCache.ContactCacheListener {
	historyLoader mHLoader;
	HistoryAdapter mAdapter;
	String mNumber = null;
	ContactInfoCache mContactInfoCache;
	String mName = null;
	/**
	 * -1 means no contact id is known yet; bindData, getDisplayPhotoUri and the lookup thread each
	 * fill it in when they can.
	 */
	long mContact_id = -1;
	/**
	 * Null until the lookup thread resolves the phone type label; the thread queries only if this
	 * or the id is still missing when it runs.
	 */
	String mLabel = null;

	private View mHeaderOverlayView;
	private TextView mHeaderTextView;
	private OverlayedImageView mContactImageView;
	ContactPhotoManager mContactPhotoManager;
	private TextView mCall_sms_text;
	private TextView mCall_sms_label;
	private ImageView mMainActionType;
	private ImageButton mMainActionButton;
	View mControls;
	private View mStatusMessageView;
	public ListView mLogList;
	/**
	 * True when the cache reports the number as a saved contact; it chooses the main action, which
	 * is either view contact or the add-contact dialog.
	 */
	boolean mIsKnown;
	Resources mResources;
	LayoutInflater mInflator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order below matters: initVariables finds the views and gets the cache that
		// initListeners and bindData use, and bindData sets mNumber, which the lookup thread, the
		// loader query and the adapter all read.
		setContentView(R.layout.activity_history);
		// FindViewById
		initVariables();
		// Init the View Listeners
		initListeners();
		configureActionBar();
		optionallyHandleVoicemail();
		// Bind the View Data
		bindData(getIntent().getStringExtra("cachname"), getIntent()
				.getStringExtra("lognumber"), -1, null);

		// Get Contact_id and the label associated .
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mNumber != null) {
					// Any failure in the lookup is swallowed, which leaves the header as it was
					// bound from the cache.
					try {
						if (mContact_id == -1 || mLabel == null) {
							// Phone filter lookup by the encoded number; the first matching row
							// supplies the contact id, the type code (data2) and the custom label
							// (data3).
							Uri uri = Uri.withAppendedPath(
									ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
									Uri.encode(mNumber));
							Cursor c = getContentResolver().query(uri, null,
									null, null, null);
							if (c != null && c.moveToFirst()) {
								final long contactId = c.getInt(c
										.getColumnIndex("contact_id"));
								int label_type = c.getInt(c
										.getColumnIndex("data2"));
								String label = c.getString(c.getColumnIndex("data3"));
								// getTypeLabel turns the type code into display text and uses the
								// custom label for custom types.
								final String typeLabel = (String) ContactsContract.CommonDataKinds.Phone
										.getTypeLabel(mContext.getResources(),
												label_type, label);
								// The fields and bindData are only touched on the UI thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mContact_id = contactId;
										mLabel = typeLabel;
										bindData(mName, mNumber, mContact_id,
												mLabel);

									}
								});

							}
							// The cursor is closed whether or not a row matched.
							if (c != null)
								c.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}).start();

		// The loader's query reads mNumber, so it starts only after bindData has set it; its
		// results arrive in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, mHLoader);
		// The adapter starts with no cursor and shows only its header row until the loader
		// delivers.
		setListAdapter();

	}

	private void initVariables() {
		mInflator = LayoutInflater.from(this);
		mResources = getResources();
		mHeaderTextView = (TextView) findViewById(R.id.header_text);

		mHeaderOverlayView = findViewById(R.id.photo_text_bar);
		mCall_sms_text = (TextView) findViewById(R.id.call_and_sms_text);
		mCall_sms_label = (TextView) findViewById(R.id.call_and_sms_label);
		mMainActionType = (ImageView) findViewById(R.id.main_action);
		mMainActionButton = (ImageButton) findViewById(R.id.main_action_push_layer);
		mContactImageView = (OverlayedImageView) findViewById(R.id.contact_background);
		mStatusMessageView = findViewById(R.id.voicemail_status);
		mLogList = (ListView) findViewById(R.id.history);
		mControls = findViewById(R.id.controls);
		// Set initial/common icons.
		mMainActionType.setImageResource(R.drawable.ic_contacts_holo_dark);
		mContactImageView
				.setImageResource(R.drawable.ic_contact_picture_180_holo_light);
		mContactPhotoManager = ContactPhotoManager.getInstance(mContext);
		mContactInfoCache = ContactInfoCache.getInstance(mContext);
		mHLoader = new historyLoader(mContext);
	}

	private void initListeners() {
		// Paired with the unregister in onDestroy; each cache change calls onCacheChanged, which
		// rebinds the header.
		mContactInfoCache.registerCacheListeners(this);

		mMainActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Known numbers open the contact if some app can handle the intent and show a
				// toast otherwise; unknown numbers get the add-contact dialog instead.
				if (mIsKnown) {
					try {
						Intent i = IntentHelper.viewContact(mContact_id,
								mNumber);
						if (AppUtils.isIntentOpenable(mContext, i))
							startActivity(i);
						else {
							Toast.makeText(
									mContext,
									getString(R.string.toast_unspported_action),
									Toast.LENGTH_LONG).show();
						}
					} catch (ActivityNotFoundException e) {
						Toast.makeText(
								mContext,
								getString(R.string.toast_unspported_action),
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				} else {
					Dialog add_to_contact_dialog = CustomDialog
							.getAddContactDialog(mContext, mNumber);
					add_to_contact_dialog.show();
				}
			}
		});
		// Tapping the text row calls the number, and the icon beside it opens messaging; either
		// failure shows a short toast.
		findViewById(R.id.call_and_sms_main_action).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							startActivity(IntentHelper.call(mNumber));
						} catch (Exception e) {
							Toast.makeText(
									mContext,
									getString(R.string.toast_unspported_action),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		findViewById(R.id.call_and_sms_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							startActivity(IntentHelper.message(mNumber));
						} catch (Exception e) {
							Toast.makeText(
									mContext,
									getString(R.string.toast_unspported_action),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Stores the given values and fills gaps from ContactInfoCache: a contact_id of -1, or a null
	 * or empty name, is looked up by number. It then rewrites the header text, type label, main
	 * action icon, photo and call row visibility. It is called from onCreate, from the lookup
	 * thread's UI post and on cache changes.
	 */
	private void bindData(String name, String number, long contact_id,
			String label) {
		mName = name;
		mNumber = number;
		mContact_id = contact_id;
		if (contact_id == -1)
			mContact_id = mContactInfoCache.getContactId(mNumber, -1);
		if (name == null || name.equalsIgnoreCase(""))
			mName = mContactInfoCache.getName(number);
		mIsKnown = mContactInfoCache.isKnown(mNumber);
		boolean isPseudo = mContactInfoCache.isPseudo(number);
		// Unknown numbers show the add-to-contact prompt in place of a name.
		if (!mIsKnown) {
			mHeaderTextView.setText(mResources
					.getString(R.string.recentCalls_addToContact));
		} else
			mHeaderTextView.setText(mName);
		// Numbers beginning with '-' get '-' as header text and lose the call and message row; a
		// null number is treated the same way.
		boolean isNotPrivate = mNumber != null && !mNumber.startsWith("-");
		mCall_sms_text.setText(getString(R.string.sfc_call) + " " + mNumber);
		((ImageView) findViewById(R.id.call_and_sms_icon))
				.setImageResource(R.drawable.ic_text_holo_dark);

		int mainActionIcon = R.drawable.ic_add_contact_holo_dark;
		if (mIsKnown) {
			mainActionIcon = R.drawable.ic_contacts_holo_dark;
			// The type label shows only for known numbers that have a label; INVISIBLE keeps its
			// space in the layout.
			if (label != null) {
				mCall_sms_label.setText(label);
				mCall_sms_label.setVisibility(View.VISIBLE);
			} else {
				mCall_sms_label.setVisibility(View.INVISIBLE);
			}
		} else {
			mainActionIcon = R.drawable.ic_add_contact_holo_dark;
			mCall_sms_label.setVisibility(View.INVISIBLE);
		}
		if (isNotPrivate) {
			mControls.findViewById(R.id.call_and_sms).setVisibility(
					View.VISIBLE);
		} else {
			mHeaderTextView.setText("-");
			mControls.findViewById(R.id.call_and_sms).setVisibility(View.GONE);
		}
		setPhoto(mContactImageView, mNumber, mIsKnown, isPseudo);
		mMainActionType.setVisibility(View.VISIBLE);
		mMainActionType.setImageResource(mainActionIcon);
		mMainActionButton.setVisibility(View.VISIBLE);
		mHeaderTextView.setVisibility(View.VISIBLE);
		mHeaderOverlayView.setVisibility(View.VISIBLE);
		findViewById(R.id.call_detail).setVisibility(View.VISIBLE);

	}

	@Override
	protected void onDestroy() {
		// Unregistering stops cache callbacks into this destroyed activity, and the loader is
		// destroyed along with it.
		mContactInfoCache.unRegisterCacheListeners(this);
		getSupportLoaderManager().destroyLoader(0);

		super.onDestroy();
	}

	/**
	 * Known numbers try the contact's full display photo first. When no contact id resolves, or
	 * the number is unknown, the photo id from the cache is loaded instead. The last argument is
	 * true for unknown numbers. Pseudo numbers get the guest overlay and other numbers get -1.
	 */
	private void setPhoto(OverlayedImageView imageview, String number,
			boolean known, boolean isPseudo) {
		Uri uri = null;
		if (known)
			uri = getDisplayPhotoUri();

		if (uri != null) {
			mContactPhotoManager.loadPhoto(imageview, uri, true, !known);
		} else {
			mContactPhotoManager.loadPhoto(imageview,
					mContactInfoCache.getPhotoId(number), true, !known);
		}
		imageview.setOverLayResId(isPseudo ? R.drawable.ic_guest_overlay_big
				: -1);
	}

	public Uri getDisplayPhotoUri() {
		long contactId = mContact_id;
		if (contactId == -1) {
			contactId = ContactInfoCache.getInstance(mContext).getContactId(mNumber,
					-1);
			mContact_id = contactId;
		}
		return contactId != -1 ? Uri.withAppendedPath(
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
				ContactsContract.Contacts.Photo.DISPLAY_PHOTO) : null;
	}

	private void configureActionBar() {
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Shows the home icon as up, which onOptionsItemSelected handles by finishing.
			actionBar
					.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
							| ActionBar.DISPLAY_HOME_AS_UP);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.history_options, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_history_clear_intercation:
			// Clears this number's log entries through the service, with -1 in place of the single
			// entry date that HistoryAdapter.delete passes.
			startService(ErrandsIntentService.createLogClearIntent(mContext,
					mNumber, -1));

			break;
		case R.id.menu_history_edit_action:
			Intent i = IntentHelper.dial(mNumber);
			startActivity(i);
			break;

		}
		// Returns true for any item, including items not matched above.
		return true;
	}

	/**
	 * Hides the voicemail status and voicemail container views.
	 */
	private void optionallyHandleVoicemail() {

		View voicemailContainer = findViewById(R.id.voicemail_container);
		mStatusMessageView.setVisibility(View.GONE);
		voicemailContainer.setVisibility(View.GONE);
	}

	private void setListAdapter() {
		mAdapter = new HistoryAdapter(null, mContext, mControls);
		// The adapter uses the number to build delete requests for individual rows.
		mAdapter.setExtra(mNumber);
		mLogList.setAdapter(mAdapter);
		// The adapter also handles taps by opening its per-row popup menu.
		mLogList.setOnItemClickListener(mAdapter);
		// Ties the list's scrolling to the header: setOffset moves the controls view up by the
		// offset, up to the maximum given below.
		com.sytedor.dialer.ui.history.BackScrollManager
				.bind(new com.sytedor.dialer.ui.history.BackScrollManager.ScrollableHeader() {
					private View mPhoto = findViewById(R.id.contact_background_sizer);
					private View mHeader = findViewById(R.id.photo_text_bar);
					private View mSeparator = findViewById(R.id.blue_separator);

					@Override
					public void setOffset(int offset) {
						mControls.setY(-offset);
					}

					@Override
					public int getMaximumScrollableHeaderOffset() {
						// With the text bar visible, the photo can scroll until only the bar
						// remains; a 300 px photo with a 60 px bar gives 240. Otherwise the whole
						// photo plus the separator may scroll away.
						return mHeader.getVisibility() == View.VISIBLE ? mPhoto
								.getHeight() - mHeader.getHeight() : mPhoto
								.getHeight() + mSeparator.getHeight();
					}

				}, mLogList);

	}

	/**
	 * Loads this number's call log entries, newest first, for the adapter.
	 */
	class historyLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		public historyLoader(Context context) {

		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// NumberLikeQuery builds the selection from mNumber, so the number must be set before
			// initLoader runs.
			return new CursorLoader(mContext, CallLog.Calls.CONTENT_URI,
					CursorBuilder.PROJECTION_CALLLOG,
					CursorBuilder.Qb.NumberLikeQuery(mNumber), null,
					"date DESC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// Hands the new cursor to the adapter, which shows its rows below the header.
			mAdapter.changeCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

	}

	@Override
	public void onBackPressed() {
		finish();

	}

	@Override
	public void onCacheChanged() {
		// Passing null as the name makes bindData re-read it from the cache while keeping the
		// number, id and label.
		bindData(null, mNumber, mContact_id, mLabel);
	}
}
