/*
 * Collects a name, number, note, Google account, expiry interval in weeks and an optional photo
 * for a temporary contact, then hands them to TinyContactIntentService.addContact. onCreate finds
 * the views, fills the spinners, then fills the fields from the saved state or the launch extras.
 * When only a number is given, a background thread may fill the name from the call log. A camera
 * photo comes back through ImageSharerHelper. A gallery pick is turned into a content URI by
 * getContentUriForGalleryImage and decoded in a Handler callback. The Done button validates,
 * submits, logs analytics, requests a sync, stores the spinner positions as defaults for next time
 * and finishes.
 */
package com.sytedor.dialer.ui.subfeature;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import com.sytedor.dialer.DialappBaseActivity;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.service.TinyContactIntentService;
import com.sytedor.dialer.ui.assist.SpinnerArrayAdapter;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.sync.StartSync;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GuestContactAddActivity extends DialappBaseActivity implements
		View.OnClickListener {

	/**
	 * These keys are shared by getLaunchIntent, onSaveInstanceState and configureViews, so a
	 * launch intent and a saved state are read the same way.
	 */
	private static String NAME = "name";
	private static String NUMBER = "number";
	private static String NOTE = "note";
	private static String EDITMODE = "edtmode";
	/**
	 * Passed as the last argument to SpinnerArrayAdapter for the account spinner; the interval
	 * spinner gets the other constant.
	 */
	public static int ACCOUNTNAMESPINNER = 1;
	public static int SELECTWEEKSPINNER = 3;
	Spinner mIntervalSpinner;
	Spinner mAccountSpinner;
	EditText mNameEdt;
	EditText mNumberEdt;
	EditText mNoteEdt;
	/**
	 * Checked means the contact is kept; onClick passes the negated value to addContact as the
	 * auto-delete flag.
	 */
	CheckBox mIsNotAutoDelete;
	ArrayAdapter<String> mAdapter;

	private PopupMenu mPickMenu;
	ImageButton mUserImage;
	String mName = null;
	String mNumber = null;
	String mNote = null;
	Bitmap mUserBitmap = null;
	/**
	 * Index-aligned with the account spinner entries, so the selected position picks the account
	 * directly.
	 */
	Account[] mAccounts;
	View mAccountsContainer;
	ImageSharerHelper mImageSharerHelper;
	boolean mISEDITMODE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_contact_add);
		setUpActionBar();
		initVariables();
		// A saved state wins over the launch extras, so the user's edits survive recreation.
		Bundle bundle = savedInstanceState == null ? getIntent().getExtras()
				: savedInstanceState;
		mISEDITMODE = bundle.getBoolean(EDITMODE, false);
		// Views must be found before they are filled, and the adapters must be set before
		// configureViews, because its position clamping reads the adapter counts.
		setUpViews();
		configureViews(bundle);
		initListeners();
	}

	private void configureViews(Bundle bundle) {
		final String name = bundle.getString(NAME, null);
		final String number = bundle.getString(NUMBER, null);
		mNameEdt.setText(name);
		mNumberEdt.setText(number);
		mNoteEdt.setText(bundle.getString(NOTE, null));
		// The launch intent never puts "adel", so a new entry starts with the checkbox checked.
		mIsNotAutoDelete.setChecked(bundle.getBoolean("adel", true));
		// Runs only when a number arrived without a name; the call-log query is kept off the UI
		// thread.
		if (name == null && number != null) {
			// look up a name for the number from the call log off the UI thread
			new Thread(new Runnable() {

				@Override
				public void run() {
					final String suitableName = findSuitableName(number);
					if (suitableName != null) {
						// The EditText may only be touched on the UI thread; setSelection puts the
						// cursor after the filled-in name.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mNameEdt.setText(suitableName);
								mNameEdt.setSelection(mNameEdt.getText()
										.length());
							}
						});
					}

				}
			}).start();

		}
		// "poss" exists only in a saved state, so a fresh launch falls back to the positions
		// stored by saveUserPreference.
		int[] poss = bundle.getIntArray("poss");
		int acc_pos = poss == null ? PreferenceApp.getInstance(mContext)
			.getInt("gupaccounts", 0) : poss[0];
		// A stored position can exceed the current list, for example position 2 with only two
		// accounts, so it falls back to 0.
		acc_pos = acc_pos >= mAccountSpinner.getAdapter().getCount() ? 0 : acc_pos;
		mAccountSpinner.setSelection(acc_pos);
		int aptpos = poss == null ? PreferenceApp.getInstance(mContext)
			.getInt("gupinterval", 0) : poss[1];
		aptpos = aptpos >= mIntervalSpinner.getAdapter().getCount()?0 :aptpos;
		mIntervalSpinner.setSelection(aptpos);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(NAME, mNameEdt.getText().toString());
		outState.putString(NUMBER, mNumberEdt.getText().toString());
		outState.putString(NOTE, mNoteEdt.getText().toString());
		outState.putBoolean(EDITMODE, mISEDITMODE);
		// Account first, then interval, matching poss[0] and poss[1] in configureViews.
		int[] poss = { mAccountSpinner.getSelectedItemPosition(),
				mIntervalSpinner.getSelectedItemPosition() };
		outState.putIntArray("poss", poss);
		outState.putBoolean("adel", mIsNotAutoDelete.isChecked());
		super.onSaveInstanceState(outState);
	}

	public static Intent getLaunchIntent(Context context, String names,
			String number, boolean isEdit) {
		Intent intent = new Intent(context, GuestContactAddActivity.class);
		intent.putExtra(NAME, names);
		intent.putExtra(NUMBER, number);
		// Edit mode is forced off when no number is supplied.
		intent.putExtra(EDITMODE, number == null ? false : isEdit);
		return intent;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.guest_addcontact_options, menu);
		return true;
	}

	/**
	 * Returns the cached name from the first call-log row whose number matches and whose name is
	 * not null. It returns null if the number is null, the query gives no cursor or no row
	 * matches; any cursor is closed before returning.
	 */
	private String findSuitableName(String number) {
		String name = null;
		Cursor cursor = null;
		if (number != null
				&& (cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
						new String[] { CallLog.Calls.CACHED_NAME },
						CursorBuilder.Qb.NumberLikeQuery(number)
								+ " AND name IS NOT NULL", null, null)) != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		}
		if (cursor != null)
			cursor.close();
		return name;
	}

	private void setUpActionBar() {
		LayoutInflater inflater = (LayoutInflater) getActionBar()
				.getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		final View customNav = inflater.inflate(
				R.layout.actionbar_custom_view_done, null);
		customNav.findViewById(R.id.actionbar_done).setOnClickListener(this);
		ActionBar actionBar = getActionBar();
		// The mask covers home, custom and title, but only custom is set, so the home icon and
		// title are hidden and the Done view is shown; its clicks reach onClick.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customNav);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.ics_blue_opaque)));
	}

	private void initVariables() {
		mAccountsContainer = findViewById(R.id.gca_account_container);
		mIntervalSpinner = (Spinner) findViewById(R.id.gca_interval_selector);
		mAccountSpinner = (Spinner) mAccountsContainer
				.findViewById(R.id.account_name_spinner);
		mUserImage = (ImageButton) findViewById(R.id.take_picture_spinner);
		mNameEdt = (EditText) findViewById(R.id.gca_name_edt);
		mNumberEdt = (EditText) findViewById(R.id.gca_number_edt);
		mNoteEdt = (EditText) findViewById(R.id.gca_note_edt);
		mIsNotAutoDelete = (CheckBox) findViewById(R.id.gca_checkbox);
		mPickMenu = new PopupMenu(mContext, mUserImage);
		mImageSharerHelper = new ImageSharerHelper(mContext);
	}

	private void setUpViews() {
		// Builds "1 week" to "5 weeks"; position i means i+1 weeks, which onClick relies on when
		// computing the expiry.
		final String[] weeks = new String[5];
		for (int i = 0; i < 5; i++)
			weeks[i] = String.format("%d "
					+ (i == 0 ? getString(R.string.sfc_week)
							: getString(R.string.sfc_weeks)),
					(Integer) (i + 1));
		ArrayAdapter<String> weeksAdapter = new SpinnerArrayAdapter<String>(mContext,
				android.R.id.text1, weeks, SELECTWEEKSPINNER);
		mIntervalSpinner.setAdapter(weeksAdapter);
		final AccountManager manager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
		mAccounts = manager
				.getAccountsByType(TinyContactIntentService.TYPE_GOOGLE);
		// Account names in the same order as mAccounts.
		final String[] accs = new String[mAccounts.length];
		for (int i = 0; i < accs.length; i++) {
			accs[i] = mAccounts[i].name;
		}
		ArrayAdapter<String> accountsAdapter = new SpinnerArrayAdapter<String>(mContext,
				android.R.id.text1, accs, ACCOUNTNAMESPINNER);
		mAccountSpinner.setAdapter(accountsAdapter);
		// Item id 1 matches case 1 in the listener, which starts the camera.
		mPickMenu.getMenu().add(0, 1, 0,
				getString(R.string.pickimage_fromcamera));
	}

	private void initListeners() {
		mUserImage.setOnClickListener(this);
		mPickMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case 1:
					startActivityForResult(mImageSharerHelper.getCameraIntent(),
							DialerConstants.ActivityRequestConstants.ACTION_CAMERA);
					break;
				case 2:
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent,
							DialerConstants.ActivityRequestConstants.ACTION_IMAGE_PICK);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * A content: URI is passed on unchanged as message 0; the query result is not read. A file:
	 * URI is scanned first so the media store yields a content URI, sent as message 0, or message
	 * 1 if the scan gives none. Any other scheme sends no message.
	 */
	private void getContentUriForGalleryImage(String uriString,
			final Handler handlder) {
		if (uriString.startsWith("content:")) {

			Uri uri1 = Uri.parse(uriString);
			String[] proj = { MediaStore.Images.ImageColumns.DATA };
			Cursor cursor = mContext.getContentResolver().query(uri1, proj,
					null, null, null);
			if (cursor != null) {
				cursor.close();
			}
			handlder.sendMessage(handlder.obtainMessage(0, uriString));
		} else if (uriString.startsWith("file:")) {
			Uri uri1 = Uri.parse(uriString);
			File f = new File(uri1.getPath());
			// scan the file so it gets a content uri
			MediaScannerConnection.scanFile(mContext,
					new String[] { f.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri contentUri) {
							if (contentUri != null)
								handlder.sendMessage(handlder.obtainMessage(0,
										contentUri.toString()));
							else
								handlder.sendMessage(handlder.obtainMessage(1));
						}
					});
		}
	}

	/**
	 * Both name and number must be non-empty; the text is stored in the fields that onClick
	 * submits.
	 */
	private boolean loadData() {
		mName = mNameEdt.getText().toString();
		mNumber = mNumberEdt.getText().toString();
		mNote = mNoteEdt.getText().toString();
		if (mName != null && mName.length() > 0 && mNumber != null
				&& mNumber.length() > 0)
			return true;
		else
			return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_done:
			boolean isLoaded = loadData();
			if (isLoaded) {
				showDialog(getString(R.string.sfc_saving), false);
				// For example, position 2 gives 3 * ONE_WEEK.
				long intervalTodelete = (mIntervalSpinner
						.getSelectedItemPosition() + 1)
						* DialerConstants.GuestConstants.ONE_WEEK;
				// Removing the listener stops a second tap from adding the contact twice.
				v.setOnClickListener(null);
				TinyContactIntentService.addContact(mContext,
						mName == null ? mNumber : mName, mNumber, mNote,
						!mIsNotAutoDelete.isChecked(), intervalTodelete, null,
						mAccounts[mAccountSpinner.getSelectedItemPosition()]
								.name, mUserBitmap);
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_TINY_CONTACT, DialerConstants.AnalyticsConstants.LABEL_TINY_CONTACT_ADDED, null, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_TINY_CONTACT,DialerConstants.AnalyticsConstants.LABEL_TINY_CONTACT_EXPIRE, mIntervalSpinner
						.getSelectedItemPosition()+1+ " Weeks", BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				// The auto-delete label reports the inverse of the checkbox, matching the flag
				// sent to addContact.
				EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_TINY_CONTACT, DialerConstants.AnalyticsConstants.LABEL_TINY_CONTACT_AUTODELETE,	mIsNotAutoDelete.isChecked()?""+false:""+true, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);			
				// The preferences are written before finishing, so the next launch starts with
				// this account and interval.
				StartSync.requestSync(getApplicationContext());
				saveUserPreference();
				dismissDialog();
				finish();
			} else {
				// Shown when the name or number is empty; the screen stays open.
				Toast.makeText(mContext, "incomplete", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.take_picture_spinner:
			mPickMenu.show();
			break;
		}
	}

	/**
	 * These positions seed configureViews on the next fresh launch.
	 */
	private void saveUserPreference() {
		PreferenceApp.getInstance(mContext).addPreference("gupaccounts",
				mAccountSpinner.getSelectedItemPosition());
		PreferenceApp.getInstance(mContext).addPreference("gupinterval",
				mIntervalSpinner.getSelectedItemPosition());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On any exception from the helper, only a toast is shown and the previous photo stays.
		if (requestCode == DialerConstants.ActivityRequestConstants.ACTION_CAMERA
				&& resultCode == RESULT_OK) {
			try {
				mImageSharerHelper.onActivityResult(requestCode, resultCode,
						data);
				mUserBitmap = mImageSharerHelper.getBitmap();
				mUserImage.setImageBitmap(mUserBitmap);
			} catch (Exception e) {
				Toast.makeText(mContext,
						getString(R.string.toast_unexpected_error),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == DialerConstants.ActivityRequestConstants.ACTION_IMAGE_PICK
				&& resultCode == RESULT_OK) {
			// The Handler is created on the main thread, so messages sent from the scanner
			// callback are handled there and may update the image view.
			Handler hand = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Message 1, a failed scan, is ignored and the photo is left unchanged.
					if (msg.what == 0) {
						Uri image = Uri.parse((String) msg.obj);
						try {
							InputStream in = getContentResolver()
									.openInputStream(image);
							Bitmap mBitmap;
							// The finally block closes the stream even if decoding throws.
							try {
								mBitmap = BitmapFactory.decodeStream(in);
							} finally {
								if (in != null) {
									try {
										in.close();
									} catch (IOException ignored) {
									}
								}
							}
							mUserBitmap = mBitmap;
							mUserImage.setImageBitmap(mBitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(mContext,
									getString(R.string.toast_unexpected_error),
									Toast.LENGTH_SHORT).show();
						}
					}
					return false;
				}
			});
			getContentUriForGalleryImage(data.getData().toString(), hand);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the tutorial screen; discard finishes without saving anything.
		case R.id.menu_guest_help:
			Intent intent = TutorialActivity.getLaunchIntent(mContext,
					6);
			startActivity(intent);
			break;
		case R.id.menu_guest_discard:
			finish();
			break;
		}
		// Every item is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

}
