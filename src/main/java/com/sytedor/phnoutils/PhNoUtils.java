package com.sytedor.phnoutils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Phone number keys: one number written in several ways ("+1 650-555-0100", "6505550100") gets one
 * key, its national number.
 */
public class PhNoUtils {

	private static PhNoUtils instance;

	private final PhoneNumberUtil mUtil = PhoneNumberUtil.getInstance();

	private final String mRegion;

	/**
	 * A number split into its country code and national number; prints as +<cc><national>, or as
	 * written when it could not be parsed.
	 */
	public static class NumberComponents {
		public final int countryCode;
		public final long nationalNumber;
		final String raw;

		NumberComponents(int countryCode, long nationalNumber, String raw) {
			this.countryCode = countryCode;
			this.nationalNumber = nationalNumber;
			this.raw = raw;
		}

		@Override
		public String toString() {
			return nationalNumber == -1 ? raw : "+" + countryCode + nationalNumber;
		}
	}

	private PhNoUtils() {
		String region = Locale.getDefault().getCountry();
		mRegion = region == null || region.length() != 2 ? "US" : region;
	}

	public static synchronized PhNoUtils getInstance() {
		if (instance == null) {
			instance = new PhNoUtils();
		}
		return instance;
	}

	public NumberComponents getNumberComponents(String number) {
		try {
			Phonenumber.PhoneNumber p = mUtil.parse(number, mRegion);
			return new NumberComponents(p.getCountryCode(), p.getNationalNumber(), number);
		} catch (NumberParseException e) {
			return new NumberComponents(0, -1, number);
		}
	}

	/**
	 * @return the national number of the given one, -1 when it holds no number
	 */
	public long getNumId(String number) {
		if (number == null) {
			return -1;
		}
		long id = getNumberComponents(number).nationalNumber;
		if (id == -1) {
			String digits = number.replaceAll("[^0-9]", "");
			if (digits.length() > 0 && digits.length() < 19) {
				id = Long.parseLong(digits);
			}
		}
		return id;
	}
}
