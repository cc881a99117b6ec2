/*
 * Maps speed-dial keys 2 to 9 to phone numbers kept in local preferences, using one preference key
 * per digit. getNumber and putNumber reject any other key with IllegalArgumentException. putNumber
 * with null removes a mapping, and both putNumber and clearAll notify every registered listener
 * synchronously after writing. The listener list is static, so it is shared by all instances and
 * keeps each listener referenced until unRegisterListener is called.
 */
package com.sytedor.dialer.assist;

import android.content.Context;

import com.sytedor.fridaybase.db.PreferenceLocal;

import java.util.ArrayList;

public class SpeedDialHelper {

	/**
	 * Static and shared, so registering through one instance's caller affects notifications from
	 * every SpeedDialHelper.
	 */
	public static ArrayList<SpeedDialChangeListener> mListener = new ArrayList<SpeedDialChangeListener>(
			2);

	public static final String SDKEY_TWO = "sdkey2";
	public static final String SDKEY_THREE = "sdkey3";
	public static final String SDKEY_FOUR = "sdkey4";
	public static final String SDKEY_FIVE = "sdkey5";
	public static final String SDKEY_SIX = "sdkey6";
	public static final String SDKEY_SEVEN = "sdkey7";
	public static final String SDKEY_EIGHT = "sdkey8";
	public static final String SDKEY_NINE = "sdkey9";


	PreferenceLocal mPref;

	public SpeedDialHelper(Context context) {
		mPref = PreferenceLocal.getInstance(context);
	}

	public interface SpeedDialChangeListener {
		public void onChange(int key);
	}

	/**
	 * Adding the same listener twice has no effect, so each listener is called once per change.
	 */
	public static void registerListener(SpeedDialChangeListener listener) {
		if (!mListener.contains(listener)) {
			mListener.add(listener);
		}
	}

	public static void unRegisterListener(SpeedDialChangeListener listener) {
		if (mListener.contains(listener)) {
			mListener.remove(listener);
		}
	}

	/**
	 * Returns null when no number is stored for a valid key.
	 */
	public String getNumber(int key) {
		String number = null;
		if (!isValidKey(key))
			throw new IllegalArgumentException("key can be only btw 2 & 9");

		switch (key) {
		case 2:
			number = mPref.getString(SDKEY_TWO, null);
			break;
		case 3:
			number = mPref.getString(SDKEY_THREE, null);
			break;
		case 4:
			number = mPref.getString(SDKEY_FOUR, null);
			break;
		case 5:
			number = mPref.getString(SDKEY_FIVE, null);
			break;
		case 6:
			number = mPref.getString(SDKEY_SIX, null);
			break;
		case 7:
			number = mPref.getString(SDKEY_SEVEN, null);
			break;
		case 8:
			number = mPref.getString(SDKEY_EIGHT, null);
			break;
		case 9:
			number = mPref.getString(SDKEY_NINE, null);
			break;
		}

		return (number);

	}

	/**
	 * A null number deletes the preference rather than storing null, so getNumber returns null
	 * afterwards.
	 */
	public void putNumber(int key, String number) {
		if (!isValidKey(key))
			throw new IllegalArgumentException("key can be only btw 2 & 9");
		switch (key) {
		case 2:
			if (number == null)
				mPref.removePreference(SDKEY_TWO);
			else
				mPref.addPreference(SDKEY_TWO, number);
			break;
		case 3:
			if (number == null)
				mPref.removePreference(SDKEY_THREE);
			else
				mPref.addPreference(SDKEY_THREE, number);
			break;
		case 4:
			if (number == null)
				mPref.removePreference(SDKEY_FOUR);
			else
				mPref.addPreference(SDKEY_FOUR, number);
			break;
		case 5:
			if (number == null)
				mPref.removePreference(SDKEY_FIVE);
			else
				mPref.addPreference(SDKEY_FIVE, number);
			break;
		case 6:
			if (number == null)
				mPref.removePreference(SDKEY_SIX);
			else
				mPref.addPreference(SDKEY_SIX, number);
			break;
		case 7:
			if (number == null)
				mPref.removePreference(SDKEY_SEVEN);
			else
				mPref.addPreference(SDKEY_SEVEN, number);
			break;
		case 8:
			if (number == null)
				mPref.removePreference(SDKEY_EIGHT);
			else
				mPref.addPreference(SDKEY_EIGHT, number);
			break;
		case 9:
			if (number == null)
				mPref.removePreference(SDKEY_NINE);
			else
				mPref.addPreference(SDKEY_NINE, number);
			break;
		}

		// Listeners are told the key only after the preference is written, so they can read the
		// new value with getNumber.
		for (int i = 0; i < mListener.size(); i++)
			mListener.get(i).onChange(key);

	}

	/**
	 * For example, 1 and 10 are rejected while 2 and 9 are accepted.
	 */
	public boolean isValidKey(int key) {
		return (key >= 2 && key <= 9);
	}

	public void clearAll() {
		mPref.removePreference(SDKEY_TWO);
		mPref.removePreference(SDKEY_THREE);
		mPref.removePreference(SDKEY_FOUR);
		mPref.removePreference(SDKEY_FIVE);
		mPref.removePreference(SDKEY_SIX);
		mPref.removePreference(SDKEY_SEVEN);
		mPref.removePreference(SDKEY_EIGHT);
		mPref.removePreference(SDKEY_NINE);

		// Listeners receive -1 instead of a digit to signal that all keys were cleared at once.
		for (int i = 0; i < mListener.size(); i++)
			mListener.get(i).onChange(-1);

	}
}
