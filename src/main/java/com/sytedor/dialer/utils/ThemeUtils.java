/*
 * Derives screen-density buckets and pixel sizes used for theme resources. Density is computed as
 * density times 160 and matched against the ldpi, mdpi, hdpi and xhdpi values. The bucket name is
 * then put into theme image URLs, which are built from the base path, the theme's code name and an
 * optional position suffix.
 */
package com.sytedor.dialer.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.sytedor.dialer.constants.Themes;

public class ThemeUtils {

	public final static int LDPI = (int) (0.75f * 160);
	public final static int MDPI = (int) (1f * 160);
	public final static int HDPI = (int) (1.5f * 160);
	public final static int XHDPI = (int) (2f * 160);
	public final static String BASE_URL_PATH = "http://www.dialer-themes.example/dialapp/themes/";

	public static double IMAGE_RATIO = 1.666666667;
	public static int getDPI(Context c){
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return (int) (dm.density * 160f);
	}
	public static String getDPIString(Context c){

		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		int densityDpi = (int) (dm.density * 160f);
		String dpi = null;
		switch (densityDpi) {
		case LDPI:
			dpi = "ldpi";
			break;
		case MDPI:
			dpi = "mdpi";
			break;
		case HDPI:
			dpi = "hdpi";
			break;
		case XHDPI:
			dpi = "xhdpi";
			break;
		}
		if(dpi == null){
			// Densities that match no bucket round down to the nearest one, e.g. 480 gives xhdpi
			// and 200 gives mdpi. Anything at or below 120 that is not exactly 120 falls back to
			// hdpi.
			dpi = densityDpi > XHDPI ? "xhdpi" : densityDpi > HDPI ? "hdpi" : densityDpi > MDPI ? "mdpi" : densityDpi > LDPI ? "ldpi" : "hdpi";
		}

		return dpi;
	}

	public static String getThemeUrl(String dpi, int id,int pos) {
		final StringBuilder sb = new StringBuilder();
		sb.append(BASE_URL_PATH);
		sb.append(Themes.getCodeName(id));
		sb.append("_");
		sb.append(dpi);
		// A position of 1 or less adds no suffix; position 2 ends the name with _2 before .jpg.
		if(pos > 1){
			sb.append("_"+pos);
		}
		sb.append(".jpg");

		return sb.toString();
	}
	public static String getThemeUrl(Context c, int id) {
		return BASE_URL_PATH + Themes.getCodeName(id) + "_" + getDPIString(c) + ".jpg";
	}

	/**
	 * Returns a fixed height per density: 24, 32 and 60 for 120, 160 and 320, and 48 for any other
	 * value, including 240.
	 */
	public static int getNotificationbarSize(Context context) {
		int size = 0;
		int densityDpi = (int) (context.getResources().getDisplayMetrics().density * 160f);
		switch (densityDpi) {
		case LDPI:
			size = 24;
			break;

		case MDPI:
			size = 32;
			break;

		case XHDPI:
			size = 60;
			break;

		default:
			size = 48;
			break;

		}

		return size;
	}
	public static int getActionbarSize(Context c){
		int firstSize =0;
		TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize attribute and converts it to pixels, returning 0 when
		// the theme does not define it.
		if(c.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
			firstSize =  TypedValue.complexToDimensionPixelSize(tv.data,c.getResources().getDisplayMetrics());
		}
		return firstSize;
	}
}
