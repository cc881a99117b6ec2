package com.sytedor.dialer.ui.favorites;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.TextView;

import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.customviews.ContactBadge;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.ui.assist.HighLighter;
import com.sytedor.dialer.ui.calllog.BaseLogItem;
import com.sytedor.dialer.ui.calllog.CallLogViewBinder;
import com.sytedor.dialer.ui.viewholders.ContactListItemViews;
import com.sytedor.dialer.utils.StringUtil;

/**
 * Fills contact rows: the phone rows of the contact lists and searches (ContactListItemViews with a
 * PhoneBookItem) and the name/number/photo of call rows (BaseLogItem). In the search modes the
 * current filter is highlighted: as typed text (SEARCH) or as keypad digits (SEARCH_SMART).
 */
public class ContactViewBinder {

	public enum Mode {
		/** Contact list with letter section headers. */
		NORMAL,
		/** Contact list without section headers. */
		NORMAL_NOHEADER,
		/** Text search: the filter is highlighted in names and numbers. */
		SEARCH,
		/** Dialpad (T9) search: the filter digits are highlighted in names and numbers. */
		SEARCH_SMART
	}

	private static final String DASH = " - ";

	final Context mContext;
	final Mode mMode;
	final ContactInfoCache mContactInfoCache;
	final IContactPhotoManager mContactPhotoManager;
	final CallLogViewBinder mLogBinder;
	String mCurrentFilter;

	public ContactViewBinder(Context context, Mode mode) {
		mContext = context;
		mMode = mode;
		mContactInfoCache = ContactInfoCache.getInstance(context);
		mContactPhotoManager = ContactPhotoManager.getInstance(context);
		mLogBinder = new CallLogViewBinder(context);
	}

	public Mode getMode() {
		return mMode;
	}

	/**
	 * The text to highlight in the search modes; null or empty highlights nothing.
	 */
	public void setCurrentFilter(String filter) {
		mCurrentFilter = TextUtils.isEmpty(filter) ? null : filter;
	}

	public String getCurrentFilter() {
		return mCurrentFilter;
	}

	/**
	 * Shows the name only on a contact's first number, and the letter header on the first item of a
	 * section (never in NORMAL_NOHEADER).
	 */
	public void configureHeader(ContactListItemViews vs, PhoneBookItem item) {
		final boolean header = mMode != Mode.NORMAL_NOHEADER && item.isFirstOfSection();
		vs.refresh(item.isFirstEntry, header);
		if (header && vs.alphabetTextView != null) {
			vs.alphabetTextView.setText(item.getStartingChar());
		}
	}

	/**
	 * Name, number and number type of a phone row. The cursor stands on the item's row; it gives
	 * the label of a custom number type.
	 */
	public void bindCommonViews(ContactListItemViews vs, PhoneBookItem item, Cursor cursor) {
		final String name = TextUtils.isEmpty(item.name) ? StringUtil.getDisplayNumber(item.number)
				: item.name;
		vs.nameTextView.setText(name, TextView.BufferType.SPANNABLE);
		vs.numberTextView.setText(StringUtil.getDisplayNumber(item.number),
				TextView.BufferType.SPANNABLE);
		if (vs.dateTextView != null) {
			vs.dateTextView.setText(getTypeLabel(item.number_type, getLabel(item, cursor)));
		}
	}

	private String getLabel(PhoneBookItem item, Cursor cursor) {
		if (item.number_type != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM || cursor == null) {
			return null;
		}
		final int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
		return index == -1 ? null : cursor.getString(index);
	}

	private CharSequence getTypeLabel(int type, String label) {
		if (type < 0) {
			return "";
		}
		return ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), type,
				label);
	}

	/**
	 * Photo, badge marks and quick-contact target of a phone row.
	 */
	public void setPhoto(ContactListItemViews vs, PhoneBookItem item) {
		final ContactBadge badge = vs.quickContactView;
		final ContactInfo info = item.number == null ? null : mContactInfoCache
				.getContactInfo(item.number);
		if (info != null) {
			badge.assignContactData(
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, info.contact_id),
					item.number, true);
			mContactPhotoManager.loadPhoto(badge, info.photo_id, false, false);
			badge.setData(info);
		} else if (item.contact_id > 0) {
			badge.assignContactData(
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.contact_id),
					item.number, true);
			mContactPhotoManager.loadPhoto(badge, mContactInfoCache.getPhotoId(item.number), false,
					false);
			badge.setData(false, false, false);
		} else {
			badge.assignContactData(null, item.number, false);
			mContactPhotoManager.loadPhoto(badge, 0, false, true);
			badge.setData(false, false, false);
		}
	}

	/**
	 * Highlights the current filter in the name and number of a bound row (search modes only).
	 */
	public void highLight(ContactListItemViews vs) {
		if (mCurrentFilter == null
				|| (mMode != Mode.SEARCH && mMode != Mode.SEARCH_SMART)) {
			return;
		}
		final HighLighter highLighter = HighLighter.getIntance(mContext);
		final CharSequence name = vs.nameTextView.getText();
		final CharSequence number = vs.numberTextView.getText();
		if (name instanceof Spannable) {
			if (mMode == Mode.SEARCH_SMART) {
				highLighter.highlightNameFromNumber((Spannable) name, mCurrentFilter);
			} else {
				highLighter.highlightNameFromName((Spannable) name, mCurrentFilter);
			}
		}
		if (number instanceof Spannable) {
			highLighter.highlightNumber((Spannable) number, mCurrentFilter);
		}
	}

	/**
	 * Name and number line of a call row: a contact shows its name and "number type", an unknown
	 * number its cached name or the number and "unsaved", a private number the private text.
	 */
	public void bindCommonViews(TextView name, TextView number, BaseLogItem item) {
		if (!item.isNotPrivateNum) {
			name.setText(R.string.private_num);
			number.setText(DASH);
			return;
		}
		final String n = item.getName(true);
		if (item.isKnown()) {
			name.setText(TextUtils.isEmpty(n) ? StringUtil.getDisplayNumber(item.getNumber()) : n);
			mLogBinder.setNumberTextView(number, item.info, item.getNumber());
		} else if (!TextUtils.isEmpty(n)) {
			name.setText(n);
			number.setText(StringUtil.getDisplayNumber(item.getNumber()));
		} else {
			name.setText(StringUtil.getDisplayNumber(item.getNumber()));
			number.setText(R.string.sfc_unsaved);
		}
	}

	/**
	 * Photo and badge marks of a call row.
	 */
	public void setPhoto(ContactBadge badge, BaseLogItem item) {
		mLogBinder.bindPhoto(badge, item, item.info);
	}
}
