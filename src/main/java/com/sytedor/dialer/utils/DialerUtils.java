/*
 * Static helpers for the dialer, on top of AppUtils. They map keypad button ids to digits,
 * evaluate typed arithmetic, and query network, location, permission and package state. They also
 * show or hide the soft keyboard, convert between dp and pixels, and build styled what's-new and
 * changelog text from string resources. None of them keep state between calls.
 */
package com.sytedor.dialer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.utils.AppUtils;
import com.google.android.gms.maps.model.LatLng;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;
import de.congrace.exp4j.UnknownFunctionException;
import de.congrace.exp4j.UnparsableExpressionException;

public class DialerUtils extends AppUtils {

	/**
	 * Maps the keypad buttons two to nine to their digits; any other view id returns -1, which
	 * callers must treat as no digit.
	 */
	public static int getKey(int viewId) {
		switch (viewId) {
		case R.id.two:
			return 2;
		case R.id.three:
			return 3;
		case R.id.four:
			return 4;
		case R.id.five:
			return 5;
		case R.id.six:
			return 6;
		case R.id.seven:
			return 7;
		case R.id.eight:
			return 8;
		case R.id.nine:
			return 9;
		}
		return -1;
	}

	/**
	 * Evaluates the expression with exp4j and returns the double result as text, so "2+3*4" gives
	 * "14.0". An unknown function or an unparsable expression gives null; other exceptions are not
	 * caught here.
	 */
	public static String calculateUsingBODMAS(String expression) {
		String str = null;
		try {
			Calculable calc = new ExpressionBuilder(expression).build();
			str = "" + calc.calculate();
		} catch (UnknownFunctionException e) {
			str = null;
		} catch (UnparsableExpressionException e) {
			str = null;
		}

		return str;
	}

	/**
	 * True only when a context is given and the active network is connected-or-connecting,
	 * available and connected all at once. No active network gives false.
	 */
	public static boolean isNetworkAvilable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()
					&& netInfo.isAvailable() && netInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads only cached fixes: first the last GPS fix, then the last network fix. It returns
	 * defValue when neither exists or when an IllegalArgumentException is caught.
	 */
	public static LatLng getCurrentLocation(Context context, LatLng defValue) {

		Location location = null;

		LocationManager mLocManager = null;

		try {

			mLocManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			location = mLocManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (location == null) {

				location = mLocManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (location == null) {

					return defValue;

				}

			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		if (location != null) {

			return new LatLng(location.getLatitude(), location.getLongitude());
		}

		return defValue;
	}

	/**
	 * Returns true only for PERMISSION_GRANTED; a denial or any other status code gives false.
	 */
	public static boolean hasPermission(Context context,String permission_name, String package_name) {
		int status = context.getPackageManager().checkPermission(permission_name,package_name);
		if (status == PackageManager.PERMISSION_DENIED
				|| status == PackageManager.PERMISSION_GRANTED) {
			return status == PackageManager.PERMISSION_GRANTED;
		}
		return false;
	}

	/**
	 * Returns -1 when the package manager cannot find the package.
	 */
	public static int getVersionCode(String packagename, Context context) {
		int code = -1;
		try {
			code = context.getPackageManager().getPackageInfo(packagename, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			code =-1;
		}
		return code;
	}

	public static int getVersionCode(Context context) {
		return DialerUtils.getVersionCode(context.getPackageName(), context);
	}

	public static String getVersionName(Context context) {
		String vname = "unavailable";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
			vname = info.versionName;
		} catch (Exception e) {
		}
		return vname;
	}

	public static boolean isDebuggable(Context ctx) {
		boolean debuggable = false;

		try {
			// Tests the FLAG_DEBUGGABLE bit of the application flags; any exception leaves the
			// result false.
			debuggable = (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
			// If this doesn't work, presume non-debuggable.
			e.printStackTrace();
		}

		return debuggable;
	}

	public static void hideInputMethod(View view, Context baseContext) {
		InputMethodManager inputMethodManager = (InputMethodManager) baseContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when the manager or the view is missing; the window token comes from the
		// view.
		if (inputMethodManager != null && view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
	}

	public static void showInputMethod(final View view, Context baseContext) {
		InputMethodManager inputMethodManager = (InputMethodManager) baseContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && !inputMethodManager.showSoftInput(view, 0)) {
		}
	}

	/**
	 * Adds or removes MOD only once, for values counted from 0. With MOD 10, current 8 and offset 4
	 * give 2, current 1 and offset -3 give 8, and a sum equal to MOD gives 0.
	 */
	public static int getOffset(int MOD, int current, int offset) {
		// One wrap keeps the result in 0..MOD-1 only when current is already in that range and
		// offset lies between -MOD and MOD. Offset 25 with MOD 10 and current 0 gives 15.
		int ans = current + offset;
		if (ans < 0) {
			ans = ans + MOD;
		} else if (ans >= MOD) {
			ans = ans - MOD;
		}
		return ans;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The baseline density is 160 dpi, so at 480 dpi 10 dp becomes 30 px; convertPixelsToDp
		// divides by the same factor to reverse this.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static final void writeHandledError(Context context, Throwable e) {
		// Fallback text for when the application is not a DialerApplication or the theme lookup
		// throws; such failures are swallowed so the error is still passed on.
		String extra = "error 1";
		try {
			int id = ((DialerApplication) context.getApplicationContext()).getBaseThemeId();
			extra = Themes.getName(id) + "  id:" + id;
		} catch (Exception e1) {
		}
		
		convertAndWriteThemeErrros(context, e, extra);
	}

	public static CharSequence getWhatsNew(Context context) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		int ind = stringBuilder.length();
		// The version name becomes a heading at 1.25 times size in bold, with the span start taken
		// before the append so only that text is styled.
		stringBuilder.append(getVersionName(context));
		stringBuilder.setSpan(new RelativeSizeSpan(1.25f), ind, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), ind, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringBuilder.append("\n");
		// The pipe is escaped because split takes a regular expression. Blank items are skipped,
		// so "Faster search|| Themes" gives two " - " lines.
		String[] values = context.getString(R.string.whats_new).split("\\|");
		for (String cur : values) {
			if (cur == null || cur.trim().isEmpty())
				continue;
			stringBuilder.append(" - ");
			stringBuilder.append(cur);
			stringBuilder.append("\n");
		}
		return stringBuilder;
	}
	
	/**
	 * Appends the what's-new text, then one block per changelog entry. The first pipe-separated
	 * part becomes a bold heading at 1.25 times size and the remaining non-blank parts become " -
	 * " lines, with a blank line after each block. "Fixes|Crash on start|" gives the heading Fixes
	 * and one bullet.
	 */
	public static CharSequence getChangelog(final Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(getWhatsNew(context));
		builder.append("\n");
		String[] changelog = context.getResources().getStringArray(R.array.changelog);
		for (String log : changelog) {
			String[] values = log.split("\\|");
			int ind = builder.length();
			// split always returns at least one element, so values[0] exists even for an empty
			// entry.
			builder.append(values[0]);
			builder.setSpan(new RelativeSizeSpan(1.25f), ind, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new StyleSpan(Typeface.BOLD), ind, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append("\n");
			int count = values.length;
			for (int i=1; i<count; i++) {
				String cur = values[i];
				if (cur==null || cur.trim().isEmpty()) continue;
				builder.append(" - ");
				builder.append(cur);
				builder.append("\n");
			}
			builder.append("\n");
		}
		return builder;
	}
	
	public static final class SamsungTweeks
	{
		public static final String SERVICE_FOR_SAMSUNG = "service_type";
		/**
		 * True only when the stored "tableformatbug" flag is set (default false), the SDK level is
		 * at least 15, and Build.MANUFACTURER and Build.BRAND both exactly match the same
		 * case-sensitive string.
		 */
		public static boolean isSamsungCallError (Context context) {
			boolean viewrecivied=PreferenceApp.getInstance(context).getBoolean("tableformatbug", false);
			return Build.MANUFACTURER.equals("samsung")&& Build.VERSION.SDK_INT >= 15 && Build.BRAND.equals("samsung")
									&&viewrecivied;
		}
	}

}
