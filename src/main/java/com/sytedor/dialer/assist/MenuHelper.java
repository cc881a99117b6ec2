package com.sytedor.dialer.assist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.widget.Toast;

import com.sytedor.dialer.R;
import com.sytedor.dialer.constants.DialerConstants.AnalyticsConstants;
import com.sytedor.dialer.interfaces.IDialerAction;
import com.sytedor.dialer.ui.CallLogActivity;
import com.sytedor.dialer.ui.CustomDialog;
import com.sytedor.dialer.ui.DialerBaseActivity;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.assist.Icons;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.ui.assist.TypefaceSpan;
import com.sytedor.dialer.ui.calllog.BaseLogItem;
import com.sytedor.dialer.ui.favorites.PhoneBookItem;
import com.sytedor.dialer.ui.magic.FriListItem;
import com.sytedor.dialer.ui.settings.SettingsActivity;
import com.sytedor.dialer.ui.subfeature.GuestManagerActivity;
import com.sytedor.dialer.ui.subfeature.TutorialActivity;
import com.sytedor.dialer.utils.DexMenus;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.dialer.utils.StringUtil;
import com.sytedor.fridaybase.constants.BaseConstants.AnalyticsBaseConstants;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.dialer.constants.DialerConstants;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.atomic.AtomicInteger;

public class MenuHelper {
	AtomicInteger msgId = new AtomicInteger();

	private static MenuHelper mInstance;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static MenuHelper getInstance() {
		if (mInstance == null) {
			mInstance = new MenuHelper();
		}
		return mInstance;
	}

	@SuppressWarnings("deprecation")
	public ContextMenu getContactMenu(Context mContext, PhoneBookItem item,
			ContextMenu menu, OnMenuItemClickListener listener) {
		if (item.name != null) {
			menu.setHeaderTitle(item.name);
		} else {
			menu.setHeaderTitle(item.number == null ? mContext
					.getString(R.string.sfc_unknown) : item.number);
		}
		menu.add(2, R.string.menu_view_contact, 0,
				mContext.getString(R.string.menu_view_contact));
		menu.add(2, R.string.menu_share_contact, 0,
				mContext.getString(R.string.menu_share_contact));
		menu.add(2, R.string.menu_dial_action, 0,
				mContext.getString(R.string.menu_dial_action));
		menu.add(2, R.string.menu_message_action, 0,
				mContext.getString(R.string.menu_message_action));
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setOnMenuItemClickListener(listener);
		}
		return menu;

	}

	@SuppressWarnings("deprecation")
	public DexMenus getContactMenu(Context mContext, PhoneBookItem item,
			DexMenus menu, OnMenuItemClickListener listener) {
		if (item.name != null) {
			menu.setHeaderTitle(item.name);
		} else {
			menu.setHeaderTitle(item.number == null ? mContext
					.getString(R.string.sfc_unknown) : item.number);
		}
		Icons ic = Icons.getInstance(mContext);
		menu.add(R.string.menu_show_History, ic.ACT_VIEW_HISTORY_ONASC,
				mContext.getString(R.string.menu_show_History));
		menu.add(R.string.menu_dial_action, ic.ACT_DIAL_ONASC,
				mContext.getString(R.string.menu_dial_action));
		menu.add(R.string.menu_share_contact, ic.ACT_SHARE_CONTACT_ONASC,
				mContext.getString(R.string.menu_share_contact));
		menu.add(R.string.menu_message_action, ic.ACT_MESSAGE_ONASC,
				mContext.getString(R.string.menu_message_action));
		for (int i = 0; i < menu.size(); i++) {
			menu.get(i).setOnMenuItemClickListener(listener);
		}
		return menu;

	}

	/**
	 * Returns true when the id matches a handled case, and false otherwise so the caller can pass
	 * the click on. Dial, message, share and history log an analytics event; call and view contact
	 * do not. Failures in the tracker are caught and printed, so they never undo an action that
	 * has already started.
	 */
	public boolean toDoContactMenu(MenuItem item, Context mContext,
			PhoneBookItem selectedContact) {
		boolean stop = false;

		switch (item.getItemId()) {
		// No menu built in this class adds an item with this id.
		case R.string.sfc_call:

			mContext.startActivity(IntentHelper.call(mContext,
					selectedContact.number));

			stop = true;
			break;
		case R.string.menu_dial_action:

			mContext.startActivity(IntentHelper.dial(selectedContact.number));
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker()
						.trackEvent(
								AnalyticsConstants.CAT_EDIT_NUMBER,
								AnalyticsConstants.ACT_CONTACT,
								AnalyticsConstants.LAB_MENU_LONG_CLICK,
								AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			stop = true;
			break;
		case R.string.menu_message_action:
			// Any exception from starting the message activity shows a toast, and the analytics event
			// below is then skipped.
			try {
				mContext.startActivity(IntentHelper.message(mContext,
						selectedContact.number));
			} catch (Exception e) {
				Toast.makeText(mContext, R.string.toast_unspported_action, Toast.LENGTH_SHORT).show();
				return true;
			}
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker()
						.trackEvent(
								AnalyticsConstants.CAT_TEXT,
								AnalyticsConstants.ACT_CONTACT,
								AnalyticsConstants.LAB_MENU_LONG_CLICK,
								AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			stop = true;
			break;
		case R.string.menu_share_contact:
			// The item's own contact id is used here. Because a number is also passed,
			// getPrintableContact returns the name plus this single number, unless the number is
			// empty.
			long contactId = selectedContact.contact_id;
			mContext.startActivity(IntentHelper.createShareIntent(null,
					getPrintableContact(contactId, mContext,
							selectedContact.number)));
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker()
						.trackEvent(
								AnalyticsConstants.CAT_SHARE,
								AnalyticsConstants.ACT_CONTACT,
								AnalyticsConstants.LAB_MENU_LONG_CLICK,
								AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			stop = true;
			break;
		case R.string.menu_show_History:
			// The null check guards only the launch; the analytics event below is logged either
			// way.
			if (selectedContact != null) {
				mContext.startActivity(HistoryActivity.getLaunchIntent(
						selectedContact.number, selectedContact.name, false,
						mContext));
			}
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker()
						.trackEvent(
								AnalyticsConstants.CAT_SHOW_PROFILE,
								AnalyticsConstants.ACT_CONTACT,
								AnalyticsConstants.LAB_MENU_LONG_CLICK,
								AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			stop = true;
			break;
		case R.string.menu_view_contact:
			// Looks the contact up by number, passing -1 as the not-found value (the value the
			// call-log share case tests for), rather than using the item's contact_id as the share
			// case does.
			long contact_id = ContactInfoCache.getInstance(mContext)
					.getContactId(selectedContact.number, -1);
			mContext.startActivity(IntentHelper.viewContact(contact_id,
					selectedContact.number));
			stop = true;
			break;
		}

		return stop;
	}

	/**
	 * Builds shareable text: the display name from the first matching phone row, then either one
	 * formatted number or one "type label - number" line per phone row. Rows are limited to
	 * visible contacts with a phone number and the given id. Returns an empty string when the
	 * query returns null or no rows. Example: with an empty number and two phone rows, the result
	 * is the name, then two lines, each of the form label, " - ", number, each ending in a
	 * newline.
	 */
	public String getPrintableContact(long contactId, Context mContext,
			String number) {
		// The contact id is concatenated into the selection, so the query needs no selection
		// arguments.
		String selection = Phone.HAS_PHONE_NUMBER + " >= 1" + " AND "
				+ Phone.IN_VISIBLE_GROUP + " = 1 AND "
				+ Data.CONTACT_ID + " = " + contactId;
		Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
				null, selection, null, null);
		StringBuilder builder = new StringBuilder();
		// moveToFirst positions on the first row and also reports whether any row exists, so the
		// do-while below reads that row before advancing.
		if (cursor != null && cursor.moveToFirst()) {
			builder.append(cursor.getString(cursor
					.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME)))
					.append("\n");
			// A null or empty number lists every phone of the contact. Otherwise only the given
			// number is appended, formatted by StringUtil.getDisplayNumber and without a trailing
			// newline.
			if (TextUtils.isEmpty(number)) {
				do {
					builder.append(
							CommonDataKinds.Phone.getTypeLabel(mContext
									.getResources(),
									cursor.getInt(cursor
											.getColumnIndex(CommonDataKinds.Phone.TYPE)),
									cursor.getString(cursor
											.getColumnIndex(CommonDataKinds.Phone.LABEL))))
							.append(" - ")
							.append(cursor.getString(cursor
									.getColumnIndex(CommonDataKinds.Phone.NUMBER)))
							.append("\n");
				} while (cursor.moveToNext());
			} else {
				builder.append(StringUtil.getDisplayNumber(number));
			}
		}
		// Closed whenever a cursor was returned, including when it held no rows.
		if (cursor != null) {
			cursor.close();
		}
		return builder.toString();
	}

	/**
	 * Returns the menu unchanged if the menu or the entry is null. Unknown entries get Add to
	 * contacts when their number is not private; known entries get View contact and are titled
	 * with their name. Share, dial and message are added only for non-private numbers, History
	 * always, and Blacklist only when fromCalllog is false. Share sits in group 2 and the rest in
	 * group 1.
	 */
	@SuppressWarnings("deprecation")
	public ContextMenu getCallLogMenu(BaseLogItem selected,
			Context mContext, ContextMenu menu,
			OnMenuItemClickListener listener, boolean fromCalllog) {
		if (menu == null || selected == null) {
			return menu;
		}
		String title = null;
		// Example: an unknown entry with a null number is titled with the unknown string even when
		// isNotPrivateNum is true, because the null test comes first.
		if (!selected.isKnown()) {
			if (selected.getNumber() == null) {
				title = mContext.getString(R.string.sfc_unknown);
			} else if (selected.isNotPrivateNum) {
				title = selected.getNumber();
			} else {
				title = mContext.getString(R.string.private_num);
			}
			if (selected.isNotPrivateNum) {
				menu.add(1, R.string.menu_add_to_contacts, 0,
						mContext.getString(R.string.menu_add_to_contacts));
			}
		} else {
			title = selected.getName(mContext);
			menu.add(1, R.string.menu_view_contact, 0,
					mContext.getString(R.string.menu_view_contact));
		}
		menu.setHeaderTitle(title);
		if (selected.isNotPrivateNum) {
			menu.add(2, R.string.menu_share_contact, 0,
					mContext.getString(R.string.menu_share_contact));
		}
		menu.add(1, R.string.menu_show_History, 0,
				mContext.getString(R.string.menu_show_History));
		if (selected.isNotPrivateNum) {
			menu.add(1, R.string.menu_dial_action, 0,
					mContext.getString(R.string.menu_dial_action));
			menu.add(1, R.string.menu_message_action, 0,
					mContext.getString(R.string.menu_message_action));
		}
		if (!fromCalllog)
			menu.add(1, R.string.menu_action_blacklist, 0,
					mContext.getString(R.string.menu_action_blacklist));
		// Like the contact menu, this loop covers the whole menu, including items the caller added
		// earlier.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setOnMenuItemClickListener(listener);
		}
		return menu;
	}

	/**
	 * Uses the same title rules as getCallLogMenu, but the items carry icons, Blacklist is added
	 * only for FriListItem entries, and neither Add to contacts nor View contact appears. The
	 * header is set after the items are added.
	 */
	public void getDexMenu(Context mContext, BaseLogItem item,
			DexMenus menu, OnMenuItemClickListener listener,
			boolean calllogmenu) {

		Icons ic = Icons.getInstance(mContext);
		String title = null;
		if (!item.isKnown()) {
			if (item.getNumber() == null) {
				title = mContext.getString(R.string.sfc_unknown);
			} else if (item.isNotPrivateNum) {
				title = item.getNumber();
			} else {
				title = mContext.getString(R.string.private_num);
			}
		} else {
			title = item.getName(mContext);
		}
		menu.add(R.string.menu_show_History, ic.ACT_VIEW_HISTORY_ONASC,
				mContext.getString(R.string.menu_show_History));
		if (item instanceof FriListItem) {
			menu.add(R.string.menu_action_blacklist,
					ic.ACT_BLACKLIST_ONASC,
					mContext.getString(R.string.menu_action_blacklist));
		}
		if (item.isNotPrivateNum)
			menu.add(R.string.menu_dial_action, ic.ACT_DIAL_ONASC,
					mContext.getString(R.string.menu_dial_action));
		if (item.isNotPrivateNum)
			menu.add(R.string.menu_share_contact, ic.ACT_SHARE_CONTACT_ONASC,
					mContext.getString(R.string.menu_share_contact));
		if (item.isNotPrivateNum)
			menu.add(R.string.menu_message_action, ic.ACT_MESSAGE_ONASC,
					mContext.getString(R.string.menu_message_action));
		menu.setHeaderTitle(title);
		for (int i = 0; i < menu.size(); i++) {
			menu.get(i).setOnMenuItemClickListener(listener);
		}
	}

	/**
	 * Handles clicks for both call-log menus and returns true for a handled id. Dial, message,
	 * share and history log an event whose action is the suggestion constant for FriListItem
	 * entries and the call-history constant otherwise. Message and call cast the context to
	 * IDialerAction, so the context passed in must implement it.
	 */
	public boolean ToDoLogCommonMenu(MenuItem item, Context mContext,
			BaseLogItem selectedItem) {
		boolean stop = false;
		switch (item.getItemId()) {
		case R.string.menu_add_to_contacts:
			CustomDialog.showAddContactDialog(
					mContext,
					selectedItem.getNumber(),
					null);
			stop = true;
			break;
		case R.string.menu_dial_action:
			mContext.startActivity(IntentHelper.dial(selectedItem.getNumber()));
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker()
						.trackEvent(
								AnalyticsConstants.CAT_EDIT_NUMBER,
								selectedItem instanceof FriListItem ? AnalyticsConstants.ACT_SUGGESTION
										: AnalyticsConstants.ACT_CALL_HIST,
								AnalyticsConstants.LAB_MENU_LONG_CLICK,
								AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			stop = true;
			break;
		case R.string.menu_message_action:
			((IDialerAction) mContext).message(selectedItem.getNumber());
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker()
						.trackEvent(
								AnalyticsConstants.CAT_TEXT,
								selectedItem instanceof FriListItem ? AnalyticsConstants.ACT_SUGGESTION
										: AnalyticsConstants.ACT_CALL_HIST,
								AnalyticsConstants.LAB_MENU_LONG_CLICK,
								AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			stop = true;
			break;
		case R.string.menu_share_contact:
			// Share text comes from the contact record when the number resolves to a contact id;
			// otherwise only the raw number is shared.
			long contactId = ContactInfoCache.getInstance(mContext)
					.getContactId(selectedItem.getNumber(), -1);
			if (contactId != -1) {
				mContext.startActivity(IntentHelper
						.createShareIntent(
								null,
								getPrintableContact(contactId, mContext,
										selectedItem.getNumber())));
			} else {
				mContext.startActivity(IntentHelper.createShareIntent(null,
						selectedItem.getNumber()));
			}
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker()
						.trackEvent(
								AnalyticsConstants.CAT_SHARE,
								selectedItem instanceof FriListItem ? AnalyticsConstants.ACT_SUGGESTION
										: AnalyticsConstants.ACT_CALL_HIST,
								AnalyticsConstants.LAB_MENU_LONG_CLICK,
								AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			stop = true;
			break;
		case R.string.menu_show_History:
			if (selectedItem != null) {
				// A name is passed only for known entries, so unknown entries open history with a
				// null name.
				mContext.startActivity(HistoryActivity.getLaunchIntent(
						selectedItem.getNumber(),
						selectedItem.isKnown() ? selectedItem.getName(mContext)
								: null, false, mContext));
			}
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker()
						.trackEvent(
								AnalyticsConstants.CAT_SHOW_PROFILE,
								selectedItem instanceof FriListItem ? AnalyticsConstants.ACT_SUGGESTION
										: AnalyticsConstants.ACT_CALL_HIST,
								AnalyticsConstants.LAB_MENU_LONG_CLICK,
								AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			stop = true;
			break;
		case R.string.menu_view_contact:

			try {
				long contact_id = ContactInfoCache.getInstance(mContext)
						.getContactId(selectedItem.getNumber(), -1);
				mContext.startActivity(IntentHelper.viewContact(contact_id,
						selectedItem.getNumber()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			stop = true;
			break;

		case R.string.sfc_call:
			((IDialerAction) mContext).call(selectedItem.getNumber());

			stop = true;

			break;
		}

		return stop;
	}

	/**
	 * Items use the literal ids 122 (edit, added only when canAddNote) and 123 (remove) in group
	 * 0, so the click handler has to test for these numbers. Titles are then styled with the
	 * default fonts.
	 */
	public Menu getHistoryMenu(Menu menu, boolean canAddNote, Context mContext) {
		if (canAddNote) {
			menu.add(0, 122, 0,
					mContext.getString(R.string.sfc_edit));
		}
		menu.add(0, 123, 0,
				mContext.getString(R.string.sfc_remove));
		setTypeFace(menu, null, mContext);
		return menu;
	}

	/**
	 * Replaces the title with a span over its full length, set in the primary typeface at the
	 * action-bar title size from TRes. The plain text is stored as the condensed title first. f is
	 * dereferenced directly here; the Menu overload supplies a default when it is null.
	 */
	public void setTypeFace(MenuItem item, LoadFonts f, Context mContext) {
		SpannableString s = new SpannableString(item.getTitle());
		s.setSpan(
				new TypefaceSpan(f.getPrimary(), mContext.getResources()
						.getDimension(TRes.getInstance(mContext).TS_AB_TITLE)),
				0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		item.setTitleCondensed(item.getTitle().toString());
		item.setTitle(s);
	}

	/**
	 * Falls back to LoadFonts.getInstance() when f is null and styles only visible items.
	 * Visibility must therefore be set before this call, as prepareMenuForCallLog does.
	 */
	public void setTypeFace(Menu menu, LoadFonts f, Context mContext) {
		if (f == null) {
			f = LoadFonts.getInstance();
		}
		if (f != null) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					setTypeFace(item, f, mContext);
				}
			}
		}
	}

	/**
	 * refreshMainMenu with -1 only retitles the guest and speed-dial items. This method then shows
	 * add contact and guest, shows clear log only once the log exists, and hides settings, speed
	 * dial, rate, tutorial and wallpaper. Styling comes last because setTypeFace skips hidden
	 * items. The menu must contain every one of these ids, since findItem results are used without
	 * a null check.
	 */
	public void prepareMenuForCallLog(Menu menu, Context mContext,
			boolean callLogCreated) {
		refreshMainMenu(menu, -1, mContext);
		menu.findItem(R.id.menu_add_contact).setVisible(true);
		menu.findItem(R.id.menu_clear_log).setVisible(callLogCreated);
		menu.findItem(R.id.menu_tiny_contact).setVisible(true);
		menu.findItem(R.id.menu_settings).setVisible(false);
		menu.findItem(R.id.menu_speeddial).setVisible(false);
		menu.findItem(R.id.menu_rate_app).setVisible(false);
		menu.findItem(R.id.menu_tutorial).setVisible(false);
		menu.findItem(R.id.menu_wallpaper).setVisible(false);
		setTypeFace(menu, null, mContext);
	}

	/**
	 * Handles options clicks on the call-log screen. Guest manager starts for a result and logs an
	 * event; add contact and clear log open dialogs. Any other id is ignored.
	 */
	public void toDoCallLogActivityMenu(MenuItem item, CallLogActivity mContext) {
		switch (item.getItemId()) {
		case R.id.menu_tiny_contact:
			Intent mTinyLis = new Intent(mContext, GuestManagerActivity.class);
			// If the guest manager already runs in this task, the activities above it are cleared
			// rather than a second copy being stacked.
			mTinyLis.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivityForResult(mTinyLis, DialerConstants.ActivityRequestConstants.ACTIVITY_GUESTMANAGER);
			try {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker().trackEvent(
						AnalyticsConstants.CAT_TINY_CONTACT,
						AnalyticsConstants.ACT_SOURCE,
						AnalyticsConstants.LAB_MENU,
						AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_add_contact:
			CustomDialog.showAddContactDialog(mContext, null, null);
			break;
		case R.id.menu_clear_log:
			CustomDialog.showClearAllLogDialog(mContext);
			break;
		}

	}

	/**
	 * Always retitles the guest and speed-dial items from format strings; -1 means titles only.
	 * Any other index also sets main-screen visibility. Example: tabIndex 1 shows add contact,
	 * settings, tutorial and wallpaper, and hides clear log, rate app, guest and speed dial;
	 * tabIndex 0 differs only in showing speed dial.
	 */
	public void refreshMainMenu(Menu mainMenu, final int tabIndex,
			Context context) {
		String mTinyLabel = context.getString(R.string.sg_T_contacts,
				context.getString(R.string.FN_guest));
		mainMenu.findItem(R.id.menu_tiny_contact).setTitle(mTinyLabel);
		String mSpeedLabel = context.getString(R.string.sg_T_settings,
				context.getString(R.string.sgfc_speeddial));
		mainMenu.findItem(R.id.menu_speeddial).setTitle(mSpeedLabel);
		if (tabIndex != -1) {
			mainMenu.findItem(R.id.menu_add_contact).setVisible(true);
			mainMenu.findItem(R.id.menu_clear_log).setVisible(false);
			mainMenu.findItem(R.id.menu_rate_app).setVisible(false);

			mainMenu.findItem(R.id.menu_tiny_contact).setVisible(false);
			mainMenu.findItem(R.id.menu_settings).setVisible(true);
			mainMenu.findItem(R.id.menu_tutorial).setVisible(true);
			mainMenu.findItem(R.id.menu_wallpaper).setVisible(true);
			if (tabIndex == 0) {
				mainMenu.findItem(R.id.menu_speeddial).setVisible(true);
			} else {
				mainMenu.findItem(R.id.menu_speeddial).setVisible(false);
			}
		}

	}

	/**
	 * Dispatches main options clicks. Settings opens with -1 and request code 13. Speed dial opens
	 * the advanced header with the settings request constant, and wallpaper opens the appearance
	 * header without expecting a result. Other ids are ignored.
	 */
	public void toDoMainMenu(MenuItem item, final DialerBaseActivity mDialerActivity) {
		Intent mSettings;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			mDialerActivity.startActivityForResult(
					SettingsActivity.getLaunchIntent(mDialerActivity, -1), 13);
			break;
		case R.id.menu_tutorial:
			mDialerActivity.startActivity(TutorialActivity.getLaunchIntent(
					mDialerActivity, -1));
			break;
		case R.id.menu_wallpaper:
			mDialerActivity.startActivity(SettingsActivity.getLaunchIntent(
					mDialerActivity, R.id.header_appearance));
			break;
		case R.id.menu_speeddial:
			mSettings = SettingsActivity.getLaunchIntent(mDialerActivity,
					R.id.header_advanced);
			mDialerActivity.startActivityForResult(mSettings, DialerConstants.ActivityRequestConstants.ACTIVITY_SETTINGS);
			break;
		case R.id.menu_tiny_contact:
			Intent mTinyLis = new Intent(mDialerActivity, GuestManagerActivity.class);
			mTinyLis.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mDialerActivity.startActivityForResult(mTinyLis, DialerConstants.ActivityRequestConstants.ACTIVITY_GUESTMANAGER);
			try {
				EasyTracker.getInstance().setContext(mDialerActivity);
				EasyTracker.getTracker().trackEvent(
						AnalyticsConstants.CAT_TINY_CONTACT,
						AnalyticsConstants.ACT_SOURCE,
						AnalyticsConstants.LAB_MENU,
						AnalyticsBaseConstants.EVENT_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.menu_rate_app:

			mDialerActivity.startPlaystoreActivity();
			break;

		case R.id.menu_add_contact:
			String number = null;
			// The number stored under "editthis" prefills the dialog only while the dialpad is
			// showing; otherwise null is passed.
			if (mDialerActivity.isDialpadShowing()) {
				number = PreferenceApp.getInstance(mDialerActivity).getString(
						"editthis", null);
			}
			CustomDialog.showAddContactDialog(mDialerActivity, number, null);

			break;
		case R.id.menu_clear_log:
			CustomDialog.showClearAllLogDialog(mDialerActivity);
			break;
		}

	}
}
