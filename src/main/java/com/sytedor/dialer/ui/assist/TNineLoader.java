package com.sytedor.dialer.ui.assist;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * T9 search of the phone's contacts: finds the phone numbers whose contact name matches the typed
 * keypad digits at the start of a word, or whose number contains the typed digits. A '0' splits
 * the digits into two parts that must match the starts of two different words of the name (the
 * same rule HighLighter.highlightNameFromNumber uses to colour the match).
 * <p>
 * The result holds the matching rows as a cursor with the PhoneS columns (when asked for), their
 * count, and the name and number of the first match. The loader reloads when the contacts change.
 */
public class TNineLoader extends AsyncTaskLoader<TNineLoader.ResultHolder> {

	/**
	 * Columns of the result cursor (the names of the phone rows of the contacts provider).
	 */
	public static final class PhoneS {
		public static final String _ID = ContactsContract.CommonDataKinds.Phone._ID;
		public static final String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		public static final String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
		public static final String TYPE = ContactsContract.CommonDataKinds.Phone.TYPE;
		public static final String LABEL = ContactsContract.CommonDataKinds.Phone.LABEL;
		public static final String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
		public static final String DISPLAY_NAME_PRIMARY = "display_name";
		public static final String DISPLAY_NAME_ALTERNATIVE = "display_name_alt";
		public static final String DISPLAY_NAME_SOURCE = "display_name_source";

		static final String[] PROJECTION = new String[] {
				_ID, CONTACT_ID, NUMBER, TYPE, LABEL, DISPLAY_NAME
		};
	}

	/**
	 * Result of one search.
	 */
	public static class ResultHolder {
		/** The query that was searched ("" for none). */
		public final String mActualFilterQuery;
		/** The matching phone rows (PhoneS columns); null when not asked for or no query. */
		public Cursor mCursor;
		/** Number of matching phone rows. */
		public int mSuggestionCount;
		/** Number and name of the first match, or null. */
		public String mNumber;
		public String mName;

		public ResultHolder(String query) {
			mActualFilterQuery = query == null ? "" : query;
		}

		void close() {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
	}

	final String mQuery;
	final boolean mWithCursor;
	final ForceLoadContentObserver mObserver;
	ResultHolder mResult;
	boolean mObserving;

	public TNineLoader(Context context, String query) {
		this(context, query, false);
	}

	/**
	 * @param withCursor true to get all matching rows in ResultHolder.mCursor, false for only the
	 *            count and the first match
	 */
	public TNineLoader(Context context, String query, boolean withCursor) {
		super(context);
		mQuery = query;
		mWithCursor = withCursor;
		mObserver = new ForceLoadContentObserver();
	}

	@Override
	public ResultHolder loadInBackground() {
		final ResultHolder result = new ResultHolder(mQuery);
		final Cursor cursor = getFilteredCursor(mQuery);
		if (cursor != null) {
			result.mSuggestionCount = cursor.getCount();
			if (cursor.moveToFirst()) {
				result.mNumber = cursor.getString(cursor.getColumnIndex(PhoneS.NUMBER));
				result.mName = cursor.getString(cursor.getColumnIndex(PhoneS.DISPLAY_NAME));
			}
			if (mWithCursor) {
				cursor.moveToPosition(-1);
				result.mCursor = cursor;
			} else {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Runs the search for the query on the calling thread (not the main thread). Returns null for
	 * an empty query or when the contacts cannot be read.
	 */
	public Cursor getFilteredCursor(String query) {
		if (TextUtils.isEmpty(query)) {
			return null;
		}
		final String numberPattern = PhoneNumberUtils.stripSeparators(query);
		final String namePattern = toKeypadDigits(query);
		Cursor c;
		try {
			c = getContext().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PhoneS.PROJECTION, null,
					null, PhoneS.DISPLAY_NAME + " ASC");
		} catch (Exception e) {
			return null;
		}
		if (c == null) {
			return null;
		}
		final ArrayList<Object[]> rows = new ArrayList<Object[]>();
		try {
			final int iId = c.getColumnIndex(PhoneS._ID);
			final int iContact = c.getColumnIndex(PhoneS.CONTACT_ID);
			final int iNumber = c.getColumnIndex(PhoneS.NUMBER);
			final int iType = c.getColumnIndex(PhoneS.TYPE);
			final int iLabel = c.getColumnIndex(PhoneS.LABEL);
			final int iName = c.getColumnIndex(PhoneS.DISPLAY_NAME);
			while (c.moveToNext()) {
				final String number = c.getString(iNumber);
				final String name = iName == -1 ? null : c.getString(iName);
				if (matchesNumber(number, numberPattern) || matchesName(name, namePattern)) {
					rows.add(new Object[] {
							iId == -1 ? rows.size() : c.getLong(iId),
							iContact == -1 ? -1 : c.getLong(iContact), number,
							iType == -1 ? 0 : c.getInt(iType),
							iLabel == -1 ? null : c.getString(iLabel), name
					});
				}
			}
		} finally {
			c.close();
		}
		// Sorted by name, and the numbers of one contact kept together.
		Collections.sort(rows, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				final String na = (String) a[5];
				final String nb = (String) b[5];
				int r;
				if (na == null || nb == null) {
					r = na == null ? (nb == null ? 0 : 1) : -1;
				} else {
					r = na.compareToIgnoreCase(nb);
				}
				if (r == 0) {
					r = Long.compare((Long) a[1], (Long) b[1]);
				}
				return r;
			}
		});
		final MatrixCursor result = new MatrixCursor(PhoneS.PROJECTION, rows.size());
		for (Object[] row : rows) {
			result.addRow(row);
		}
		return result;
	}

	/**
	 * True when the number, without separators, contains the typed digits.
	 */
	static boolean matchesNumber(String number, String pattern) {
		if (number == null || TextUtils.isEmpty(pattern)) {
			return false;
		}
		return PhoneNumberUtils.stripSeparators(number).contains(pattern);
	}

	/**
	 * The query as keypad digits: letters become their key's digit and separators are dropped.
	 * Returns null when the query holds a character no name letter can be typed with (such as '+',
	 * '*' or '#').
	 */
	static String toKeypadDigits(String query) {
		final StringBuilder sb = new StringBuilder(query.length());
		for (int i = 0; i < query.length(); i++) {
			final char ch = query.charAt(i);
			if (ch >= '0' && ch <= '9') {
				sb.append(ch);
			} else if (Character.isLetter(ch)) {
				final char d = HighLighter.mapToPhone(stripAccent(ch));
				if (d == 0) {
					return null;
				}
				sb.append(d);
			} else if (ch == ' ' || ch == '-' || ch == '(' || ch == ')' || ch == '.') {
				// separator
			} else {
				return null;
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * True when the pattern matches the keypad digits of the name at the start of a word; with a
	 * '0', the part before it and the part after it must match the starts of two different words.
	 */
	static boolean matchesName(String name, String pattern) {
		if (name == null || pattern == null) {
			return false;
		}
		final String n = stripAccents(name.toLowerCase(Locale.getDefault()));
		final int zero = pattern.indexOf('0');
		if (zero == -1) {
			return HighLighter.nextMatch(n, 0, pattern) != -1;
		}
		final String one = pattern.substring(0, zero);
		final String two = pattern.substring(zero + 1);
		for (int i = HighLighter.nextMatch(n, 0, one); i != -1; i = nextWordMatch(n, i, one)) {
			for (int j = HighLighter.nextMatch(n, 0, two); j != -1; j = nextWordMatch(n, j, two)) {
				if (i != j) {
					return true;
				}
			}
		}
		return false;
	}

	private static int nextWordMatch(String name, int from, String pattern) {
		final int next = HighLighter.nextWord(name, from);
		return next == -1 ? -1 : HighLighter.nextMatch(name, next, pattern);
	}

	private static String stripAccents(String s) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			sb.append(stripAccent(s.charAt(i)));
		}
		return sb.toString();
	}

	private static char stripAccent(char c) {
		if ("àâáäã".indexOf(c) != -1) {
			return 'a';
		} else if (c == 'ç') {
			return 'c';
		} else if ("éèêë".indexOf(c) != -1) {
			return 'e';
		} else if ("îïíì".indexOf(c) != -1) {
			return 'i';
		} else if (c == 'ñ') {
			return 'n';
		} else if ("ôóòöõ".indexOf(c) != -1) {
			return 'o';
		}
		return c;
	}

	@Override
	public void deliverResult(ResultHolder result) {
		if (isReset()) {
			if (result != null) {
				result.close();
			}
			return;
		}
		final ResultHolder old = mResult;
		mResult = result;
		if (isStarted()) {
			super.deliverResult(result);
		}
		if (old != null && old != result && old.mCursor != (result == null ? null : result.mCursor)) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (!mObserving) {
			try {
				getContext().getContentResolver().registerContentObserver(
						ContactsContract.AUTHORITY_URI, true, mObserver);
				mObserving = true;
			} catch (Exception e) {
			}
		}
		final boolean stale = mResult != null && mResult.mCursor != null
				&& mResult.mCursor.isClosed();
		if (mResult != null && !stale) {
			deliverResult(mResult);
		}
		if (takeContentChanged() || mResult == null || stale) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(ResultHolder result) {
		if (result != null) {
			result.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mObserving) {
			getContext().getContentResolver().unregisterContentObserver(mObserver);
			mObserving = false;
		}
		if (mResult != null) {
			mResult.close();
		}
		mResult = null;
	}
}
